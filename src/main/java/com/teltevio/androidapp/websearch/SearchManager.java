/*
 * Runs web searches on one background daemon thread. Queries arrive through submit, refresh or
 * filter-change events and go into a single pendingQuery slot, so a newer query replaces one not
 * yet taken. Waking the thread requires the main service to be running; a ServiceRunningEvent
 * requeues the waiting query or the last one run. Each query is sent as a blocking HTTP request. A
 * 200 reply is gunzipped, decoded from a versioned binary layout into SearchResults, made the
 * current result and posted as a sticky WebSearchResultEvent.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.EventMessages.ChangesTypeEvent;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.EventMessages.WebSearchResultEvent;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.androidapp.util.GzipUtil;
import com.teltevio.androidapp.util.PicBitSet;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.util.BytesRef;

public class SearchManager implements Runnable {

	private SearchQuery pendingQuery;
	private SearchResults currentResult;
	private AQuery queryClient = new AQuery(CollectionneurApp.getInstance());
	private Object lock = new Object();
	private Thread thread = new Thread(this, "SitesSearchManager");

	public SearchManager() {
		thread.setDaemon(true);
		thread.start();
		// Filter changes arrive as ChangesTypeEvent; service start-up arrives as
		// ServiceRunningEvent.
		EventBus.getDefault().register(this, ChangesTypeEvent.class);
		EventBus.getDefault().register(this, ServiceRunningEvent.class);
	}

	public void onEvent(ChangesTypeEvent event) {
		submit(ServiceRegistry.getWebSearchFilter().buildQuery());
	}

	public void onEvent(ServiceRunningEvent event) {
		// Replays a query that was stored while the service was stopped, or else re-runs the last
		// query so results are fresh.
		if (pendingQuery != null) {
			queueQuery(pendingQuery);
		} else if (currentResult != null) {
			requeueCurrent();
		}
	}

	private void requeueCurrent() {
		if (currentResult != null) {
			queueQuery(currentResult.getQuery());
		}
	}

	@Override
	public void run() {
		while (true) {
			SearchQuery query = takeNextQuery();
			// Null when the wait ended without a query being queued, such as after an interrupt.
			if (query == null) {
				continue;
			}
			// skip a query that the current result already answers
			if(currentResult == null || currentResult.getQuery().compareWith(query)!=1 || currentResult.getQuery() == query){
				try {
					execute(query);
				} catch (Exception e) {
					// A failed search is logged and the loop goes on; the current result stays as
					// it was.
					AppLog.logThrowable(e);
				}
			}
		}
	}

	public SearchResults getResult() {
		return currentResult;
	}

	private void publishResult(SearchResults result) {
		currentResult = result;
		EventBus.getDefault().postSticky(new WebSearchResultEvent(result));
	}

	public void submit(SearchQuery query) {
		queueQuery(query);
	}

	public void refresh(boolean withFullLoad) {
		if (currentResult != null) {
			// Changes the query object held by the current result itself, which the identity test
			// in run relies on.
			currentResult.getQuery().setFullLoad(withFullLoad);
			queueQuery(currentResult.getQuery());
		}
	}

	private void execute(SearchQuery query) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("q", query.getKeywords());
		// Flags go as "1" or "0", and the sort as its decimal number.
		params.put("fl", query.isFullLoad() ? "1" : "0");
		params.put("p", query.isWithPics() ? "1" : "0");
		params.put("c", query.isWithComments() ? "1" : "0");
		params.put("s", String.valueOf(query.getSort()));
		if (query.getSiteFilters().size() > 0) {
			// Example: filters [3, 7] give sites=3,7; with no filters the parameter is left out.
			StringBuffer siteIds = new StringBuffer();
			for (Integer siteId : query.getSiteFilters()) {
				if (siteIds.length() > 0) {
					siteIds.append(',');
				}
				siteIds.append(siteId);
			}
			params.put("sites", siteIds.toString());
		}
		AjaxCallback<byte[]> request = new AjaxCallback<byte[]>();
		request.url(AppSettings.serverUrl("http://app.recipes-server.example/sites_search"));
		request.params(params);
		request.type(byte[].class);
		// the reply is handled here on the search thread, not handed to the main thread
		request.uiCallback(false);
		// Blocks this thread until the reply arrives, so searches run one at a time.
		queryClient.sync(request);
		// On any other status nothing is published and the previous result stays.
		if (request.getStatus().getCode() == 200) {
			byte[] binRes = request.getResult();
			SearchResults result = parseResponse(binRes);
			result.setQuery(query);
			publishResult(result);
		}
	}

	/**
	 * Reads, in order: a version byte that must be 1, the hit count, the grand total, then column
	 * arrays (int ids, byte ratings, short rating counts, short comment counts, short site ids),
	 * the picture bitset's length and bytes, a one-byte site count with short id and int count
	 * pairs, the picture and comment totals, and finally length-prefixed UTF-8 titles followed by
	 * URLs. ByteBuffer reads big-endian by default, and a truncated buffer throws
	 * BufferUnderflowException.
	 */
	private SearchResults parseResponse(byte[] responseData) {
		byte[] unzipped = GzipUtil.unzip(responseData);
		ByteBuffer buffer = ByteBuffer.wrap(unzipped);
		byte version = buffer.get();
		if (version != 1) {
			throw new RuntimeException("unexpected version encoding");
		}
		// each result takes at least 19 bytes: id, rating, counts, site and both text lengths
		int nbrResult = readCount(buffer, 19);
		int grandTotal = buffer.getInt();
		String[] titles = new String[nbrResult];
		String[] urls = new String[nbrResult];
		int[] rcpIds = new int[nbrResult];
		for (int i = 0; i < nbrResult; i++) {
			rcpIds[i] = buffer.getInt();
		}
		byte[] ratings = new byte[nbrResult];
		buffer.get(ratings);
		short[] nbrRatings = new short[nbrResult];
		for (int i = 0; i < nbrResult; i++) {
			nbrRatings[i] = buffer.getShort();
		}
		short[] nbrComments = new short[nbrResult];
		for (int i = 0; i < nbrResult; i++) {
			nbrComments[i] = buffer.getShort();
		}
		short[] siteIds = new short[nbrResult];
		for (int i = 0; i < nbrResult; i++) {
			siteIds[i] = buffer.getShort();
		}
		int nbrBytesHasPic = readCount(buffer, 1);
		byte[] hasPicsBytes = new byte[nbrBytesHasPic];
		buffer.get(hasPicsBytes);
		PicBitSet hasPicBitset = PicBitSet.fromBytes(hasPicsBytes);
		byte nbrSite = buffer.get();
		Map<Integer, Integer> recipeInSitesCount = new HashMap<Integer, Integer>();
		for (int i = 0; i < nbrSite; i++) {
			short siteId = buffer.getShort();
			int recipeCount = buffer.getInt();
			recipeInSitesCount.put(new Integer(siteId), new Integer(recipeCount));
		}
		int withPicsCount = buffer.getInt();
		int withCommentsCount = buffer.getInt();
		
		for (int i = 0; i < nbrResult; i++) {
			// Each string length is checked against the bytes left before its array is allocated.
			int length = readCount(buffer, 1);
			byte[] data = new byte[length];
			buffer.get(data);
			titles[i] = new BytesRef(data).utf8ToString();
		}
		for (int i = 0; i < nbrResult; i++) {
			int length = readCount(buffer, 1);
			byte[] data = new byte[length];
			buffer.get(data);
			urls[i] = new BytesRef(data).utf8ToString();
		}
		return new SearchResults(grandTotal, nbrResult, rcpIds, titles, urls,
				ratings, nbrRatings, nbrComments, siteIds, hasPicBitset, recipeInSitesCount, withPicsCount, withCommentsCount);
	}

	/**
	 * Rejects a negative count, and any count whose minimum size exceeds the bytes left. The long
	 * cast keeps the product from overflowing: 200000000 × 19 is past the int range but compares
	 * correctly as a long.
	 */
	private static int readCount(ByteBuffer buffer, int minBytesPerItem) {
		int count = buffer.getInt();
		if (count < 0 || (long) count * minBytesPerItem > buffer.remaining()) {
			throw new RuntimeException("invalid length in response");
		}
		return count;
	}

	private SearchQuery takeNextQuery() {
		synchronized (lock) {
			// A plain if rather than a loop: a wakeup with no query returns null, which run skips.
			// If a query was queued while the thread was busy, it is taken at once without
			// waiting.
			if (pendingQuery == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// ok
				}
			}
			SearchQuery query = pendingQuery;
			pendingQuery = null;
			return query;
		}
	}

	/**
	 * The parameter shadows the field. While the main service is not running, the query is only
	 * stored; a later ServiceRunningEvent queues it again, and that call wakes the thread.
	 */
	private void queueQuery(SearchQuery pendingQuery) {
		try {
			synchronized (lock) {
				this.pendingQuery = pendingQuery;
				if (CollectionneurApp.isMainServiceRunning())
					lock.notifyAll();
			}
		} catch (Exception e) {
			AppLog.logThrowable(e);
		}
	}

}
