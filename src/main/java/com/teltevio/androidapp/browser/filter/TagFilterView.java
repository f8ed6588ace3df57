/*
 * Shows the tag tree of the filter pane and turns row checks into the single checked tag held by
 * the global search filters. The constructor inflates its layout into itself, wires a
 * TagTreeAdapter to the tree view and installs the click handler; refreshTags then loads the root
 * category into the adapter. Between registerEvents and unregisterEvents, the view reacts on the
 * main thread to three events. Tag edits rebuild the rows, filter changes re-sync the checks, and
 * query results update the counts and the OtherFiltersView badge. Expanded node ids are saved and
 * restored with the view state.
 */
package com.teltevio.androidapp.browser.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.ChangesEvent;
import com.teltevio.androidapp.EventMessages.QueryResultEvent;
import com.teltevio.androidapp.EventMessages.TagEditEvent;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.SearchFilters;
import com.teltevio.androidapp.widgets.AndroidTreeView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class TagFilterView extends LinearLayout {
    private AndroidTreeView tagTreeView;
    private TagTreeAdapter tagAdapter;
    
    public TagFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load layout from XML
        Activity activity = (Activity) context;
        // The context must be an Activity, because its layout inflater is used; inflating with
        // attach set to true makes this view the parent.
        activity.getLayoutInflater().inflate(R.layout.recipe_browser_tag_filter, this, true);

        // Get UI objects
        tagTreeView = (AndroidTreeView) findViewById(R.id.frag_filter_recipes_tagFilterTreeView);
        tagTreeView.setVerticalScrollBarEnabled(false);

        tagAdapter = new TagTreeAdapter(context);
        // This must run before refreshTags, because rebuilding the rows syncs checks through the
        // tree view.
        tagAdapter.setTreeView(tagTreeView);

        tagTreeView.setOnTreeViewItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read after the list has toggled the row, so this is the row's new state.
                boolean checked = tagTreeView.getCheckedItemPositions().get(position);
                Object treeNode = tagAdapter.getItem(position);

                SearchFilters searchModel = ServiceRegistry.getSearchFilters();

                if (treeNode instanceof Tag) {
                    Tag tag = (Tag) treeNode;

                    if (checked) {
                        // Checking a tag replaces any earlier selection with a one-element list,
                        // so this path keeps a single tag selected.
                        ArrayList<Tag> checkedTags = new ArrayList<Tag>();
                        checkedTags.add(tag);

                        searchModel.setCheckedTags(checkedTags);
                    } else {
                        // Unchecking clears the selection only if this tag was the selected one,
                        // compared by id since the tags may have been reloaded since.
                        for (Tag checkedTag : searchModel.getCheckedTags()) {
                            if (checkedTag.getId() == tag.getId()) {
                                searchModel.setCheckedTags(new ArrayList<Tag>());
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    public void registerEvents() {
        EventBus.getDefault().register(this, ChangesEvent.class);
        // Registered as sticky, so the most recent query result is delivered on registration and
        // counts appear without waiting for the next search.
        EventBus.getDefault().registerSticky(this, QueryResultEvent.class);
        EventBus.getDefault().register(this, TagEditEvent.class);
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }
    
    public void refreshTags() {
        Tag rootTag = ServiceRegistry.getTagManager().getRootCategory();
        tagAdapter.setRootTag(rootTag);
    }

    
    public void onEventMainThread(TagEditEvent event) {
        clearTags();
    }

    public void onEventMainThread(ChangesEvent event) {
        refreshFilters();
    }

    public void onEventMainThread(QueryResultEvent result) {
        // Results that arrive before the main service runs are ignored.
        if (CollectionneurApp.isMainServiceRunning()) {
            tagAdapter.setQueryResult(result.getQueryResult());
    
            OtherFiltersView otherFilters = (OtherFiltersView) findViewById(R.id.frag_filter_recipes_togglesFiltersPane);
            otherFilters.updateBadge(result.getQueryResult());
        }
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parentState", super.onSaveInstanceState());
    
        // Expanded node ids are stored next to the superclass state, under their own key.
        bundle.putIntArray("expandedTreeItems", tagAdapter.getExpandedItemIds());
    
        return bundle;
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
    
            tagAdapter.setExpandedItemIds(bundle.getIntArray("expandedTreeItems"));
        
            // The superclass must receive its own nested state, not this bundle.
            super.onRestoreInstanceState(bundle.getParcelable("parentState"));
            return;
        }
    
        super.onRestoreInstanceState(state);
    }

    public void refreshFilters() {
        // re-sync the checked items of the adapter
        tagAdapter.syncCheckedItems();

        OtherFiltersView otherFilters = (OtherFiltersView) findViewById(R.id.frag_filter_recipes_togglesFiltersPane);
        otherFilters.refresh();
    }


    public void clearTags() {
        // Rebuilds the rows from the current root tag, which also re-syncs the checked positions.
        tagAdapter.notifyTreeChanged();
    }
    
    public ListView getTagTreeView() {
        return tagTreeView;
    }
}
