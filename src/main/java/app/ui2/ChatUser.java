/*
 * Plain mutable record of one chat user; every field is public and stays unset until the caller
 * fills it, with no checks.
 */
package app.ui2;

import android.view.View;

import java.io.Serializable;

/**
 * One chat user: the community id, user id, online state and unread count, with its name
 * (text) and list view.
 */
public final class ChatUser implements Serializable {
    public int cid;

    public int newCount;

    public String text;
    public View view;

    public int online;

    public int uid;
}
