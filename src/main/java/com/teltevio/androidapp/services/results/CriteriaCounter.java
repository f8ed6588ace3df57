/*
 * Counts how many recipes of a search result match each of four criteria: favorite, with pictures,
 * tried and not tried. load runs one term query per criterion and keeps the matching document
 * numbers as bit sets, and each count method intersects a copy of one set with the caller's result
 * bits. load must run first, on the searcher whose document numbers the result bits use.
 */
package com.teltevio.androidapp.services.results;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;

public class CriteriaCounter
{
    // One set of matching recipes per criterion, and-ed with each search result to count them.
    private BitSet                  favoriteDocs;
    private BitSet                  triedDocs;
    /**
     * Built from tried=0, so a recipe carrying no tried term is in neither this set nor triedDocs.
     */
    private BitSet                  notTriedDocs;
    private BitSet                  withPicsDocs;

    /**
     * Loads the set of matching recipes for each criterion from the given searcher.
     */
    public void load(IndexSearcher searcher) throws IOException
    {
        Term favTerm = new Term("fav", "1");
        favoriteDocs = BitSetCollector.toBitSet(new TermQuery(favTerm), searcher);

        Term picsTerm = new Term("pics", "1");
        withPicsDocs = BitSetCollector.toBitSet(new TermQuery(picsTerm), searcher);

        Term notTriedTerm = new Term("tried", "0");
        notTriedDocs = BitSetCollector.toBitSet(new TermQuery(notTriedTerm), searcher);

        Term triedTerm = new Term("tried", "1");
        triedDocs = BitSetCollector.toBitSet(new TermQuery(triedTerm), searcher);
    }

    public int countFavorites(BitSet currentResult)
    {
        // Cloned so the and below leaves the cached set intact for later counts; e.g. favorites
        // {1,4,7} and result {4,5,7} give 2.
        BitSet clone = (BitSet)favoriteDocs.clone();
        clone.and(currentResult);
        return clone.cardinality();
    }

    public int countWithPics(BitSet currentResult)
    {
        BitSet clone = (BitSet)withPicsDocs.clone();
        clone.and(currentResult);
        return clone.cardinality();
    }

    public int countNotTried(BitSet currentResult)
    {
        BitSet clone = (BitSet)notTriedDocs.clone();
        clone.and(currentResult);
        return clone.cardinality();
    }

    public int countTried(BitSet currentResult)
    {
        BitSet clone = (BitSet)triedDocs.clone();
        clone.and(currentResult);
        return clone.cardinality();
    }

}
