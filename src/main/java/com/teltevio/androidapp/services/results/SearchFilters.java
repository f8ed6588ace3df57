package com.teltevio.androidapp.services.results;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import com.teltevio.androidapp.EventMessages.ChangesEvent;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.items.Tag;

import de.greenrobot.event.EventBus;

/**
 * Holds the current search criteria and turns them into a RecipeQuery.
 */
public class SearchFilters
{
    /**
     * Null and blank keywords both count as no keywords, here and in hasCriteria().
     */
    private String                  keywords;
    private Folder                  folder;
    private List<Tag>               checkedTags;
    private boolean                 favorite;
    private boolean                 blogged;
    private boolean                 tried;
    private boolean                 notTried;
    private boolean                 withPics;
    private int                     sort;
    private int                     defaultSort;
    private Calendar                date;
    /**
     * True while no keywords are set; the first keyword change then switches the sort to BEST (1).
     */
    private boolean                 defaultSortPending;
    /**
     * Page number of the results, starting at 1.
     */
    private int                     start;
    private boolean                 hasCriteria;

    public SearchFilters()
    {
        // No event is posted from the constructor; listeners only hear about later changes.
        reset(false);
    }

    /**
     * Clears every criterion and sets the sort back to title (2). With fireEvent, posts
     * Integer.MAX_VALUE so every part of the GUI refreshes.
     */
    public void reset(boolean fireEvent)
    {
        start = 1;
        favorite = blogged = tried = notTried = withPics = false;
        keywords = null;
        folder = null;
        defaultSortPending = true;
        date = null;
        sort = 2; // title
        defaultSort = sort;
        checkedTags = new ArrayList<Tag>();
        if (fireEvent) {
            postChange(Integer.MAX_VALUE);
        }
    }

    /**
     * Post an event updating the specified part(s) of the GUI.
     *
     * @param changesType indicates the changes made so that the GUI knows which part of itself must
     *            be refreshed.
     */
    private void postChange(int changesType)
    {
        EventBus.getDefault().post(new ChangesEvent(changesType));
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    public void setFavorite(boolean favorite)
    {
        this.favorite = favorite;
        notifyChanged(32);
    }

    public boolean isTried()
    {
        return tried;
    }

    public boolean isNotTried()
    {
        return notTried;
    }

    public boolean isWithPics()
    {
        return withPics;
    }

    public String getKeywords()
    {
        return keywords;
    }

    /**
     * Editing the keywords drops any menu day, since a day search and a keyword search do not mix.
     */
    public void setKeywords(String keywords)
    {
        // Ignore a change that leaves the keywords the same, or blank on both sides.
        if (StringUtils.equals(keywords, this.keywords) ||
            (StringUtils.isBlank(keywords) && StringUtils.isBlank(this.keywords))) {
            return;
        }
        this.keywords = keywords;
        this.date = null;
        notifyChanged(1);
    }

    /**
     * A menu day replaces every other criterion, so the filters are reset first without an event,
     * and a single full-refresh event follows.
     */
    public void setDate(Calendar date)
    {
        reset(false);
        this.date = date;
        notifyChanged(Integer.MAX_VALUE);
    }

    /**
     * Returns the selected Folder filter.
     */
    public Folder getFolder()
    {
        return folder;
    }

    /**
     * Changes the selected Folder filter.
     */
    public void setFolder(Folder folder)
    {
        this.folder = folder;
        this.date = null;
        notifyChanged(2);
    }

    /**
     * Copies into the existing list, so a list handed out by getCheckedTags() sees the new tags.
     * Passing that same list back in would clear it before the copy and leave it empty.
     */
    public void setCheckedTags(Collection<Tag> checkedTags)
    {
        this.checkedTags.clear();
        this.checkedTags.addAll(checkedTags);
        this.date = null;
        notifyChanged(16);
    }

    public List<Tag> getCheckedTags()
    {
        return checkedTags;
    }

    /**
     * Sets every flag at once. Tried and not tried exclude each other: when both arrive as true,
     * the one already set is swapped for the other, so the newly checked box wins. If neither was
     * set, both stay false.
     */
    public void setFilters(boolean favToggled, boolean bloggedToggled, boolean withPicsToggled, boolean notTriedToggled, boolean triedToggled)
    {
        favorite = favToggled;
        blogged = bloggedToggled;
        withPics = withPicsToggled;

        if (notTriedToggled && triedToggled) {
            // Invalid! Keep the most recent selected one and skip the other one.
            if (notTried) {
                notTried = false;
                tried = true;
            } else if (tried) {
                tried = false;
                notTried = true;
            }
        } else {
            notTried = notTriedToggled;
            tried = triedToggled;
        }

        this.date = null;

        notifyChanged(32);
    }

    /**
     * Indicates that a field (or several) have changed.
     */
    private void notifyChanged(int changeType)
    {
        boolean hasCriterias = hasCriteria();
        boolean hasKeywords = !StringUtils.isEmpty(keywords);

        int currentSort = sort;

        // If this is the first time a change is made and we now have keywords, select BEST sort.
        if (defaultSortPending && hasKeywords) {
            sort = 1;
        }

        // Without any criteria left, BEST sort falls back to the title sort.
        if (sort == 1 && !hasCriterias) {
            sort = 2;
        }

        hasCriteria = hasCriterias;
        // Once the keywords are gone, the next keyword change may pick BEST again.
        defaultSortPending = hasKeywords ? false : true;

        // Without keywords, go back to the default sort.
        if (defaultSortPending) {
            sort = defaultSort;
        }

        if (sort != currentSort) {
            changeType |= 8;
        }

        postChange(changeType);
    }

    /**
     * True as soon as any flag, keyword, folder, tag or menu day is set.
     */
    public boolean hasCriteria()
    {
        return favorite || blogged || notTried || tried || withPics
                || !StringUtils.isEmpty(keywords) || (folder != null)
                || (checkedTags.size() > 0) || (date != null);
    }

    /**
     * A null folder leaves the RecipeQuery folder id untouched, which the searcher reads as -1 for
     * no folder.
     */
    public RecipeQuery toQuery()
    {
        RecipeQuery query = new RecipeQuery();
        query.setFavorites(favorite);
        query.setBlogged(blogged);
        query.setTried(tried);
        query.setNotTried(notTried);
        query.setWithPics(withPics);
        query.setKeywords(keywords);
        // A copy, since setCheckedTags changes the list in place while the query may still be in use.
        query.setAndTags(new ArrayList<Tag>(checkedTags));
        query.setPage(start);
        query.setSort(sort);
        query.setMenuDay(date);
        if (folder != null) {
            query.setFolderId(folder.getId());
        }
        return query;
    }
}
