/*
 * Runs recipe searches against a Lucene index opened lazily and shared under this object's lock.
 * openIndex opens the index, counts all recipes and rebuilds the folder, tag and criteria caches
 * before publishing the new searcher, while refresh drops the searcher and releases the reader's
 * reference. runSearch takes its own reference on the reader and builds one boolean query from
 * flags, keywords, tags and folder. It runs that query with the chosen sort and collects three bit
 * sets of matches for the per-folder, per-tag and per-criterion counts. For a menu day the recipe
 * list is read from the meal plan instead of the hits.
 */
package com.teltevio.androidapp.services.results;

import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.utils.analysis.CustomQueryParser;
import com.teltevio.androidapp.services.ServiceRegistry;

/**
 * This class wraps the IndexSearcher object behind a synchronized facade.
 */
public class LuceneSearcher implements SearchEngine
{
    /**
     * Null until the first getSearcher call and again after refresh; only written while holding
     * this object's lock.
     */
    private IndexSearcher                       searcher;
    /**
     * Number of documents carrying the all term, recomputed each time the index is opened and
     * given to every result as the overall total.
     */
    private int                                 totalCount;
    private FolderCountCache                    folderCounts = new FolderCountCache();
    private TagCountCache                       tagCounts = new TagCountCache();
    private CriteriaCounter                     criteriaCounts = new CriteriaCounter();
    /**
     * One comparator source shared by every rating sort built in buildSort.
     */
    private RatingComparatorSource              ratingComparator = new RatingComparatorSource();

    public synchronized IndexSearcher getSearcher()
    {
        if (searcher == null) {
            openIndex();
        }
        return searcher;
    }

    @Override
    public synchronized void refresh()
    {
        // The next call to getSearcher() reopens the index. The old reader is closed once no
        // running search holds it any more (see runSearch).
        if (searcher != null) {
            try {
                // Drops the reference taken when the reader was opened; Lucene closes the reader
                // only when its count reaches zero, so searches that called incRef keep using it
                // until their own decRef.
                searcher.getIndexReader().decRef();
            } catch (IOException e) {
                AppLog.logError("Error while closing an IndexReader.", e);
            }
        }
        // Set to null even if decRef failed, so the next search opens a fresh reader.
        searcher = null;
    }

    @Override
    public SearchResult search(RecipeQuery query)
    {
        // Any failure is reported inside the returned result rather than thrown.
        return runSearch(query, true, false);
    }

