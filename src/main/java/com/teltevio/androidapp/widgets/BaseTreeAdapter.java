package com.teltevio.androidapp.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.teltevio.androidapp.items.TreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Flattens a tree into list rows. items holds the visible nodes in display order; expansion state
 * is kept by node id, so it survives rebuilding items. Subclasses rebuild items in
 * notifyTreeChanged.
 */
abstract public class BaseTreeAdapter extends BaseAdapter implements AndroidTreeView.TreeDataAdapter
{
    protected LayoutInflater inflater;
    //Expanded nodes ids set
    protected HashSet<Integer> expandedIds = new HashSet<Integer>();
    //Visible items
    protected List<TreeNode> items = new ArrayList<TreeNode>(300);

    //Constructor
    public BaseTreeAdapter(Context context)
    {
        //Set a layout inflater that allows to inflate a list item into the list view
        this.inflater = LayoutInflater.from(context);
    }

    //Switch node expansion
    protected void toggleExpansion(TreeNode item)
    {
        //If item is not a leaf
        if (item.getChildNodes().size() > 0)
        {
            //Always deal with non mutable key
            Integer id = item.getNodeId();

            //Switch node current expansion state
            if (this.expandedIds.contains(id))
                this.expandedIds.remove(id);
            else
                this.expandedIds.add(id);
            // Only non-leaf nodes change state and trigger a rebuild; toggling a leaf does
            // nothing.
            notifyTreeChanged();
        }
    }

    //Template method called when the expansion changes
    abstract protected void notifyTreeChanged();

    //Called by AndroidTreeView when tree items clicked
    @Override
    public void onTreeItemClick(int position, long id){}

    //Retrieve current nodes expanded Ids
    public int[] getExpandedItemIds()
    {
        // Order follows HashSet iteration, not the order nodes were expanded.
        int[] expandedItemIds = new int[this.expandedIds.size()];
        int i = 0;
        for (Integer expandedId : this.expandedIds)
            expandedItemIds[i++] = expandedId;

        return expandedItemIds;
    }

    //Set the currently expanded node ids
    public void setExpandedItemIds(int[] expandedItemIds)
    {
        // Replaces the whole set rather than merging; duplicate ids collapse into one.
        this.expandedIds.clear();
        for (int id : expandedItemIds)
            this.expandedIds.add(id);
        notifyTreeChanged();
    }

    //Add a item to adapter items list
    protected void addVisibleItem(TreeNode item)
    {
        // Depth-first, node before its children, and children only when the node is expanded. A
        // expanded with children B, C gives A, B, C.
        items.add(item);

        List<? extends TreeNode> childs = item.getChildNodes();
        Integer id = item.getNodeId();
        boolean isExpanded = this.expandedIds.contains(id);

        if (childs.size() > 0 && isExpanded)
        {
            for (TreeNode child : childs)
                addVisibleItem(child);
        }

        //Cleanup : remove the not exists anymore but stil in the set
        if (childs.size() == 0 && isExpanded)
            this.expandedIds.remove(id);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No bounds check; an out-of-range position throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row id is the node id, so ids stay stable when expansion shifts positions.
        return ((TreeNode) getItem(position)).getNodeId();
    }
}
