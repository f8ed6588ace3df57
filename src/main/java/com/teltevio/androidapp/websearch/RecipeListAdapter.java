/*
 * Feeds search hits to a list view, one row per recipe showing its title, site name and thumbnail.
 * setResult takes a SearchResults, caps the reported row count at maxLoad and keeps the result's
 * hit array. getCount can report more rows than the array holds, so getItem answers rows past the
 * array with a shared placeholder and asks the web search manager to refresh, at most once per
 * result. getView recycles rows through a holder, fetches the site index on demand to name each
 * hit's site, and loads the thumbnail with Picasso.
 */
package com.teltevio.androidapp.websearch;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.util.FontCache;
import com.squareup.picasso.Picasso;

class RecipeListAdapter extends BaseAdapter
{
    /**
     * Upper bound on rows shown. setResult reads it, so setMaxLoad must run before setResult to
     * affect that result.
     */
    private int maxLoad=1000;
    private int loadedCount=0;
    /**
     * True once more hits have been requested, or once the query loaded everything; it keeps
     * getItem from calling refresh again for the same result.
     */
    private boolean endReached=false;
    private SearchResults result;
    /**
     * Package-visible; stays -1 until the first row is inflated.
     */
    int thumbWidth=-1;
    int thumbHeight=-1;
    private LayoutInflater inflater;
    private InitialData siteIndex;
    private Typeface typeface;
    private final SearchHit loadingItem;
    private SearchHit[] recipes;

    public RecipeListAdapter(Context appContext)
    {
        this.inflater= LayoutInflater.from(appContext);
        typeface= FontCache.getTypeface("ROBOTO_LIGHT");
        String loadingMsg=appContext.getResources().getString(R.string.websearch_loadingresult);
        // Placeholder row for positions whose hits are not loaded yet; getItemId returns
        // Integer.MAX_VALUE for it.
        this.loadingItem=new SearchHit(Integer.MAX_VALUE,loadingMsg,"",(short)0,(byte)0,(short)0,(short)0,false);
    }

    public void setMaxLoad(int partialLoad,int maxLoad)
    {
        this.maxLoad=maxLoad;
    }

    public void setResult(SearchResults result)
    {
        int maxAllowed=this.maxLoad;
        // Example: a total of 250 with maxLoad 1000 gives 250 rows, while a total of 1500 gives
        // 1000 rows.
        this.loadedCount = (result.getTotal()<=maxAllowed) ? result.getTotal():maxAllowed;
        // A full-load query starts with endReached true, so getItem never requests a refresh for
        // it.
        this.endReached=result.getQuery().isFullLoad();
        this.result=result;
        this.recipes=result.getHits();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Before the first setResult the list is empty, whatever loadedCount holds.
        return (result == null) ? 0 :loadedCount;
    }

    @Override
    public Object getItem(int i)
    {
        // Stays null, which makes getItemId return 0, when no hit array is held or the index is
        // negative.
        SearchHit hit=null;
        SearchHit[] hits=this.recipes;
        if (hits!=null)
        {
            if(i>=0 && i<hits.length)
                hit=hits[i];
            else  if(i>=hits.length)
            {
                // Example: with 50 hits and 250 rows, position 50 is the first past the array. The
                // first such call sets endReached and calls refresh(true), and positions 50 to 249
                // all return the loading item.
                if(!this.endReached){
                    this.endReached=true;
                    ServiceRegistry.getWebSearchManager().refresh(true);
                }
                hit= this.loadingItem;
            }
        }
        return hit;
    }

    @Override
    public long getItemId(int i)
    {
        SearchHit recipe=(SearchHit) getItem(i);
        return recipe!=null ? recipe.getRecipeId() : 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        RecipeResultHolder holder=null;
        SiteInfo site=null;
        // getItem may trigger the refresh described there when this row lies past the loaded hits.
        SearchHit recipe=(SearchHit)getItem(i);
        if(view==null)
        {
            view=this.inflater.inflate(R.layout.item_websearch_recipe_result,null);
            holder=new RecipeResultHolder();
            holder.title =(TextView)view.findViewById(R.id.item_websearch_recipe_title);
            holder.title.setTypeface(typeface);
            holder.siteName  =(TextView)view.findViewById(R.id.item_websearch_site);
            holder.siteName.setTypeface(typeface);
            holder.thumbnail =(ImageView)view.findViewById(R.id.item_websearch_recipe_img);
            // Thumbnail size is taken once, in pixels, from the first inflated row's layout params
            // (a fixed size), and reused for every row.
            if(this.thumbWidth==-1){
                this.thumbWidth=holder.thumbnail.getLayoutParams().width;
                this.thumbHeight=holder.thumbnail.getLayoutParams().height;
            }
            view.setTag(holder);
        }
        else
            holder  =(RecipeResultHolder) view.getTag();

        // The site index is fetched on demand and retried on each bind while the service still
        // returns null.
        if(this.siteIndex==null)
            this.siteIndex=ServiceRegistry.getWebSearchService().getInitialData();

        if(this.siteIndex!=null)
            site=this.siteIndex.getSiteById(recipe.getSiteId());

        // Cleared explicitly so that a recycled row never keeps the previous hit's site name.
        if(site!=null)
            holder.siteName.setText(site.getName());
        else
            holder.siteName.setText("");

        // The image URL is built from the site id and the recipe id, then passed through
        // AppSettings.serverUrl. Hits without a picture get the loading drawable, resized to the
        // stored thumbnail size.
        if(recipe.hasPic())
        {
            StringBuffer urlImage=new StringBuffer("http://images.sample-host.example");
            urlImage.append("/sites/").append(recipe.getSiteId()).append("/").append(recipe.getRecipeId()).append(".jpg");
            Picasso.with(CollectionneurApp.getInstance()).load(AppSettings.serverUrl(urlImage.toString()))
                    .placeholder(R.drawable.recipe_pic_loading)
                    .into(holder.thumbnail);
        }
        else
          Picasso.with(CollectionneurApp.getInstance()).load(R.drawable.recipe_pic_loading)
                    .resize(thumbWidth,thumbHeight)
                   .into(holder.thumbnail);
        holder.title.setText(recipe.getTitle());
        return view ;
    }

    /**
     * Caches a row's child views in the view's tag, so rebinding a recycled row skips
     * findViewById.
     */
    private static class RecipeResultHolder
    {
        TextView title;
        TextView siteName;
        ImageView thumbnail;

    }

}