    public SearchResult runSearch(RecipeQuery query, boolean logtime, boolean includeResultByFolders)
    {
        SearchResult result = new SearchResult(query);
        IndexReader reader = null;

        try {
            IndexSearcher searcher;
            // Fetching the searcher and calling incRef under one lock keeps refresh from releasing
            // the reader between the two; a null searcher from a failed open throws here and ends
            // up as the result's error.
            synchronized (this) {
                searcher = getSearcher();
                // Held until the search ends, so that a refresh meanwhile does not close it.
                reader = searcher.getIndexReader();
                reader.incRef();
            }
            // Every clause added to finalQuery is required, the keyword group included, so a
            // recipe must satisfy each selected filter.
            BooleanQuery finalQuery = new BooleanQuery();
            addFlagFilters(query, finalQuery);
            // The all term is required in every search, so a query with no other criteria returns
            // every recipe that carries it.
            addAllFilter(query, finalQuery);

            // KEYWORDS
            if (query.getKeywords() != null && query.getKeywords().trim().length() > 0) {
                try {
                    // The keywords are tokenized with one analyzer configuration, and the
                    // resulting prefix string is parsed with the other.
                    Analyzer analyzer = AnalyzerFactory.createAnalyzer(true);
                    String newKeywords = tokenize(query.getKeywords(), analyzer);
                    // Skipped when the analyzer yields no tokens, so keywords that analyze to
                    // nothing add no filter instead of parsing an empty string.
                    if (newKeywords.length() > 0) {
                        analyzer = AnalyzerFactory.createAnalyzer(false);
                        addKeywordFilter(finalQuery, analyzer, newKeywords);
                    }
                } catch (org.apache.lucene.queryParser.ParseException e1) {
                    e1.printStackTrace();
                }
            }

            // Null means relevance order, which selects the unsorted search call below.
            Sort sort = buildSort(query);

            // TAGS
            BooleanQuery queryWithoutTagFilter = (BooleanQuery)finalQuery.clone();
            addTagFilter(query, finalQuery);

            // FOLDER
            int folderId = query.getFolderId();
            // Cloned after the tags but before the folder term, so folder counts respect the tag
            // filter while ignoring the selected folder.
            BooleanQuery queryWithoutFolderFilter = (BooleanQuery)finalQuery.clone();
            // -1 means no folder is selected.
            if (folderId != -1) {
                Term term = new Term("folderId", String.valueOf(folderId));
                finalQuery.add(new TermQuery(term), Occur.MUST);
                // Also added to the tag-free query so tag counts stay within the selected folder.
                queryWithoutTagFilter.add(new TermQuery(term), Occur.MUST);
            }

            // SEARCH THE RECIPES
            TopDocs hits;
            if (sort == null) {
                // Returns at most 100000 top documents, while totalHits still reports every match.
                hits = searcher.search(finalQuery, null, 100000);
            } else {
                hits = searcher.search(finalQuery, null, 100000, sort);
            }
            List<RecipeSnapshot> rcpList = RecipeDocuments.toRecipeList(hits, query, searcher);

            // EXTRA INFO
            // Count results by folder, by tag and by criterion
            BitSet alldocs = new BitSet(searcher.maxDoc());
            // alldocs holds every match of the full query and feeds the four criterion counts
            // below.
            BitSetCollector.collectInto(finalQuery, searcher, alldocs);
            BitSet alldocsWihoutFolderFilter = new BitSet(searcher.maxDoc());
            BitSetCollector.collectInto(queryWithoutFolderFilter, searcher, alldocsWihoutFolderFilter);
            BitSet alldocsWihoutTagFilter = new BitSet(searcher.maxDoc());
            BitSetCollector.collectInto(queryWithoutTagFilter, searcher, alldocsWihoutTagFilter);

            // Example: with tag 5 checked and folder 3 selected, folder counts use recipes with
            // tag 5 in any folder, and tag counts use recipes in folder 3 whatever their tags.
            SparseIntArray nbrRecipesByFolders = folderCounts.countMatches(alldocsWihoutFolderFilter);
            SparseIntArray nbrRecipesByTags = tagCounts.countMatches(alldocsWihoutTagFilter);

            // MENU DAY
            if (query.getMenuDay() != null) {
                // For a menu day, the recipe list comes from the database instead of the index.
                int[] rcpIds = ServiceRegistry.getMealPlanService().getRecipeIds(query.getMenuDay());
                // Ids of zero or less and recipes missing from the cache are skipped; e.g. ids
                // {12, 0, 40} with 40 not cached give a list of one recipe and a total of 1. The
                // folder, tag and criterion counts still come from the index query.
                rcpList = new ArrayList<RecipeSnapshot>();
                if (rcpIds != null) {
                    for (int i = 0; i < rcpIds.length; i++) {
                        if (rcpIds[i] > 0) {
                            RecipeSnapshot rcp = ServiceRegistry.getRecipeManager().getCachedRecipe(rcpIds[i]);
                            if (rcp != null) rcpList.add(rcp);
                        }
                    }
                }
                hits.totalHits = rcpList.size(); // Force to count the number we've read in the database
            }

            // RESULT!
            result.setResults(totalCount, hits.totalHits, rcpList, nbrRecipesByFolders, nbrRecipesByTags);
            // Criterion counts use the fully filtered matches, so with the favorites filter on,
            // the favorites count equals the number of index matches.
            result.setNbrFavorites(criteriaCounts.countFavorites(alldocs));
            result.setNbrWithPics(criteriaCounts.countWithPics(alldocs));
            result.setNbrNotTried(criteriaCounts.countNotTried(alldocs));
            result.setNbrTried(criteriaCounts.countTried(alldocs));
        } catch (SearchAbortedException e1) {
            // An aborted search is stored in the result without being logged; any other failure is
            // logged first.
            result.setError(e1);
        } catch (Exception e2) {
            AppLog.logThrowable(e2);
            result.setError(e2);
        } finally {
            // reader is assigned just before incRef; releasing it here lets a reader dropped by
            // refresh close once this search ends.
            if (reader != null) {
                try {
                    reader.decRef();
                } catch (IOException e) {
                    AppLog.logError("Error while closing an IndexReader.", e);
                }
            }
        }

        return result;
    }

