/*
 * Lists sites for a filter list. Sites in the device's language come first, then a header row that
 * cannot be selected, then all other sites. setSites rebuilds that order and records where the
 * header sits; getItemViewType, isEnabled, getItemId and getView all branch on that header index.
 * Each site row shows a checkbox state read from the web search filter, a cached favicon, and a
 * recipe count. The count comes from the last query result when one is set, and from the site's
 * total otherwise.
 */
package com.teltevio.androidapp.websearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.ServiceRegistry;

import java.util.ArrayList;

class SitesFilterAdapter extends BaseAdapter
{
    /**
     * Holds SiteInfo rows plus one header String; the field is package-visible.
     */
    ArrayList<Object> items = new ArrayList<Object>() ;
    /**
     * Position of the header String in items. Before setSites it is 0, with an empty list.
     */
    private int headerIndex=0;
    private LayoutInflater inflater;
    private SearchResults queryResult;

    public SitesFilterAdapter(Context context)
    {
        this.inflater=LayoutInflater.from(context);
    }

    public void setSites(SiteInfo[] sites)
    {
        ArrayList<Object> items=new ArrayList<Object>();
        // The language of the device locale decides which sites come first.
        String topLanguage=CollectionneurApp.getInstance().getResources().getConfiguration().locale.getLanguage();
        for (SiteInfo site:sites)
            if (site.getLanguage().equals(topLanguage))
                items.add(site);

        // The header names the group that follows it. A French locale therefore labels the
        // remaining sites as English, and any other locale labels them as French.
        if(topLanguage.equals("fr"))
            items.add("Sites en anglais");
        else
            items.add("Web sites in french");

        // Example: with locale "fr" and three French sites, those sites fill positions 0 to 2 and
        // the header sits at 3, so every other site is placed after 3.
        this.headerIndex =items.size()-1;

        for (SiteInfo site:sites)
            if (!site.getLanguage().equals(topLanguage))
                items.add(site);

        // The list is replaced whole once it is built, so getCount and getView never see a
        // half-filled list.
        this.items=items;
        notifyDataSetChanged();
    }

    /**
     * Passing null switches the counts back to each site's total.
     */
    public void setQueryResult(SearchResults queryResult)
    {
        this.queryResult=queryResult;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Tells the list that some rows, the header, are not clickable, so the list checks
        // isEnabled for each row.
        return false;

    }

    @Override
    public boolean isEnabled(int position) {
        return  getItemViewType(position)==1;
    }

    @Override
    public int getItemViewType(int position) {
        return position==this.headerIndex?0:1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, header 0 and site 1, so recycled views are only handed back to rows of the
        // same type.
        return 2;
    }

    @Override
    public Object getItem(int i)
    {
        return (i>=0 && i<this.items.size())? this.items.get(i):null;
    }

    @Override
    public long getItemId(int i)
    {
        long id;
        if(i==this.headerIndex)
            id=-20L;
        else {
            SiteInfo site= (SiteInfo)getItem(i);
            id=site!=null? site.getSiteId():0L;
        }
        return id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // Header rows inflate a layout whose root view is cast straight to TextView.
        if(getItemViewType(i)==0){
            if(view==null)
            {
                view=this.inflater.inflate(R.layout.item_websites_filter_lang_header,null);
            }
            TextView txtView=(TextView)view;
            txtView.setText((String)getItem(i));
        }
        else {
            view=bindViewItem(i, view, viewGroup);
        }
        return view;
    }

    private View bindViewItem(int i,View view,ViewGroup viewGroup)
    {
        // Only called for positions that are not the header, so the cast to SiteInfo holds.
        SiteInfo site=(SiteInfo)items.get(i);
        SiteFilterHolder holder=null;
        int recipeCount;
        if(view==null)
        {
            view=this.inflater.inflate(R.layout.item_websites_filter,null);
            holder=new SiteFilterHolder();
            holder.siteNameView =(TextView)view.findViewById(R.id.item_website_filter_sitename);
            holder.countView=(TextView)view.findViewById(R.id.item_website_filter_count);
            holder.checkBox=(CheckBox)view.findViewById(R.id.item_website_filter_checkbox);
            view.setTag(holder);
        }
        else
            holder=(SiteFilterHolder) view.getTag();

        // Set again on every bind, so a recycled checkbox carries the current row's site.
        holder.checkBox.setTag(site);
        if(this.queryResult!=null) {
            // a site missing from the result's counts has no match
            Integer siteCount=this.queryResult.getSiteCounts().get(site.getSiteId());
            recipeCount=siteCount!=null ? siteCount : 0;
        } else
           recipeCount=site.getTotalRecipes();

        holder.siteNameView.setText(site.getName());
        holder.countView.setText(String.valueOf(recipeCount));
        // The checked state is read from the shared filter rather than kept in the view, so it
        // stays correct when rows are recycled.
        boolean isChecked=ServiceRegistry.getWebSearchFilter().isSiteChecked(site.getSiteId());
        holder.checkBox.setChecked(isChecked);
        view.setBackgroundResource(R.drawable.shape_tree_item_v2);
        Bitmap favIcon= FavIconCache.getFavIcon(site.getSiteId());
        // The icon is set or cleared on each bind, so a recycled row does not keep another site's
        // icon.
        if(favIcon!=null){
           BitmapDrawable favIconDrawable=new BitmapDrawable(CollectionneurApp.getInstance().getResources(),favIcon);
           holder.siteNameView.setCompoundDrawablesWithIntrinsicBounds(favIconDrawable,null,null,null);
        }
        else
            holder.siteNameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        return view;
    }

    /**
     * Caches a site row's child views in the view's tag.
     */
    private static class SiteFilterHolder
    {

        TextView siteNameView;
        TextView countView;
        CheckBox checkBox;
    }

}
