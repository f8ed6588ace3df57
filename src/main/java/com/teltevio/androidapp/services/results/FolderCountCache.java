package com.teltevio.androidapp.services.results;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.BitSet;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;

import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.services.FolderManager;
import com.teltevio.androidapp.services.ServiceRegistry;

/**
 * Keeps, for each folder of the folder tree, the set of recipes it holds. The sets are built once per searcher
 * and and-ed with each search result to count the matching recipes in every folder.
 */
public class FolderCountCache
{
    private SparseArray<BitSet>         counts = new SparseArray<BitSet>();

    /**
     * Returns only folders with at least one match; the input set is never changed.
     */
    SparseIntArray countMatches(BitSet currentQueryResults)
    {
        SparseIntArray result = new SparseIntArray();

        // Work on a clone so the query results stay intact.
        BitSet save = currentQueryResults;
        BitSet working = (BitSet)save.clone();

        for (int ndx = 0; ndx < counts.size(); ndx++) {
            int folderId = counts.keyAt(ndx);
            BitSet set = counts.get(folderId);
            if (set != null) {
                // and() leaves working holding just the current results; or() with them restores
                // working afterwards. Example: results {1,2,5} and folder {2,9} give {2}, count 1,
                // and or() brings back {1,2,5}.
                working.and(set);
                int nbr = working.cardinality();
                working.or(save); // reset every time, and we've kept the original intact.
                if (nbr > 0) {
                    result.put(folderId, nbr);
                }
            }
        }
        return result;
    }

    /**
     * Built in a new array and swapped in at the end, so countMatches never sees a half-filled
     * cache.
     */
    void refresh(IndexSearcher newSearcher) throws IOException
    {
        SparseArray<BitSet> recipesInFolderCountCache = new SparseArray<BitSet>();

        FolderManager folderManager = ServiceRegistry.getFolderManager();
        Folder rootFolder = folderManager.getRootFolder();
        if (rootFolder != null) {
            countFolders(newSearcher, rootFolder.getChildren(), recipesInFolderCountCache);
        }

        counts = recipesInFolderCountCache;
    }

    /**
     * Empty folders are not stored, and their subfolders are skipped.
     */
    private void countFolders(IndexSearcher newSearcher, List<Folder> folders, SparseArray<BitSet> recipesInFolderCountCache) throws IOException
    {
        for (Folder folder : folders) {
            TermQuery query = new TermQuery(new Term("folderId", String.valueOf(folder.getId())));
            BitSet bits = BitSetCollector.toBitSet(query, newSearcher);
            if (bits.cardinality() > 0) {
                // Save the query result (the set of matching recipes for this folder) because we will
                // later need to 'and' it with other search results.
                recipesInFolderCountCache.put(folder.getId(), bits);
                countFolders(newSearcher, folder.getChildren(), recipesInFolderCountCache);
            }
        }
    }
}