    private void addAllFilter(RecipeQuery query, BooleanQuery finalQuery) {
        // Same term openIndex counts for totalCount, so an unfiltered search reports that total as
        // its hit count.
        Term term = new Term("all", "all");
        finalQuery.add(new TermQuery(term), Occur.MUST);
    }

    /**
     * Given a set of keywords, builds one query per searchable field and requires at least one of them
     * to match.
     */
    private void addKeywordFilter(BooleanQuery finalQuery, Analyzer analyzer, String newKeywords) throws ParseException
    {
        // kwQuery holds only SHOULD clauses, so at least one of the three field queries must
        // match.
        BooleanQuery kwQuery = new BooleanQuery();

        // first filter: matching the title
        QueryParser titleParser = new CustomQueryParser(Version.LUCENE_35, "title", analyzer);
        // With AND as default, every prefix term must match within the same field; e.g. for pasta*
        // sauce*, a recipe with pasta only in its title and sauce only in its content matches none
        // of the three.
        titleParser.setDefaultOperator(QueryParser.Operator.AND);
        Query qTitle = titleParser.parse(newKeywords);

        // second filter: matching the categories
        QueryParser tagParser = new QueryParser(Version.LUCENE_35, "tags", analyzer);
        tagParser.setDefaultOperator(QueryParser.Operator.AND);
        Query qCateg = tagParser.parse(newKeywords);

        // third filter: matching the content
        QueryParser contentParser = new CustomQueryParser(Version.LUCENE_35, "content", analyzer);
        contentParser.setDefaultOperator(QueryParser.Operator.AND);
        Query qIngredients = contentParser.parse(newKeywords);

        kwQuery.add(qTitle, Occur.SHOULD);
        kwQuery.add(qCateg, Occur.SHOULD);
        kwQuery.add(qIngredients, Occur.SHOULD);

        finalQuery.add(kwQuery, Occur.MUST);
    }

    private void addTagFilter(RecipeQuery query, BooleanQuery finalQuery)
    {
        List<Tag> andTags = query.getAndTags();
        // One required clause per checked tag, so a recipe must carry all of them; an empty list
        // adds none.
        TermQuery[] andTerms = new TermQuery[andTags.size()];
        for (int i = 0; i < andTags.size(); i++) {
            Term term = new Term("tags", String.valueOf(andTags.get(i).getId()));
            andTerms[i] = new TermQuery(term);
            finalQuery.add(andTerms[i], Occur.MUST);
        }
    }

