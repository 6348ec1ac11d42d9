/*
 * Checks SoundSearcher.matchString on Hangul. A consonant jamo in the query matches any syllable
 * that starts with it, and other characters must be equal. The query must match consecutive
 * syllables: "ㄱㄷ" fits 김대 and 고동, "ㄷㅈ" fits 대중, but "ㄱㅈ" misses 김대중 because 대 lies between.
 */
package com.simple.apps.backup.contacts.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The initial consonant matching that the contacts search rests on. */
public class SoundSearcherTest {

    @Test
    public void initialsMatchSyllablesThatStartWithThem() {
        assertTrue(SoundSearcher.matchString("김대중", "ㄱㄷ"));
        assertTrue(SoundSearcher.matchString("고동", "ㄱㄷ"));
        assertTrue(SoundSearcher.matchString("김대중", "ㄷㅈ"));
        assertFalse(SoundSearcher.matchString("이동", "ㄱㄷ"));
        assertFalse(SoundSearcher.matchString("김대중", "ㄱㅈ"));
    }

    @Test
    public void otherCharactersMustBeEqualAndMayMixWithInitials() {
        assertTrue(SoundSearcher.matchString("김대중", "김ㄷ"));
        assertFalse(SoundSearcher.matchString("고대중", "김ㄷ"));
        assertFalse(SoundSearcher.matchString("Alice", "ㄱ"));
        assertFalse(SoundSearcher.matchString("고동", "ㄱㄷㅈ"));
    }
}
