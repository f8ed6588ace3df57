/*
 * Lucene token filter that strips a leading French elided article from each token. It finds the
 * first apostrophe in the term, and if the text before it is in the article set, it removes that
 * text and the apostrophe. Matching ignores case, and only the first elision in a token is
 * removed.
 */
package com.teltevio.androidapp.utils.analysis;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;

public final class FrenchElisionFilter extends TokenFilter {
    private CharArraySet articles = CharArraySet.EMPTY_SET;
    private final CharTermAttribute termAttribute = addAttribute(CharTermAttribute.class);
    /**
     * Used when no set is passed; it is built case-insensitive and read-only.
     */
    private static final CharArraySet DEFAULT_ARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(Version.LUCENE_CURRENT, Arrays.asList("l", "m", "t", "qu", "n", "s", "j"), true));
    /**
     * Both the straight apostrophe and the right single quotation mark count as an elision mark.
     */
    private static char[] APOSTROPHES = {'\'', '\u2019'};

    /**
     * Constructs an elision filter with standard stop words
     */
    public FrenchElisionFilter(Version matchVersion, TokenStream input) {
        this(matchVersion, input, DEFAULT_ARTICLES);
    }

    /**
     * Constructs an elision filter with a Set of stop words
     */
    public FrenchElisionFilter(Version matchVersion, TokenStream input, Set<?> articles) {
        super(input);
        this.articles = CharArraySet.unmodifiableSet(new CharArraySet(matchVersion, articles, true));
    }

    @Override
    public final boolean incrementToken() throws IOException {
        if (input.incrementToken()) {
            char[] buffer = termAttribute.buffer();
            int length = termAttribute.length();

            // position of the first apostrophe of any kind
            int minPoz = Integer.MAX_VALUE;
            // Each kind of apostrophe is searched only up to its first occurrence, and the
            // smallest index wins.
            for (int i = 0; i < APOSTROPHES.length; i++) {
                char apos = APOSTROPHES[i];
                int poz;
                for (poz = 0; poz < length; poz++) {
                    if (buffer[poz] == apos) {
                        minPoz = Math.min(poz, minPoz);
                        break;
                    }
                }
            }

            if (minPoz != Integer.MAX_VALUE) {
                if (articles.contains(termAttribute.buffer(), 0, minPoz)) {
                    // Example: "l'eau" gives minPoz 1 and "l" is an article, so the 3 chars from
                    // index 2 are kept and the term becomes "eau". "aujourd'hui" keeps its prefix
                    // and stays unchanged.
                    termAttribute.copyBuffer(termAttribute.buffer(), minPoz + 1, termAttribute.length() - (minPoz + 1));
                }
            }

            return true;
        } else {
            return false;
        }
    }

}
