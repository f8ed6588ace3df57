package com.teltevio.androidapp.browser;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.EventMessages.QueryResultEvent;
import com.teltevio.androidapp.EventMessages.RecipePositionEvent;
import com.teltevio.androidapp.EventMessages.RecipeVisibilityEvent;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.SearchResult;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

/**
 * Main recipe view panel, hosting the recipe view pager and its page indicator.
 */
public class RecipeViewMainPanel extends FrameLayout{

    /**
     * -1 means no recipe is selected; the pager listener and selectRecipe both fall back to it
     * when no page or id matches.
     */
    private int currentRecipeId=-1;
    /**
     * Id requested before the pager's list held it; setRecipes replays it through selectRecipe
     * once a list arrives.
     */
    private int pendingRecipeId=-1;
    /**
     * True between a recipe view opening and closing event; query results are applied to the pager
     * only while it is true.
     */
    private boolean searchActive;
    private RecipeViewPager recipeViewPager;

    public RecipeViewMainPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.recipe_view_main_panel, this, true);
    }

    public void init(RecipeBrowserActivity parentActivity){
        //find the viewpager and init it
        recipeViewPager = (RecipeViewPager) findViewById(R.id.recipe_viewpager);
        // Must run before the indicator is bound, since the indicator reads the pager's adapter.
        recipeViewPager.initAdapter(parentActivity.getFragmentManager());

        //init the pager indicator
        final UnderlinePageIndicator pagerIndicator = (UnderlinePageIndicator) findViewById(R.id.recipe_viewpager_indicator);
        pagerIndicator.setViewPager(recipeViewPager);
        pagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                final RecipeViewPager.RecipePagerAdapter pagerAdapter = (RecipeViewPager.RecipePagerAdapter) getRecipePager().getAdapter();

                RecipeSnapshot rcp = pagerAdapter.getRecipe(position);
                currentRecipeId = rcp==null ? -1 : rcp.getRecipeId();

                super.onPageSelected(position);

                // A position past the end of the list gives a null recipe and so -1, in which case
                // no position event is posted.
                if (currentRecipeId !=-1)
                    //if a recipe has really been selected, send an event to notify it
                    EventBus.getDefault().post(new RecipePositionEvent(currentRecipeId,position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                //when user start dragging, we hide the keyboard if shown
                if (state==ViewPager.SCROLL_STATE_DRAGGING){

                    //hide keyboard if any
                    try{
                        if(isShown()){
                            // The application context is used for the service, while the token
                            // comes from this panel's window, which is why isShown() is checked
                            // first.
                            InputMethodManager imm = (InputMethodManager)CollectionneurApp.getInstance().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(RecipeViewMainPanel.this.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    catch(Exception e){
                        AppLog.logThrowable(e);
                    }
                }
            }
        });

        //init the viewpager state from the model if any results from last run
        if (CollectionneurApp.isMainServiceRunning())
            loadRecipesFromModel();
    }

    /**
     * A null search result leaves the pager's current recipes untouched.
     */
    private void loadRecipesFromModel(){
        SearchResult searchResult = ServiceRegistry.getSearchManager().getLastResult();
        if (searchResult!=null)
            recipeViewPager.setRecipes(searchResult.getRecipes());
    }

    /**
     * Must be paired with unregisterEvents, since the bus keeps this panel registered until then.
     */
    public void registerEvents(){
        //register events
        final EventBus eventBus =EventBus.getDefault();
        //when firing a search
        eventBus.registerSticky(this, QueryResultEvent.class);
        eventBus.register(this, RecipeVisibilityEvent.class);
        eventBus.register(this, ServiceRunningEvent.class);

        bringToFront();
    }

    public void unregisterEvents(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads from the shared model whenever this event arrives, whatever else the event carries.
     */
    public void onEventMainThread(ServiceRunningEvent evt){
        //may have new recipes displayed
        loadRecipesFromModel();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(QueryResultEvent evt){
        // Results arriving while the recipe view is closed are dropped; the opening event reloads
        // them from the model instead.
        if (CollectionneurApp.isMainServiceRunning() && searchActive) {
            SearchResult searchResult = evt.getQueryResult();
            setRecipes(searchResult.getRecipes(),false);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(RecipeVisibilityEvent evt){

        //if searchActive is false, it means we are coming back from flipped view but with no query performed (= first query) or
        // the query that has been performed no longer/still exists in main panel. Therefore, if flipped view is opening
        // we force the init of recipes with the current search if any
        if (!searchActive && evt.isRecipeViewOpening()){
            // Reading the model directly catches a result that came in while searchActive was
            // false and was therefore ignored.
            SearchResult searchResult = ServiceRegistry.getSearchManager().getLastResult();
            if (searchResult!=null)
                setRecipes(searchResult.getRecipes(),true);
        }

        //keep a ref to true if recipe view is opening or false if closing
        searchActive =evt.isRecipeViewOpening();
    }

    /**
     * Selects the given recipe and forces a refresh of its page if it already is the current one.
     * @param id the id of the updated recipe
     *
     */
    public void updateRecipe(int id){
        //if a page matching this id is found, force its update
        boolean forceUpdate = currentRecipeId == id;

        //selects the right page if not displayed
        selectRecipe(id);

        //do nothing if pager doesn't contain this specific page
        if (forceUpdate && getPagerAdapter().findRecipePosition(id)!=-1){
            //find the page
            RecipePage recipePage = (RecipePage) recipeViewPager.findViewWithTag(new Integer(id));
            if (recipePage!=null)
                //force an update
                recipePage.setRecipe(id);
        }
    }

    /**
     * Select the recipe that matches given id if any; if id=-1, only resets the current selection.
     * @param id id of the recipe
     */
    public void selectRecipe(int id){

        //if no recipes yet, we keep current id that will be loaded in later
        if (!getPagerAdapter().hasRecipes())
            pendingRecipeId =id;
        else{

            //reset to default
            pendingRecipeId =-1;
            // Reset before the lookup, so an id absent from the list leaves nothing selected
            // instead of the old id.
            currentRecipeId =-1;

            if (id != -1){
                //1. find the position that contains this id within the viewpager
                int position = getPagerAdapter().findRecipePosition(id);

                //2. if not found, keep it for the next list (a recipe just added)
                if (position==-1) {
                    pendingRecipeId =id;
                    return;
                }

                //3. set current id, assuming the next statement will make the viewpager listener to update this id...
                currentRecipeId =id;

                //4. just swich the viewpager to the right position
                getRecipePager().setCurrentItem(position, false);
            }
        }
    }

    /**
     * With forceUpdate false and a visible selection, the list is applied only if it still
     * contains the current recipe; otherwise the pager keeps its old list and any pending id is
     * retried.
     */
    private void setRecipes(List<RecipeSnapshot> recipes, boolean forceUpdate){
        //set the list of available recipes to the viewpager
        if (currentRecipeId ==-1 || !isShown() || forceUpdate)
            recipeViewPager.setRecipes(recipes);
        else{
            //check if current recipe can be displayed by viewpager
            boolean updateViewPager=false;

            for (RecipeSnapshot rcp : recipes){
                if (rcp.getRecipeId()== currentRecipeId) {
                    updateViewPager = true;
                    break;
                }
            }

            // Returning here skips the pending selection, since the current page is already known.
            if (updateViewPager) {
                //just refresh page content, we already know the actual page to display if none selected by user
                recipeViewPager.setRecipes(recipes);
                return;
            }
        }

        //if any recipe select, move to it
        if (pendingRecipeId !=-1)
            selectRecipe(pendingRecipeId);
    }

    /**
     * Returns a reference to the recipe tab top view pager.
     * @return the recipe view pager
     */
    public ViewPager getRecipePager(){
        return (ViewPager) findViewById(R.id.recipe_viewpager);
    }

    private RecipeViewPager.RecipePagerAdapter getPagerAdapter(){
        return (RecipeViewPager.RecipePagerAdapter) getRecipePager().getAdapter();
    }

    public int getCurrentRecipeId() {
        return currentRecipeId;
    }
}
