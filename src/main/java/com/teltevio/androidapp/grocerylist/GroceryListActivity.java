/*
 * Hosts the grocery list screens in one container and switches the action bar and the shown
 * fragment in response to event-bus messages. onCreate picks the first fragment from an optional
 * recipe id in the launch extras and routes navigation to the recipe browser and web search
 * activities. While the activity is resumed, it is registered for five grocery-list event types.
 * Each handler either reconfigures the action bar or replaces the container's fragment on the back
 * stack, so Back returns to the earlier screen.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.NavigationActivity;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages;
import de.greenrobot.event.EventBus;

public class GroceryListActivity extends NavigationActivity {

    // Recipe id passed in the launch extras, -1 when none
    private int pendingRecipeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key also yields -1, the same as having no extras at all.
            pendingRecipeId = extras.getInt("ID_RECIPE_TO_ADD", -1);
        }

        // Handle the navigation targets
        setNavigationListener(new NavigationListener() {
            @Override
            public void onNavigationTargetSelected(NavigationTarget target) {
                // Any other navigation target is ignored here.
                if (target == NavigationTarget.RECIPE_BROWSER) {
                    startRecipeBrowser();
                } else if (target == NavigationTarget.WEB_SEARCH) {
                    startActivity(new AppCommands.StartWebSearchActivityIntent());
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }

            }
        }, NavigationListener.NavigationTarget.WEB_SEARCH);

        // Add the initial fragment only on first creation
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // With -1, the list view fragment opens; any other id, including 0, is handed to
            // GroceryListFragment.
            if (pendingRecipeId == -1) {
                ft.add(R.id.grocery_list_layout, GroceryListViewFragment.newInstance());
            } else {
                ft.add(R.id.grocery_list_layout, GroceryListFragment.newInstance(pendingRecipeId));
            }
            ft.commit();
        }

        setupNavigation();

        // The edit mode's action bar shows a Done button, which leaves the edit mode.
        Button doneButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        doneButton.setText(R.string.grocery_actionbar_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only posts the event; it changes no view state itself.
                EventBus.getDefault().post(new EventMessages.BackButtonEvent());
            }
        });
        ((ViewGroup) actionBarView.findViewById(R.id.actionbar_selection_actions)).addView(doneButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the grocery list as the current navigation entry each time the activity returns to
        // the foreground.
        selectNavigationTarget(NavigationActivity.NavigationListener.NavigationTarget.GROCERY_LIST);

        // Register once, unregister on pause
        EventBus.getDefault().register(this, GroceryListEvents.EditModeRequestedEvent.class);
        EventBus.getDefault().register(this, GroceryListEvents.ListResumedEvent.class);
        EventBus.getDefault().register(this, GroceryListEvents.ViewShownEvent.class);
        EventBus.getDefault().register(this, GroceryListEvents.SyncRequestedEvent.class);
        EventBus.getDefault().register(this, GroceryListEvents.ManageCategoriesEvent.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes all five registrations at once, so no handler runs while the activity is paused
        // and the next onResume can register again without duplicates.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ignores the service-running notification on this screen.
     */
    @Override
    protected void onEvent(EventMessages.ServiceRunningEvent event) {

    }

    // Invoked by the event bus, which looks these methods up by name
    public void onEventMainThread(GroceryListEvents.ViewShownEvent event) {
        // Main-thread delivery is needed here because every handler touches views or runs fragment
        // transactions.
        showCustomActionBar();
    }

    public void onEventMainThread(GroceryListEvents.ListResumedEvent event) {
        showSelectionActionBar();
    }

    /**
     * A sync request switches to the manage-categories title bar, not to a sync action.
     */
    public void onEventMainThread(GroceryListEvents.SyncRequestedEvent event) {
        showManageCategoriesActionBar();
    }

    public void onEventMainThread(GroceryListEvents.EditModeRequestedEvent event) {
        showRecipePickerFragment();
    }

    public void onEventMainThread(GroceryListEvents.ManageCategoriesEvent event) {
        showManageCategoriesFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.grocery_list_menu_edit_mode, menu);
        return true;
    }

    /**
     * Shows only the selection group, which holds the Done button added in onCreate.
     */
    public void showSelectionActionBar() {
        ActionBar bar = getActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        actionBarView.setPrimaryActionVisible(false);
        actionBarView.setDefaultActionsVisible(false);
        actionBarView.setSelectionActionsVisible(true);
    }

    /**
     * Leaves the primary action's visibility as the last call set it.
     */
    public void showCustomActionBar() {
        ActionBar bar = getActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        actionBarView.setDefaultActionsVisible(true);
        actionBarView.setSelectionActionsVisible(false);
    }

    /**
     * Swaps the custom view for a plain title and hides the home and up controls. The custom view
     * stays off until one of the other two bar methods turns it back on.
     */
    public void showManageCategoriesActionBar() {
        ActionBar bar = getActionBar();
        bar.setDisplayShowCustomEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setTitle(R.string.grocery_manage_categ);
    }

    public void showRecipePickerFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Passes -1, so the fragment opens with no recipe to add. addToBackStack lets Back return
        // to the fragment this one replaced.
        ft.replace(R.id.grocery_list_layout, GroceryListFragment.newInstance(-1));
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showManageCategoriesFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Also added to the back stack, so Back returns to the previous fragment.
        ft.replace(R.id.grocery_list_layout, GroceryCategoriesFragment.newInstance());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the fade applies to the transition super starts, matching the
        // animation used when opening the other activities.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    private void startRecipeBrowser() {
        startActivity(new AppCommands.StartRecipeBrowserActivityIntent(true));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

}
