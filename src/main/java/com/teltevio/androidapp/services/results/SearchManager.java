package com.teltevio.androidapp.services.results;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages.ChangesEvent;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.EventMessages.QueryResultEvent;
import com.teltevio.androidapp.EventMessages.RecipeSavedEvent;
import com.teltevio.androidapp.services.ServiceRegistry;

import de.greenrobot.event.EventBus;

/**
 * This class stands between events from the GUI (from Activities) and the SearchEngine.
 */
public class SearchManager implements Runnable
{
    private Thread                  thread;
    private Object                  lock;
    private RecipeQuery             pendingQuery;
    private SearchEngine            searchEngine;
    private SearchResult            lastResult;

    public SearchManager(SearchEngine searcher)
    {
        searchEngine = searcher;

        // Subscribes this object to ChangesEvent, ServiceRunningEvent and RecipeSavedEvent on the event bus.
        EventBus.getDefault().register(this, ChangesEvent.class);
        EventBus.getDefault().register(this, ServiceRunningEvent.class);
        EventBus.getDefault().register(this, RecipeSavedEvent.class);

        lock = new Object();

        // A daemon thread so that it never keeps the process alive.
        thread = new Thread(this, "SearchManager");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Event sent from listeners to notify us that some search criteria has been modified.
     */
    public void onEvent(ChangesEvent event)
    {
        submit(ServiceRegistry.getSearchFilters().toQuery());
    }

    /**
     * Runs the pending query again, or else the last one.
     */
    public void onEvent(ServiceRunningEvent event)
    {
        if (pendingQuery != null) {
            setPending(pendingQuery);
        } else if (lastResult != null) {
            // If never run yet, there will not be a last result.
            resubmitLast();
        }
    }

    /**
     * A recipe was saved: the last search runs again, so the list shows it.
     */
    public void onEvent(RecipeSavedEvent event)
    {
        resubmitLast();
    }

    public void submit(RecipeQuery query)
    {
        setPending(query);
    }

    public void resubmitLast()
    {
        if (lastResult != null) {
            setPending(lastResult.getQuery());
        }
    }

    @Override
    public void run()
    {
        // Only the latest pending query is run. Queries submitted during a search overwrite each
        // other, so only the last one is run next.
        while (true) {
            RecipeQuery query = takePending();
            if (query == null) {
                // A query set while the main service is down wakes nothing and waits for the next
                // notify. The check under the lock keeps a query set since takePending() from
                // waiting too.
                synchronized (lock) {
                    try {
                        if (pendingQuery == null) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt restarts the loop without stopping the thread.
                        continue;
                    }
                }
            } else {
                // This blocks until the index has been searched.
                SearchResult result = searchEngine.search(query);
                lastResult = result;

                // Publish the result to whoever listens for it.
                EventBus.getDefault().postSticky(new QueryResultEvent(result));
            }
        }
    }

    /**
     * XORs each char with the low 16 bits of key; applying it twice with the same key restores the
     * text.
     */
    public String xorChars(String text, int key)
    {
        char[] chars = text.toCharArray();
        for (int ndx = 0; ndx < chars.length; ndx++) {
            chars[ndx] ^= key;
        }
        return String.valueOf(chars);
    }

    // runs in the caller's thread
    private void setPending(RecipeQuery pendingRecipeQuery)
    {
        try {
            synchronized(lock) {
                pendingQuery = pendingRecipeQuery;
                // The worker thread is only woken up once the main service is running.
                if (CollectionneurApp.isMainServiceRunning()) {
                    lock.notifyAll();
                }
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    // runs in the worker thread
    private RecipeQuery takePending()
    {
        synchronized (lock) {
            RecipeQuery query = pendingQuery;
            pendingQuery = null;
            return query;
        }
    }

    public SearchResult getLastResult()
    {
        return lastResult;
    }

    /**
     * Brings the results in step with the data: searches again with the current filters.
     */
    public void synchronize()
    {
        resubmitLast();
    }

}
