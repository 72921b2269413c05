/*
 * Single-method callback that receives a FamilyNode.
 */
package app.ui2;

public interface SelectionListener {
    void onSelect(FamilyNode node);
}
