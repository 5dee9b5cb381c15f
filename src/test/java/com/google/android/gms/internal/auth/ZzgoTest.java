/*
 * Tests zzgo as a Map.Entry tied to an owner. It orders by key alone, and its equals and hashCode
 * match java.util entries, nulls included. Its text is key=value, and setValue is refused once the
 * owner's zza has been called.
 */
package com.google.android.gms.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.AbstractMap.SimpleEntry;

import org.junit.Test;

public class ZzgoTest {
    private final zzgu owner = new zzgk(16);

    @Test
    public void ordersByKeyAlone() {
        assertTrue(new zzgo(owner, "a", "z").compareTo(new zzgo(owner, "b", "a")) < 0);
        // Equal keys compare as 0 whatever the values are.
        assertEquals(0, new zzgo(owner, "a", "x").compareTo(new zzgo(owner, "a", "y")));
    }

    @Test
    public void equalsAndHashCodeFollowMapEntryWithNulls() {
        zzgo entry = new zzgo(owner, "k", "v");
        assertEquals(new SimpleEntry<>("k", "v"), entry);
        assertTrue(entry.equals(new SimpleEntry<>("k", "v")));
        assertFalse(entry.equals(new SimpleEntry<>("k", null)));
        assertFalse(entry.equals("k=v"));
        // A Map.Entry hash is the key's hash XOR the value's, with null counting as 0, so two
        // nulls give 0 below.
        assertEquals(new SimpleEntry<>("k", "v").hashCode(), entry.hashCode());
        zzgo nulls = new zzgo(owner, null, null);
        assertTrue(nulls.equals(new SimpleEntry<>(null, null)));
        assertEquals(0, nulls.hashCode());
        assertNotEquals(nulls, entry);
    }

    @Test
    public void setValueRunsTheOwnersCheckFirst() {
        zzgo entry = new zzgo(owner, "k", "v");
        // setValue returns the previous value.
        assertEquals("v", entry.setValue("w"));
        assertEquals("w", entry.getValue());
        owner.zza();
        try {
            entry.setValue("x");
            fail("an immutable owner refuses the write");
        } catch (UnsupportedOperationException expected) {
        }
        // The refused write left the value unchanged, so the owner's check runs before the write.
        assertEquals("w", entry.getValue());
    }

    @Test
    public void toStringGivesKeyEqualsValue() {
        assertEquals("k=v", new zzgo(owner, "k", "v").toString());
        assertEquals("null=null", new zzgo(owner, null, null).toString());
    }
}
