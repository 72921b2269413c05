package app.ui2;

/**
 * A time of 0 or less hides timeText in the chat list.
 */
public final class ChatMessage {
    public String content, timeText;
    public int senderId, id;
    public long time;
}
