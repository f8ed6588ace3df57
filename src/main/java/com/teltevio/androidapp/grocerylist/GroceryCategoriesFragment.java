package com.teltevio.androidapp.grocerylist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Gestion des catégories de la liste d'épicerie.
 *
 */
public class GroceryCategoriesFragment extends Fragment {

    private EditText categoryEditor;

    static public GroceryCategoriesFragment newInstance() {

        GroceryCategoriesFragment fragment = new GroceryCategoriesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.grocery_list_manage_categories_fragment, container, false);

        setHasOptionsMenu(true);

        categoryEditor = (EditText) view.findViewById(R.id.grocery_categ_editor);

        // A saved editor text is restored as-is so unsaved edits survive rotation; loading is
        // skipped in that case.
        if (savedInstanceState != null) {
            // keep state
            categoryEditor.setText(savedInstanceState.getString(SAVE_STATE_CATEG_LIST_KEY));
        } else {
            // Without the main service, the field starts empty until a ServiceRunningEvent arrives and
            // triggers loadCategories.
            if (CollectionneurApp.isMainServiceRunning()) {
                loadCategories();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVE_STATE_CATEG_LIST_KEY, categoryEditor.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so reloads on ServiceRunningEvent happen only while this screen is
        // visible.
        EventBus.getDefault().register(this, EventMessages.ServiceRunningEvent.class);

        // Asks for a sync each time the screen resumes; its completion comes back as a ServiceRunningEvent
        // that reloads the list.
        EventBus.getDefault().post(new GroceryListEvents.SyncRequestedEvent());
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear menu before adding filtering options
        menu.clear();
        inflater.inflate(R.menu.grocery_list_menu_edit_categs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;

        if (item.getItemId() == R.id.grocery_menuitem_cancel) {
            getFragmentManager().popBackStack();
        } else if (item.getItemId() == R.id.grocery_menuitem_confirm_add_categ) {
            saveCategories();
        } else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    private void saveCategories() {
        String textCateg = categoryEditor.getText().toString();
        // The whole text, one category per line, is handed over as it stands; parsing is left to
        // GroceryCategories.
        GroceryCategories.saveCategoriesText(getActivity(), textCateg);

        getFragmentManager().popBackStack();
    }

    // appelé by EventBus
    public void onEventMainThread(EventMessages.ServiceRunningEvent event) {
        // reload categories
        loadCategories();
    }

    /*********************************************************************************************************
     * Gestion du chargement et affichage de la liste des catégories.
     *********************************************************************************************************/

    private void loadCategories() {
        GroceryCategories.LoadCategoriesTask loadTask = new GroceryCategories.LoadCategoriesTask () {
            // compare et trie la liste récupérée
            @Override
            protected void onCategoriesLoaded(Set<String> categories) {
                // The set carries no order, so it is copied to a list and sorted with the device
                // locale's Collator for accented names.
                List<String> listCategs = new ArrayList<String>(categories);
                Collator collator = Collator.getInstance(Locale.getDefault());
                Collections.sort(listCategs, collator);

                showCategories(listCategs);
            }
        };
        loadTask.execute(getActivity());
    }

    private void showCategories(List<String> retrievedList) {
        // Refrain from updating UI if we're not in the hands of the main activity anymore, or views not fully inited...
        if (getActivity() != null && categoryEditor != null && retrievedList != null) {
            // show ordered categories
            StringBuilder buffer = new StringBuilder();
            for (String category : retrievedList) {
                // Each category ends with a newline, so the text always ends with an empty last
                // line.
                buffer.append(category).append("\n");
            }

            categoryEditor.setText(buffer.toString());
        }
    }

    private static final String SAVE_STATE_CATEG_LIST_KEY       = "SAVE_STATE_CATEG_LIST_KEY";
}
