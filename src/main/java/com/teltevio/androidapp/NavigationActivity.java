package com.teltevio.androidapp;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltevio.androidapp.browser.CustomActionBarView;

import de.greenrobot.event.EventBus;

/**
 * An activity with the app's custom action bar, whose tabs or spinner move between the main screens.
 */
public class NavigationActivity extends BaseServiceActivity {

  public interface NavigationListener {

    enum NavigationTarget {
      RECIPE_BROWSER, WEB_SEARCH, GROCERY_LIST
    }

    void onNavigationTargetSelected(NavigationTarget target);
  }

  protected CustomActionBarView actionBarView;

  private NavigationListener navigationListener;

  private NavigationListener.NavigationTarget currentTarget;

  public void setNavigationListener(NavigationListener listener, NavigationListener.NavigationTarget current) {
    this.navigationListener = listener;
    this.currentTarget = current;
  }

  /**
   * Installs the custom action bar and fills its navigation with the main screens.
   */
  public void setupNavigation() {
    ActionBar bar = getActionBar();
    bar.setDisplayShowTitleEnabled(false);
    bar.setDisplayShowHomeEnabled(false);
    bar.setDisplayShowCustomEnabled(true);
    bar.setCustomView(R.layout.actionbar_custom);
    actionBarView = (CustomActionBarView) bar.getCustomView();

    String[] labels = getResources().getStringArray(R.array.navigation_targets);
    if (getResources().getBoolean(R.bool.useTabNavigation)) {
      ViewGroup tabs = (ViewGroup) actionBarView.findViewById(R.id.actionbar_tabs_nav);
      for (int i = 0; i < labels.length; i++) {
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.actionbar_tab, tabs, false);
        tab.setText(labels[i]);
        final NavigationListener.NavigationTarget target = NavigationListener.NavigationTarget.values()[i];
        tab.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            navigate(target);
          }
        });
        tabs.addView(tab);
      }
    } else {
      Spinner spinner = (Spinner) actionBarView.findViewById(R.id.actionbar_spinner_nav);
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(adapter);
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          navigate(NavigationListener.NavigationTarget.values()[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }
    selectNavigationTarget(currentTarget);
  }

  private void navigate(NavigationListener.NavigationTarget target) {
    if (target != currentTarget && navigationListener != null) {
      navigationListener.onNavigationTargetSelected(target);
    }
  }

  /**
   * Shows the given screen as the current one.
   */
  public void selectNavigationTarget(NavigationListener.NavigationTarget target) {
    currentTarget = target;
    if (actionBarView == null || target == null) {
      return;
    }
    if (getResources().getBoolean(R.bool.useTabNavigation)) {
      ViewGroup tabs = (ViewGroup) actionBarView.findViewById(R.id.actionbar_tabs_nav);
      for (int i = 0; i < tabs.getChildCount(); i++) {
        tabs.getChildAt(i).setSelected(i == target.ordinal());
      }
    } else {
      Spinner spinner = (Spinner) actionBarView.findViewById(R.id.actionbar_spinner_nav);
      spinner.setSelection(target.ordinal(), false);
    }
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

  /**
   * The main service is running: the screen reloads what it waited for.
   */
  public void onEventMainThread(EventMessages.ServiceRunningEvent event) {
    onEvent(event);
  }

  protected void onEvent(EventMessages.ServiceRunningEvent event) {
  }
}
