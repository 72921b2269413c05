/*
 * Holds app identity values in raw encoded form and decodes each one lazily on first read with
 * Codec.decodeText, caching the result in the matching plain field. getModeName falls back to
 * "standard" when nothing decodes, and equals compares only the three key fields.
 */
package app.location;

import android.text.TextUtils;

public final class AppInfo {
   public int version;
   public String rawKeyA;
   public String rawKeyB;
   public String rawTags;
   public String rawMode;
   public String keyA;
   public String keyB;
   public String keyC;
   public String[] tags;
   public String modeName;
   public String build;

   public final String getVersion() {
      return String.valueOf(this.version);
   }

   public final String getKeyA() {
      // Decoding runs only while the cached value is empty and a raw value exists, so a decode
      // that yields an empty string is retried on the next call.
      if (TextUtils.isEmpty(this.keyA) && !TextUtils.isEmpty(this.rawKeyA)) {
         this.keyA = Codec.decodeText(this.rawKeyA);
      }

      return this.keyA;
   }

   public final String getKeyB() {
      if (TextUtils.isEmpty(this.keyB) && !TextUtils.isEmpty(this.rawKeyB)) {
         this.keyB = Codec.decodeText(this.rawKeyB);
      }

      return this.keyB;
   }

   public final String getModeName() {
      if (TextUtils.isEmpty(this.modeName) && !TextUtils.isEmpty(this.rawMode)) {
         this.modeName = Codec.decodeText(this.rawMode);
      }

      if (TextUtils.isEmpty(this.modeName)) {
         this.modeName = "standard";
      }

      return this.modeName;
   }

   public final String[] getTags() {
      // A decoded "a;b" becomes two tags, "a" and "b"; clone hands out a new array so callers
      // cannot change the cached one.
      if ((this.tags == null || this.tags.length == 0) && !TextUtils.isEmpty(this.rawTags)) {
         String raw = Codec.decodeText(this.rawTags);
         String[] arr;
         try {
            arr = raw.split(";");
         } catch (Throwable e) {
            e.printStackTrace();
            arr = null;
         }

         this.tags = arr;
      }

      return this.tags.clone();
   }

   @Override
   public final boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (AppInfo.class != o.getClass()) {
         return false;
      } else {
         try {
            // Reads the cached fields directly, not the getters, so keys not yet decoded are null,
            // the comparison throws, and the catch turns that into false.
            boolean result = this.keyA.equals(((AppInfo)o).keyA);

            result = result && this.keyC.equals(((AppInfo)o).keyC);

            return result && this.keyB.equals(((AppInfo)o).keyB);
         } catch (Throwable e) {
            return false;
         }
      }
   }
}
