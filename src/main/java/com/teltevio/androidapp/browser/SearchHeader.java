/*
 * Header that sums up the active recipe query as a row of clickable labels: keywords, folder,
 * tags, favorites, tried state and menu day. update reads the query from a search result, fills or
 * hides each label and returns whether any filter is set; it never changes the header's own
 * visibility. It also switches the layout transition on or off according to what was shown and
 * what will be shown, so some changes appear without animation. Clicking a label clears that
 * single filter in the shared search filters. The label views are looked up in onFinishInflate, so
 * update and onClick need the header to be inflated from XML.
 */
package com.teltevio.androidapp.browser;

import org.apache.commons.lang3.StringUtils;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.RecipeQuery;
import com.teltevio.androidapp.services.results.SearchFilters;
import com.teltevio.androidapp.services.results.SearchResult;
import com.teltevio.androidapp.tasks.DateFormatter;
import com.teltevio.androidapp.widgets.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A flow layout that contains required data to choose/edit filtering data of current selection. User clicked on
 * fields can be removed from current context to refine/clarify the request or the failing search context.
 */
public class SearchHeader extends FlowLayout implements View.OnClickListener {
    /**
     * Gives the full weekday name in the default locale, such as "Monday"; SimpleDateFormat is not
     * thread-safe, and formatMenuDay is synchronized around its use.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
    private TextView keywordsView;
    private TextView folderView;
    private TextView tagsView;
    private TextView favView;
    private TextView triedView;
    private TextView menuDayView;
    /**
     * Reused buffer for formatMenuDay, which resets it on each call.
     */
    private StringBuilder menuDayBuilder = new StringBuilder(40);

    private String triedLabel;
    private String notTriedLabel;
    private LayoutTransition layoutTransition;

