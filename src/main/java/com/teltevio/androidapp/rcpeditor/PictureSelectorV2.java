/*
 * Shows a recipe's pictures as a row of child views, each with a delete button, kept in step with
 * a PictureList model. Setting the model once creates a view for each picture it already holds;
 * addPicture adds to the model first and then adds a view. Both the item view and its delete
 * button are tagged with the picture's Uri, and onClick uses that tag to remove every matching
 * picture from the model and every child view carrying it. The camera and file-picking menu items
 * are forwarded to the editor activity.
 */
package com.teltevio.androidapp.rcpeditor;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.RecipePicture;
import com.teltevio.androidapp.items.PictureList;
import com.teltevio.androidapp.tasks.PictureLoadTask;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorV2 extends LinearLayout implements View.OnClickListener {

	private PictureList model;

	public PictureSelectorV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PictureList getModel() {
		return model;
	}
	
	public void setModel( PictureList model) {
		// Later calls are ignored once a model is set, so views are never created twice for the
		// same pictures.
		if( this.model != null) return;
		this.model = model;
		// Add all existing pictures
		for(int i=0; i<this.model.size(); i++) {
			addPictureView(this.model.getPicture(i));
		}
	}
	
	public void inflateContextMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.picture_context_menu, menu);
	}
	
	/**
	 * Returns false for any other item id, so the caller can handle that item itself.
	 */
	public boolean handleMenuItem(RecipeEditorActivity activity, MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.rcpeditor_picmenu_takePhoto: // launch take photo activity
			activity.launchCamera();
			break;

		case R.id.rcpeditor_picmenu_selectPictureFile: 
			activity.pickPicture();
			break;
			
		default: res = false; break;
		}
		return res;
	}

	/**
	 * Add a new picture to the list
	 * @param externalUri  Uri of the picture.
	 */
	public void addPicture( Uri externalUri) {
		// Add image to model
		final RecipePicture newPic = model.addExternalPicture(externalUri);

		// Build view
		addPictureView(newPic);
	}
	
	private void addPictureView( final RecipePicture newPic) {
		// Inflate view
		post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater layoutInflater = (LayoutInflater) 
						getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View picItemView = layoutInflater.inflate(R.layout.recipe_editor_picture_item, PictureSelectorV2.this, false);
				ImageView imageView = (ImageView) picItemView.findViewById(R.id.recipe_editor_picture_imageview);
				ImageButton button = (ImageButton) picItemView.findViewById(R.id.recipe_editor_picture_delete);
				// The same Uri tag on both views links a delete click to its item: onClick reads
				// it from the button and removePicture matches it on the item view.
				button.setTag(newPic.getUri());
				picItemView.setTag( newPic.getUri());
				button.setOnClickListener(PictureSelectorV2.this);
				
				addView(picItemView);
				new PictureLoadTask(newPic.getUri(), imageView, 150, 150).execute();
			}
		});
	}
	
	private void removePicture( Uri uri) {
		List<Integer> ndxToRemove = new ArrayList<>();
		int i;
		
		for(i=0; i<model.size(); i++) {
			if( model.getPicture(i).getUri().equals(uri)) {
				ndxToRemove.add(i);
			}
		}
		
		// Indices are removed from highest to lowest so earlier removals don't shift the ones
		// still pending; matches at 1 and 3 remove 3 then 1, whereas removing 1 first would move
		// the second match to 2 and drop the wrong element.
		for( i=ndxToRemove.size()-1; i>=0; i--) {
			model.removePicture(ndxToRemove.get(i));
		}
		
		List<View> viewToRemove = new ArrayList<>();
		// Matching views are gathered first and removed afterwards, because removing inside this
		// loop would shift the children and skip the one after each removal; children without a
		// Uri tag are left alone.
		for(i=0; i<getChildCount(); i++) {
			View vchild = getChildAt(i);
			if( ((vchild.getTag() instanceof Uri)) && 
					vchild.getTag().equals(uri)) {
				viewToRemove.add(vchild);
			}
		}
		for(View view: viewToRemove) {
			removeView(view);
		}
		
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.recipe_editor_picture_delete) { // a remove picture button has been clicked
			Uri uri = (Uri) v.getTag();
			removePicture(uri);
		}
		
	}

}
