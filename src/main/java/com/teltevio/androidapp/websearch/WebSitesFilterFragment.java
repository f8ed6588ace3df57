/*
 * Lists the searchable sites in the side panel with check marks that mirror the shared web search
 * filter. A tap only toggles the site in the filter. The list's marks are then set from the filter
 * in refreshCheckedState, which runs when new site data arrives or a change event carries flag
 * 0x10. Favicons and search results are passed to the adapter for redrawing.
 */
package com.teltevio.androidapp.websearch;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.services.ServiceRegistry;

public class WebSitesFilterFragment extends Fragment {
    private SitesFilterAdapter filterAdapter;

    private ListView filterList;

    public WebSitesFilterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.websearch_side_filter_pane, container, false);

        filterList = (ListView) view.findViewById(R.id.websearch_side_filter_list);
        filterList.setVerticalScrollBarEnabled(false);

        filterAdapter = new SitesFilterAdapter(getActivity());
        filterList.setAdapter(filterAdapter);

        filterList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchFilter searchModel = ServiceRegistry.getWebSearchFilter();
                // The row id serves as the site id; the row's check mark follows later from the
                // filter, not from this tap.
                boolean checked = searchModel.isSiteChecked((int) id);
                searchModel.setSiteChecked((int)id, !checked);
            }
        });

        return view;
    }

    public void updateFromData(InitialData data) {
        filterAdapter.setSites(data.getSites());
        refreshCheckedState();
    }

    public void onFavIconLoaded(EventMessages.FavIconEvent event) {
        // redraw the list so the site icons are updated
        filterAdapter.notifyDataSetChanged();
    }

    public void onSearchFlagsChanged(EventMessages.ChangesTypeEvent event) {
        // refresh the check marks when flag 0x10 is among the changes
        if ((event.getChangesType() & 0x10) > 0) {
            refreshCheckedState();
        }
    }

    private void refreshCheckedState() {
        SearchFilter searchModel = ServiceRegistry.getWebSearchFilter();

        for (int i = 0; i < filterAdapter.getCount(); i++) {
            int siteId = (int) filterAdapter.getItemId(i);
            boolean isCheckedInList = filterList.isItemChecked(i);
            boolean isCheckedInModel = searchModel.isSiteChecked(siteId);
            // Only rows that disagree with the filter are changed; afterwards the adapter redraws
            // every row.
            if (isCheckedInList != isCheckedInModel) {
                filterList.setItemChecked(i, isCheckedInModel);
            }
        }
        filterAdapter.notifyDataSetChanged();
    }

    public void showSearchResults(SearchResults result) {
        filterAdapter.setQueryResult(result);
    }
}
