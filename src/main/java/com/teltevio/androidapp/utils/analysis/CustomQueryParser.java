package com.teltevio.androidapp.utils.analysis;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;

/**
 * QueryParser whose prefix terms ("tok*") also score: a prefix query alone gives every match the same
 * score, so the relevance sort and the title boost would be lost. Each prefix term becomes the prefix
 * query OR the exact word, which matches the same recipes but ranks the ones holding the whole word
 * (weighted by the field boost) first.
 */
public class CustomQueryParser extends QueryParser {

    public CustomQueryParser(Version matchVersion, String field, Analyzer analyzer) {
        super(matchVersion, field, analyzer);
    }

    @Override
    protected Query getPrefixQuery(String field, String termStr) throws ParseException {
        Query prefixQuery = super.getPrefixQuery(field, termStr);
        // Anything the parser builds other than a PrefixQuery is passed on unchanged.
        if (!(prefixQuery instanceof PrefixQuery)) {
            return prefixQuery;
        }
        Term prefix = ((PrefixQuery) prefixQuery).getPrefix();
        BooleanQuery query = new BooleanQuery();
        // The prefix text as a whole word: for "crem*", a recipe holding "crem" itself scores
        // above those only matching "creme" or "cremeux".
        query.add(new TermQuery(prefix), Occur.SHOULD);
        // Both clauses are SHOULD, and every exact-word match is also a prefix match, so the set
        // of hits is the prefix query's.
        query.add(prefixQuery, Occur.SHOULD);
        return query;
    }
}
