// Part of the stand-in server (stubs/): the chat and notice websocket at /cims/connect.gsp.
package stub;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Chat {
    final StubServer server;

    Chat(StubServer server) {
        this.server = server;
    }

    WebSocketListener listener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
            }
        };
    }
}
