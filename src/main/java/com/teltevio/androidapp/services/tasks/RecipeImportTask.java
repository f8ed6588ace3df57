/*
 * Asks the app server to import a recipe page by posting the page URL as a form field, and keeps
 * the response body when the status is 200. onResult then posts a RecipeImportEvent with the body,
 * the URL and SUCCESS or FAILED; a cancelled task posts nothing.
 */
package com.teltevio.androidapp.services.tasks;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.EventMessages.RecipeImportEvent;
import com.teltevio.androidapp.tasks.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import de.greenrobot.event.EventBus;

/**
 * Import the given URL.
 */
public class RecipeImportTask extends BackgroundTask<String, Void, Void> {

	private String url;
	private byte[] pageData;
	/**
	 * Declared volatile so that a cancel() from another thread is seen by the background thread
	 * and by onResult.
	 */
	private volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected Void runInBackground(String... params) throws Exception {
		DefaultHttpClient _httpClient = new DefaultHttpClient();
		try {
			url = params[0];

			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
			httpParams.add(new BasicNameValuePair("urlToImport", url));
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(httpParams, "UTF-8");
			HttpPost post = new HttpPost(AppSettings.serverUrl("https://app.vendor.example/auto_import_recipe"));
			post.setEntity(postEntity);
			HttpResponse response = _httpClient.execute(post);
			// Cancelling does not stop the request; it only skips reading the body once the
			// response has arrived.
			if (cancelled) {
				return null;
			}
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 leaves pageData null, which onResult() reports as
			// FAILED.
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = response.getEntity();
				pageData = EntityUtils.toByteArray(entity);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, which leaves pageData null so onResult reports
			// FAILED.
			AppLog.logThrowable(e);
		} finally {
			// The client is shut down on every path, including the cancelled early return.
			_httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onResult(Void unused) {
		RecipeImportEvent.ImportStatus result = RecipeImportEvent.ImportStatus.FAILED;
		if (cancelled) {
			return;
		}
		// A body of 20 bytes or fewer also counts as FAILED, though the event still carries it.
		if (pageData != null && pageData.length > 20) {
			result = RecipeImportEvent.ImportStatus.SUCCESS;
		}
        EventBus.getDefault().post(new RecipeImportEvent(pageData, url, result));
	}

}
