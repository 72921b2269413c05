// Part of the stand-in server (stubs/): its RSA key. The login hands the app the modulus (hex);
// the app encrypts the login request, the session header and the chat join with it.
package stub;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

public final class Rsa {
    private final KeyPair keys;

    public Rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String modulusHex() {
        return ((RSAPublicKey) keys.getPublic()).getModulus().toString(16);
    }

    /** Decrypts hex or Base64 text made of one or more PKCS#1 blocks. */
    public String decrypt(String text) throws Exception {
        text = text.trim();
        byte[] all = text.matches("[0-9a-fA-F]+") && text.length() % 2 == 0
                ? hex(text) : Base64.getMimeDecoder().decode(text);
        int size = ((RSAPublicKey) keys.getPublic()).getModulus().bitLength() / 8;
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < all.length; i += size)
            out.write(c.doFinal(all, i, Math.min(size, all.length - i)));
        return out.toString(StandardCharsets.UTF_8);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
