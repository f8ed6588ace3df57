/*
 * Shows one recipe full screen with the screen kept on. onCreate sets up the window, inflates the
 * layout, puts the RecipePage into editing and reads the recipe id from the "recipeId" intent
 * extra. Setting the recipe needs the app service, so it happens at once when the service already
 * runs, and otherwise when a ServiceRunningEvent arrives while the activity is between onResume
 * and onPause.
 */
package com.teltevio.androidapp.browser;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.teltevio.androidapp.BaseServiceActivity;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;

import de.greenrobot.event.EventBus;

/**
 * Display a recipe in a full screen activity
 */
public class FullScreenActivity extends BaseServiceActivity {

    private RecipePage recipePage;

    private int recipeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, which is why the window is
        // set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_recipe_full_screen);

        recipePage = (RecipePage) findViewById(R.id.recipe_page_full_screen);
        recipePage.startEditing();

        // This is -1 when the intent carries no id, and it is passed to setRecipe as is.
        recipeId = getIntent().getIntExtra("recipeId", -1);

        // we need the service; when it is not running yet, its ServiceRunningEvent shows the recipe
        if (CollectionneurApp.isMainServiceRunning()) {
            showRecipe();
        }
        startAppService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this, EventMessages.ServiceRunningEvent.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventMessages.ServiceRunningEvent event) {
        showRecipe();
    }

    private void showRecipe() {
        recipePage.setRecipe(recipeId);
    }
}
