/*
 * Contract with one required reload method; onShow and onHide default to no-ops.
 */
package app.ui2;

public interface Reloadable {
    void reload();

    default void onShow() {}

    default void onHide() {}
}
