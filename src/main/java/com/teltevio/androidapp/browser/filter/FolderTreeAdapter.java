/*
 * Feeds a collapsible folder tree into an AndroidTreeView list. setRootFolder stores the root and
 * rebuilds the flat row list from its children, and setTreeView attaches the adapter to the list.
 * getView binds each row with its name, indentation, expand arrow and a recipe count taken from
 * the latest query result. Selection lives in the list's checked positions and is re-aligned with
 * the folder held by the global search filters after every rebuild. setTreeView must run before a
 * non-null root is set, because the rebuild reads the list view.
 */
package com.teltevio.androidapp.browser.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.items.TreeNode;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.SearchResult;
import com.teltevio.androidapp.util.FontCache;
import com.teltevio.androidapp.widgets.AndroidTreeView;
import com.teltevio.androidapp.widgets.BaseTreeAdapter;

class FolderTreeAdapter extends BaseTreeAdapter implements View.OnClickListener {
    /**
     * Latest search result used for the per-row counts; while it is null, every row shows 0.
     */
    private SearchResult queryResult;
    private Folder rootFolder;
    /**
     * Both arrow icons are loaded once in the constructor and then swapped per row, instead of
     * being reloaded on each bind.
     */
    private Drawable arrowDown;
    private Drawable arrowRight;
    private AndroidTreeView folderTreeView;

    public FolderTreeAdapter(Context context) {
        super(context);

        arrowDown = context.getResources().getDrawable(R.drawable.icon_arrow_down);
        arrowRight = context.getResources().getDrawable(R.drawable.icon_arrow_right);
    }


    public void setRootFolder(Folder rootFolder) {
        this.rootFolder = rootFolder;
        // Rebuilds the rows at once; while the root is null the rebuild does nothing.
        notifyTreeChanged();
    }


    public void setTreeView(AndroidTreeView treeView) {
        this.folderTreeView = treeView;
        // The link runs both ways: the adapter keeps the list so it can sync checked positions,
        // and the list takes this adapter as its data source.
        this.folderTreeView.setAdapter(this);
    }


