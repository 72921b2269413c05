/*
 * Holds the SDK's name, version and product text, fixed at construction; a returns the product
 * text.
 */
package m4;

/** The location SDK's info: its name (the log tag), version and full product name. */
public final class y4_2 {
    public final String name;
    public final String version;
    public final String product;

    public y4_2(String name, String version, String product) {
        this.name = name;
        this.version = version;
        this.product = product;
    }

    public final String a() {
        return product;
    }
}
