/*
 * Tree node for a family hierarchy, with a parent link and a list of children. getPath walks
 * parent links up to the root to build a path. Collapsing a node collapses its whole subtree.
 */
package app.ui2;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FamilyNode {
    public final int id;
    public final int code;
    public int level;
    public String name;
    public boolean expanded;
    public ArrayList<FamilyNode> children;
    public FamilyNode parent;
    public JSONObject data;

    public FamilyNode(int id, int level,
                      String name, int code) {
        expanded = false;
        children = new ArrayList<>();
        this.id = id;
        this.level = level;
        this.code = code;
        this.name = name;
    }

    /**
     * With hasTag, names are joined root-first with "/"; without it, <...> tags are stripped and
     * names are joined directly. A root "A" with child "<b>B</b>" gives "A/<b>B</b>" or "AB".
     */
    public final String getPath(boolean hasTag) {
        String o;
        FamilyNode fNode;
        if (hasTag) {
            o = this.name;
            fNode = this.parent;
            while (fNode != null) {
                o = fNode.name + "/" + o;
                fNode = fNode.parent;
            }
        } else {
            o = this.name.replaceAll("<[\\S]*?>", "");
            fNode = this.parent;
            while (fNode != null) {
                o = fNode.name.replaceAll("<[\\S]*?>", "") + o;
                fNode = fNode.parent;
            }
        }
        return o;
    }

    /**
     * Collapsing recurses into all descendants, but expanding changes only this node.
     */
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (!expanded)
            for (FamilyNode node : this.children)
                node.setExpanded(expanded);
    }
}
