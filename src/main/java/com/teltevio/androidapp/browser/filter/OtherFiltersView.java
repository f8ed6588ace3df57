/*
 * Holds a favorite toggle with a count badge and a tried/not-tried spinner, and writes their
 * choices into the shared search filters. The views are wired in onFinishInflate, so the other
 * methods work only after inflation. refresh copies the filter model back into the widgets with
 * listeners detached, so the sync posts no filter changes of its own. updateBadge feeds each
 * search result to the badge and the spinner adapter.
 */
package com.teltevio.androidapp.browser.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.services.results.SearchFilters;
import com.teltevio.androidapp.services.results.SearchResult;
import com.readystatesoftware.viewbadger.BadgeView;

public class OtherFiltersView extends LinearLayout implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private ToggleButton favoriteToggle;
    private BadgeView badge;
    private Spinner triedSpinner;
    private TriedOrNotAdapter triedAdapter;

    public OtherFiltersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OtherFiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherFiltersView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        favoriteToggle = (ToggleButton)findViewById(R.id.frag_filter_recipes_favoriteToggle);
        favoriteToggle.setOnCheckedChangeListener(this);
        // The badge is attached to the favorite toggle, centered, with a transparent background
        // and a black shadow.
        badge = new BadgeView(CollectionneurApp.getInstance(), this.favoriteToggle);
        badge.setBadgePosition(BadgeView.POSITION_CENTER);
        badge.setBadgeBackgroundColor(CollectionneurApp.getInstance().getResources().getColor(R.color.transparent));
        badge.setShadowLayer(4, 0, 0, CollectionneurApp.getInstance().getResources().getColor(android.R.color.black));
        styleBadge(badge, false);
        badge.show();

        //tried spinner
        triedSpinner = (Spinner)findViewById(R.id.frag_filter_recipes_togglesTried);
        triedAdapter = new TriedOrNotAdapter(CollectionneurApp.getInstance());
        triedSpinner.setAdapter(triedAdapter);
        this.triedSpinner.setOnItemSelectedListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the favorite toggle is handled here; the spinner reports through onItemSelected.
        if(button == favoriteToggle) {
            ServiceRegistry.getSearchFilters().setFavorite(isChecked);
            styleBadge(badge, isChecked);
        }
    }

    public void updateBadge(SearchResult result) {
        // Before inflation the badge is null and the result is dropped; otherwise the badge shows
        // the favorite count, such as "12".
        if(badge != null) {
            badge.setText(String.valueOf(result.getNbrFavorites()));
            triedAdapter.onResult(result);
        }
    }

    public void refresh() {
        SearchFilters model = ServiceRegistry.getSearchFilters();
        // Listeners are removed while the widgets are set from the model, so these updates are not
        // written back into the filters, and are reattached afterwards.
        favoriteToggle.setOnCheckedChangeListener(null);
        favoriteToggle.setChecked(model.isFavorite());
        styleBadge(badge, model.isFavorite());
        favoriteToggle.setOnCheckedChangeListener(this);

        //tried
        triedSpinner.setOnItemSelectedListener(null);
        TriedOrNotAdapter.TriedState tried;
        // Tried wins if both flags are set, and with neither set the spinner goes to UNSELECTED.
        if(model.isTried()) tried = TriedOrNotAdapter.TriedState.TRIED;
        else if(model.isNotTried()) tried = TriedOrNotAdapter.TriedState.NOT_TRIED;
        else tried = TriedOrNotAdapter.TriedState.UNSELECTED;
        int position = triedAdapter.positionOf(tried);
        triedSpinner.setSelection(position);
        triedSpinner.setOnItemSelectedListener(this);
    }

    private void styleBadge(BadgeView badge, boolean checked) {
        badge.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SearchFilters searchModel = ServiceRegistry.getSearchFilters();
        // UNSELECTED leaves both flags false, which turns the tried filter off.
        boolean tried = triedAdapter.getItem(position) == TriedOrNotAdapter.TriedState.TRIED;
        boolean notTried = triedAdapter.getItem(position) == TriedOrNotAdapter.TriedState.NOT_TRIED;
        // The favorite and pictures flags are taken from the current filters, so only the tried
        // pair changes.
        ServiceRegistry.getSearchFilters().setFilters(searchModel.isFavorite(), false, searchModel.isWithPics(), notTried, tried);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
