package com.teltevio.androidapp.utils.analysis;

import java.io.Reader;
import java.util.Arrays;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Analyzer for French text: standard tokenizer, optional elision ("l'eau" gives "eau"), lower case,
 * French stop words, then ASCII folding so that "crème" and "creme" give the same term. No stemming,
 * so running a term through it again leaves the term unchanged. The index and the keyword query use
 * it the same way.
 */
public final class FrenchAnalyzer extends ReusableAnalyzerBase {

    /**
     * One fixed version, so the index and the queries are tokenized alike.
     */
    private static final Version VERSION = Version.LUCENE_35;

    /**
     * Elided forms stripped before the apostrophe ("d'orange", "qu'il", "jusqu'au").
     */
    private static final CharArraySet ARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(VERSION,
            Arrays.asList("l", "m", "t", "qu", "n", "s", "j", "d", "c", "jusqu", "quoiqu", "lorsqu", "puisqu"), true));

    /**
     * Common French function words. Words that are also food names ("mais"/"maïs", "son") are left out.
     */
    private static final CharArraySet STOP_WORDS = CharArraySet.unmodifiableSet(new CharArraySet(VERSION,
            Arrays.asList("a", "à", "au", "aux", "avec", "ce", "ces", "cet", "cette", "dans", "de", "des", "du",
                    "elle", "elles", "en", "et", "il", "ils", "je", "la", "le", "les", "leur", "leurs", "lui",
                    "ma", "mes", "mon", "ne", "nos", "notre", "nous", "on", "ou", "par", "pas", "pour", "qu",
                    "que", "qui", "sa", "se", "ses", "sur", "ta", "te", "tes", "ton", "tu", "un", "une", "vos",
                    "votre", "vous", "y"), true));

    /**
     * Chosen by the caller; with it off, "l'eau" stays a single token.
     */
    private final boolean useElision;

    public FrenchAnalyzer(boolean useElision) {
        this.useElision = useElision;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
        StandardTokenizer source = new StandardTokenizer(VERSION, reader);
        TokenStream result = new StandardFilter(VERSION, source);
        if (useElision) {
            // Runs on the standard tokens before lower-casing; the case-blind article set covers
            // capitals.
            result = new FrenchElisionFilter(VERSION, result, ARTICLES);
        }
        result = new LowerCaseFilter(VERSION, result);
        // Stop words are matched with their accents, before folding: "à" is listed apart from "a",
        // and "maïs" is kept since "mais" alone is in the list.
        result = new StopFilter(VERSION, result, STOP_WORDS);
        // Folding comes last, so "crème" and "creme" give the same indexed term.
        result = new ASCIIFoldingFilter(result);
        // The tokenizer is passed as the source so a reused analyzer can reset it with a new
        // reader.
        return new TokenStreamComponents(source, result);
    }
}
