package com.teltevio.androidapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.teltevio.androidapp.EventMessages.RecipeImportEvent;
import com.teltevio.androidapp.services.tasks.RecipeImportTask;

import de.greenrobot.event.EventBus;

/**
 * Shows that a web recipe is being imported; cancelling it cancels the import. It goes away when the
 * import ends, telling the user when it failed.
 */
public class ImportProgressDialog extends DialogFragment {

  private RecipeImportTask task;

  public static ImportProgressDialog newInstance(RecipeImportTask task, String title, String host) {
    ImportProgressDialog dialog = new ImportProgressDialog();
    dialog.task = task;
    // kept with its task when the activity is recreated (a rotation)
    dialog.setRetainInstance(true);
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("host", host);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setIndeterminate(true);
    dialog.setMessage(getString(R.string.websearch_import_progress, getArguments().getString("title"),
        getArguments().getString("host")));
    return dialog;
  }

  @Override
  public void onDestroyView() {
    // the dialog of a retained fragment goes with the old activity; its dismissal must not dismiss the fragment
    if (getDialog() != null) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this, RecipeImportEvent.class);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    task.cancel();
    EventBus.getDefault().post(new RecipeImportEvent(null, task.getUrl(), RecipeImportEvent.ImportStatus.CANCELLED));
  }

  public void onEventMainThread(RecipeImportEvent event) {
    if (event.getImportStatus() == RecipeImportEvent.ImportStatus.FAILED) {
      Toast.makeText(getActivity(), R.string.import_failed, Toast.LENGTH_LONG).show();
    }
    dismissAllowingStateLoss();
  }
}
