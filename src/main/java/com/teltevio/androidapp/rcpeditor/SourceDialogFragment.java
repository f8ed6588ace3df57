/*
 * Dialog for entering or editing a recipe source's name and URL and handing the result to the host
 * activity. newInstance stores the values in the fragment's arguments, and onCreateDialog fills
 * the two fields from them. The save button builds a new NamedLink from the fields and passes it
 * to the activity, which is taken as the listener in onAttach and dropped in onDetach.
 */
package com.teltevio.androidapp.rcpeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.items.NamedLink;

public class SourceDialogFragment extends DialogFragment {

	/** An interface to receive the new source */
	public interface SourceSavedListener {
		/**
		 * Called when the user has clicked on the save button after it entered or modified a source.
		 */
		void onSourceSaved( NamedLink source);
	}
	
	private EditText nameField;
	private EditText urlField;
	
	private SourceSavedListener listener;
	
	/**
	 * Builds the dialog fragment
	 */
	public static SourceDialogFragment newInstance( NamedLink source) {
		SourceDialogFragment dlg = new SourceDialogFragment();
		
		// A null source is replaced by a fresh NamedLink so that reading its name and url below
		// cannot fail on null.
		if( source == null) {
			source = new NamedLink();
		}
		// Keeping the values in the arguments Bundle lets them survive the fragment being
		// recreated by the framework.
		Bundle args = new Bundle();
		args.putString("name", source.name);
		args.putString("url", source.url);
		dlg.setArguments(args);
		
		return dlg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SourceSavedListener, otherwise this cast throws
		// ClassCastException.
		listener = (SourceSavedListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Inflate the form with a light theme
		LayoutInflater inflater = LayoutInflater.from(
				new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));
		View sourceForm = inflater.inflate( R.layout.dlg_source, null);
		
		nameField = (EditText) sourceForm.findViewById(R.id.dlg_source_tbNameSource);
		urlField = (EditText) sourceForm.findViewById(R.id.dlg_source_tbUrlSource);
		
		nameField.setText(getArguments().getString("name", ""));
		urlField.setText(getArguments().getString("url", ""));
		
		// Build dialog
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.srcdlg_title)
			.setView(sourceForm)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The null check covers a click that arrives after onDetach has cleared the
					// listener; the original source object is left unchanged and a new link is
					// sent instead.
					if( listener != null) {
						NamedLink link = new NamedLink();
						link.setName(nameField.getText().toString());
						link.setUrl(urlField.getText().toString());
						listener.onSourceSaved(link);
					}
				}
			}).create();
	}
}
