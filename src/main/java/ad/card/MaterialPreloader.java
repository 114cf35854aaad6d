/*
 * Keeps a local list of preloadable ad materials fresh by POSTing to the preload URL at most once
 * every 12 hours and handing a parsed list to ApkDownloadService for download. preload starts a
 * background HandlerThread, and the requests it sends are answered in onResponse. Delayed message
 * 1000 repeats the 12-hour fetch, and message 1002 retries after a failure. Shared preferences
 * hold all state across calls: the last send time, a force flag that overrides the 12-hour window,
 * a retry counter, and the cached material JSON that findMaterial and loadCachedMaterials read
 * back. release stops the service and the thread and drops the singleton.
 */
package ad.card;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService;

import ad.core.AdLog;
import ad.core.AdPreferences;
import ad.core.AdUtils;
import ad.model.AdData;
import ad.model.CachedMaterial;
import ad.store.AdRuntime;
import ad.util.AdUrls;
import ad.util.AppEnv;
import ad.util.AppUtils;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;
import ad.net.HttpTask;

import ad.extra.ExtraItem;

public class MaterialPreloader implements HttpCallback2 {

	/**
	 * Lazily created by getInstance with double-checked locking, and set back to null by release
	 * so the next getInstance builds a fresh preloader.
	 */
	public static MaterialPreloader instance;
	
	/**
	 * Runs requestMaterials on handlerThread for messages 1000 and 1002, and stays null until
	 * ensureHandler succeeds; onResponse and scheduleRetry do nothing while it is null.
	 */
	public Handler handler;
	public HandlerThread handlerThread;
	
	public AdFactory listener = new DefaultAdFactory();
	
	public AdFactory getListener() {
		return listener;
	}
	
