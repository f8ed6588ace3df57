/*
 * Hosts a side filter pane with three tabs: a folder tree, a tag tree and a calendar. Each tab's
 * content is a custom view found by id in the inflated layout. The fragment loads data once the
 * main service runs, reloads every pane on each ServiceRunningEvent, and ties event registration,
 * both its own and that of the three views, to onResume and onPause. It also builds context menus
 * for tree rows and calendar days. Chosen items are routed to the hosting RecipeBrowserActivity or
 * to the calendar view, and the day is kept in selectedDate between the two callbacks.
 */
package com.teltevio.androidapp.browser.filter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.browser.RecipeBrowserActivity;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.RecipeSnapshot;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.items.TreeNode;
import com.teltevio.androidapp.services.MealPlanServiceImpl;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.widgets.AndroidTreeView;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

public class SideFilterFragment extends Fragment {

    /**
     * Day of the last calendar context menu; it is set in onCreateContextMenu and read when one of
     * that menu's items is picked, so the two callbacks depend on each other.
     */
    private Calendar selectedDate;

    public SideFilterFragment() {
        // A retained instance is kept across configuration changes, so fields such as selectedDate
        // survive an activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipe_browser_side_filter_pane,
                container, false);
        
        TabHost tabHost = (TabHost) view.findViewById(R.id.frag_filter_tabhost);
        // setup() is required before adding tabs when the TabHost is found by id rather than used
        // through a TabActivity.
        tabHost.setup();
        TabHost.TabSpec spec;
        
        spec = tabHost.newTabSpec("Folders");
        spec.setIndicator(createTabIndicator(R.drawable.ic_action_folder_closed, tabHost));
        // Tab contents are filter views already present in the layout and referenced by id, so
        // switching tabs only toggles their visibility.
        spec.setContent(R.id.recipe_browser_side_filter_FoltersFilterView);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Tags");
        spec.setIndicator(createTabIndicator(R.drawable.ic_action_tag, tabHost));
        spec.setContent(R.id.recipe_browser_side_filter_TagsFilterView);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Calendar");
        spec.setIndicator(createTabIndicator(R.drawable.ic_action_calendar_month, tabHost));
        spec.setContent(R.id.recipe_browser_side_filter_CalendarFilterView);
        tabHost.addTab(spec);

