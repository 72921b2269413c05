// Part of the stand-in server (stubs/): see StubServer.
package stub;

final class PeopleCalls {
    static void register(StubServer s) {
    }
}
