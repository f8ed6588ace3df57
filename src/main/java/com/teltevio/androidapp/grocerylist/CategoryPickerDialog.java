package com.teltevio.androidapp.grocerylist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltevio.androidapp.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Boite de dialogue pour choisir la catégorie d'une ligne.
 *
 * Le numéro de la ligne et la liste de catégories sont fournis via
 * les arguments.
 *
 **/
public class CategoryPickerDialog extends DialogFragment {

    private int lineIndex;
    private String[] categories;

    /*
     * Standard fragment construction, avec les arguments
     */
    public static CategoryPickerDialog newInstance(int lineNdx, List<String> categList) {

        CategoryPickerDialog fragment = new CategoryPickerDialog();

        Bundle itemsInfo = new Bundle();
        // Keys "lineNdx" and "categories" must match those read in onCreateDialog.
        itemsInfo.putInt("lineNdx", lineNdx);
        String[] listCategs = new String[categList.size()];
        listCategs = categList.toArray(listCategs);
        itemsInfo.putStringArray("categories", listCategs);

        fragment.setArguments(itemsInfo);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // use the Builder class for convenient dialog construction
        lineIndex =  getArguments().getInt("lineNdx");
        categories =  getArguments().getStringArray("categories");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.grocery_select_categ_dlgtitle)
                .setItems(categories, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        EventBus.getDefault().post(new GroceryListEvents.LineEvent(categories[which], lineIndex));
                    }
                });
                // Create the AlertDialog object and return it
                return builder.create();
    }
}
