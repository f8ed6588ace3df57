package com.teltevio.androidapp.rcpeditor;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.os.Bundle;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.BaseServiceActivity;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.EventMessages.RecipeImportEvent;
import com.teltevio.androidapp.ImportProgressDialog;
import com.teltevio.androidapp.services.tasks.RecipeImportTask;

import java.net.URL;

/**
 * Imports a web page that was shared with this app, then opens the
 * recipe editor on the imported recipe.
 */
public class SharedUrlImportActivity extends BaseServiceActivity {

	/**
	 * Saved across recreation so that a rotated activity does not start the same import again.
	 */
	private boolean importInProgress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( savedInstanceState != null) {
			importInProgress = savedInstanceState.getBoolean("inProgress");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Register to receive recipe import events
		EventBus.getDefault().register(this, EventMessages.RecipeImportEvent.class);
		
		// Initiate import
		if( !importInProgress) {
			String importedUrl = null;
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only an ACTION_SEND intent with EXTRA_TEXT starts an import; any other intent
			// finishes the activity right away.
			if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND) && intent.hasExtra(Intent.EXTRA_TEXT)) {
				importedUrl =  intent.getStringExtra(Intent.EXTRA_TEXT);
			} 
			
			if( importedUrl != null) {
				startImport(importedUrl);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
		outState.putBoolean("inProgress", importInProgress);
	}

	/**
	 * Start import by a recipe import task and a ImportProgressDialog
	 */
	private void startImport( String importedUrl) {
		// Set before the task starts so a recreation during the import skips onStart's new import.
		importInProgress = true;
		RecipeImportTask task = new RecipeImportTask();
		
		// Get host of the URL
		String host= ""; 
		// A malformed URL leaves the host empty; the dialog is still shown with the full text.
		try {
			URL url = new URL(importedUrl);
			host = url.getHost();
		} catch (Exception e) {}
		
		// Show import progress dialog
		ImportProgressDialog dlg = ImportProgressDialog.newInstance(task, importedUrl, host);
		dlg.show(getFragmentManager(), "WebImportProgressDialog");

		// Launch task
		task.execute(importedUrl);
	}
	
	/**
	 * Called when an importation has been finished (or cancelled by user).
	 */
	public void onEventMainThread( final RecipeImportEvent event) {
		
		// Statuses other than SUCCESS and CANCELLED keep the activity open.
		importInProgress = false;

		if( event.getImportStatus() == RecipeImportEvent.ImportStatus.SUCCESS) {
			// Show imported recipe in the recipe editor activity
			Intent msg = new AppCommands.OpenRecipeEditorIntent(event.getRecipeData());
			startActivity(msg);
			finish();
			
		} else if( event.getImportStatus() == RecipeImportEvent.ImportStatus.CANCELLED) {
			// close current activity
			finish();
		}
	}

}
