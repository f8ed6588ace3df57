package com.teltevio.androidapp.rcpeditor;

import de.greenrobot.event.EventBus;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.tasks.BackgroundTask;
import com.teltevio.server.sitesearch.RecipeParser;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Load a recipe from database, or return a new recipe if recipeId is -1,
 * or from the auto-imported recipe data.
 */
class RecipeLoadTask extends BackgroundTask<Void, Void, Void> {
	
	/**
	 * -1 means a new recipe; it is only used when autoImportedRecipe is null.
	 */
	private int recipeId = -1;
	private byte[] autoImportedRecipe;

	
	public RecipeLoadTask(int idRecipe) {
		this.recipeId = idRecipe;
	}

	public RecipeLoadTask( byte[] autoimportedRecipe) {
		this.autoImportedRecipe = autoimportedRecipe;
	}
	
	@Override
	protected Void runInBackground(Void... params) throws Exception {
		FullRecipe recipe;
		
		if( autoImportedRecipe == null) {
			// Load recipe
			if( recipeId == -1) {
				// Create a new recipe
				recipe = new FullRecipe();
				
			} else {
				recipe = ServiceRegistry.getRecipeManager().getRecipe(recipeId);
			}
			
		} else {
			// Parse imported recipe data
			RecipeParser.ParseResult importedTecipe = RecipeParser.parse(autoImportedRecipe);
			// Imported recipes get position 0.
			importedTecipe.recipe.setPosition(0);
			recipe = importedTecipe.recipe;
			
			// Copy imported image, if any
			if( importedTecipe.imageData != null && importedTecipe.imageData.length > 0) {
				// Write imported image to the import directory
				File destFile = new File(AppSettings.getImportDir(), "autoimportedimg.jpg");
				// The fixed file name is reused, so any earlier imported image is replaced.
				if( destFile.exists()) {
					destFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(destFile);
				try {
					fos.write(importedTecipe.imageData);
				} finally {
					fos.close();
				}
				
				// Add this picture to recipe
				recipe.getPictures().addWebPicture("autoimportedimg.jpg");
			}
		}

		// Publish loaded recipe
		EventBus.getDefault().post(new EventMessages.RecipeEvent(recipe));
		return null;
	}

	@Override
	protected void onResult(Void result) {
		// Do nothing
	}

}
