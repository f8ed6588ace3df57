/*
 * Edit-mode screen for the grocery list. It shows a GroceryListEditor beside a SideView inside a
 * SlidingPaneLayout. The side view is the recipe layout when a recipe id argument was given and
 * the calendar layout otherwise. The list comes from saved instance state, or it is loaded from
 * the DAO in the background once the main service is running. Each ServiceRunningEvent retries the
 * load until listLoaded is set. onPause unregisters from the bus and then saves the editor's list,
 * merges new category names into GroceryCategories and posts GroceryListLoadedEvent so the
 * view-mode screen reloads.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.tasks.BackgroundTask;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.util.Set;

import de.greenrobot.event.EventBus;

public class GroceryListFragment extends Fragment {
  private GroceryListEditor editor = null;
  private SideView sideView = null;
  /**
   * Set only by showGroceryList. It gates both the retry in onEventMainThread(ServiceRunningEvent)
   * and the save in onPause.
   */
  private boolean listLoaded = false;
  /**
   * -1 means no recipe. Any other value comes from the fragment arguments and picks the recipe
   * side view and the finish-on-back behaviour.
   */
  private int recipeId = -1;
  /**
   * True only on a fresh creation with a recipe id on a non-tablet layout. onResume then opens the
   * sliding pane. A fragment restored from state keeps false.
   */
  private boolean isSlidingMode = false;

  /**
   * Pass -1 when no recipe is involved; the arguments key must match the one read in onCreateView.
   */
  public static GroceryListFragment newInstance(int idRecipeToAdd) {
    GroceryListFragment fragment = new GroceryListFragment();
    Bundle args = new Bundle();
    args.putInt("ID_RECIPE_TO_ADD_ARG_KEY", idRecipeToAdd);
    fragment.setArguments(args);
    return fragment;
  }

  public GroceryListFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.grocery_list_edit_mode_fragment, container, false);
    setHasOptionsMenu(true);

    SlidingPaneLayout slidingLayout = (SlidingPaneLayout) view.findViewById(R.id.grocery_list_editor_edit_mode_sliding_root);
    slidingLayout.setSliderFadeColor(0x55FFFFFF);
    slidingLayout.setShadowResource(R.drawable.drawer_shadow_right);

    editor = (GroceryListEditor)view.findViewById(R.id.grocery_list_editor);
    editor.setParentScrollView((LockableScrollView) view.findViewById(R.id.grocery_list_editor_viewmode_lockacblescrollview));

    Bundle args = getArguments();
    if (args != null) {
      recipeId = args.getInt("ID_RECIPE_TO_ADD_ARG_KEY", -1);
    }
    ViewStub sideViewStub = (ViewStub)view.findViewById(R.id.grocery_list_editor_sideviewstub);
    // The layout must be chosen before inflate(). Both layouts must contain a view with id
    // grocery_list_editor_sideview that implements SideView, or the cast below fails.
    sideViewStub.setLayoutResource((recipeId == -1) ? R.layout.grocery_list_edit_mode_calendar_side_view : R.layout.grocery_list_edit_mode_recipe_side_view);
    sideViewStub.inflate();
    sideView = (SideView) view.findViewById(R.id.grocery_list_editor_sideview);
    sideView.attach(this, editor);

    // The restored text was produced by onSaveInstanceState. Restoring through showGroceryList
    // sets listLoaded, so ServiceRunningEvent will not overwrite the list from the DAO.
    if (savedInstanceState != null) {
      GroceryList list = new GroceryList();
      list.setFromText(savedInstanceState.getString("SAVE_STATE_GROCERY_LIST_KEY"));
      showGroceryList(list);
    } else {
      loadGroceryList();
      isSlidingMode = (recipeId != -1 && !getResources().getBoolean(R.bool.inTabletLayoutMode));
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each event class is registered on its own. unregister in onPause removes both.
    EventBus.getDefault().register(this, EventMessages.ServiceRunningEvent.class);
    EventBus.getDefault().register(this, EventMessages.BackButtonEvent.class);
    editor.resume();
    sideView.resume(this);
    if (isSlidingMode) {
      SlidingPaneLayout slidingLayout = (SlidingPaneLayout) getView().findViewById(R.id.grocery_list_editor_edit_mode_sliding_root);
      slidingLayout.openPane();
    }
    // Posted after this fragment's own registrations and the editor and side-view resumes.
    EventBus.getDefault().post(new GroceryListEvents.ListResumedEvent());
  }

  @Override
  public void onPause() {
    super.onPause();
    editor.pause();
    sideView.detach(this);
    EventBus.getDefault().unregister(this);
    // Runs after unregistering, so the GroceryListLoadedEvent posted once the save finishes is not
    // received by this fragment. A list that never loaded is not saved over the stored one.
    if (listLoaded) saveGroceryList();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the editor content as text so that onCreateView can rebuild it with
    // GroceryList.setFromText.
    outState.putString("SAVE_STATE_GROCERY_LIST_KEY", editor.buildGroceryList(true).toText());
  }

  protected void loadGroceryList() {
    // When the main service is not running nothing loads; the ServiceRunningEvent handler retries while
    // listLoaded is still false.
    if (CollectionneurApp.isMainServiceRunning()) {
      // The loaded list reaches the editor through showGroceryList in onResult, which also stops
      // further reload attempts.
      new BackgroundTask<Void, Void, GroceryList>() {
        @Override
        protected GroceryList runInBackground(Void... params) throws Exception {
          return ServiceRegistry.getDataManager().getGroceryListDao().loadGroceryList();
        }

        @Override
        protected void onResult(GroceryList groceryList) {
          showGroceryList(groceryList);
        }
      }.execute();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.grocery_list_menu_edit_mode, menu);

    super.onCreateOptionsMenu(menu,inflater);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    if (item.getItemId() == R.id.grocery_menuitem_manage_categ) {
      EventBus.getDefault().post(new GroceryListEvents.ManageCategoriesEvent());
    } else if (item.getItemId() == R.id.grocery_menuitem_add_categ) {
      EventBus.getDefault().post(new GroceryListEvents.AddItemRequestedEvent(0, "", true, true));
    } else if (item.getItemId() == R.id.grocery_menuitem_add_item) {
      EventBus.getDefault().post(new GroceryListEvents.AddItemRequestedEvent(0, "", true, false));
      // The toast is shown only when adding an item, not when adding a category.
      Toast.makeText(getActivity(),
          getString(R.string.grocery_toast_add_item_truc), Toast.LENGTH_LONG).show();
    } else if (item.getItemId() == R.id.grocery_menuitem_clear) {
      confirmClear();
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  private void saveGroceryList() {
    // The editor list and the activity are captured on the calling thread, before onPause returns.
    // The background task then works only on these captured values.
    final GroceryList list = editor.buildGroceryList(false);
    final Activity activity = getActivity();
    new BackgroundTask<Void,Void,GroceryList>() {
      @Override
      protected GroceryList runInBackground(Void... params) throws Exception {
        // The stored list is reloaded and only its items are replaced. Whatever else it holds is
        // kept and saved back.
        GroceryList existingList = ServiceRegistry.getDataManager().getGroceryListDao().loadGroceryList();
        existingList.getItems().clear();
        existingList.getItems().addAll(list.getItems());

        try {
          ServiceRegistry.getDataManager().getGroceryListDao().saveGroceryList(existingList);
          ServiceRegistry.getDataManager().commit();
        } catch (Exception e) {
          // After a rollback the exception is rethrown, so the category merge and the
          // GroceryListLoadedEvent post are skipped.
          ServiceRegistry.getDataManager().rollback();
          throw e;
        }

        // process new categories and resave them
        Set<String> categs = GroceryCategories.loadCategories(activity);
        for (GroceryList.GroceryItem item : existingList.getItems()) {
          // Categories are only added here, never removed. For example, a stored set {Fruit} and a
          // list with the categories Fruit and Dairy save {Fruit, Dairy}.
          if (item.isCategory && !categs.contains(item.text)) categs.add(item.text);
        }
        GroceryCategories.saveCategories(activity, categs);

        return existingList;
      }

      @Override
      protected void onResult(GroceryList groceryList) {
        // This fragment has already unregistered, so the event is handled by
        // GroceryListViewFragment, which reloads the list.
        EventBus.getDefault().post(new GroceryListEvents.GroceryListLoadedEvent(groceryList));
      }
    }.execute();
  }

  public void onEventMainThread(EventMessages.ServiceRunningEvent e) {
    if (!listLoaded) loadGroceryList();
  }

  public void onEventMainThread(EventMessages.BackButtonEvent e) {
    // With a recipe id the whole activity finishes. Otherwise the back stack is popped, returning
    // to the previous fragment.
    if (recipeId != -1) {
      getActivity().finish();
    } else {
      getFragmentManager().popBackStack();
    }
  }

  private void confirmClear() {
    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.grocery_confirm_clear_title)
        .setMessage(R.string.grocery_confirm_clear_message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Clearing empties the editor and sets listLoaded. The empty item list is written to
            // storage by the next onPause save.
            GroceryList groceryList = new GroceryList();
            showGroceryList(groceryList);
            try {
              // Only the checked items are saved and committed here, on the dialog's click thread.
              // Failures are only logged, and the editor stays cleared.
              ServiceRegistry.getDataManager().getGroceryListDao().saveCheckedItems(groceryList);
              ServiceRegistry.getDataManager().commit();
            } catch (Exception e) {
              AppLog.logThrowable(e);
            }
          }
        }
        )
        .setNegativeButton(R.string.cancel, null)
        .create()
        .show();
  }

  /**
   * Marks the list as loaded so later ServiceRunningEvents no longer trigger a reload.
   */
  private void showGroceryList(GroceryList groceryList) {
    editor.setGroceryList(groceryList);
    listLoaded = true;
  }
}
