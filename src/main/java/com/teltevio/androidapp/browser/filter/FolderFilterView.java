/*
 * Wraps a folder tree used as a search filter, together with the toggles pane inside the same
 * layout. Checking a folder makes it the search folder, and unchecking the current one clears it.
 * The adapter also receives each query result and the ids of expanded nodes, which survive view
 * state saving. The owner must call registerEvents and unregisterEvents, and the tree's content
 * comes from loadRootFolder.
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

import de.greenrobot.event.EventBus;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.SearchFilters;
import com.teltevio.androidapp.widgets.AndroidTreeView;

public class FolderFilterView extends LinearLayout {
    private AndroidTreeView folderTree;
    private FolderTreeAdapter folderAdapter;

    public FolderFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity)context).getLayoutInflater().inflate(R.layout.recipe_browser_folder_filter, this, true);
        folderTree = (AndroidTreeView)findViewById(R.id.frag_filter_recipes_folderFilterTreeView);
        folderTree.setVerticalScrollBarEnabled(false);

        folderAdapter = new FolderTreeAdapter(getContext());
        folderAdapter.setTreeView(folderTree);

        //listener for folder tree clicks
        folderTree.setOnTreeViewItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isChecked = folderTree.getCheckedItemPositions().get(position);
                Object item = folderAdapter.getItem(position);
                SearchFilters searchModel = ServiceRegistry.getSearchFilters();
                // Clicks on rows whose item is not a Folder leave the filters unchanged.
                if (item instanceof Folder) {
                    Folder f = (Folder) item;
                    // Checking replaces any earlier folder, while unchecking clears the filter
                    // only if it still points at this folder by id, so a newer choice is not
                    // dropped.
                    if (isChecked) {
                        searchModel.setFolder(f);
                    } else if (searchModel.getFolder() != null && searchModel.getFolder().getId() == f.getId()) {
                        searchModel.setFolder((Folder) null);
                    }
                }
            }
        });
    }

    public void registerEvents() {
        EventBus.getDefault().register(this, EventMessages.ChangesEvent.class);
        // Sticky, so the latest query result is applied as soon as the view registers.
        EventBus.getDefault().registerSticky(this, EventMessages.QueryResultEvent.class);
        EventBus.getDefault().register(this, EventMessages.FolderEditEvent.class);
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    public void loadRootFolder() {
        //giving adapter its root folder
        Folder rootFolder = ServiceRegistry.getFolderManager().getRootFolder();
        folderAdapter.setRootFolder(rootFolder);
    }

    public void onEventMainThread(EventMessages.ChangesEvent event) {
        refreshFilters();
    }
    public void onEventMainThread(EventMessages.QueryResultEvent result) {
        // Results are ignored while the main service is not running.
        if (CollectionneurApp.isMainServiceRunning()) {
            folderAdapter.setQueryResult(result.getQueryResult());
            // The toggles pane is looked up among this view's descendants, so it must be part of
            // the inflated layout.
            OtherFiltersView toggles = (OtherFiltersView) findViewById(R.id.frag_filter_recipes_togglesFiltersPane);
            toggles.updateBadge(result.getQueryResult());
        }
    }

    public void onEventMainThread(EventMessages.FolderEditEvent event) {
        reloadFolders();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parentState", super.onSaveInstanceState());
        // Expanded node ids are saved next to the parent's state under separate keys.
        bundle.putIntArray("expandedTreeItems", folderAdapter.getExpandedItemIds());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Expansion is restored before the base state, and a state that is not a Bundle goes
            // straight to the parent.
            folderAdapter.setExpandedItemIds(bundle.getIntArray("expandedTreeItems"));
            super.onRestoreInstanceState(bundle.getParcelable("parentState"));
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    public void refreshFilters() {
        // Brings the tree checks and the toggles in line with the current filters after a change
        // event.
        folderAdapter.syncCheckedItems();
        OtherFiltersView toggles = (OtherFiltersView) findViewById(R.id.frag_filter_recipes_togglesFiltersPane);
        toggles.refresh();
    }

    public void reloadFolders() {
        // Redraws the tree after a folder edit; the root folder itself is not fetched again.
        folderAdapter.notifyTreeChanged();
    }

    public AndroidTreeView getFolderTreeView() {
        return folderTree;
    }
}
