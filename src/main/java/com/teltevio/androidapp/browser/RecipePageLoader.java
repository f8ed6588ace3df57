/*
 * Background task that loads a full recipe by id, builds its picture path from the pictures
 * directory and the recipe's note, and hands both to a RecipePage. The page is held through a weak
 * reference, so a running load does not keep it alive. Both the background step and the result
 * step check that the page still exists and skip their work otherwise. Only the recipe and
 * imagePath are set on the result.
 */
package com.teltevio.androidapp.browser;

import org.apache.commons.lang3.StringUtils;

import android.graphics.Bitmap;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.items.FullRecipe;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.tasks.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Loads a recipe and the path of its picture if any, holding the page through a weak reference.
 */
class RecipePageLoader extends BackgroundTask<Integer,Void, RecipePageLoader.LoadResult> {

    private WeakReference<RecipePage> pageRef;

    class LoadResult{
        FullRecipe recipe = null;
        Bitmap image = null;
        String imagePath =null;
    }

    public RecipePageLoader(RecipePage recipePage){
        pageRef = new WeakReference<RecipePage>(recipePage);
    }

    @Override
    protected LoadResult runInBackground(Integer... idRecipe) throws Exception {
        LoadResult result = new LoadResult();

        //get the page
        final RecipePage page = pageRef.get();

        //load only while the page still exists
        if (page!=null){
            // Only the first id passed to the task is used.
            result.recipe = ServiceRegistry.getRecipeManager().getRecipe(idRecipe[0]);

            // A missing recipe or a blank note leaves imagePath null, so the page gets no picture
            // path.
            if (result.recipe!=null && !StringUtils.isBlank(result.recipe.getNote())){
                final StringBuilder pathBuilder = new StringBuilder();
                // For a note "a.jpg" and a pictures directory D, the path becomes "D/a.jpg".
                pathBuilder.append(AppSettings.getPicsDir()).append("/").append(result.recipe.getNote());
                result.imagePath =pathBuilder.toString();
            }
        }

        return result;
    }

    @Override
    protected void onResult(LoadResult result) {
        if (result!=null)
        {
            final RecipePage page =pageRef.get();
            // The page may have been collected while loading, so it is fetched again here rather
            // than reused from the background step.
            if (page!=null){
                //page still exists, update the view
                page.showRecipe(result.recipe, result.imagePath);
            }
        }
    }
}
