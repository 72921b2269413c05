package app.ui2;

/**
 * A request's reply callback, under the name the member and update callbacks use: the same as
 * JsonCallback4, so it can be handed to JsonRequestTask.
 */
public interface JsonResponseCallback extends JsonCallback4 {
}
