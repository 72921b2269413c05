// Part of the stand-in server (stubs/): see StubServer.
package stub;

final class PlaceCalls {
    static void register(StubServer s) {
    }
}
