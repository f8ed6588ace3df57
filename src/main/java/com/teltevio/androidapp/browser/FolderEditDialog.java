/*
 * Dialog fragment that either creates a folder or renames and moves an existing one. A factory
 * method stores the mode and a folder id in the fragment arguments, and onCreateDialog reads them
 * back. It then builds a spinner of folders starting from the root, fills the name field in edit
 * mode and preselects the parent. On save, a non-blank name and the chosen parent go to the folder
 * manager on a new thread, and any exception there is only logged. onPause removes the spinner
 * from the layout kept in dialogContainer.
 */
package com.teltevio.androidapp.browser;

import org.apache.commons.lang3.StringUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.Folder;
import com.teltevio.androidapp.rcpeditor.FolderAdapter;
import com.teltevio.androidapp.services.ServiceRegistry;

/**
* Dialog that allows adding or editing a folder.
*/
public class FolderEditDialog extends DialogFragment {

    private Folder editedFolder;
    private Spinner parentSpinner;
    private EditText folderNameField;
    private ViewGroup dialogContainer;
    private Folder parentFolder;
    private boolean addMode;

    /**
     * Edit mode stores the folder id so that onCreateDialog can load the folder, its label and its
     * current parent.
     */
    public static FolderEditDialog newEditInstance(int editedFolderId){
        FolderEditDialog frag = new FolderEditDialog();
        Bundle args = new Bundle();
        args.putBoolean("KEY_ADD_MODE",false);
        args.putInt("KEY_EDITED_FOLDER_ID",editedFolderId);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Add mode passes -1 for no preset parent, and the root folder is then preselected.
     */
    public static FolderEditDialog newAddInstance(int parentFolderId){
        FolderEditDialog frag = new FolderEditDialog();
        Bundle args = new Bundle();
        args.putBoolean("KEY_ADD_MODE",true);
        args.putInt("KEY_PARENT_FOLDER_ID",parentFolderId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //in add mode, the dialog only presets the parent folder, in edit mode it is filled with the edited folder
        addMode = getArguments().getBoolean("KEY_ADD_MODE");

        int dialogTitle;

        //inflate with a Holo Light themed context
        final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));

        //add the dialog custom layout
        dialogContainer = (ViewGroup) inflater.inflate(R.layout.dlg_edit_folder, null);

        //retrieve components and init them depending on add/edit mode
        parentSpinner = (Spinner)dialogContainer.findViewById(R.id.dlg_edit_folder_cbParentFolder);
        // Spinner items are Folder objects, because the save handler casts getSelectedItem() to
        // Folder.
        final FolderAdapter cbParentFoldersAdapter = new FolderAdapter(getActivity(),ServiceRegistry.getFolderManager().getRootFolder(),  true);
        parentSpinner.setAdapter(cbParentFoldersAdapter);
        folderNameField = (EditText) dialogContainer.findViewById(R.id.dlg_edit_folder_tbFolderName);

        if (addMode){
            //add mode: only preset the parent folder if given
            dialogTitle = R.string.dlg_edit_folder_title_add_mode;

            int parentFolderId =getArguments().getInt("KEY_PARENT_FOLDER_ID");

            // -1 skips the lookup and leaves parentFolder null, so the root fallback below
            // applies.
            if (parentFolderId !=-1)
                parentFolder = ServiceRegistry.getFolderManager().getFolder(parentFolderId);
        }
        else{
            //edit mode, the modified entity is the edited folder
            dialogTitle = R.string.dlg_edit_folder_title_edit_mode;

            //init dialog with edited folder data
            int editedId =getArguments().getInt("KEY_EDITED_FOLDER_ID");
            // editedFolder is kept in a field because the save handler reads its id later, after
            // this method has returned.
            editedFolder = ServiceRegistry.getFolderManager().getFolder(editedId);
            parentFolder = editedFolder.getParent();
            folderNameField.setText(editedFolder.getLabel());
        }

        //select the correct parent folder among list current folders
        if (parentFolder == null)
            parentFolder = ServiceRegistry.getFolderManager().getRootFolder();

        int parentId = parentFolder.getId();
        // If the parent is not among the adapter's folders, findFolderPosition gives -1 and the
        // spinner keeps its default first selection.
        int position = cbParentFoldersAdapter.findFolderPosition(parentId);

        if (position!=-1)
            //select the parent in the spinner
            parentSpinner.setSelection(position);

        return new AlertDialog.Builder(getActivity()).setTitle(dialogTitle)
                .setView(dialogContainer)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String folderTitle = folderNameField.getText().toString();

                        // A blank or whitespace-only name closes the dialog without creating or
                        // updating anything.
                        if (!StringUtils.isBlank(folderTitle)) {
                            Folder parent = (Folder) parentSpinner.getSelectedItem();
                            // A selected item whose id is -1 is swapped for the real root folder
                            // object before saving.
                            if (parent.getId() == -1)
                                parent = ServiceRegistry.getFolderManager().getRootFolder();

                            // The anonymous Runnable can only capture final locals, so the
                            // possibly reassigned parent is copied here.
                            final Folder finalParent = parent;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // addMode and editedFolder are read from the fragment's
                                        // fields on the worker thread when it runs.
                                        if (addMode)
                                            ServiceRegistry.getFolderManager().createFolder(folderTitle, finalParent);
                                        else
                                            ServiceRegistry.getFolderManager().updateFolder(editedFolder.getId(), folderTitle, finalParent);
                                    } catch (Exception e) {
                                        AppLog.logThrowable(e);
                                    }
                                }
                            }).start();
                        }
                    }
                })
                .create();
    }

    /**
     * dialogContainer and parentSpinner are only set in onCreateDialog, so this relies on the
     * dialog having been built first.
     */
    @Override
    public void onPause() {
        //detach the spinner from the dialog layout
        dialogContainer.removeView(parentSpinner);
        super.onPause();
    }
}
