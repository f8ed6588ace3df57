/*
 * Orders tags by label without regard to case: both labels are lowercased under Canadian French
 * rules and then compared with a Canadian French collator.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.items.Tag;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compare tags by their label, using the Canadian French collator.
 */
class TagComparator implements Comparator<Object> {

    Collator collator = Collator.getInstance(Locale.CANADA_FRENCH);
    
    @Override
    public int compare(Object arg0, Object arg1) {
        // Arguments that are not Tags throw ClassCastException.
        return compareTagNames((Tag)arg0, (Tag)arg1);
    }

    public int compareTagNames(Tag tag1, Tag tag2) {
        return collator.compare(tag1.getLabel().toLowerCase(Locale.CANADA_FRENCH), tag2.getLabel().toLowerCase(Locale.CANADA_FRENCH));
    }
    
}
