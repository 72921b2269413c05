package app.ui2;

/**
 * The callback of JsonRequestTask: the same reply callback as JsonCallback, under the name the
 * request code uses.
 */
public interface JsonCallback4 extends JsonCallback {
}