    @Override
    public void refreshOnScroll() {

    }


    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so any recycled view can serve any position.
        return 1;
    }


    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        // Rows are TreeNode instances held in the inherited items list.
        TreeNode item = (TreeNode) getItem(pos);
        return bindItem(item, view, R.layout.item_tree_view_v2);
    }


    private View bindItem(TreeNode item, View view, int layout) {

        FolderRowHolder holder;
        // A recycled view already carries its holder in its tag, so the id lookups run only once
        // per inflated view.
        if (view == null) {
            view = inflater.inflate(R.layout.item_tree_view_v2, null);

            holder = new FolderRowHolder();

            holder.label   = (TextView) view.findViewById(R.id.item_tree_view_text);
            holder.count   = (TextView) view.findViewById(R.id.item_tree_view_count);
            holder.arrow   = (ImageView) view.findViewById(R.id.item_tree_view_arrow);
            holder.indent  = view.findViewById(R.id.item_tree_view_indent);

            // This adapter is the one listener for every arrow; the clicked node is found through
            // the arrow's tag, which is set below.
            holder.arrow.setOnClickListener(this);
            holder.label.setTypeface(FontCache.getTypeface("ROBOTO_REGULAR"));

            view.setTag(holder);
        } else {
            holder = (FolderRowHolder) view.getTag();
        }

        // The tag is reset on every bind because recycled views move between positions; without
        // this, a click would toggle the node that was shown there before.
        holder.arrow.setTag(item);
        holder.label.setText(item.getName());

        // now, retrieve the number of recipes corresponding to this
        // folder in the current query result
        int count = 0;

        if (queryResult != null) {
            // Any node that is not a folder is treated as a tag and cast to Tag.
            if (item.getType() == Folder.FOLDER_TYPE) {
                count = queryResult.getNbrRecipesInFolder(((Folder) item).getId());
            } else {
                count = queryResult.getNbrRecipesWithTag(((Tag) item).getId());
            }
        }

        holder.count.setText(String.valueOf(count));

        // set the indentation
        // we need the define the padding here and not in the layout, because the
        // depth of the child nodes in the XML layout is only known at Run-Time.

        int depth   = item.getDepth(true);
        // Top-level nodes have depth 1 and get no indent; for example, depth 3 gives (3-1)*20 = 40
        // px of spacer width.
        int lPadding = (depth-1) * 20;

        // A zero indent hides the spacer with GONE so it takes no room; visibility and width are
        // only written when they differ from the current state.
        if (lPadding == 0) {
            if (holder.indent.getVisibility() != View.GONE) {
                holder.indent.setVisibility(View.GONE);
            }
        } else {
            if (holder.indent.getWidth() != lPadding) {
                holder.indent.getLayoutParams().width = lPadding;
            }

            if (holder.indent.getVisibility() != View.VISIBLE) {
                holder.indent.setVisibility(View.VISIBLE);
            }
        }

        // is this item expanded?
        boolean hasChilds = item.getChildNodes().size() > 0;
        Drawable drawable = arrowRight;

        // Expansion state is kept by node id in the inherited expandedIds, not by position, so it
        // is unaffected when rows shift.
        if (super.expandedIds.contains(item.getNodeId())) {
            // draw the expanded icon
            drawable = arrowDown;
        }

        holder.arrow.setImageDrawable(drawable);

        if (hasChilds) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the arrow's space, so leaf labels line up with those
            // of expandable siblings.
            holder.arrow.setVisibility(View.INVISIBLE);
        }

        view.setBackgroundResource(R.drawable.shape_tree_item_v2);
        return view;
    }


    @Override
    protected void notifyTreeChanged() {

        if (rootFolder != null) {
            // The root itself is not listed; the rows start with its children, each handed to
            // addVisibleItem to rebuild items.
            items.clear();

            for (TreeNode n : rootFolder.getChildNodes()) {
                addVisibleItem(n);
            }

            // After a rebuild, a position may hold a different node, so checked positions are
            // re-synced before the list redraws.
            syncCheckedItems();
            notifyDataSetChanged();
        }
    }


    protected void syncCheckedItems() {
        SparseBooleanArray selectedItemsNdx = folderTreeView.getCheckedItemPositions();
        
        // With no folder selected the id stays -1, and the loop then only clears rows that are
        // checked.
        int selectedFolderNodeId = -1;
        Folder settingSelectedFolder = ServiceRegistry.getSearchFilters().getFolder();
        
        if (settingSelectedFolder != null) {
            selectedFolderNodeId = settingSelectedFolder.getId();
        }
        
        // Each row's node id is compared with the folder id. For example, if the filters select
        // folder 7, now at position 2, and position 5 is checked, then position 2 is checked and
        // position 5 unchecked; other rows are left alone.
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getNodeId() == selectedFolderNodeId) {
                folderTreeView.setItemChecked(i, true);
            } else if (selectedItemsNdx.get(i)) {
                folderTreeView.setItemChecked(i, false);
            }
        }
    }

    
    public void setQueryResult(SearchResult queryResult) {
        this.queryResult = queryResult;
        // Only the counts change, not the tree shape, so the rows are redrawn without rebuilding
        // items.
        notifyDataSetChanged();

    }


    @Override
    public void onClick(View view) {
        // Only the arrow toggles expansion; the node comes from the tag set on the arrow during
        // bind.
        if (view.getId() == R.id.item_tree_view_arrow) {
            TreeNode item = (TreeNode) view.getTag();
            toggleExpansion(item);
        }
    }


    /**
     * Cached child views of one row, stored in that row's tag.
     */
    static class FolderRowHolder {
        TextView label;
        TextView count;

        ImageView arrow;
        View indent;
    }
}
