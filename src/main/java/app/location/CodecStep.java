/*
 * Applies one encoding step in an AssetCodec chain, chosen by mode. Mode 0 passes bytes through, 1
 * appends "||1" to the text form before re-encoding, 2 and any unlisted mode run CryptoUtil before
 * Codec.encodeBytes, and 3 converts with Codec.bytes.
 */
package app.location;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class CodecStep extends AssetCodec {
   public final int mode;

   public CodecStep(int mode) {
      // Both constructors pass 1 to the base class; the two-argument form also hands it the chain.
      super(1);
      this.mode = mode;
   }

   public CodecStep(AssetCodec chain, int mode) {
      super(1, chain);
      this.mode = mode;
   }

   @Override
   public final byte[] apply(byte[] source) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      switch(this.mode) {
      case 0:
         return source;
      case 1:
         String buffer = Codec.toText(source);
         return Codec.encodeBytes(buffer.concat("||1"));
      case 2:
         String encryped = null;
         try {
            // A failure here is printed and leaves null, which still goes to encodeBytes.
            encryped = CryptoUtil.encodeText(source);
         } catch (Throwable e) {
            e.printStackTrace();
         }

         return Codec.encodeBytes(encryped);
      case 3:
         // Starts empty, so a failed conversion returns zero bytes rather than null.
         byte[] decryped = new byte[0];
         try {
            decryped = Codec.bytes(source);
         } catch (Throwable e) {
            e.printStackTrace();
         }
         return decryped;

      default:
         return Codec.encodeBytes(CryptoUtil.encode(source));
      }
   }
}
