package app.ui2;

/**
 * Receives an edit dialog's JSON result, under the name the member callbacks use: the same as
 * JsonCallback2, so it can be handed to TagEditDialog.
 */
public interface JsonResultCallback extends JsonCallback2 {
}