    private void addFlagFilters(RecipeQuery query, BooleanQuery finalQuery)
    {
        if (query.isFavorites()) {
            Term term = new Term("fav", "1");
            finalQuery.add(new TermQuery(term), Occur.MUST);
        }
        if (query.isBlogged()) {
            Term term = new Term("blogged", "1");
            finalQuery.add(new TermQuery(term), Occur.MUST);
        }
        // Tried and not-tried add required terms on the same field, so setting both would require
        // a recipe to carry both values.
        if (query.isTried()) {
            Term term = new Term("tried", "1");
            finalQuery.add(new TermQuery(term), Occur.MUST);
        }
        if (query.isNotTried()) {
            Term term = new Term("tried", "0");
            finalQuery.add(new TermQuery(term), Occur.MUST);
        }
        if (query.isWithPics()) {
            Term term = new Term("pics", "1");
            finalQuery.add(new TermQuery(term), Occur.MUST);
        }
    }

    /**
     * Runs the keywords through the analyzer and turns each token into a prefix term ("token*").
     */
    private String tokenize(String keywords, Analyzer analyzer) throws IOException
    {
        StringBuffer bufNewKeywords = new StringBuffer();

        TokenStream tokenStream;
        tokenStream = analyzer.tokenStream("", new StringReader(keywords));
        CharTermAttribute charTermAttribute = tokenStream.getAttribute(CharTermAttribute.class);
        while (tokenStream.incrementToken()) {
            String term = charTermAttribute.toString();
            // Each token becomes a prefix term; e.g. tokens pasta and sauce give "pasta* sauce*"
            // once the trailing space is trimmed.
            bufNewKeywords.append(term).append("* ");
        }

        return bufNewKeywords.toString().trim();
    }

    /**
     * Build the Lucene Sort from the RecipeQuery's sort criteria.
     *
     * @return a configured Sort to sort the search result, or null if no useful sorting must take place in the search itself.
     */
    private Sort buildSort(RecipeQuery query)
    {
        Sort sort;
        switch (query.getSort()) {
            case 1:
                sort = null; // relevance order
                break;
            case 2:
                // Locale-aware ordering of the sorttitle field; the default branch builds the same
                // sort, so unknown sort codes fall back to title order.
                sort = new Sort(new SortField("sorttitle", Locale.CANADA_FRENCH));
                break;
            case 3:
                // true reverses the integer order, so the largest creationDate values come first.
                sort = new Sort(new SortField("creationDate", SortField.INT, true));
                break;
            case 4:
                sort = new Sort(new SortField("rating", ratingComparator));
                break;
            default:
                sort = new Sort(new SortField("sorttitle", Locale.CANADA_FRENCH));
                break;
        }
        return sort;
    }

    /**
     * All caches are rebuilt from the new searcher before it is published. If an IOException
     * occurs, searcher stays null and getSearcher() returns null. On a fresh install, when no
     * index has been committed yet, an empty one is created first.
     */
    private void openIndex()
    {
        try {
            File path = AppSettings.getNdxDir();
            FSDirectory directory = FSDirectory.open(path);
            if (!IndexReader.indexExists(directory)) {
                IndexWriterConfig indexConfig = new IndexWriterConfig(Version.LUCENE_35,
                        AnalyzerFactory.createAnalyzer(true));
                new IndexWriter(directory, indexConfig).close();
            }
            IndexReader indexReader = IndexReader.open(directory);
            IndexSearcher newSearcher = new IndexSearcher(indexReader);

            // Count total recipes
            Term term = new Term("all", "all");
            // Only totalHits is needed, so a single top document is requested.
            TopDocs all = newSearcher.search(new TermQuery(term), null, 1);
            totalCount = all.totalHits;

            folderCounts.refresh(newSearcher);
            tagCounts.refresh(newSearcher);
            // The caches are rebuilt from newSearcher because the result bit sets they are and-ed
            // with use that searcher's document numbers.
            criteriaCounts.load(newSearcher);

            // Not reached on an IOException, so a failed open leaves searcher null and the next
            // getSearcher call tries again.
            searcher = newSearcher;
        } catch (IOException e) {
            AppLog.logError("Error while reopening an IndexSearcher.", e);
        }
    }

    @Override
    public void close()
    {
        // Closes the reader (once no running search holds it); the next search will re-open.
        refresh();
    }

}
