/*
 * A map entry that sorts by its Comparable key and keeps a reference to its owning zzgu. Equality
 * and hashing follow the Map.Entry rules, so it compares equal to any entry with equal key and
 * value. It treats a null key or value as equal only to null. The value can be replaced through
 * setValue; the key is fixed once built.
 */
package com.google.android.gms.internal.auth;

import java.util.Map;

final class zzgo implements Map.Entry, Comparable {
   public final zzgu owner;
   private final Comparable key;
   private Object value;

   private static final boolean equal(Object first, Object second) {
      if (first == null) {
         return second == null;
      }
      return first.equals(second);
   }

   public final int compareTo(Object other) {
      // Only entries of this same class can be compared; any other type throws ClassCastException
      // at the cast.
      return this.key.compareTo(((zzgo)other).key);
   }

   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof Map.Entry)) {
         return false;
      } else {
         Map.Entry entry = (Map.Entry)other;
         return equal(this.key, entry.getKey()) && equal(this.value, entry.getValue());
      }
   }

   public final Object getKey() {
      return this.key;
   }

   public final Object getValue() {
      return this.value;
   }

   public final int hashCode() {
      int keyHash;
      if (this.key == null) {
         keyHash = 0;
      } else {
         keyHash = this.key.hashCode();
      }

      int valueHash;
      if (this.value == null) {
         valueHash = 0;
      } else {
         valueHash = this.value.hashCode();
      }

      // XOR of the two hashes, as Map.Entry requires, so equal entries from other map types hash
      // alike; a null key and null value give 0.
      return keyHash ^ valueHash;
   }

   public final Object setValue(Object newValue) {
      // zzgu.zzi is called with the owner before the value changes, so if it throws, the entry
      // keeps its old value.
      zzgu.zzi(this.owner);
      Object oldValue = this.value;
      this.value = newValue;
      return oldValue;
   }

   public final String toString() {
      return this.key + "=" + this.value;
   }

   public zzgo(zzgu owner, Comparable key, Object value) {
      this.owner = owner;
      this.key = key;
      this.value = value;
   }

   /** The key, typed for the sorted storage that calls this (play-services' zzgu). */
   public final Comparable zza() {
      return this.key;
   }
}
