/*
 * Sorts hits by the quantity of the ItemData found at each hit's index-wide document number. Each
 * slot stores that number, docBase plus the segment-relative doc, and every comparison looks the
 * quantity up again in recipeLookup, so the array needs an entry for every document number below
 * maxDoc.
 */
package com.teltevio.androidapp.services.results;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.FieldComparator;

import com.teltevio.androidapp.items.ItemData;

public class RatingComparator extends FieldComparator {
	private ItemData[] recipeLookup;
	private int[] slots;
	private int bottomValue;
	private int docBase;

	
	@Override
	public Object value(int slot) {
	    return getRating(slot);
	}

	public RatingComparator( ItemData[] recipeLookup,
			int nbrHitsToSort) {
		this.recipeLookup = recipeLookup;
		slots = new int[nbrHitsToSort]; 
	}

	@Override
	public int compare(int slot1, int slot2) {
		// Negative when slot1 has the smaller quantity, so the order is ascending: quantities 2
		// and 5 give -3.
		return (recipeLookup[slots[slot1]].getQuantity() - recipeLookup[slots[slot2]].getQuantity());
	}

	@Override
	public int compareBottom(int doc) throws IOException {
		// The incoming document's own quantity, looked up by its global document number.
		return (bottomValue - recipeLookup[docBase+doc].getQuantity());
	}

	@Override
	public void setBottom(int slot) {
		bottomValue = recipeLookup[slots[slot]].getQuantity();
	}

	@Override
	public void copy(int slot, int doc) throws IOException {
		slots[slot] = docBase+doc; 
	}

	@Override
	public void setNextReader(IndexReader reader, int docBase) throws IOException {
		this.docBase = docBase;

	}

	public Integer getRating(int slot)  {
		return recipeLookup[slots[slot]].getQuantity();
	}
}
