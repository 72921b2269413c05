// Part of the stand-in server (stubs/): see StubServer.
package stub;

final class WorkCalls {
    static void register(StubServer s) {
    }
}
