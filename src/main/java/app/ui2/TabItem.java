/*
 * Holds one tab's state in four public fields and, apart from them, turns preference strings into
 * Base64 ciphertext and back. Both directions build their cipher from the same derived key, so
 * decrypt undoes encrypt on any instance, and the tab fields play no part in either.
 */
package app.ui2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A tab of the main screen (key, title, visible, and its view once built), and the cipher
 * ActivityLogin keeps the server list and the account in the preferences with: AES of the text,
 * in Base64. The key is derived from the app's package name.
 */
public final class TabItem {
    private static final String SEED = "com.dradevex.cims";

    public String key;
    public Object title;
    public Object visible;
    public Object view;

    public TabItem() {
    }

    public TabItem(String key, String title) {
        this.key = key;
        this.title = title;
        // The two-argument constructor makes the tab visible; the empty one leaves every field
        // null.
        this.visible = Boolean.TRUE;
    }

    private static Cipher cipher(int mode) throws Exception {
        // The MD5 digest is 16 bytes, so the key is AES-128, and a new Cipher is built on every
        // call from that same key.
        byte[] key = MessageDigest.getInstance("MD5").digest(SEED.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /** The text encrypted, as Base64; "" for an empty text. */
    public String encrypt(String text) {
        if (text == null || text.isEmpty())
            return "";
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The text encrypt made, back; "" when it is empty or cannot be read. */
    public String decrypt(String text) {
        if (text == null || text.isEmpty())
            return "";
        try {
            // The Base64 flags must match encrypt's NO_WRAP; a wrong key or broken padding throws
            // and ends in "".
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
