/*
 * Answers whether a piece of text contains any word from a word list asset, ignoring case.
 * isForbidden lower-cases the text and scans the list that getWords loads on first use and then
 * keeps in a static field shared by every caller. getWords is synchronized, so two threads never
 * fill that field at once. The asset is opened through chinarailway.getContext(), so that context
 * has to be available before the first check.
 */
package com.garrilix.chinarailway;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checks text the player typed (names and the like) against the forbidden words in
 * assets/forbidden_words.txt, one word per line. The text is forbidden when it contains any listed
 * word; letters are compared without case. The list is read once, through the game activity.
 */
public class CheckForbidden {

    private static final String TAG = "CheckForbidden";

    private static final String WORDS_FILE = "forbidden_words.txt";

    /**
     * Stays null until a full read succeeds; from then on every call gets the same trimmed,
     * lowercased list.
     */
    private static List<String> words = null;

    public static boolean isForbidden(String str) {
        // Null text is never forbidden, and this path does not load the list.
        if (str == null) {
            return false;
        }
        // Both sides use Locale.ROOT, so "ABC" matches a listed "abc" on any device language;
        // characters without case compare as they are.
        String text = str.toLowerCase(Locale.ROOT);
        for (String word : getWords()) {
            // This is a plain substring test, so a listed "ab" makes "xaby" forbidden.
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized List<String> getWords() {
        if (words == null) {
            List<String> list = new ArrayList<String>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        chinarailway.getContext().getAssets().open(WORDS_FILE), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines are skipped because an empty word is contained in every text and
                    // would forbid everything.
                    if (line.length() > 0) {
                        list.add(line.toLowerCase(Locale.ROOT));
                    }
                }
                words = list;
            } catch (IOException e) {
                // Not kept, so the next check reads the file again.
                Log.e(TAG, "read " + WORDS_FILE, e);
                return list;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close " + WORDS_FILE, e);
                    }
                }
            }
        }
        return words;
    }
}
