/*
 * Shows synchronization progress in a non-cancelable horizontal progress dialog. While resumed,
 * the dialog follows sticky progress events and a result event from the event bus. The neutral
 * button posts a cancel command until progress reaches 100, and at 100 its label becomes "Ok". The
 * cancelling flag is kept in the saved state across recreation, and once the user interrupts it
 * stops every later event update.
 */
package com.teltevio.androidapp.browser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.greenrobot.event.EventBus;
import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.R;

public class SynchProgressDialog extends DialogFragment {
    private ProgressDialog progressDialog;
    /**
     * Once true, both event handlers ignore incoming events; it is restored from the saved bundle
     * so a recreated dialog stays quiet.
     */
    private boolean cancelling;

    public static SynchProgressDialog newInstance() {
        return new SynchProgressDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cancelling=false;
        if(savedInstanceState != null) {
            cancelling = savedInstanceState.getBoolean("cancelling", false);
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.synch_progress_dlg_title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(CollectionneurApp.getInstance().getString(R.string.synch_started));
        // Back-key cancel is disabled on the fragment, so the neutral button is the only way to
        // interrupt the sync.
        setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, CollectionneurApp.getInstance().getString(R.string.synch_interrupt_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // At 100 percent the click posts no cancel command, since the button then
                        // reads "Ok".
                        if(progressDialog.getProgress() < 100) {
                            cancelling = true;
                            // Unregistering first keeps progress events that arrive after the
                            // cancel from reaching this dialog.
                            EventBus.getDefault().unregister(SynchProgressDialog.this);
                            EventBus.getDefault().post(new AppCommands.CancelSynchCommand());
                        }
                    }
                });
        return progressDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cancelling", cancelling);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers the last posted progress at once, so a dialog resumed
        // mid-sync shows the current percent instead of the start message.
        EventBus.getDefault().registerSticky(this, EventMessages.ProgressEvent.class);
        EventBus.getDefault().register(this, EventMessages.SynchResultEvent.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is registered only between resume and pause; events posted while paused come
        // back only through the sticky progress replay.
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(EventMessages.ProgressEvent progress) {
        if(!cancelling && progressDialog!=null) {
            progressDialog.setProgress(progress.getPercent());
            progressDialog.setMessage(progress.getMessage());
            if (progress.getPercent() == 100) {
                progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setText("Ok");
            }
        }
    }

    public void onEventMainThread(EventMessages.SynchResultEvent event) {
        // An error result closes the dialog; a successful one leaves it open with the button
        // enabled for the user.
        if(!cancelling && progressDialog.isShowing()) {
            progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(true);

            if(event.getError() != null) {
                progressDialog.dismiss();
            }
        }
    }
}
