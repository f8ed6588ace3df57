/*
 * Flattens a folder tree into one list for a spinner, optionally preceded by an extra entry whose
 * label comes from resources for the root level. The constructor walks the root folder's children
 * depth first, so each folder is followed by all of its descendants and the root folder itself is
 * never listed. Closed and drop-down views share one builder that indents each label by the length
 * of the folder's path. Counts, items, ids and findFolderPosition all read the same flattened
 * list, which is not changed after construction.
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
import com.teltevio.androidapp.items.Folder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Folder> folders;
	
	public FolderAdapter( Context context, Folder rootFolder, boolean addNoParentItem) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		folders = new ArrayList<>();
		
		if( addNoParentItem) {
			// Add root level choice
			folders.add(new Folder(-1, null, CollectionneurApp.getInstance().getResources().getString(R.string.foldermanager_rootlevel), null));
		}
		
		addFoldersRecursively(folders, rootFolder.getChildren());
	}
	
	/**
	 * Pre-order recursion: a folder is added before its children, so a folder A holding B,
	 * followed by a sibling C, lists as A, B, C.
	 */
	private void addFoldersRecursively( List<Folder> intoList, List<Folder> foldersToAdd) {
		for( Folder folder: foldersToAdd) {
			intoList.add(folder);
			addFoldersRecursively(intoList, folder.getChildren());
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
		// A recycled convertView is reused as it is; setSingleLine(false) runs only on freshly
		// inflated views, and recycled views already had it applied when they were first inflated.
		if( convertView == null) {
			textView = (TextView) inflater.inflate(resource, parent, false);
			
			textView.setSingleLine(false);
			
		} else {
			textView = (TextView) convertView;
		}

		Folder folder = (Folder) getItem(position);

		// Build string for creating tree (with indentations depending on folder level)
		StringBuffer buffer = new StringBuffer("");
		// Appends four spaces for every path entry before the last and only the label of the last
		// entry, so a path of three entries yields eight spaces followed by that label.
		for( Iterator<Folder> iterator = folder.getPathToRoot().iterator(); iterator.hasNext(); ) {
			Folder f = iterator.next();
			if( iterator.hasNext()) {
				buffer.append("    ");
			} else {
				buffer.append(f.getLabel());
			}
		}

		// Set folder text
		textView.setText(buffer.toString());
		
		return textView;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return folders.get(position).getId();
	}

	/**
	 * Linear scan that returns the first position whose folder id matches, or -1 when no folder
	 * has that id.
	 */
	public int findFolderPosition( int folderId) {
		for( int i=0; i<folders.size(); i++) {
			if( folders.get(i).getId() == folderId) {
				return i;
			}
		}
		return -1;
	}

}