        return view;
    }

    private View createTabIndicator(int resourceId, TabHost tabhost) {
        // Inflated against the tab widget without attaching, so the widget's layout params apply
        // while addTab does the actual attaching.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_holo, tabhost.getTabWidget(), false);
        ImageView icon = ((ImageView) view.findViewById(android.R.id.icon));
        icon.setImageDrawable(getResources().getDrawable(resourceId));
        icon.setVisibility(View.VISIBLE);
        return view;
    }

    

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must already exist, hence this runs here; long-presses on the two trees and
        // the calendar then reach onCreateContextMenu.
        registerForContextMenu(getFolderFilterView().getFolderTreeView());
        registerForContextMenu(getTagFilterView().getTagTreeView());
        registerForContextMenu(getCalendarFilterView());
    }

    /**
     * These lookups call getView(), so they only work between onCreateView and onDestroyView.
     */
    public FolderFilterView getFolderFilterView() {
        return ((FolderFilterView) getView().findViewById(
                R.id.recipe_browser_side_filter_FoltersFilterView));
    }

    public TagFilterView getTagFilterView() {
        return ((TagFilterView) getView().findViewById(
                R.id.recipe_browser_side_filter_TagsFilterView));
    }

    public CalendarFilterView getCalendarFilterView() {
        return ((CalendarFilterView) getView().findViewById(
                R.id.recipe_browser_side_filter_CalendarFilterView));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Data is loaded only if the main service is already up; otherwise the ServiceRunningEvent handled
        // below triggers the first refresh.
        if (CollectionneurApp.isMainServiceRunning()) {
            refreshAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers only for ServiceRunningEvent; each of the three views manages its
        // own subscriptions.
        EventBus.getDefault().register(this, ServiceRunningEvent.class);

        getFolderFilterView().registerEvents();
        getTagFilterView().registerEvents();
        getCalendarFilterView().register();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every onResume registration is undone here, so the bus does not deliver events to a
        // paused fragment or its views.
        EventBus.getDefault().unregister(this);

        getFolderFilterView().unregisterEvents();
        getTagFilterView().unregisterEvents();
        getCalendarFilterView().unregister();
    }

    /**
     * Any ServiceRunningEvent reloads all three panes.
     */
    public void onEvent(ServiceRunningEvent event) {
        refreshAll();
    }

    /**
     * Reloads the folders, the tags and the calendar data, in that order.
     */
    public void refreshAll() {
        getFolderFilterView().loadRootFolder();
        getTagFilterView().refreshTags();
        getCalendarFilterView().refreshCalendar();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        if (v instanceof AndroidTreeView) {
            AndroidTreeView treeView = (AndroidTreeView) v;
            // menuInfo is an AdapterContextMenuInfo because the trees are list views registered
            // for context menus.
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

            // make sure we can display a menu for this folder
            if (position < 0 || position >= treeView.getCount()) {
                // Positions outside the adapter get no menu at all.
                return;
            }

            // Get the selected item
            TreeNode selectedItem = (TreeNode) treeView.getAdapter().getItem(
                    position);
            MenuInflater inflater = getActivity().getMenuInflater();

            // Folder rows and tag rows each get their own menu resource and a title built from the
            // node label; other node types get an empty menu.
            if (selectedItem.getType() == Folder.FOLDER_TYPE) {
                Folder selectedFolder = (Folder) selectedItem;

                menu.setHeaderTitle(String.format(
                        getString(R.string.folder_context_menu_title),
                        selectedFolder.getLabel()));

                inflater.inflate(R.menu.folder_context_menu, menu);
            } else if (selectedItem.getType() == Tag.TAG_TYPE) {
                Tag tag = (Tag) selectedItem;

                menu.setHeaderTitle(String.format(
                        getString(R.string.tag_context_menu_title),
                        tag.getLabel()));

                inflater.inflate(R.menu.tag_context_menu, menu);
            }
        } else if (v.getId() == R.id.recipe_browser_side_filter_CalendarFilterView) {
            // For calendar days, the menu lists each recipe planned for the long-pressed day,
            // offered for removal.
            CalendarFilterView.CalendarAdapter adapter = (CalendarFilterView.CalendarAdapter) getCalendarFilterView().getAdapter();
            AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) menuInfo);

            int position = info.position;

            selectedDate = adapter.getDateAt(position);
            // The meal plan lookup is keyed by this integer form of the date; when there is no
            // entry, the menu gets no items.
            int dateAsNumber = MealPlanServiceImpl.toDateKey(selectedDate);

            int[] rcpIdsList = ServiceRegistry.getMealPlanService()
                    .getLookup().get(dateAsNumber);


            if (rcpIdsList != null) {
                int nbrValidRecipes = 0;
                menu.setHeaderTitle(getString(R.string.calendar_frag_remove_dlg_title));

                for (int i = 0; i < rcpIdsList.length; i++) {
                    RecipeSnapshot rcp = ServiceRegistry.getRecipeManager()
                            .getCachedRecipe(rcpIdsList[i]);

                    // Recipes missing from the cache are skipped; each item's id is the recipe id
                    // and its order is the recipe's index in the day's list.
                    if (rcp != null) {
                        menu.add(201893,
                                rcpIdsList[i], i, rcp.getTitle());
                        nbrValidRecipes++;
                    }
                }

                // The remove-all entry uses id -1 and order 1000 so it sorts after the single
                // recipes. It appears only when two or more of the day's recipes were found in the
                // cache.
                if (nbrValidRecipes > 1) {
                    // add the "All Recipe" item
                    menu.add(201893,
                            -1, 1000,
                            getString(R.string.calendar_frag_remove_all_rcp));
                }
            }
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        // For folder and tag menus, the long-pressed row is looked up again in the matching tree
        // adapter by the menu's position.
        if (item.getGroupId() == R.id.folder_context_menu_items || item.getGroupId() == R.id.tag_context_menu_items) {

            ListAdapter adapter;

            if (item.getGroupId() == R.id.folder_context_menu_items) {
                adapter = getFolderFilterView().getFolderTreeView().getAdapter();
            } else {
                adapter = getTagFilterView().getTagTreeView().getAdapter();
            }

            RecipeBrowserActivity activity = (RecipeBrowserActivity) getActivity();
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            TreeNode selectedItem = (TreeNode) adapter.getItem(position);

            // Handle item selection
            switch (item.getItemId()) {
                case R.id.folder_context_menu_item_add:
                    // Folder actions pass the node id, while tag actions pass the tag id of the
                    // same node.
                    activity.showAddFolderDialog(selectedItem.getNodeId());
                    break;

                case R.id.folder_context_menu_item_edit:
                    activity.showEditFolderDialog(selectedItem.getNodeId());
                    break;

                case R.id.folder_context_menu_item_delete:
                    activity.confirmDeleteFolder(selectedItem.getNodeId());
                    break;

                case R.id.tag_context_menu_item_add:
                    activity.showAddTagDialog(((Tag)selectedItem).getId());
                    break;

                case R.id.tag_context_menu_item_edit:
                    activity.showEditTagDialog(((Tag)selectedItem).getId());
                    break;

                case R.id.tag_context_menu_item_delete:
                    activity.confirmDeleteTag(((Tag)selectedItem).getId());
                    break;
            }
        }

        // Calendar items carry either a recipe id or -1 for all recipes, and they apply to the day
        // saved in selectedDate.
        if (item.getGroupId() == 201893) {
            if (item.getItemId() == -1) {
                // Remove all recipes of the selected day
                getCalendarFilterView().removeAllRecipes(selectedDate);
            } else {
                // Remove the selected recipe from the selected day
                getCalendarFilterView().removeRecipe(item.getItemId(), selectedDate);
            }

            result = true;
        } else {
            // Folder and tag items also reach this branch, since their group differs from the
            // calendar one, so their return value comes from the superclass.
            result = super.onContextItemSelected(item);
        }

        return result;
    }
}
