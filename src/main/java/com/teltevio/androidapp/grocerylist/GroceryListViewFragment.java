/*
 * Read-only check-off screen for the grocery list. It loads the stored list and its checked item
 * names in the background and shows them in a ListView. Category rows are disabled headers and
 * item rows toggle their checked state on tap. When the list is empty a welcome view replaces the
 * ListView. Each toggle posts ItemToggledEvent, which this fragment handles by saving the checked
 * items in the background. The list is reloaded on ServiceRunningEvent until the adapter has
 * loaded, and on every GroceryListLoadedEvent from edit mode. The menu leads to edit mode, email
 * or share, and sync events are forwarded to SynchUiHelper.
 */
package com.teltevio.androidapp.grocerylist;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.SynchUiHelper;
import com.teltevio.androidapp.tasks.BackgroundTask;
import com.teltevio.androidapp.tasks.DisplayUtils;
import com.teltevio.androidapp.util.FontCache;
import com.teltevio.androidapp.data.GroceryListDao;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.widgets.LineTextView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class GroceryListViewFragment extends Fragment {

  private ListView listView = null;
  private GroceryListAdapter adapter = null;

  public static GroceryListViewFragment newInstance() {
    GroceryListViewFragment fragment = new GroceryListViewFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public GroceryListViewFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.grocery_list_view_mode_fragment, container, false);
    setHasOptionsMenu(true);

    adapter = new GroceryListAdapter(getActivity());
    listView = (ListView)rootView.findViewById(R.id.grocery_view_mode_listitems);
    listView.setAdapter(adapter);

    // Nothing loads if the main service is not running yet. The ServiceRunningEvent handler then
    // retries.
    loadList();

    return rootView;
  }

  private void loadList() {
    if (CollectionneurApp.isMainServiceRunning()) {
      new BackgroundTask<Void, Void, GroceryList>() {

        @Override
        protected GroceryList runInBackground(Void... params) throws Exception {
          GroceryListDao dao = ServiceRegistry.getDataManager().getGroceryListDao();
          GroceryList groceryList = dao.loadGroceryList();
          ArrayList<String> checkedItems = dao.loadCheckedItems();
          // Checked state is attached to the list by item text, and the adapter later looks it up
          // with isChecked(text).
          groceryList.setCheckedItems(checkedItems);
          return groceryList;
        }

        @Override
        protected void onResult(GroceryList list) {
          // The view is gone when the screen was closed before the list loaded.
          if (getView() != null) showList(list);
        }

      }.execute();
    }
  }

  /**
   * The adapter is passed as the task argument, so the checked items saved are those of whatever
   * list the adapter holds when the task runs.
   */
  private void saveList() {
    new BackgroundTask<GroceryListAdapter, Void, Void>() {

      @Override
      protected Void runInBackground(GroceryListAdapter... listAdapters) throws Exception {
        if (listAdapters[0] != null) {
          GroceryListDao dao = ServiceRegistry.getDataManager().getGroceryListDao();
          dao.saveCheckedItems(listAdapters[0].getGroceryList());
          ServiceRegistry.getDataManager().commit();
        }
        return null;
      }
    }.execute(adapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    SynchUiHelper.registerSynchListeners(getFragmentManager(), this);

    EventBus.getDefault().register(this, EventMessages.ServiceRunningEvent.class);
    EventBus.getDefault().register(this, GroceryListEvents.ItemToggledEvent.class);
    // The edit mode saves the list once this view is back: the list is loaded again when saved.
    EventBus.getDefault().register(this, GroceryListEvents.GroceryListLoadedEvent.class);
    EventBus.getDefault().post(new GroceryListEvents.ViewShownEvent());
  }

  @Override
  public void onPause() {
    super.onPause();

    // A single unregister drops every event type registered in onResume.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.grocery_list_menu_view_mode,menu);
    super.onCreateOptionsMenu(menu,inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    if (item.getItemId() == R.id.grocery_menuitem_edit) {
      EventBus.getDefault().post(new GroceryListEvents.EditModeRequestedEvent());
    } else if (item.getItemId() == R.id.grocery_menuitem_sendemail) {
      shareList(true);
    } else if (item.getItemId() == R.id.grocery_menuitem_sharelist) {
      shareList(false);
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // for synch module
    if (getActivity() != null) {
      SynchUiHelper.onSynchActivityResult(getActivity(), requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onEventMainThread(EventMessages.ServiceRunningEvent e) {
    // Reloads only until a list has been set on the adapter. Later service restarts do not discard
    // the in-memory checked state.
    if (!adapter.isLoaded()) loadList();
  }

  public void onEventMainThread(GroceryListEvents.GroceryListLoadedEvent e) {
    // Always reloads, because the edit screen has just rewritten the stored list.
    loadList();
  }

  public void onEventMainThread(GroceryListEvents.ItemToggledEvent e) {
    saveList();
  }

  public void onEventMainThread(EventMessages.SynchResultEvent e) {
    if (getActivity() != null) {
      SynchUiHelper.onSynchEventFromFragment(this, e);
    }
  }

  public void onEventMainThread(EventMessages.ProgressEvent e) {
    SynchUiHelper.showSynchProgress(getFragmentManager(), e);
  }

  protected void showList(GroceryList groceryList) {
    // A null result is shown as an empty list, which puts up the welcome view.
    groceryList = groceryList != null ? groceryList : new GroceryList();
    adapter.setGroceryList(groceryList);

    if (adapter.isEmpty()) {
      getView().findViewById(R.id.grocery_view_mode_welcome_root).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.grocery_view_mode_listitems).setVisibility(View.GONE);
    } else {
      getView().findViewById(R.id.grocery_view_mode_welcome_root).setVisibility(View.GONE);
      getView().findViewById(R.id.grocery_view_mode_listitems).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds plain text for sharing. For example, [category Fruit, apple, pear] becomes
   * "\nFRUIT\n\t-apple\n\t-pear\n". Items before the first category get no tab, and once a
   * category has been seen every later item is indented.
   */
  private void shareList(boolean forceEmail) {
    GroceryList groceryList = adapter.getGroceryList();
    if (groceryList != null) {
      StringBuilder buffer = new StringBuilder();
      boolean inCateg = false;
      for (GroceryList.GroceryItem item : groceryList.getItems()) {
        if (item.isCategory) {
          buffer.append("\n");
          buffer.append(StringUtils.upperCase(item.text));
          inCateg = true;
        } else {
          if (inCateg) buffer.append("\t");
          buffer.append("-").append(item.text);
        }
        buffer.append("\n");
      }

      if (forceEmail) {
        // ACTION_SENDTO with a mailto URI and no address limits the chooser to email apps, and the
        // user enters the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", ""));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.grocery_list_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.send_thing_by_email_intent)));
      } else {
        // Plain ACTION_SEND with text/plain offers every app that accepts shared text.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.grocery_list_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.recipe_browser_activity_export)));
      }
    }
  }

  private static class ItemViewHolder {
    public LinearLayout row;
    public TextView icon;
    public TextView label;
  }

  /**
   * Two row types are used: category headers built in code as LineTextView, and item rows inflated
   * from a layout with a ViewHolder tag. Clicks on item rows are handled here rather than by the
   * ListView, and they change checked state in the held GroceryList.
   */
  private static class GroceryListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    LayoutInflater inflater;
    private GroceryList groceryList;
    private int primaryTextColor = -999, tertiaryTextColor = -999;
    private int categoryColor, checkedColor, uncheckedColor, doneBackgroundColor;
    private int placeholderColor = -999;
    private int minRowHeight;
    /**
     * Stays false until setGroceryList is called, even though an empty placeholder list is set in
     * the constructor.
     */
    private boolean loaded;

    public GroceryListAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);

      Resources res = context.getResources();
      primaryTextColor = res.getColor(R.color.primary_text);
      tertiaryTextColor = res.getColor(R.color.tertiary_text);
      categoryColor = res.getColor(R.color.holo_green_dark);
      doneBackgroundColor = res.getColor(R.color.doneItemBGLightTheme);
      // Category rows are at least 48dp tall, converted to pixels for this screen.
      minRowHeight = (int) DisplayUtils.dpToPixels(48f, context);
      checkedColor = res.getColor(R.color.holo_green_dark);
      uncheckedColor = res.getColor(android.R.color.darker_gray);

      loaded = false;
      groceryList = new GroceryList();
    }

    public boolean isLoaded() {
      return loaded;
    }

    public void setGroceryList(GroceryList groceryList) {
      this.groceryList = groceryList;
      if (this.groceryList == null) this.groceryList = new GroceryList();
      loaded = true;
      notifyDataSetChanged();
    }

    public GroceryList getGroceryList() {
      return groceryList;
    }

    @Override
    public int getItemViewType(int position) {
      // Type 0 is a category and type 1 is an item, which matches getViewTypeCount. The ListView
      // therefore recycles views only of the same type, so the casts in getView hold.
      return groceryList.getItems().get(position).isCategory ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
      return 2; // category and regular
    }

    @Override
    public int getCount() {
      return groceryList.getItems().size();
    }

    @Override
    public Object getItem(int position) {
      return groceryList.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      // Category headers are disabled, so the ListView does not treat them as selectable.
      return !groceryList.getItems().get(position).isCategory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      GroceryList.GroceryItem item = groceryList.getItems().get(position);
      if (item.isCategory) {
        TextView tv;
        if (convertView == null) tv = createCategoryView();
        else tv = (TextView) convertView;
        tv.setText(item.text);
        convertView = tv;
      } else {
        ItemViewHolder vh;
        if (convertView == null) {
          LinearLayout row = (LinearLayout) (inflater.inflate(R.layout.item_ingredient_realisation, null));
          vh = new ItemViewHolder();
          vh.icon = (TextView)row.findViewById(R.id.item_ingredient_realisation_checkbox);
          vh.icon.setTypeface(FontCache.getTypeface("FONT_AWESOME"));
          vh.label = (TextView)row.findViewById(R.id.item_ingredient_realisation_text);
          vh.label.setTypeface(FontCache.getTypeface("ROBOTO_LIGHT"));
          vh.row = row;
          // The row gets its own click listener, and the holder is stored as the tag so onClick
          // can read the row's label.
          row.setClickable(true);
          row.setOnClickListener(this);
          row.setTag(vh);
          convertView = row;
        } else {
          vh = (ItemViewHolder) convertView.getTag();
        }
        // Checked state is looked up by text, so two items with the same text are shown, and
        // toggled, together.
        if (groceryList.isChecked(item.text)) {
          vh.icon.setText("\uf046"); // fa-check-square-o
          vh.icon.setTextColor(checkedColor);
          StrikethroughSpan strikeSpan = new StrikethroughSpan();
          SpannableString text = new SpannableString(item.text);
          text.setSpan(strikeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          vh.label.setText(text);
          vh.label.setTextColor(tertiaryTextColor);
          vh.row.setBackgroundColor(doneBackgroundColor);
        } else {
          vh.icon.setText("\uf096"); // fa-square-o
          vh.icon.setTextColor(uncheckedColor);
          vh.label.setText(item.text);
          vh.label.setTextColor(primaryTextColor);
          // A recycled row may have had the done background, so it is cleared for unchecked items.
          vh.row.setBackgroundDrawable(null);
        }
      }
      return convertView;
    }

    private TextView createCategoryView() {
      LineTextView tv = new LineTextView(context);
      tv.setTextAppearance(CollectionneurApp.getInstance(), android.R.style.TextAppearance_Medium);
      tv.setTypeface(FontCache.getTypeface("ROBOTO_LIGHT"));
      tv.setGravity(Gravity.BOTTOM);
      tv.setMinHeight(minRowHeight);
      tv.setPadding((int) DisplayUtils.dpToPixels(16f, context), 0, 0, 0);
      tv.setTextColor(categoryColor);
      tv.setLineColor(categoryColor);
      tv.setAllCaps(true);
      return tv;
    }

    @Override
    public void onClick(View v) {
      if (v.getTag() instanceof ItemViewHolder) {
        ItemViewHolder vh = (ItemViewHolder) v.getTag();
        // A checked row's label holds a strikethrough SpannableString, and toString returns the
        // plain item text used as the key.
        String text = vh.label.getText().toString();
        boolean checked = !groceryList.isChecked(text);
        groceryList.setChecked(text, checked);
        // The fragment saves on this event only while it is resumed and registered. The redraw
        // below shows the new state at once.
        EventBus.getDefault().post(new GroceryListEvents.ItemToggledEvent());
        notifyDataSetChanged();
      }
    }
  }
}
