// Stand-in for com.huawei.hms.network.embedded.m9, a class of the HTTP client that Huawei's
// network kit bundles under short names (a call of a request made by a client, and b_2 the
// factory of such calls); no registry serves the HMS SDKs.
package com.huawei.hms.network.embedded;

public class m9 {
    public final m9 client;
    public final z8 request;

    private m9(m9 client, z8 request) {
        this.client = client;
        this.request = request;
    }

    /** A new call of request, made by client. */
    public static m9 a(m9 client, z8 request) {
        return new m9(client, request);
    }

    public interface b_2 {
        m9 create(z8 request);
    }
}
