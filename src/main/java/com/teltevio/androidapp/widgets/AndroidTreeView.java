package com.teltevio.androidapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView in multiple-choice mode that only accepts a TreeDataAdapter. Each click goes to the
 * adapter first, then to the optional external listener.
 */
public class AndroidTreeView extends ListView
{
    //Click listener
    private OnItemClickListener itemClickListener;

    //Constructor
    public AndroidTreeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    //Constructor
    public AndroidTreeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    //Constructor
    public AndroidTreeView(Context context)
    {
        super(context);
        setup();
    }

    //Setup
    private void setup()
    {
        //Multiple selection mode
        this.setChoiceMode(CHOICE_MODE_MULTIPLE);

        //The internal click listener forward the event to the external OnItemClickListener
        this.setOnItemClickListener(new OnItemClickListener()
        {
            // The adapter handles the click before the external listener runs, so the listener
            // sees the adapter's updated state.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //Process this event first
                ((TreeDataAdapter) getAdapter()).onTreeItemClick(position, id);

                //If a client is interrested. notify it
                if (null != itemClickListener)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Adapter is null before setAdapter. Otherwise refreshOnScroll runs on every scroll
        // change.
        final TreeDataAdapter adapter =  (TreeDataAdapter) this.getAdapter();
        if(adapter != null)
            adapter.refreshOnScroll();
    }

    //Set the clic listener
    public void setOnTreeViewItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    //Assert type when setting
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Any other adapter is rejected, because the click and scroll handlers cast getAdapter()
        // to TreeDataAdapter.
        if (!(adapter instanceof TreeDataAdapter))
            throw new RuntimeException("Must be ITreeViewDataAdapter");
        super.setAdapter(adapter);
    }

    /** Tree/List relationship specific methods. */
    public interface TreeDataAdapter
    {
         /**
          * Called on every scroll change of the tree view.
          */
         public void refreshOnScroll();
        //Method called when an element of the list/tree is clicked
          public void onTreeItemClick(int position, long id);
    }
}