    public SearchHeader(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    public SearchHeader(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public SearchHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        //keep LayoutTransition that I use when visibility state changes
        layoutTransition = getLayoutTransition();

        //start with transitions disabled
        setLayoutTransition(null);

        // The array needs at least two entries: index 0 is the tried label and index 1 is the
        // not-tried label.
        String[] words = context.getResources().getStringArray(R.array.recipe_tried);
        triedLabel = words[0];
        notTriedLabel = words[1];
    }

    public boolean update(SearchResult result) {
        // Menu day and tried labels are left out of this check; the menu day is tracked separately
        // just below.
        boolean currentlyVisible = keywordsView.getVisibility() == VISIBLE ||
                tagsView.getVisibility() == VISIBLE ||
                folderView.getVisibility() == VISIBLE ||
                favView.getVisibility() == VISIBLE;

        boolean menuDayAlreadyVisible = menuDayView.getVisibility() == VISIBLE;

        RecipeQuery query = result.getQuery();
        final String keywords = query.getKeywords();
        final String menuDay = formatMenuDay(query.getMenuDay());
        String folder = null;

        // Folder id -1 means no folder filter, and an unknown id also leaves folder null, which
        // hides the label.
        if (query.getFolderId() != -1) {
            Folder selectedFolder = ServiceRegistry.getFolderManager().getFolder(query.getFolderId());
            if (selectedFolder != null)
                folder = selectedFolder.getLabel();
        }

        final StringBuilder tags = new StringBuilder();
        // Tags are joined with ", ", so labels Quick and Vegan give "Quick, Vegan".
        for (Tag tag : query.getAndTags()) {
            if (tags.length() > 0)
                tags.append(", ");
            tags.append(tag.getLabel());
        }

        String triedOrNot = null;

        // isTried wins if both flags are set.
        if (query.isTried())
            triedOrNot = triedLabel;
        else if (query.isNotTried())
            triedOrNot = notTriedLabel;

        final boolean hasKeywords = StringUtils.isNotBlank(keywords);
        final boolean hasFolder = StringUtils.isNotBlank(folder);
        final boolean hasTags = StringUtils.isNotBlank(tags.toString());
        final boolean hasMenuDay = StringUtils.isNotBlank(menuDay);
        final boolean hasTried = StringUtils.isNotBlank(triedOrNot);
        final boolean hasFav = query.isFavorites();

        //should be made visible only if any filter is set
        boolean visible = hasKeywords || hasFolder || hasTags || hasMenuDay || hasTried || hasFav;

        // Transition choice: a menu day arriving while another label already shows turns it off.
        // Otherwise, if a menu day was already shown, any keywords, folder, tags or favorites turn
        // it off, and anything else leaves it unchanged. If no menu day was shown, a hidden header
        // with filters or a shown header without filters turns it off, a shown header with filters
        // turns it on, and a hidden header without filters leaves it unchanged.
        if (StringUtils.isNotBlank(menuDay) && currentlyVisible)
            //if search is immemdiately filter by menu day, we want to avoid animation of menuDay insertion, we want it to show
            // up directly
            setTransitionEnabled(false);
        else {
            if (menuDayAlreadyVisible) {
                //disable animation when a menu day is already shown in header and other criteria are set
                if (StringUtils.isNotBlank(keywords) || StringUtils.isNotBlank(folder) || tags.length() > 0 || query.isFavorites())
                    setTransitionEnabled(false);
            } else {
                //otherwise keep same animation policy as normal updates
                if (visible && getVisibility() != VISIBLE)
                    setTransitionEnabled(false);
                else if (!visible && getVisibility() == VISIBLE)
                    setTransitionEnabled(false);
                else if (visible && getVisibility() == VISIBLE)
                    // a new update within an existing setting
                    setTransitionEnabled(true);
            }
        }

        // When no filter is set, the labels keep their previous text and visibility; only the
        // return value reports the empty query.
        if (visible) {
            favView.setVisibility(query.isFavorites() ? VISIBLE : GONE);
            setTextOrHide(keywordsView, keywords);
            setTextOrHide(folderView, folder);
            setTextOrHide(tagsView, tags.toString());
            setTextOrHide(menuDayView,menuDay);
            setTextOrHide(triedView, triedOrNot);
        }

        return visible;
    }

    /**
     * Only swaps when the state actually changes, so repeated calls with the same flag do nothing.
     */
    private void setTransitionEnabled(boolean enabled) {
        //off to on
        if (enabled && getLayoutTransition() == null)
            setLayoutTransition(layoutTransition);

            //on to off
        else if (!enabled && getLayoutTransition() != null)
            setLayoutTransition(null);

    }

    /**
     * Returns a string representation of menuDay calendar field or null if empty.
     *
     * @param menuDay the day to format
     * @return see description
     */
    private synchronized String formatMenuDay(Calendar menuDay) {
        // A null day returns null, which update treats as blank, so the menu day label is hidden.
        if (menuDay == null)
            return null;

        menuDayBuilder.setLength(0);
        menuDayBuilder.append(dayFormat.format(menuDay.getTime()));
        menuDayBuilder.append(", ");
        // Gives text such as "Monday, March 3".
        menuDayBuilder.append(DateFormatter.format(menuDay.getTimeInMillis(), DateUtils.FORMAT_NO_YEAR));

        return menuDayBuilder.toString();
    }

    private boolean setTextOrHide(TextView tv, String value) {
        boolean visible = false;

        // Whitespace-only text counts as blank and also hides the view; update ignores the
        // returned flag.
        if (StringUtils.isBlank(value))
            tv.setVisibility(View.GONE);
        else {
            tv.setText(value);
            tv.setVisibility(View.VISIBLE);
            visible = true;
        }

        return visible;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keywordsView = (TextView) findViewById(R.id.frag_recipe_list_view_keywords);
        folderView = (TextView) findViewById(R.id.frag_recipe_list_view_folder);
        tagsView = (TextView) findViewById(R.id.frag_recipe_list_view_tags);
        favView = (TextView) findViewById(R.id.frag_recipe_list_view_fav);
        triedView = (TextView) findViewById(R.id.frag_recipe_list_view_triednottried);
        menuDayView = (TextView) findViewById(R.id.frag_recipe_list_view_menuday);

        // Every label uses the same listener, and onClick tells them apart by view id.
        keywordsView.setOnClickListener(this);
        folderView.setOnClickListener(this);
        tagsView.setOnClickListener(this);
        favView.setOnClickListener(this);
        triedView.setOnClickListener(this);
        menuDayView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case clears exactly one filter, and a view id not listed here does nothing.
        SearchFilters searchModel = ServiceRegistry.getSearchFilters();
        switch (view.getId()) {
            case R.id.frag_recipe_list_view_keywords:
                // Keywords are cleared with an empty string rather than null.
                searchModel.setKeywords("");
                break;
            case R.id.frag_recipe_list_view_folder:
                searchModel.setFolder((Folder) null);
                break;
            case R.id.frag_recipe_list_view_tags:
                searchModel.setCheckedTags(new ArrayList<Tag>());
                break;
            case R.id.frag_recipe_list_view_fav:
                searchModel.setFavorite(false);
                break;
            case R.id.frag_recipe_list_view_triednottried:
                boolean fav = searchModel.isFavorite();
                boolean withPics = searchModel.isWithPics();
                // Tried and not-tried are cleared by rewriting all five filter arguments, keeping
                // the current favorite and with-pics values and passing false for the other three.
                searchModel.setFilters(fav, false, withPics, false, false);
                break;
            case R.id.frag_recipe_list_view_menuday:
                searchModel.setDate(null);
                break;
        }
    }
}
