/*
 * Keeps a synced grocery list as an ordered list of items plus a set of checked item texts. Text
 * comes in through setFromText or addLines. There, a line wrapped in square brackets becomes a
 * category, and a leading "- " is stripped. toText writes the items back out, with categories in
 * the same bracket form. Checked state is compared ignoring case, and an item can be marked
 * checked only if the list holds an item with the same trimmed text. The entity ID used for
 * syncing is the list ID.
 */
package com.teltevio.androidapp.grocerylist;

import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.items.SyncedEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GroceryList extends SyncedEntity
{
    /**
     * Texts of checked items, stored as callers gave them; lookups compare them ignoring case
     * rather than relying on set equality.
     */
    private Set<String> checkedItems;
    private ArrayList<GroceryItem> items;
    private UUID listId;

    /**
     * Used when the list ID is known; the no-argument constructor leaves listId null until
     * setEntityId is called.
     */
    public GroceryList(UUID uuid)
    {
        this.listId = uuid;
        items = new ArrayList<GroceryItem>();
        checkedItems = new HashSet<String>();
    }

    public GroceryList()
    {
        items = new ArrayList<GroceryList.GroceryItem>();
        checkedItems = new HashSet<String>();
    }


    public void addItem(GroceryItem gi) {
        items.add(gi);
    }

    /**
     * to be used to return the list of ingredients.
     * the string must be in following format :
     * - 4 champignons,
     * - [Poulet marine]
     * - 4 poitrines de poulet
     */
    public String toText() {

        StringBuilder sb = new StringBuilder();
        for (Iterator<GroceryItem> iterator = items.iterator(); iterator.hasNext(); ) {
            GroceryItem currentItem = iterator.next();

            String itemText = currentItem.text;
            // Skips null items and items that are empty or hold only whitespace and newlines, so
            // they produce no line of their own.
            if (itemText == null || StringUtils.isBlank(StringUtils.replace(itemText.trim(), "\n", " "))) {
                continue;
            }
            // Categories are written back in brackets, e.g. text "Légumes" gives "[Légumes]",
            // which addLines reads back as a category.
            if (currentItem.isCategory) {
                sb.append("[").append(currentItem.text).append("]");
            } else {
                sb.append(currentItem.text);
            }

            // A newline follows an item only when the list has further items after it, whether or
            // not those are skipped.
            boolean hasMore = iterator.hasNext();
            if (hasMore) {
                sb.append("\n");
            }

        }
        return sb.toString();
    }

    /**
    * adds the lines of the given text to the grocerylist.
    * The text must have have the format of
    * - Normal items : "2onions"
    * - Item categories: "[Légumes]"
    */
    public void setFromText(String existingItems) {

        // StringUtils.split drops empty tokens, so "a\n\nb" gives two lines. It returns null for
        // null input, which is replaced by an empty array below.
        String[] splittedLines = StringUtils.split(existingItems, "\n");
        if (splittedLines == null) {
            splittedLines = new String[]{};
        }

        // Lines are appended to the existing items; nothing is cleared first.
        addLines(null, Arrays.asList(splittedLines));
    }


    /**
     * checks if the given item is checked
     */
    public boolean isChecked(String item) {
        // Linear scan, because the comparison ignores case and the set's own lookup would not.
        for (String ingredient : checkedItems) {
            if (StringUtils.equalsIgnoreCase(ingredient, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the isChecked state of given Item in this list
     */
    public void setChecked(String item, boolean state) {
        // Unchecking removes every entry equal to the item ignoring case, through the iterator so
        // the set can change while it is scanned.
        if (!state) {
            Iterator<String> checkedIter = checkedItems.iterator();
            while (checkedIter.hasNext()) {
                String ingredient = checkedIter.next();
                if (StringUtils.equalsIgnoreCase(ingredient, item)) {
                    checkedIter.remove();
                }
            }

        }

        // Checking text that containsItem does not find is ignored; accepted text is stored as
        // given, not trimmed.
        if (containsItem(item) && state) {
            checkedItems.add(item);
        }
    }

    public void setCheckedItems(ArrayList<String> checkedItems)
    {
        // Replaces the set with a new HashSet built from the list, which drops exact duplicates.
        this.checkedItems = new HashSet<String>(checkedItems);
    }


    @Override
    public UUID getEntityId()
    {
        return getListId();
    }

    @Override
    public void setEntityId(UUID entityId)
    {
        listId = entityId;
    }

    public UUID getListId()
    {
        return listId;
    }

    public void addLines(Object source, List<String> itemsList) {
        for (String currentLine : itemsList) {
            // A line like "[Légumes]" becomes a category with text "Légumes"; any other line is a
            // normal item.
            if (StringUtils.startsWith(currentLine, "[") && StringUtils.endsWith(currentLine, "]")) {
                currentLine = currentLine.substring(1, currentLine.length()-1);
                items.add(new GroceryItem(true, currentLine));
            } else {
                items.add(new GroceryItem(false, currentLine));
            }
        }
    }

    public boolean containsItem(String searchedItem)
    {
        boolean result = false;
        if (searchedItem != null) {
            searchedItem = searchedItem.trim();
            for (GroceryItem currentItem : items) {
                // Both sides are trimmed and compared ignoring case, so " Milk " matches "milk".
                if (currentItem != null && StringUtils.equalsIgnoreCase(currentItem.text.trim(), searchedItem)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<GroceryItem> getItems()
    {
        return items;
    }

    public static class GroceryItem {

        public String text;
        public boolean isCategory;

        public GroceryItem(boolean isCategory, String item) {
            this.isCategory = isCategory;
            this.text = item;
            // Strips a leading "- ", so "- 2 onions" is stored as "2 onions"; for categories this
            // happens after the brackets were removed.
            if (StringUtils.startsWith(text, "- ")) {
                this.text = item.substring(2);
            }
        }



        @Override
        public String toString() {
            return text;
        }
    }
}
