/*
 * Pairs a view with a map of captured property values and a list of transitions that target it.
 * Equality and hashing combine the view's identity with the map's contents, and toString prints
 * each key and value.
 */
package app.transition;

import android.view.View;

import text.StringBuilderFactory;
import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues
{
    // Members

    public final View view;
    public final HashMap values = new HashMap();
    public final ArrayList targetedTransitions = new ArrayList();

    // Constructor

    public TransitionValues(View view)
    {
        this.view = view;
    }

    // Methods

    @Override
    public final boolean equals(Object object)
    {
        if (object instanceof TransitionValues) {
            TransitionValues tv = (TransitionValues) object;
            // Views are compared by reference and values by map content, so two captures of the
            // same view with equal entries are equal.
            return this.view == tv.view && this.values.equals(tv.values);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // Agrees with equals, since equal objects share the view and have equal maps; a null view
        // would throw here.
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = StringBuilderFactory.create("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n", "    view = ");
        sb.append(this.view);
        sb.append("\n");
        String withTitle = StringUtils.withTitle(sb.toString(), "    values:");
        HashMap hashMap = this.values;
        // Each entry adds a line of four spaces, key, colon and value; the order follows the
        // HashMap and is not fixed.
        for (String str : (Set<String>) hashMap.keySet()) {
            withTitle = withTitle + "    " + str + ": " + hashMap.get(str) + "\n";
        }
        return withTitle;
    }
}
