/*
 * Has no instances; only its class object is used, as a lock.
 */
package app.socket;

/**
 * Its class object is the lock WebSocketService and ServiceEventReceiver hold while they open or
 * close the chat socket, so a check of the socket and the reconnect that follows cannot interleave.
 */
public final class ServiceLock {
    private ServiceLock() {
    }
}
