/*
 * Pins two rules. md5 returns 32 hex digits even when the digest starts with zero bytes, and
 * isEmpty treats null and whitespace-only strings as empty.
 */
package com.evvito.mol.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The md5 and emptiness rules the signatures rest on.
 */
class HashUtilsTest {

    @Test
    void md5PadsToThirtyTwoHexDigits() {
        // This digest begins with 00, so the leading zeros must be kept to reach 32 digits.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", HashUtils.md5("168"));
    }

    @Test
    void isEmptyTakesNullAndBlanksAsEmpty() {
        assertTrue(HashUtils.isEmpty(null));
        assertTrue(HashUtils.isEmpty(" \t"));
        // Blanks around a character don't make the string empty.
        assertFalse(HashUtils.isEmpty(" x "));
    }
}
