/*
 * Handles messages for a chat screen and ignores a message whose what matches the previous one,
 * unless that previous value was 2. A what of -100 shows a timeout alert, and -99 scrolls the list
 * to the end when auto-scroll is on. Every message is then passed to the base Handler.
 */
package app.ui2;

import android.os.Handler;
import android.os.Message;

import com.dradevex.cims.ActivityChat;
import com.dradevex.cims.R;

public final class ChatHandler extends Handler
{
    // Members

    public final ActivityChat chat;
    public int lastWhat = 0;

    // Constructor

    public ChatHandler(ActivityChat chat)
    {
        this.chat = chat;
    }

    // Methods

    @Override // android.os.Handler
    public final void handleMessage(Message message)
    {
        int previous = this.lastWhat;
        int what = message.what;
        // lastWhat starts at 0. Example: two -99 messages in a row scroll once; after a 2, the
        // next message acts even if it is also 2.
        if (previous != what || previous == 2) {
            this.lastWhat = what;
            ActivityChat chat = this.chat;
            if (what != -100) {
                if (what == -99) {
                    if (chat.autoScroll) {
                        // Selects the position equal to the message count, which is at or past the
                        // last item.
                        chat.messageList.setSelection(chat.messages.size());
                    }
                }
            } else {
                AppUtils.showSimpleAlert(chat.rootActivity, R.string.alert_title_prompt, R.string.alert_timeout, R.string.alert_btn_i_know, 1, chat);
            }
        }
        super.handleMessage(message);
    }
}
