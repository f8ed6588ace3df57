/*
 * Fragment showing web-search hits in a swipeable pager with an underline indicator and tracking
 * which hit is current. Results reach the pager from the web-search manager at creation, from a
 * sticky WebSearchResultEvent while the recipe view is open, and from the manager again when a
 * RecipeVisibilityEvent reports the view opening. Events are received only between onResume and
 * onPause. showRecipe jumps to a given hit and then posts a RecipeIdEvent so the page for that hit
 * loads it.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.RecipeIdEvent;
import com.teltevio.androidapp.EventMessages.RecipeVisibilityEvent;
import com.teltevio.androidapp.EventMessages.WebSearchResultEvent;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.viewpagerindicator.UnderlinePageIndicator;

public class WebRecipeViewFragment extends Fragment {
    private WebRecipeViewPager viewPager;
    /**
     * Whether the recipe view is open, as last reported by a RecipeVisibilityEvent; result events
     * are ignored while it is false.
     */
    private boolean searchActive;
    /**
     * Updated by page selections and by showRecipe, even for a hit the pager does not contain.
     */
    private SearchHit currentRecipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.websearch_fragment_view, container, false);

        viewPager = (WebRecipeViewPager) view.findViewById(R.id.websearch_viewpager);
        viewPager.setupPager();

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) view.findViewById(R.id.recipe_viewpager_indicator);
        indicator.setViewPager(viewPager);
        // The listener goes on the indicator, which takes over the pager's page-change listener
        // and passes page selections on to it.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentRecipe = getPagerAdapter().getRecipe(position);

                super.onPageSelected(position);
            }
        });

        // The pager applies this only once it has a measured width; its onMeasure pulls the
        // manager's result again then.
        if(CollectionneurApp.isMainServiceRunning()) {
            SearchResults res = ServiceRegistry.getWebSearchManager().getResult();
            if(res != null) {
                viewPager.setSearchResult(res);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus eventBus = EventBus.getDefault();
        // Because the registration is sticky, the last WebSearchResultEvent already posted is
        // delivered right away.
        eventBus.registerSticky(this, WebSearchResultEvent.class);
        eventBus.register(this, RecipeVisibilityEvent.class);

        getView().bringToFront();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.release();
    }

    // Events
    public void onEventMainThread(WebSearchResultEvent resultEvent) {
        if(CollectionneurApp.isMainServiceRunning() && searchActive) {
            showSearchResult(resultEvent.getResult());
        }
    }

    public void onEventMainThread(RecipeVisibilityEvent recipeVisibilityEvent) {
        // Results are pulled only on the change from closed to opening; the flag is updated
        // afterwards so this check still sees the old state.
        if(!searchActive && recipeVisibilityEvent.isRecipeViewOpening()) {
            showSearchResult(ServiceRegistry.getWebSearchManager().getResult());
        }

        searchActive = recipeVisibilityEvent.isRecipeViewOpening();
    }

    public void showRecipe(SearchHit sr) {
        if(sr != null) {
            // findPosition gives -1 for a hit not in the adapter; then only currentRecipe changes
            // and the pager is left as it is.
            int pos = getPagerAdapter().findPosition(sr.getRecipeId());
            currentRecipe = sr;
            if(pos != -1) {
                // The switch is made without smooth scrolling, and the RecipeIdEvent is posted
                // through the view's message queue with a 1 ms delay instead of at once.
                viewPager.setCurrentItem(pos, false);

                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RecipeIdEvent(sr.getRecipeId()));
                    }
                }, 1);
            }
        }
    }

    private void showSearchResult(SearchResults result) {
       viewPager.setSearchResult(result);
    }

    private ResultsPagerAdapter getPagerAdapter() {
        return (ResultsPagerAdapter) viewPager.getAdapter();
    }

    public SearchHit getCurrentRecipe() {
        return currentRecipe;
    }

    public int getCurrentRecipeId() {
        // -1 when no hit is current.
        return currentRecipe == null ? -1 : currentRecipe.getRecipeId();
    }
}
