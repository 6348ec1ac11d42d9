package com.simple.apps.backup.contacts.util;

/**
 * Matches Korean text by initial consonants: a search character that is a bare initial consonant
 * (ㄱ, ㄴ, ...) matches any syllable that starts with it, every other character must be equal.
 * "ㄱㄷ" matches "김대중" and "고동", not "이동".
 */
public class SoundSearcher {

    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    /** Syllables per initial consonant: 21 vowels times 28 finals. */
    private static final int SYLLABLES_PER_INITIAL = 21 * 28;
    private static final char[] INITIALS = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    private static boolean isInitial(char c) {
        for (char initial : INITIALS) {
            if (initial == c) return true;
        }
        return false;
    }

    private static char getInitial(char c) {
        if (c < HANGUL_BEGIN || c > HANGUL_END) return c;
        return INITIALS[(c - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL];
    }

    /**
     * True when search occurs somewhere in value, position by position.
     */
    public static boolean matchString(String value, String search) {
        if (value == null || search == null || search.length() > value.length()) return false;
        for (int start = 0; start + search.length() <= value.length(); start++) {
            int i = 0;
            while (i < search.length()) {
                char s = search.charAt(i);
                char v = value.charAt(start + i);
                if (isInitial(s) ? getInitial(v) != s : v != s) break;
                i++;
            }
            if (i == search.length()) return true;
        }
        return false;
    }
}
