/*
 * Builds a dialog that either creates a tag under a chosen parent or renames and moves an existing
 * tag. The factory methods put the mode and one tag id into the arguments. onCreateDialog reads
 * them back, fills a parent spinner from the tag tree and preselects the current parent. Saving
 * runs the tag manager call on a new thread, so the dialog has closed before the change is stored,
 * and failures reach only the log and a toast.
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
import com.teltevio.androidapp.items.Tag;
import com.teltevio.androidapp.rcpeditor.TagAdapter;
import com.teltevio.androidapp.services.ServiceRegistry;

public class TagDialog extends DialogFragment {
    private ViewGroup dialogContainer;
    private EditText tagNameField;
    private Spinner parentSpinner;
    /**
     * Set from the arguments in onCreateDialog and read again by the save thread to choose between
     * create and rename.
     */
    private boolean addMode;
    private Tag parentTag;
    /**
     * Set only in edit mode; the save thread reads its id for the rename.
     */
    private Tag editedTag;

    /**
     * The tag id is stored under the folder-named key that onCreateDialog reads back in edit mode.
     */
    public static TagDialog newEditInstance(int editedTagId) {
        TagDialog frag = new TagDialog();
        Bundle args = new Bundle();
        args.putBoolean("KEY_ADD_MODE", false);
        args.putInt("KEY_EDITED_FOLDER_ID", editedTagId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Passing -1 adds under the root, because onCreateDialog then falls back to the root category.
     */
    public static TagDialog newAddInstance(int parentTagId) {
        TagDialog frag = new TagDialog();
        Bundle args = new Bundle();
        args.putBoolean("KEY_ADD_MODE", true);
        args.putInt("KEY_PARENT_FOLDER_ID", parentTagId);
        frag.setArguments(args);
        return frag;
    }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            addMode = getArguments().getBoolean("KEY_ADD_MODE");
            int dlgTitle;

            // The layout is inflated with a Holo Light themed context, whatever theme the activity
            // uses.
            ContextThemeWrapper cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light);
            LayoutInflater inflater = LayoutInflater.from(cw);
            dialogContainer = (ViewGroup)inflater.inflate(R.layout.dlg_edit_tag, null);
            parentSpinner = (Spinner) dialogContainer.findViewById(R.id.dlg_edit_tag_cbParentTag);

            //folders spinner
            TagAdapter cbParentTagsAdapter = new TagAdapter(getActivity(), ServiceRegistry.getTagManager().getRootCategory(), true);
            parentSpinner.setAdapter(cbParentTagsAdapter);

            //text field
            tagNameField = (EditText) dialogContainer.findViewById(R.id.dlg_edit_tag_tbTagName);

            if(addMode) {
                dlgTitle = R.string.dlg_edit_tag_title_add_mode;
                int parentTagId = getArguments().getInt("KEY_PARENT_FOLDER_ID");
                if (parentTagId != -1) {
                    parentTag = ServiceRegistry.getTagManager().getCategory(parentTagId);
                }
            }
            else {
                dlgTitle = R.string.dlg_edit_tag_title_edit_mode;
                int editTagId = getArguments().getInt("KEY_EDITED_FOLDER_ID");
                editedTag = ServiceRegistry.getTagManager().getCategory(editTagId);
                // In edit mode the current parent becomes the spinner's initial selection and the
                // name field starts with the current label.
                parentTag = editedTag.getParent();
                tagNameField.setText(editedTag.getLabel());
            }

            // Covers an add with parent id -1 and an edited tag whose parent is null; both
            // preselect the root.
            if (parentTag == null) {
                parentTag = ServiceRegistry.getTagManager().getRootCategory();
            }
            int position = cbParentTagsAdapter.findTagPosition(parentTag.getId());
            // If the parent is not found in the adapter, the spinner keeps its default selection.
            if (position != -1) {
                parentSpinner.setSelection(position);
            }

            // The negative button has no listener, so it only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(dlgTitle)
                    .setView(dialogContainer)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String tagTitle = tagNameField.getText().toString();
                            // A blank or whitespace-only name saves nothing, and the dialog still
                            // closes.
                            if (!StringUtils.isBlank(tagTitle)) {
                                Tag parent = (Tag)parentSpinner.getSelectedItem();

                                //an id of -1 stands for the root tag
                                if(parent.getId() == -1) {
                                    parent = ServiceRegistry.getTagManager().getRootCategory();
                                }

                                // Copied into a final local so the anonymous runnable can capture
                                // it.
                                final Tag finalParent = parent;
                                // The save runs on a plain thread with no callback to this dialog.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (addMode) {
                                                ServiceRegistry.getTagManager().createCategory(tagTitle, finalParent);
                                            } else {
                                                ServiceRegistry.getTagManager().renameCategory(editedTag.getId(), tagTitle, finalParent);
                                            }
                                        } catch (Exception e) {
                                            // Any exception from create or rename is logged and
                                            // shown as a toast rather than ending the thread
                                            // uncaught.
                                            AppLog.logExceptionAndToast(e);
                                        }
                                    }
                                }
                                ).start();
                            }
                        }
                    })
                    .create();
        }

    @Override
    public void onPause() {
        // Detaches the spinner from the inflated container before the fragment pauses.
        dialogContainer.removeView(parentSpinner);
        super.onPause();
    }
}
