/*
 * Supplies a fixed three-row list of an unselected hint row, a tried row and a not-tried row, with
 * labels read once from a string array and counts pushed in by onResult. getItem and positionOf
 * convert between row positions and TriedState values, so a choice can be kept as a state and
 * shown again as a position. getView draws row 0 as an italic, dimmed hint with no count.
 */
package com.teltevio.androidapp.browser.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.results.SearchResult;

class TriedOrNotAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int primaryColor;
	private int tertiaryColor;
	private String unselectedLabel;
	/**
	 * Both counts stay null until onResult is first called.
	 */
	private String triedCount;
	private String notTriedCount;
	private String triedLabel;
	private String notTriedLabel;
	
	public TriedOrNotAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		primaryColor = res.getColor(R.color.primary_text);
		tertiaryColor = res.getColor(R.color.tertiary_text);
		// The array needs at least three entries, in the order hint, tried, not tried; a shorter
		// one throws ArrayIndexOutOfBoundsException here.
		String[] labels = res.getStringArray(R.array.recipe_tried_with_hint);
		unselectedLabel = labels[0];
		triedLabel = labels[1];
		notTriedLabel = labels[2];
	}
	
	/**
	 * Takes the tried and not-tried counts of the current result for the two rows.
	 */
	public void onResult(SearchResult result) {
		triedCount = String.valueOf(result.getNbrTried());
		notTriedCount = String.valueOf(result.getNbrNotTried());
		// Redraws the rows so they show the new counts.
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Any position other than 1 or 2 maps to UNSELECTED, matching positionOf so the two stay
		// inverse.
		return (position == 1) ? TriedState.TRIED : 
			(position == 2) ? TriedState.NOT_TRIED : TriedState.UNSELECTED;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inverse of getItem: TRIED gives 1, NOT_TRIED gives 2, and anything else, null included,
	 * gives 0.
	 */
	public int positionOf(TriedState value) {
		return (value == TriedState.TRIED) ? 1 :
			(value == TriedState.NOT_TRIED) ? 2 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view may have been styled for another row, so both branches below reset its
		// color and typeface.
		View result = (convertView == null) ? convertView = inflater.inflate(R.layout.item_tried_or_not, null) : convertView;

		TextView label = (TextView) result.findViewById(R.id.item_tree_view_text);
		TextView count = (TextView) result.findViewById(R.id.item_tree_view_count);
		if (position == 0) {
			label.setTextColor(tertiaryColor);
			count.setTextColor(tertiaryColor);
			label.setTypeface(null, Typeface.ITALIC);
			count.setTypeface(null, Typeface.ITALIC);
		} else {
			label.setTextColor(primaryColor);
			count.setTextColor(primaryColor);
			label.setTypeface(null, Typeface.NORMAL);
			count.setTypeface(null, Typeface.NORMAL);
		}
		if (position == 0) {
			label.setText(unselectedLabel);
			count.setText("");
		} else if (position == 1) {
			label.setText(triedLabel);
			count.setText(triedCount);
		} else if (position == 2) {
			label.setText(notTriedLabel);
			count.setText(notTriedCount);
		}
		return result;
	}

	public enum TriedState {
		UNSELECTED, TRIED, NOT_TRIED
	}
	
}
