/*
 * Turns a tag tree into a flat list for a spinner, optionally preceded by an entry whose label
 * comes from resources for the root level. Construction walks the root tag's children depth first,
 * so every tag sits just before its descendants and the root tag itself is not listed. Both
 * spinner view kinds share one builder that indents each label by the length of the tag's path,
 * and getItem, getItemId and findTagPosition all work on that same list.
 */
package com.teltevio.androidapp.rcpeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter used to display tags list in a spinner
 */
public class TagAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Tag> tags;
	
	public TagAdapter( Context context, Tag rootTag, boolean addNoParentItem) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tags = new ArrayList<>();
		
		if( addNoParentItem) {
			// Add root level choice
			tags.add(new Tag(-1, CollectionneurApp.getInstance().getResources().getString(R.string.tagmanager_rootlevel)));
		}
		
		addTagsRecursively(tags, rootTag.getChildren());
	}
	
	/**
	 * Pre-order: with a tag A holding B, followed by a sibling C, the list becomes A, B, C.
	 */
	private void addTagsRecursively( List<Tag> intoList, List<Tag> tagsToAdd) {
		for( Tag tag: tagsToAdd) {
			intoList.add(tag);
			addTagsRecursively(intoList, tag.getChildren());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View createItemView( int position, View convertView, ViewGroup parent, int resource) {
		TextView textView;
		// Recycled views are reused without inflating again; the multi-line setting is applied
		// only when a view is first inflated.
		if( convertView == null) {
			textView = (TextView) inflater.inflate(resource, parent, false);
			
			textView.setSingleLine(false);
			
		} else {
			textView = (TextView) convertView;
		}

		Tag tag = (Tag) getItem(position);

		// Build string for creating tree (with indentations depending on tag level)
		StringBuffer buffer = new StringBuffer("");
		// Each path entry but the last adds four spaces and the last adds its label, so a
		// two-entry path shows four spaces and then the label.
		for( Iterator<Tag> iterator = tag.getPath().iterator(); iterator.hasNext(); ) {
			Tag f = iterator.next();
			if( iterator.hasNext()) {
				buffer.append("    ");
			} else {
				buffer.append(f.getLabel());
			}
		}

		// Set tag text
		textView.setText(buffer.toString());
		
		return textView;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return tags.get(position).getId();
	}

	/**
	 * Returns the first position with a matching id, or -1 if no tag has it.
	 */
	public int findTagPosition( int tagId) {
		for( int i=0; i<tags.size(); i++) {
			if( tags.get(i).getId() == tagId) {
				return i;
			}
		}
		return -1;
	}

}
