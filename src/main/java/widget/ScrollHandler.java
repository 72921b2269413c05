/*
 * Scroll listener that switches on mode. Mode 1 casts owner to ActivityChat, updates its
 * autoScroll flag on every scroll and, when scrolling stops at the top, asks for older messages.
 */
package widget;

import android.content.Intent;
import android.widget.AbsListView;

import app.ui2.AppUtils;

import com.dradevex.cims.ActivityChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scroll listener of a list; mode picks the owner. Mode 1, the chat screen: new messages keep
 * scrolling the list down only while its last row is in view, and a list left at its top with
 * more history on the server asks the chat socket for the page older than the oldest message.
 */
public final class ScrollHandler implements AbsListView.OnScrollListener {
    public final int mode;
    public final Object owner;

    public ScrollHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (mode) {
            case 1: {
                ActivityChat chat = (ActivityChat) owner;
                // All three must hold: the list has stopped, the server has more, and the first
                // row is in view.
                if (scrollState != SCROLL_STATE_IDLE || !chat.hasMore || view.getFirstVisiblePosition() > 0) return;
                // hasMore is set again by the reply's "no", so one page is asked for at a time.
                chat.hasMore = false;
                JSONObject jo = new JSONObject();
                try {
                    // The request carries cmd "get", the chat's uid and the oldest id held, so the
                    // reply is the page before that message.
                    jo.put("cmd", "get");
                    jo.put("uid", chat.chatUid);
                    jo.put("id", chat.oldestId);
                    Intent intent = new Intent("send");
                    // The socket line is "chat:" plus the JSON and CRLF. It goes out as a
                    // broadcast with action "send" and the line in extra "cmd".
                    intent.putExtra("cmd", "chat:" + jo.toString() + "\r\n");
                    chat.broadcastManager.sendBroadcast(intent);
                    // Progress shows only after the broadcast is sent; a JSON failure skips both.
                    AppUtils.showProgress(chat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (mode) {
            // True when the last row is visible. First 10, visible 5 and total 15 give true; total
            // 16 gives false; an empty list (0, 0, 0) gives true.
            case 1:
                ((ActivityChat) owner).autoScroll = firstVisibleItem + visibleItemCount >= totalItemCount;
                break;
            default:
                break;
        }
    }
}
