/*
 * Loads the web-search startup data from the server. reset starts an asynchronous JSON request,
 * but only when NetworkUtil reports a connection. A 200 reply is parsed into InitialData, stored,
 * and posted as a sticky WebSearchDataEvent. getInitialData returns null until a load succeeds,
 * and keeps the earlier data when a later load fails.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages.WebSearchDataEvent;
import com.teltevio.androidapp.services.WebSearchService;
import com.teltevio.androidapp.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SitesInitLoader implements WebSearchService {

	private AQuery queryClient = new AQuery(CollectionneurApp.getInstance());
	private InitialData data;

	@Override
	public InitialData getInitialData() {
		return data;
	}

	@Override
	public void reset() {
		// With no connection, nothing is requested, no event is posted and the current data stays.
		if (NetworkUtil.checkConnection(false)) {
			queryClient.ajax(AppSettings.serverUrl("http://app.recipes-server.example/sites_search/get_initial_data"),
					JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject response,
								AjaxStatus status) {
							onResponse(url, response, status);
						}

						public void onResponse(String url,
								JSONObject response, AjaxStatus status) {
							// Any other status is logged with its code and message, and the
							// current data is kept.
							if (status.getCode() == 200) {
								handleResponse(response);
							} else {
								String msg = "response code:";
								msg += String.valueOf(status.getCode());
								msg += " message:" + status.getMessage();
								AppLog.logError(msg, new RuntimeException());
							}
						}
					});
		}
	}

	/**
	 * A missing key or a value of the wrong type throws a JSONException, which the catch below
	 * logs. data is assigned only after every site parses, so a partial parse never replaces
	 * earlier data.
	 */
	protected void handleResponse(JSONObject response) {
		InitialData initialData = new InitialData();
		try {
			initialData.setMaxLoad(response.getInt("maxLoad"));
			initialData.setPartialLoadSize(response.getInt("partialLoadSize"));
			initialData.setTotalRecipesWithComment(response
					.getInt("totalRecipeWithComment"));
			initialData.setTotalRecipesWithPics(response
					.getInt("totalRecipeWithPics"));
			JSONArray jsSites = response.getJSONArray("sites");
			SiteInfo[] sites = new SiteInfo[jsSites.length()];
			// The array is attached before it is filled, but initialData is not published until
			// the loop ends.
			initialData.setSites(sites);

			for (int i = 0; i < jsSites.length(); ++i) {
				JSONObject jsSite = jsSites.getJSONObject(i);
				sites[i] = new SiteInfo();
				sites[i].setUserAgent(jsSite.getString("clientUserAgent"));
				sites[i].setFlags(jsSite.getInt("flags"));
				sites[i].setLanguage(jsSite.getString("language"));
				sites[i].setSiteId(jsSite.getInt("siteId"));
				sites[i].setName(jsSite.getString("siteName"));
				sites[i].setUrl(jsSite.getString("siteUrl"));
				sites[i].setTotalRecipes(jsSite.getInt("totalNbrRecipes"));
			}
			this.data = initialData;
			// Sticky, so a subscriber that registers later still receives the latest data.
			EventBus.getDefault().postSticky(new WebSearchDataEvent(data));
		} catch (Exception e) {
			AppLog.logThrowable(e);
		}
	}
}
