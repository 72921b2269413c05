/*
 * Pairs RequestOptions, fixed at construction, with an endpoint that can be set or replaced later.
 */
package app.location;

/** The check the update fetcher runs: its options and the endpoint it asks. */
public final class ConditionalCheck {
    public final RequestOptions options;
    public String endpoint;

    public ConditionalCheck(RequestOptions options) {
        this.options = options;
    }
}
