/*
 * Keeps one favicon bitmap per site id in a static in-memory map, and fetches missing ones over
 * HTTP through AQuery. getFavIcon returns the cached bitmap, or null on a miss; a miss starts an
 * asynchronous download. The callback scales the image to a square of iconSize pixels, stores it
 * under the site id and posts a FavIconEvent, which tells callers that got null when to ask again.
 * No in-flight request is tracked, so each miss before the reply arrives starts its own download.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages.FavIconEvent;
import com.teltevio.androidapp.tasks.DisplayUtils;

public class FavIconCache {

	private static AQuery queryClient = new AQuery(
			CollectionneurApp.getInstance());
	private static SparseArray<Bitmap> favIcons = new SparseArray<Bitmap>();
	/**
	 * Computed once, when the class loads, from 16dp on the app's display.
	 */
	private static int iconSize = (int) DisplayUtils.dpToPixels(16f,
			CollectionneurApp.getInstance());

	static class FavIconCallback extends AjaxCallback<Bitmap> {
		int siteId;

		@Override
		public void callback(String url, Bitmap image, AjaxStatus status) {
			onFavIconLoaded(url, image, status);
		}

		public FavIconCallback(int siteId) {
			super();
			// AQuery keeps the raw download in its file cache but not in its memory cache; the
			// scaled copy in favIcons is what stays in memory.
			super.fileCache(true);
			super.memCache(false);
			this.siteId = siteId;
		}

		public void onFavIconLoaded(String url, Bitmap image, AjaxStatus status) {
			// Only a 200 reply is stored and announced; any other status leaves the site uncached,
			// so the next getFavIcon call tries again.
			if (status.getCode() == 200) {
				image = Bitmap.createScaledBitmap(image, iconSize, iconSize,
						true);
				favIcons.put(siteId, image);
				EventBus.getDefault().post(
						new FavIconEvent(siteId, image));
			}
		}
	};

	public synchronized static Bitmap getFavIcon(int siteId) {
		Bitmap small = favIcons.get(siteId);
		if (small == null){
			// not cached yet: load it asynchronously, the event tells when it is ready
			String url = AppSettings.serverUrl("http://app.recipes-server.example/files/favicons/" + siteId
					+ ".png");
			queryClient.ajax(url, Bitmap.class, new FavIconCallback(siteId));
		}
		return small;
	}

}
