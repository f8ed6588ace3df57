/*
 * Shows web search hits in a list that replaces a welcome view once results arrive, and slides a
 * search header in above the list when the header asks for it. Tapping a hit posts a
 * WebRecipeEvent instead of calling the activity, and the activity opens the recipe from that
 * event. showResults binds the header only after two posted passes, so the list has taken the new
 * data first. updateSearchHeader moves the list by the header height and swaps the translation for
 * a top margin at the end. A global layout listener restores the list's full height when the
 * keyboard goes away.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.util.NetworkUtil;

public class WebSearchRecipeListFragment extends Fragment  {
    /**
     * Created in onCreateView; showResults and showSearchResultData use it, so they need the view
     * to exist first.
     */
    private RecipeListAdapter recipeAdapter;

    private View welcomeView;
    private ViewGroup listRoot;
    private ListView listView;
    private SitesSearchHeader searchHeader;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public WebSearchRecipeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.websearch_recipe_list, container, false);

        welcomeView = view.findViewById(R.id.websearch_recipe_welcome_root);
        listRoot = (ViewGroup) view.findViewById(R.id.websearch_recipe_listview_root);
        listView = (ListView) listRoot.findViewById(R.id.websearch_recipe_listview);

        recipeAdapter = new RecipeListAdapter(CollectionneurApp.getInstance());
        listView.setAdapter(recipeAdapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchHit recipe = (SearchHit) recipeAdapter.getItem(position);
                EventBus.getDefault().post(
                        new EventMessages.WebRecipeEvent(recipe));
            }
        });

        // Single choice keeps the tapped hit marked in the list.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        searchHeader = (SitesSearchHeader) view.findViewById(R.id.websearch_recipe_listview_search_header);

        // restore the full list height when the keyboard goes away and no search header is shown;
        // with no pinned height there is nothing to lay out again (a relayout would call back here
        // on every layout while a system bar leaves a gap)
        watchKeyboardVisibility(view, new HeaderVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (!isVisible) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
                    // The only non-MATCH_PARENT height set in this class is the one pinned when
                    // the header hides. It is undone here only while the header stays hidden;
                    // otherwise the next header show resets it.
                    if (searchHeader.getVisibility() != View.VISIBLE && lp.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        getView().requestLayout();
                    }
                }
            }
        });

        return view;
    }

    public static interface HeaderVisibilityListener {
        public void onVisibilityChanged(boolean isVisible);
    }

    /**
     * The listener is kept in a field so that onDestroyView removes it from the window.
     */
    private final void watchKeyboardVisibility(final ViewGroup viewGroup, final HeaderVisibilityListener listener) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the last reported state, so that a difference returning to zero after the
            // keyboard was up is still reported as hidden once.
            private boolean keyboardVisible;
            private final  Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                viewGroup.getWindowVisibleDisplayFrame(visibleFrame);

                // Example: a root height of 1920 with a frame from 0 to 1100 gives 820, above 100,
                // so the keyboard counts as shown. A full 1920 frame gives 0, and with nothing
                // shown before, no call is made. A nonzero difference of 100 or less reports
                // hidden on every layout.
                int heightDiff = viewGroup.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
                if (heightDiff != 0 || keyboardVisible) {
                    if (heightDiff > 100) { // Value should be less than keyboard's height
                        keyboardVisible = true;
                        listener.onVisibilityChanged(keyboardVisible);
                    } else {
                        keyboardVisible = false;
                        listener.onVisibilityChanged(keyboardVisible);
                    }
                }
            }
        };

        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a connection, the welcome view with its no-internet notice replaces the list.
        // With one, the notice hides and the list/welcome choice is left to showResults.
        boolean hasInternet = NetworkUtil.checkConnection(false);
        if (!hasInternet) {
            welcomeView.setVisibility(View.VISIBLE);
            listRoot.setVisibility(View.GONE);
        }

        welcomeView.findViewById(R.id.websearch_recipe_list_nointernet).setVisibility(
                hasInternet ? View.GONE : View.VISIBLE);
    }

    public void showResults(final SearchResults result) {
        // The first result switches from the welcome view to the list; later results skip this.
        if (welcomeView.getVisibility() != View.GONE) {
            welcomeView.setVisibility(View.GONE);
            listRoot.setVisibility(View.VISIBLE);
        }

        recipeAdapter.setResult(result);

        // wait until adapter-data has changed (we have measured) then see if we have to show the
        // search bar or not; the full load that scrolling asked for keeps the list where it is
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (!result.getQuery().isFullLoad()) {
                    listView.setSelection(0);
                }

                // Binding waits one more pass so the header reads the list after it has been laid
                // out with the new data; bindResult's return value decides whether the header
                // shows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean showSearchHeader = searchHeader.bindResult(result);
                        updateSearchHeader(showSearchHeader);
                    }
                });
            }
        });
    }

    private void updateSearchHeader(boolean showSearchHeader) {
        // The posted runnables from showResults can run after the view is destroyed.
        if (getView() == null) {
            // ignore the call when there is no view
            return;
        }
        if (showSearchHeader && searchHeader.getVisibility() != View.VISIBLE) {
            // The header becomes visible pushed up by 200 px, so its first layout is out of sight;
            // the posted runnable then reads its measured height.
            searchHeader.setTranslationY(-200);
            searchHeader.setVisibility(View.VISIBLE);

            ((FrameLayout.LayoutParams) listView.getLayoutParams()).height = FrameLayout.LayoutParams.MATCH_PARENT;
            // The list returns to full height before sliding, clearing any height pinned by an
            // earlier hide.
            getView().requestLayout();

            searchHeader.post(new Runnable() {
                @Override
                public void run() {
                    final int headerHeight = searchHeader.getHeight();

                    searchHeader.setAlpha(0);
                    searchHeader.setTranslationY(0);

                    searchHeader.animate().alpha(1).setDuration(150).setListener(null);
                    listView.setTranslationY(0);
                    // Fade and slide run together for 150 ms; for a 120 px header, the list moves
                    // from 0 to 120.
                    listView.animate().translationY(headerHeight).setDuration(150)
                            .setInterpolator(new DecelerateInterpolator())
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
                                    // The translation is traded for a top margin of the same size,
                                    // here 120, so the list stays where the animation left it but
                                    // its layout now starts below the header.
                                    lp.topMargin = headerHeight;
                                    listView.setTranslationY(0);
                                    listView.requestLayout();
                                }
                            });
                }
            });
        } else if (!showSearchHeader && searchHeader.getVisibility() == View.VISIBLE) {

            searchHeader.animate().alpha(0).setDuration(150).setListener(null);

            // Pinning the list to the fragment's current height keeps its size fixed while it
            // slides up; the keyboard listener or the next header show restores MATCH_PARENT.
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
            lp.height = getView().getHeight();
            getView().requestLayout();

            // The negated margin moves the list back to the top, for example -120 for a 120 px
            // margin. At the end the margin is cleared and the translation reset together, so the
            // list doesn't jump.
            listView.animate().translationY(lp.topMargin * -1).setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ((FrameLayout.LayoutParams) listView.getLayoutParams()).topMargin = 0;
                            searchHeader.setVisibility(View.GONE);
                            listView.setTranslationY(0);
                            getView().requestLayout();
                        }
                    });
        }
    }

    public void showSearchResultData(InitialData data) {
        // Hands the partial load size and the maximum load from the site data to the adapter.
        recipeAdapter.setMaxLoad(data.getPartialLoadSize(), data.getMaxLoad());
    }
}
