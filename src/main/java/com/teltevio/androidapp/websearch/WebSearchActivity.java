/*
 * Runs the web recipe search screen. It connects the search box, the side list of sites, the
 * result list and the recipe panel, mostly through EventBus. Typed keywords go straight into the
 * shared web search filter. Site data, results, favicons, filter changes, tapped hits and import
 * outcomes come back as events, and this class hands them to the three fragments or to the recipe
 * panel. Subscriptions last only from onResume to onPause, and most menu actions are refused until
 * the main service runs.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.BaseBrowserActivity;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.ImportProgressDialog;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.browser.BaseRecipeViewPanel;
import com.teltevio.androidapp.browser.MainSlidingPaneLayout;
import com.teltevio.androidapp.browser.RecipeViewListener;
import com.teltevio.androidapp.NavigationActivity.NavigationListener;
import com.teltevio.androidapp.NavigationActivity.NavigationListener.NavigationTarget;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.tasks.RecipeImportTask;
import com.teltevio.androidapp.util.FontCache;
import com.teltevio.androidapp.util.NetworkUtil;

import java.net.URL;

/**
 * Activity that searches recipes on web sites and imports them.
 */
public class WebSearchActivity extends BaseBrowserActivity
        implements SearchView.OnQueryTextListener,
        MainSlidingPaneLayout.SlideableListener {
    /**
     * Set in onCreateOptionsMenu; getSearchView and every menu item lookup depend on it, so code
     * that can run before the menu exists checks it for null first.
     */
    private Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websearch);

        browser = (RecipeViewListener) findViewById(R.id.activity_websearch_RecipeBrowserLayout);

        Typeface lightFont = FontCache.getTypeface("ROBOTO_LIGHT");

        ((TextView) findViewById(R.id.websearch_recipe_welcome_header)).setTypeface(lightFont);
        ((TextView) findViewById(R.id.websearch_recipe_welcome_subheader)).setTypeface(lightFont);
        ((TextView) findViewById(R.id.websearch_recipe_list_intro)).setTypeface(lightFont);

        getSlidingPane().setActivity(this);
        // The side filter shows a vertical scroll bar only while the sliding panel is open.
        getSlidingPane().setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {
                getSideFilterFragment().getView().setVerticalScrollBarEnabled(true);
            }

            @Override
            public void onPanelClosed(View panel) {
                getSideFilterFragment().getView().setVerticalScrollBarEnabled(false);
            }
        });

        // This screen is the WEB_SEARCH target; picking that target or any target other than the
        // recipe browser and the grocery list does nothing here.
        setNavigationListener(new NavigationListener() {
            @Override
            public void onNavigationTargetSelected(NavigationTarget target) {
                if (target == NavigationTarget.RECIPE_BROWSER) {
                    WebSearchActivity.this.openRecipeBrowser();
                } else if (target == NavigationTarget.GROCERY_LIST) {
                    startActivity(new AppCommands.StartGroceryListIntent());
                    WebSearchActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            }
        }, NavigationTarget.WEB_SEARCH);

        initBrowser();

        ServiceRegistry.getWebSearchManager();

        fetchSitesIfNeeded();
    }

    /**
     * Does nothing while the main service is down; onEvent(ServiceRunningEvent) calls it again later so the
     * fetch still happens.
     */
    private void fetchSitesIfNeeded() {
        if (CollectionneurApp.isMainServiceRunning()) {
            // The sticky site-data event marks that the site list was already delivered, so a
            // reset is requested only while none is held.
            if (EventBus.getDefault().getStickyEvent(EventMessages.WebSearchDataEvent.class) == null) {
                // no sticky event was posted yet ?
                // then launch fetching of the site list again
                ServiceRegistry.getWebSearchService().reset();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        selectNavigationTarget(NavigationListener.NavigationTarget.WEB_SEARCH);

        // event bus subscriptions for this screen
        EventBus.getDefault().registerSticky(this, EventMessages.WebSearchDataEvent.class);
        // Sticky registration, here and on the line above, hands over the last posted site data
        // and search result at once, so a resumed screen shows the current state without a new
        // fetch.
        EventBus.getDefault().registerSticky(this, EventMessages.WebSearchResultEvent.class);

        // These plain registrations receive only events posted while the screen is resumed, so an
        // import that finishes while paused opens no editor.
        EventBus.getDefault().register(this, EventMessages.WebRecipeEvent.class);
        EventBus.getDefault().register(this, EventMessages.FavIconEvent.class);
        EventBus.getDefault().register(this, EventMessages.ChangesTypeEvent.class);
        EventBus.getDefault().register(this, EventMessages.RecipeImportEvent.class);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the recipe view, then the left panel. Only when
        // closeLeftPanel returns false does it leave for the recipe browser.
        if (browser.isOpen()) {
            closeBrowserView();
        } else if (!closeLeftPanel()) {
            // switch to recipe browser
            openRecipeBrowser();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.websearch_menu, menu);
        optionsMenu = menu;

        SearchView searchView = getSearchView();
        searchView.setQueryHint(getText(R.string.hint_search));
        searchView.setOnQueryTextListener(this);

        // collapse the search view when it loses focus,
        // put the current keywords back into it when it gains focus
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
                SearchView searchView = getSearchView();
                // The listener is detached before collapsing because collapsing the SearchView
                // clears its text, and onQueryTextChange would otherwise replace the stored
                // keywords with an empty string.
                if (!queryTextFocused) {
                    // lost focus
                    searchView.setOnQueryTextListener(null);

                    MenuItem searchItem = optionsMenu.findItem(R.id.websearch_menu_search);
                    searchItem.collapseActionView();
                } else {
                    // got focus
                    // show the stored search keywords, if any, in the search view

                    String kw = ServiceRegistry.getWebSearchFilter().getKeywords();
                    if (kw != null) {
                        // With the listener detached, putting back the stored keywords does not
                        // write them into the filter a second time. It is reattached in both cases
                        // so that typing updates the filter again.
                        searchView.setOnQueryTextListener(null);
                        getSearchView().setQuery(kw, false);
                    }
                    searchView.setOnQueryTextListener(WebSearchActivity.this);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the main service is down, every item is refused with false, including items the
        // base class would handle.
        if (CollectionneurApp.isMainServiceRunning()) {
            if (super.onOptionsItemSelected(item)) {
                return true;
            } else {
                switch (item.getItemId()) {
                    // Import is visible only while the recipe panel is open (see
                    // onRecipeVisibilityChanged), so a current recipe is expected here.
                    case R.id.websearch_menu_import:
                        importRecipe();
                        return true;
                }
            }
        }
        return false;
    }

    private void openRecipeBrowser() {
        startActivity(new AppCommands.StartRecipeBrowserActivityIntent(true));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    private void importRecipe() {
        if (NetworkUtil.checkConnection(true)) {
            SearchHit recipe = getRecipeViewFragment().getCurrentRecipe();

            RecipeImportTask task = new RecipeImportTask();

            // Host stays "" when the recipe URL cannot be parsed, so the dialog still opens and
            // shows just the title.
            String host = "";
            try {
                URL url = new URL(recipe.getUrl());
                host = url.getHost();
            } catch (Exception ignore) { }

            ImportProgressDialog.newInstance(task, recipe.getTitle(), host)
                    .show(getFragmentManager(), "WebImportProgressDialog");

            task.execute(new String[]{recipe.getUrl()});
        }
    }

    /**
     * The same site data feeds two places: the side list takes the sites, the result list takes
     * the load sizes.
     */
    public void onEventMainThread(EventMessages.WebSearchDataEvent event) {
        getSideFilterFragment().updateFromData(event.getData());
        getRecipeListFragment().showSearchResultData(event.getData());
    }

    public void onEventMainThread(EventMessages.WebSearchResultEvent event) {
        getRecipeListFragment().showResults(event.getResult());
        getSideFilterFragment().showSearchResults(event.getResult());
    }

    public void onEventMainThread(EventMessages.FavIconEvent event) {
        getSideFilterFragment().onFavIconLoaded(event);
    }

    public void onEventMainThread(EventMessages.ChangesTypeEvent event) {
        getSideFilterFragment().onSearchFlagsChanged(event);
    }

    public void onEventMainThread(EventMessages.RecipeImportEvent event) {
        // Only a successful import opens the editor with the imported data; any other status does
        // nothing here.
        if (event.getImportStatus() == EventMessages.RecipeImportEvent.ImportStatus.SUCCESS) {
            Intent intent = new AppCommands.OpenRecipeEditorIntent(event.getRecipeData());
            startActivity(intent);
        }
    }

    /**
     * Throws NullPointerException if called before onCreateOptionsMenu has stored the menu.
     */
    public SearchView getSearchView() {
        MenuItem searchItem = optionsMenu.findItem(R.id.websearch_menu_search);
        return (SearchView) searchItem.getActionView();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting starts no search of its own, because every change already went into the
        // filter. It only collapses the box, after detaching the listener so the cleared text
        // isn't stored.
        getSearchView().setOnQueryTextListener(null);

        MenuItem searchItem = optionsMenu.findItem(R.id.websearch_menu_search);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every text change, including each keystroke, replaces the filter's keywords.
        SearchFilter searchModel = ServiceRegistry.getWebSearchFilter();

        searchModel.setKeywords(s);

        return true;
    }

    public void onEventMainThread(EventMessages.WebRecipeEvent event) {
        if (event.getRecipe() == null) {
            closeBrowserView();
        } else {
            WebRecipeViewFragment recipeView = getRecipeViewFragment();
            // With the panel open, the new hit replaces its content at once. With it closed, a
            // different recipe opens the panel and loads after the animation, while the recipe
            // already loaded is shown again without reloading.
            if (browser.isOpen()) {
                recipeView.showRecipe(event.getRecipe());
            } else {
                if (recipeView.getCurrentRecipeId() != event.getRecipe().getRecipeId()) {
                    showRecipe(event.getRecipe());
                } else {
                    // the same recipe is already loaded
                    openBrowserView();
                }
            }
        }
    }

    /**
     * The recipe is loaded in onOpenFinished, which the tablet layout calls when its slide-in animation
     * ends, so content appears only after the panel reaches its place.
     */
    public void showRecipe(final SearchHit recipe) {
        browser.open(new RecipeViewListener.RecipeViewStateCallback() {
            @Override
            public void onOpenStarted() {
            }

            @Override
            public void onOpenFinished() {
                // The fragment can be gone by the time the animation ends, hence the null check.
                WebRecipeViewFragment rcpView = getRecipeViewFragment();
                if (rcpView != null) {
                    rcpView.showRecipe(recipe);
                }
            }
        });
    }

    @Override
    public void onSlideableChanged(boolean isSlideable) {
        actionBarView.setSlideable(isSlideable);
    }

    @Override
    public void onRecipeVisibilityChanged(BaseRecipeViewPanel.RecipeViewState visibility) {
        // The visibility event can arrive before the menu is created; in that case nothing
        // changes.
        if (optionsMenu != null) {
            // Any state other than RECIPE_VIEW_OPENING counts as closed, so exactly one of the
            // search and import items is visible.
            boolean open = (visibility == BaseRecipeViewPanel.RecipeViewState.RECIPE_VIEW_OPENING);
            actionBarView.setRecipeOpen(open);

            // Clearing focus runs the focus listener, which collapses the search view before its
            // item is hidden.
            getSearchView().clearFocus();
            optionsMenu.findItem(R.id.websearch_menu_search).setVisible(!open);
            optionsMenu.findItem(R.id.websearch_menu_import).setVisible(open);
        }
    }

    @Override
    protected void onEvent(EventMessages.ServiceRunningEvent event) {
        fetchSitesIfNeeded();
    }

    /**
     * findFragmentById returns null when no fragment with that id is attached, and so do these
     * getters.
     */
    public WebSitesFilterFragment getSideFilterFragment() {
        return (WebSitesFilterFragment)
                getFragmentManager().findFragmentById(R.id.activity_recipe_browser_SideFilterFragment);
    }

    public WebSearchRecipeListFragment getRecipeListFragment() {
        return (WebSearchRecipeListFragment)
                getFragmentManager().findFragmentById(R.id.activity_recipe_browser_RecipeListFragment);
    }

    public WebRecipeViewFragment getRecipeViewFragment() {
        return (WebRecipeViewFragment)
                getFragmentManager().findFragmentById(R.id.activity_recipe_browser_recipeviewmainpanel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware search key expands the search box when the menu has that item; otherwise
        // the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(R.id.websearch_menu_search);
            if (searchItem != null) {
                searchItem.expandActionView();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
