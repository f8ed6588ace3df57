/*
 * Shows the active web-search filters as a wrapping row of tappable chips: one text view for the
 * keywords, looked up after inflation, and one icon view per filtered site, built at runtime and
 * tagged with its SiteInfo under R.id.tag_site_id. bindResult reads the query from a
 * SearchResults, binds the keywords and reconciles the site chips against the query's site list,
 * adding missing chips and removing stale ones. Tapping a chip clears that filter in the
 * web-search filter service and does not change the views itself; the header changes only when
 * bindResult runs again. Layout change animations are held back until the header is already
 * showing.
 */
package com.teltevio.androidapp.websearch;

import org.apache.commons.lang3.StringUtils;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.tasks.DisplayUtils;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SitesSearchHeader extends FlowLayout implements View.OnClickListener {
    private TextView keywordsView;
    /**
     * The LayoutTransition the layout was created with, kept so that setTransitionsEnabled can
     * switch it back on after initView removes it.
     */
    private LayoutTransition layoutTransition;
    /**
     * Top and bottom padding of each site chip: 4dp converted to pixels by
     * DisplayUtils.dpToPixels.
     */
    private int iconPadding;

    public SitesSearchHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SitesSearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SitesSearchHeader(Context context) {
        super(context);
        initView();
    }

    /**
     * Each constructor calls this. It saves whatever transition the layout already holds and then
     * turns transitions off, so early bindResult calls change children without animation.
     */
    private void initView() {
        iconPadding = (int) DisplayUtils.dpToPixels(4.0F, getContext());
        layoutTransition = getLayoutTransition();
        setLayoutTransition(null);
    }

    /**
     * Updates the header and returns true if there is something
     * to display.
     */
    public boolean bindResult(SearchResults results) {
        SearchQuery query = results.getQuery();
        String keywords = query.getKeywords();
        List<Integer> sites = query.getSiteFilters();

        boolean hasKeywords = StringUtils.isNotBlank(keywords);
        boolean hasSites = sites.size() > 0;
        boolean visible = hasKeywords || hasSites;

        // Transitions are switched on only when the header is already showing and has content, so
        // a hidden header is filled in without animation before it appears.
        if(visible && getVisibility() == View.VISIBLE) {
            setTransitionsEnabled(true);
        } else {
            setTransitionsEnabled(false);
        }

        // With nothing to show, the children are left untouched; the caller acts on the false
        // result.
        if(visible) {
            bindKeywords(keywordsView, keywords);
            setSites(sites);
        }

        return visible;
    }

    /**
     * setLayoutTransition is called only when the state actually changes; if no transition was
     * saved in initView, enabling leaves it null.
     */
    private void setTransitionsEnabled(boolean enabled) {
        if(enabled && getLayoutTransition() == null) {
            setLayoutTransition(layoutTransition);
        } else if(!enabled && getLayoutTransition() != null) {
            setLayoutTransition(null);
        }
    }

    /**
     * Blank input (null, empty or whitespace, per StringUtils.isBlank) hides the view; otherwise
     * the text is set and shown. bindResult ignores the returned flag.
     */
    private boolean bindKeywords(TextView tv, String keywords) {
        boolean visible = true;

        if(StringUtils.isBlank(keywords)) {
            visible = false;
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(keywords);
            tv.setVisibility(View.VISIBLE);
        }

        return visible;
    }


    /**
     * Reconciles the site chips with siteIds in two passes. Example: chips for sites 3 and 5, new
     * list [5, 7]: the first pass adds 7 if the initial data knows it and skips 5 because it
     * already has a chip; the second pass removes 3.
     */
    private void setSites(List<Integer> siteIds) {
        InitialData initialData = ServiceRegistry.getWebSearchService().getInitialData();

        for (Integer siteId : siteIds) {
            // An id the initial data doesn't know gets no chip.
            SiteInfo siteInfo = initialData.getSiteById(siteId);
            if (siteInfo != null) {
                addSiteView(siteInfo);
            }
        }

        // Remove sites not in the list
        List<View> removeViews = null;
        // Views are collected during the scan and removed afterwards, because removing inside this
        // loop would shift the indices of the remaining children and skip one.
        for(int i = 0; i < getChildCount(); i++) {
            View site = getChildAt(i);
            SiteInfo siteInfo = (SiteInfo) site.getTag(R.id.tag_site_id);

            // Only site chips carry this tag, so the keywords view is never removed here.
            if(siteInfo != null) {
                boolean isRemove = true;

                for(int j = 0; j < siteIds.size(); j++) {
                    if(siteIds.get(j) == siteInfo.getSiteId()) {
                        isRemove = false;
                    }
                }

                if(isRemove) {
                    if(removeViews == null) {
                        removeViews = new ArrayList<View>();
                    }

                    removeViews.add(site);
                }
            }
        }

        if(removeViews != null) {
            for(View site : removeViews) {
                removeView(site);
            }
        }
    }

    /**
     * Linear scan of the children's site tags; addSiteView relies on it to keep at most one chip
     * per site id.
     */
    private boolean containsSite(int siteId) {
        boolean contains = false;

        for(int i = 0; i < getChildCount(); i++) {
            View site = getChildAt(i);
            SiteInfo siteInfo = (SiteInfo) site.getTag(R.id.tag_site_id);
            if(siteInfo != null && siteInfo.getSiteId() == siteId) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * A chip is built only for a site that has none yet, so an existing chip keeps the icon it was
     * built with, even if a favicon arrives later.
     */
    private void addSiteView(SiteInfo siteInfo) {
        if(!containsSite(siteInfo.getSiteId())) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTag(R.id.tag_site_id, siteInfo);
            tv.setClickable(true);
            tv.setOnClickListener(this);
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(0, iconPadding, 0, iconPadding);
            Bitmap b = createSiteIcon(siteInfo);
            Drawable d = new BitmapDrawable(CollectionneurApp.getInstance().getResources(), b);
            // The icon goes to the right of the chip's empty text, with intrinsic bounds, so it is
            // drawn at the bitmap's own size.
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            addView(tv);
        }
    }

    /**
     * Draws a white anti-aliased circle twice the favicon's width and centres the favicon on it.
     * Example: a 32px favicon gives a 64px square, a circle of radius 32 at (32, 32), and the
     * favicon drawn at offset (64 - 32) / 2 = 16.
     */
    private Bitmap createSiteIcon(SiteInfo siteInfo) {
        Bitmap source = FavIconCache.getFavIcon(siteInfo.getSiteId());

        // null until the favicon is loaded: the circle is drawn alone, at the favicon's size
        int faviconSize = source != null ? source.getWidth() : (int) DisplayUtils.dpToPixels(16f, getContext());
        int size = faviconSize * 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2, size / 2, output.getWidth() / 2, paint);
        int padding = (size - faviconSize) / 2;
        if (source != null) {
            canvas.drawBitmap(source, padding, padding, paint);
        }

        return output;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // keywordsView is assigned only here, so bindResult must not run before inflation has
        // finished.
        keywordsView = (TextView) findViewById(R.id.websearch_recipe_listview_keywords);
        keywordsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap only changes the shared filter; the chip stays until a later bindResult leaves it
        // out.
        if(v.getId() == R.id.websearch_recipe_listview_keywords) {
            ServiceRegistry.getWebSearchFilter().setKeywords("");
        } else {
            SiteInfo siteInfo = (SiteInfo) v.getTag(R.id.tag_site_id);
            if(siteInfo != null) {
                ServiceRegistry.getWebSearchFilter().setSiteChecked(siteInfo.getSiteId(), false);
            }
        }
    }
}
