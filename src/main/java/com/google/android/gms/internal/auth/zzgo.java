package com.google.android.gms.internal.auth;

import androidx.concurrent.futures.b_2;

import java.util.Map;

/**
 * Entry of a key-sorted map: ordering uses only the key, while equality and hash follow the
 * Map.Entry contract over both key and value.
 */
final class zzgo implements Map.Entry, Comparable {
   public final zzgu zza;
   private final Comparable zzb;
   private Object zzc;

   /**
    * Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
    */
   private static final boolean zzb(Object first, Object second) {
      boolean result;
      if (first == null) {
         if (second == null) {
            return true;
         }
         result = false;
      } else {
         result = first.equals(second);
      }

      return result;
   }

   public final int compareTo(Object other) {
      zzgo entry = (zzgo)other;
      Comparable key = this.zzb;
      Comparable otherKey = entry.zzb;
      // Throws NullPointerException on a null key, so keys in the sorted storage must be non-null.
      return key.compareTo(otherKey);
   }

   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof Map.Entry)) {
         return false;
      } else {
         Map.Entry entry = (Map.Entry)other;
         return zzb(this.zzb, entry.getKey()) && zzb(this.zzc, entry.getValue());
      }
   }

   public final Object getKey() {
      return this.zzb;
   }

   public final Object getValue() {
      return this.zzc;
   }

   public final int hashCode() {
      Comparable key = this.zzb;
      int keyHash;
      if (key == null) {
         keyHash = 0;
      } else {
         keyHash = key.hashCode();
      }

      Object value = this.zzc;
      int valueHash;
      if (value == null) {
         valueHash = 0;
      } else {
         valueHash = value.hashCode();
      }

      // XOR of key and value hashes; a null on either side contributes 0.
      return keyHash ^ valueHash;
   }

   public final Object setValue(Object newValue) {
      // Runs the owner's check before any value is replaced, so a refused write leaves the value
      // untouched.
      zzgu.zzi(this.zza);
      Object oldValue = this.zzc;
      this.zzc = newValue;
      return oldValue;
   }

   public final String toString() {
      String key = String.valueOf(this.zzb);
      String value = String.valueOf(this.zzc);
      return b_2.g(key, "=", value);
   }

   public zzgo(zzgu owner, Comparable key, Object value) {
      super();
      this.zza = owner;
      this.zzb = key;
      this.zzc = value;
   }

   public final Comparable zza() {
      return this.zzb;
   }
}
