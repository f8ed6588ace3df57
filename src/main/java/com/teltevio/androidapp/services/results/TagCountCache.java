/*
 * Counts, for each tag of the category tree, how many recipes of a search result carry it. refresh
 * walks the tag tree and keeps the bit set of recipes with each tag under its id. countMatches
 * intersects each kept set with a result bit set and returns tag id to count, leaving out zero
 * counts.
 */
package com.teltevio.androidapp.services.results;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.BitSet;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;

import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.CategoryService;
import com.teltevio.androidapp.services.ServiceRegistry;

public class TagCountCache
{
    private SparseArray<BitSet>         counts = new SparseArray<BitSet>();

    SparseIntArray countMatches(BitSet currentQueryResults)
    {
        SparseIntArray result = new SparseIntArray();

        // Work on a clone so the query results stay intact.
        BitSet save = currentQueryResults;
        BitSet working = (BitSet)save.clone();

        for (int ndx = 0; ndx < counts.size(); ndx++) {
            int tagId = counts.keyAt(ndx);
            BitSet set = counts.get(tagId);
            if (set != null) {
                // working equals save here, so after the and it is a subset of save and or-ing
                // save restores it exactly; e.g. save {2,3,5} and tag set {3,9} give a count of 1.
                working.and(set);
                int nbr = working.cardinality();
                working.or(save); // reset every time, and we've kept the original intact.
                if (nbr > 0) {
                    result.put(tagId, nbr);
                }
            }
        }
        return result;
    }

    void refresh(IndexSearcher newSearcher) throws IOException
    {
        SparseArray<BitSet> recipesInTagCountCache = new SparseArray<BitSet>();

        CategoryService tagManager = ServiceRegistry.getTagManager();
        Tag rootTag = tagManager.getRootCategory();
        if (rootTag != null) {
            countTags(newSearcher, rootTag.getChildren(), recipesInTagCountCache);
        }

        // Assigned only after the whole walk, so if a query throws, the previous map stays in use.
        counts = recipesInTagCountCache;
    }

    private void countTags(IndexSearcher newSearcher, List<Tag> tags, SparseArray<BitSet> recipesInTagCountCache) throws IOException
    {
        for (Tag tag : tags) {
            TermQuery query = new TermQuery(new Term("tags", String.valueOf(tag.getId())));
            BitSet bitset = BitSetCollector.toBitSet(query, newSearcher);
            // A tag without recipes below the top level stops the walk, so its descendants get no
            // entry even if they have recipes.
            if (bitset.cardinality() > 0) {
                recipesInTagCountCache.put(tag.getId(), bitset);
                countTags(newSearcher, tag.getChildren(), recipesInTagCountCache);
            } else if (tag.getParent().getId() == -1) {
                // only going deeper if our parent is at the top level.
                countTags(newSearcher, tag.getChildren(), recipesInTagCountCache);
            }
        }
    }
}
