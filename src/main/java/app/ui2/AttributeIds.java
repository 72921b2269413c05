/*
 * Holds four public static int arrays, named for color, layout, size and style, of sixteen, six,
 * one and three entries, each in ascending order; the class has no methods.
 */
package app.ui2;

public abstract class AttributeIds {
    public static final int[] colorAttrIds = {2130968634, 2130968720, 2130968721, 2130968722, 2130969147, 2130969150,
            2130969151, 2130969153, 2130969158, 2130969159, 2130969525, 2130969656, 2130969657, 2130969754, 2130969772,
            2130969854

    };
    public static final int[] layoutAttrIds = {2130968913, 2130968914, 2130969510, 2130969512, 2130969669, 2130969671

    };
    public static final int[] sizeAttrIds = {2130969287

    };
    public static final int[] styleAttrIds = {2130969122, 2130969202, 2130969301

    };
}
