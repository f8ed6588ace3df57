/*
 * Subclasses put their work in runInBackground. Any exception it throws is stored in a field, and
 * on the UI thread it is routed to onError instead of onResult.
 */
package com.teltevio.androidapp.tasks;

import android.os.AsyncTask;

import com.teltevio.androidapp.AppLog;

/**
 * An AsyncTask whose background work may throw: the result goes to onResult, a failure to onError.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  private Exception error;

  protected abstract Result runInBackground(Params... params) throws Exception;

  @Override
  protected final Result doInBackground(Params... params) {
    try {
      return runInBackground(params);
    } catch (Exception e) {
      error = e;
      // onPostExecute checks the stored error first, so this null is not mistaken for a real null
      // result; a real null still reaches onResult.
      return null;
    }
  }

  @Override
  protected final void onPostExecute(Result result) {
    if (error != null) {
      onError(error);
    } else {
      onResult(result);
    }
  }

  protected void onResult(Result result) {
  }

  protected void onError(Exception e) {
    AppLog.logThrowable(e);
  }
}
