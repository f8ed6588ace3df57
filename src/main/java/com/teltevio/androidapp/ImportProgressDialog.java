package com.teltevio.androidapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltevio.androidapp.EventMessages.RecipeImportEvent;
import com.teltevio.androidapp.services.tasks.RecipeImportTask;

import de.greenrobot.event.EventBus;

/**
 * Shows that a recipe is being imported; cancelling it cancels the import task.
 */
public class ImportProgressDialog extends DialogFragment {

	private RecipeImportTask task;

	public static ImportProgressDialog newInstance(RecipeImportTask task, String title, String host) {
		ImportProgressDialog dlg = new ImportProgressDialog();
		dlg.task = task;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("host", host);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.import_progress_message, getArguments().getString("title"),
				getArguments().getString("host")));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (task != null) {
			task.cancel();
		}
		EventBus.getDefault().post(new RecipeImportEvent(null, null, RecipeImportEvent.ImportStatus.CANCELLED));
	}
}
