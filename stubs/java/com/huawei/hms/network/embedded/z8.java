// Stand-in for com.huawei.hms.network.embedded.z8, a class of the HTTP client that Huawei's
// network kit bundles under short names (it is a request); no registry serves the HMS SDKs.
package com.huawei.hms.network.embedded;

public class z8 {
}
