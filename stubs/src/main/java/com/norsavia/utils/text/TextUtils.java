// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Splitting text into trimmed tokens.
package com.norsavia.utils.text;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Splits at every separator, keeping empty tokens, and trims each token.
     *
     * @param s the text
     * @param separator the separator
     * @return the tokens, e.g. "a, b,,c" gives ["a", "b", "", "c"]
     */
    public static String[] tokenize(String s, char separator) {
        String[] tokens = s.split(Pattern.quote(String.valueOf(separator)), -1);
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokens[i].trim();
        }
        return tokens;
    }
}
