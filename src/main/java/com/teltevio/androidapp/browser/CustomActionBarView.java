package com.teltevio.androidapp.browser;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;

import de.greenrobot.event.EventBus;

/**
 * Layout in charge of replacing the default action bar
 */
public class CustomActionBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Button that shows the drawer icon or the back icon, depending on state.
     */
    private ImageButton backButton;

    private Drawable backDrawable;

    private Drawable drawerDrawable;

    /**
     * When false, the button stays hidden unless updateBackButton(true) is called.
     */
    private boolean drawerEnabled = true;

    /**
     * Whether a recipe view is open, as told by setRecipeOpen.
     */
    private boolean recipeOpen = false;

    public CustomActionBarView(Context context) {
        super(context);
    }

    public CustomActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after onFinishInflate, since backButton is null until then. INVISIBLE keeps
     * the button's space in the layout.
     */
    public void setBackButtonEnabled(boolean enabled) {
        drawerEnabled = enabled;
        if (!drawerEnabled) {
            if (backButton.getVisibility() != View.INVISIBLE)
                backButton.setVisibility(View.INVISIBLE);
        } else {
            if (backButton.getVisibility() != View.VISIBLE)
                backButton.setVisibility(View.VISIBLE);
        }
    }

    public void setNavigationVisible(boolean visible) {
        final View navWidget = getNavigationWidget();
        if (visible)
            navWidget.setVisibility(View.VISIBLE);
        else
            navWidget.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The title is shown only in tablet layout mode.
        boolean inTabletMode = getResources().getBoolean(R.bool.inTabletLayoutMode);

        backButton = (ImageButton) findViewById(R.id.actionbar_backbutton);
        // The drawables are loaded once, so updateBackButton can tell the current icon by
        // reference.
        backDrawable = getResources().getDrawable(R.drawable.icon_back);
        drawerDrawable = getResources().getDrawable(R.drawable.ic_drawer);

        backButton.setOnClickListener(this);

        // update initial state
        updateBackButton(false);
        setTitleVisible(inTabletMode);

        // shorten the layout animations
        LayoutTransition lt = getLayoutTransition();
        if (lt != null)
            lt.setDuration(100L);
    }

    /**
     * true shows the back icon, even when the drawer is disabled. false shows the drawer icon, or
     * hides the button if the drawer is disabled. The drawer branch does not make a hidden button
     * visible again.
     */
    public void updateBackButton(boolean showBackButton) {

        if (showBackButton) {
            if (backButton.getDrawable() != backDrawable)
                backButton.setImageDrawable(backDrawable);

            if (backButton.getVisibility() != View.VISIBLE)
                backButton.setVisibility(View.VISIBLE);
        } else {

            if (drawerEnabled) {
                if (backButton.getDrawable() != drawerDrawable)
                    backButton.setImageDrawable(drawerDrawable);

            } else {
                if (backButton.getVisibility() == View.VISIBLE)
                    backButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setTitleVisible(boolean visible) {
        findViewById(R.id.actionbar_title).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Any tap on the button posts a BackButtonEvent; listeners tell back from drawer by their
            // own state.
            EventBus.getDefault().post(new EventMessages.BackButtonEvent());
        }
    }

    private View getNavigationWidget() {

        // The navigation widget shown depends on a resource flag: tabs, or else the spinner.
        boolean useTabNavigation = getResources().getBoolean(R.bool.useTabNavigation);
        if (useTabNavigation)
            return findViewById(R.id.actionbar_tabs_nav);
        else
            return findViewById(R.id.actionbar_spinner_nav);
    }

    /**
     * An open drawer shows the back icon and hides the navigation.
     */
    public void setDrawerOpen(boolean open) {
        updateBackButton(open);
        setNavigationVisible(!open);
    }

    /**
     * The drawer button is offered only while the side pane can slide; an open recipe keeps the
     * back icon.
     */
    public void setSlideable(boolean slideable) {
        setBackButtonEnabled(slideable);
        updateBackButton(recipeOpen);
    }

    /**
     * An open recipe view shows the back icon and hides the navigation, like an open drawer.
     */
    public void setRecipeOpen(boolean open) {
        recipeOpen = open;
        setDrawerOpen(open);
    }

    /**
     * The primary action is the back/drawer button; INVISIBLE keeps its space.
     */
    public void setPrimaryActionVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The default actions are the navigation widgets.
     */
    public void setDefaultActionsVisible(boolean visible) {
        findViewById(R.id.actionbar_default_actions).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The selection actions are an empty group, hidden at first, that an activity may fill.
     */
    public void setSelectionActionsVisible(boolean visible) {
        findViewById(R.id.actionbar_selection_actions).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
