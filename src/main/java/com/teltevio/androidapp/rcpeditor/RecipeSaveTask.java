/*
 * Saves a recipe through the recipe manager in the background, then tells an optional task
 * fragment that the work has ended, on success and on error alike. The progress title and message
 * are read from resources when the task is built.
 */
package com.teltevio.androidapp.rcpeditor;

import android.content.Context;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.tasks.BackgroundTask;

class RecipeSaveTask extends BackgroundTask<Void, Void, FullRecipe> {
	
	private FullRecipe recipe;
	protected String progressTitle;
	protected String progressMessage;
	
	// State fragment notified by this task
	protected RecipeEditorActivity.TaskFragment stateFragment;

	public RecipeSaveTask( Context context, FullRecipe recipe) {
		this.recipe = recipe;
		
		progressTitle = context.getResources().getString(R.string.rcpeditor_progressTitle);
		progressMessage = context.getResources().getString(R.string.rcpeditor_saveTaskProgressMessage);
	}

	@Override
	protected FullRecipe runInBackground(Void... params) throws Exception {
		ServiceRegistry.getRecipeManager().saveRecipe(recipe);
		return recipe;
	}
	
	/**
	 * Optional: without it, onResult and onError notify nobody.
	 */
	public void setStateFragment( RecipeEditorActivity.TaskFragment stateFragment) {
		this.stateFragment = stateFragment;
	}
	
	@Override
	protected void onResult(FullRecipe result) {
		// The state fragment is notified once the background work has ended.
		if( stateFragment != null) {
			stateFragment.onTaskDone();
		}
	}

	@Override
	protected void onError(Exception e) {
		// The base error handling runs first and the fragment is told afterwards, so it learns the
		// task ended whatever the outcome.
		super.onError(e);
		if( stateFragment != null) {
			stateFragment.onTaskDone();
		}
	}
}