	public static MaterialPreloader getInstance() {
		if (instance == null) {
			synchronized (MaterialPreloader.class) {
				if (instance == null) {
					instance = new MaterialPreloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the cache descriptor of the first stored material whose id equals oid, but only if
	 * it also has a URL, a local file name and a completed download; returns null for an empty
	 * oid, no context, unparsable storage or no match.
	 */
	public static synchronized CachedMaterial findMaterial(String oid) {
		if (!TextUtils.isEmpty(oid)) {
			ArrayList<ExtraItem> cached = new ArrayList<>();
			// The stored list uses the old key names and includes the nested cache object, so it
			// is parsed with isNew false.
			loadCachedMaterials(cached);
			for (int i = 0; i < cached.size(); i++) {

				ExtraItem item = cached.get(i);
				if (item != null
						&& !TextUtils.isEmpty(item.getId())
						&& !TextUtils.isEmpty(item.getUrl())
						&& !TextUtils.isEmpty(item.getLocalFileName())
						&& item.isDownloadComplete()) {
					if (item.getId().equals(oid)) {
						return item.cache;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the raw stored material JSON under that preference key, an empty string when nothing
	 * is stored, or null without a context.
	 */
	public static synchronized String getCacheKey() {
		if (AdRuntime.getContext() == null) return null;
		return AdPreferences.getInstance(AdRuntime.getContext()).getString("meta.material.cache.key", "");
	}
	
	private void ensureHandler() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("LoadVideoMaterial", 10);
			handlerThread.start();
		}
		
		// Only the handler creation is guarded, so a later call can still create it if an earlier
		// attempt threw.
		if (handler == null)
		try {
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					switch (what) {
					case 1000:
					case 1002:
						requestMaterials();
						break;
					}
				};
			};
		} catch (Throwable e) {
			// ignore
		}
	}
	
	public synchronized void preload(boolean force) {
		// Runs only when the host config allows video precaching.
		if (AdRuntime.getHost().getAdConfig().isSupportPreCacheVideo() && AdRuntime.getContext() != null) {
			ensureHandler();
			boolean success = requestMaterials();
			// If the first call was skipped because the 12-hour window had not passed, setting the
			// force flag makes the second call send anyway; the flag stays set until a non-empty
			// 200 response clears it.
			if (!success && force) {
				// 强制一次
				AdPreferences.getInstance(AdRuntime.getContext()).putBoolean("meta.material.load.force", true);
				requestMaterials();
			}
		}
	}
	
	/**
	 * True when no fetch has been recorded or at least 12 hours (43,200,000 ms) have passed, e.g.
	 * a last fetch 13 hours ago gives 46,800,000 ms and returns true.
	 */
	public boolean isExpired() {
		long last = AdPreferences.getInstance(AdRuntime.getContext()).getLong("meta.material.load.time", 0L);
		if (last == 0L) {
			return true;
		}
		
		long now = System.currentTimeMillis();
		return now - last >= 43200000L;
	}

	/**
	 * isNew selects the server format (start_time/expire_time) or the stored format
	 * (startTime/endTime plus a nested cache object). An empty array returns true with nothing
	 * added, and any exception returns false, though items appended before the failure remain in
	 * target.
	 */
	public static boolean parseMaterials(boolean isNew, ArrayList<ExtraItem> target, String body) {
		if (target == null || TextUtils.isEmpty(body)) return false;
		
		try {
			JSONArray mArray = new JSONArray(body);
			
			int length = mArray.length();
			if (length == 0) return true;
			
			for (int i = 0; i < length; i++) {
				JSONObject item = mArray.getJSONObject(i);
				if (item == null) continue;
				
				ExtraItem obj = new ExtraItem(item.optString("id"), 
						item.optString("type"), item.optString("murl"), 
						item.optString("url"), 
						isNew ? item.optLong("start_time") : item.optLong("startTime"), 
						isNew ? item.optLong("expire_time") : item.optLong("endTime"), 
						item.optLong("length"), 
						item.optString("localCacheFileName"), 
						item.optBoolean("downloadComplete"), 
						item.optString("absolutePath"));
				if (!isNew) {
					JSONObject path = item.optJSONObject("cache");
					obj.cache.setDir(path.optString("filePath"));
					obj.cache.setFileType(path.optString("fileType"));
					obj.cache.setFileName(path.optString("fileName"));
				}
				
				target.add(obj);
			}
			
			return true;
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	public static boolean loadCachedMaterials(ArrayList<ExtraItem> cached) {
		if (AdRuntime.getContext() == null) return false;
		return parseMaterials(false, cached, AdPreferences.getInstance(AdRuntime.getContext()).getString("meta.material.cache.key", ""));
	}
	
	private boolean requestMaterials() {
		if (AdRuntime.getContext() == null) return false;
		
		boolean force = AdPreferences.getInstance(AdRuntime.getContext()).getBoolean("meta.material.load.force", false);
		// A retry on message 1002 comes through here too, so it sends again only when the force
		// flag is set or 12 hours have passed.
		if (!isExpired() && !force) return false;
		
		HashMap<String, String> params = AppUtils.getDefaultParams();
		
		params.put("app_id", AdRuntime.getHost().getAppId());
		byte[] body = AdUtils.buildQuery(params, true).getBytes(Charset.forName("UTF-8"));
		
		String url = AdUrls.getPreloadUrl();

		if (AppEnv.isDebuggable()) {
			AdLog.logError("ssp_preload_reportZyAdManager-->>  pre load material list url " + PluginRely.appendURLParam(url));
			AdLog.logError("ssp_preload_reportZyAdManager-->> encode params-->> " + AdUtils.buildQuery(params, true));
		}
		
		HttpClient.send(new HttpRequest(PluginRely.appendURLParam(url), HttpTask.HttpMethod.POST, body), this);
		
		// The send time is stored as soon as the request is queued, not when it succeeds, so a
		// failed fetch still restarts the 12-hour window.
		AdPreferences.getInstance(AdRuntime.getContext()).putLong("meta.material.load.time", System.currentTimeMillis());
		if (handler != null) {
			// 12 小时后再次拉取
			handler.removeMessages(1000);
			handler.sendEmptyMessageDelayed(1000, 43200000L);
		}
		
		
		return true;
	}
	
	@Override
	public void onResponse(HttpTask task, HttpResponse2 response) {
		boolean success = false;
		// Requires ensureHandler to have run, because retries are posted through handler.
		if (response != null && handler != null && AdRuntime.getContext() != null) {
			if (response.getCode() == HttpURLConnection.HTTP_OK) {
				String body = response.getBody();
				if (AppEnv.isDebuggable()) {
					AdLog.logError("ssp_preload_report ZyAdManager-->> fetch response: " + body);
				}
				if (!TextUtils.isEmpty(body)) {
					// A 200 response with a non-empty body counts as success even if it carries no
					// usable ads, so the force flag and retry counter reset and any pending retry
					// is cancelled.
					success = true;
					AdPreferences.getInstance(AdRuntime.getContext()).putBoolean("meta.material.load.force", false);
					AdPreferences.getInstance(AdRuntime.getContext()).putInt("meta.material.load.force.retry", 0);
					handler.removeMessages(1002);
					try {
						JSONObject obj = new JSONObject(body);
						int code = obj.optInt("code");
						// Only a response with code 0 and a body.ads array is handed to the
						// download service, wrapped in an AdData under the adinfo extra.
						if (code == 0) {
							JSONObject bodyObj = obj.optJSONObject("body");
							obj.optLong("time");
							JSONArray mArray = bodyObj.optJSONArray("ads");
							if (mArray != null) {
								AdData data = new AdData();
								data.extraItems = new ArrayList<ExtraItem>();
								boolean parsed = parseMaterials(true, data.extraItems, mArray.toString());
								if (parsed) {
									// cached success, start down load 
									Intent intent = new Intent(AdRuntime.getContext(), ApkDownloadService.class);
									intent.putExtra("adinfo", data);
									
									AdRuntime.getContext().startService(intent);
								}
							}
						}
					} catch (Throwable e) {
						if (AppEnv.isDebuggable()) {
							AdLog.logError("ssp_preload_report ZyAdManager-->> JSONException: " + e.getMessage());
						}
						// A JSONException schedules a retry, while any other Throwable keeps
						// success true and schedules none.
						success = e instanceof JSONException ? false : true;
					}
				}
			}
		} else if (AppEnv.isDebuggable()) {
			AdLog.logError("ssp_preload_report ZyAdManager-->> fetch response null ");
		}
		
		if (!success) {
			scheduleRetry();
		}
	}
	
	/**
	 * The counter goes 0 to 1, 1 to 2, 2 to 3 and 3 to 4, then stops at 4, so at most four retries
	 * 15 minutes (900,000 ms) apart are queued until a successful response resets it.
	 */
	private void scheduleRetry() {
		if (handler != null && AdRuntime.getContext() != null) {
			AdPreferences prefs = AdPreferences.getInstance(AdRuntime.getContext());
			int retry = prefs.getInt("meta.material.load.force.retry", 0);
			if (retry <= 3) {
				retry++;
				
				prefs.putInt("meta.material.load.force.retry", retry);
				
				// 失败重试
				handler.sendEmptyMessageDelayed(1002, 900000L);
			}
		}
	}

	@Override
	public void onException(HttpTask task, Exception e) {
		if (AppEnv.isDebuggable()) {
			AdLog.logError("ssp_preload_report ZyAdManager-->> fetch onException: ");
		}
		scheduleRetry();
	}

	@Override
	public void onProgress(HttpTask task, long length) {
	}


	/**
	 * Message removal and thread quit happen before the singleton is cleared, so no queued fetch
	 * runs after release.
	 */
	public void release() {
		Intent intent = new Intent(AdRuntime.getContext(), ApkDownloadService.class);
		AdRuntime.getContext().stopService(intent);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (handlerThread != null) {
			handlerThread.quit();
		}
		instance = null;
	}
}
