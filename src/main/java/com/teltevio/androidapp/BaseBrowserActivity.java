package com.teltevio.androidapp;

import com.teltevio.androidapp.browser.BaseRecipeViewPanel;
import com.teltevio.androidapp.browser.MainSlidingPaneLayout;
import com.teltevio.androidapp.browser.RecipeViewListener;

import de.greenrobot.event.EventBus;

/**
 * A screen made of a sliding side pane, a list and a recipe view that opens over them.
 */
public class BaseBrowserActivity extends NavigationActivity {

  protected RecipeViewListener browser;

  public MainSlidingPaneLayout getSlidingPane() {
    return (MainSlidingPaneLayout) findViewById(R.id.activity_recipe_browser_SlidingPaneLayout);
  }

  protected void initBrowser() {
    setupNavigation();
  }

  protected void openBrowserView() {
    browser.open(null);
  }

  protected void closeBrowserView() {
    browser.close();
  }

  /**
   * @return true when the side pane was open and is now closed
   */
  protected boolean closeLeftPanel() {
    MainSlidingPaneLayout pane = getSlidingPane();
    return pane.isSlideable() && pane.isOpen() && pane.closePane();
  }

  @Override
  protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this, EventMessages.RecipeVisibilityEvent.class, EventMessages.BackButtonEvent.class);
  }

  public void onEventMainThread(EventMessages.RecipeVisibilityEvent event) {
    onRecipeVisibilityChanged(event.getState());
  }

  /**
   * The action bar's back or drawer button: closes the recipe view, else opens or closes the side pane.
   */
  public void onEventMainThread(EventMessages.BackButtonEvent event) {
    if (browser.isOpen()) {
      closeBrowserView();
    } else if (!closeLeftPanel()) {
      getSlidingPane().openPane();
    }
  }

  public void onRecipeVisibilityChanged(BaseRecipeViewPanel.RecipeViewState state) {
  }
}
