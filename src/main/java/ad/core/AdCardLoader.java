/*
 * Parses an ad server JSON reply into AdData cards, stores the parsed list in a map under a key
 * built from this loader's place id, tag key and index, and reports the outcome to an AdLifecycle
 * callback. loadCards is the entry point, and findCard and getFirstTag read the map afterwards. A
 * success is posted to the main thread, while every failure is reported synchronously on the
 * calling thread.
 */
package ad.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.controller.AdController;
import ad.listener.AdLifecycle;
import ad.model.AdData;
import ad.net.HttpClient;
import ad.util.StringUtils;

public class AdCardLoader {

	public boolean valid = true;
	public String placeId;
	public String tagKey;
	public int index;
	/**
	 * Created lazily by putCards, so it stays null until a load parses at least one card.
	 */
	public Map<String, List<AdData>> cards;
	public AdLifecycle callback;

	public AdCardLoader(final String placeId, final String tagKey, int index, AdLifecycle callback) {
		this.placeId = placeId;
		this.tagKey = tagKey;
		this.index = index;
		this.callback = callback;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * @param c   tag key
	 * @param pos 位置
	 */
	public static String buildKey(String placeId, String c, int pos) {
		// Concatenates without separators, and a null or empty tag key adds nothing: ("p1", "t",
		// 3) gives "p1t3" and ("p1", null, 3) gives "p13".
		return placeId + (TextUtils.isEmpty(c) ? "" : c) + pos;
	}

	private void putCards( String k, List<AdData> c ) {
		if(cards == null)
			cards = new HashMap<String, List<AdData>>();

		cards.put( k, c );
	}

	public AdData findCard(String c, String mark, int pos) {
		AdData card = null;
		// cards is null until a successful load, so calling this earlier throws. mark must be
		// non-null because it is the receiver of equals. The first card matching both mark and
		// place is returned.
		List<AdData> cache = cards.get(c);
		if(cache != null && !cache.isEmpty()) {
			for(int i = 0; i < cache.size(); i++) {
				AdData adCard = cache.get(i);
				if(adCard != null) {
					if(mark.equals(adCard.mark)
							&& pos == adCard.place) {
						card = adCard;
						break;
					}
				}
			}
		}

		return card;
	}

	public String getFirstTag() {
		if(cards != null && !cards.isEmpty()) {
			// HashMap iteration order is unspecified, so with several stored lists the tag
			// returned depends on which non-empty list comes first.
			for(List<AdData> item : cards.values()) {
				if(item != null && !item.isEmpty()) {
					if(item.get(0) != null) {
						return item.get(0).from;
					}
				}
			}
		}

		return "";
	}

	private void fillCard(AdData data, String tag, String did, String vcp, String vid) {
		data.dspName = tag;
		data.dspId = did;
		data.vivoCp = vcp;
		data.vivoTraceId = vid;
		data.initDeviceInfo();
	}

	public void loadCards( String jsonStr, final String tag, final String did, final String vcp, final String vid, AdController controller ) {
		if (!StringUtils.isNullString(jsonStr)) {
			try {
				JSONObject adJsonObj = new JSONObject(jsonStr);
				// getInt throws JSONException when "code" is missing or not numeric, which lands
				// in the catch below and reports 502.
				int code = adJsonObj.getInt("code");
				if (code == 0) {
					//解析body内的json
					JSONObject bodyResult = adJsonObj.optJSONObject("body");
					JSONArray cardArray = bodyResult != null ? bodyResult.optJSONArray("cards") : null;

					if (cardArray != null && cardArray.length() > 0) {

						JSONObject object;
						final List<AdData> ads = new ArrayList<AdData>();
						for (int i = 0; i < cardArray.length(); i++) {
							AdData ad = new AdData();
							// Every card gets the same tag, ids and device info before parsing,
							// whether or not the parse succeeds.
							fillCard(ad, tag, did, vcp, vid);
							object = cardArray.optJSONObject(i);
							if(object != null) {
								// Cards that fail to parse are dropped, and only the rest count
								// toward success.
								if (ad.parseFromString(cardArray.optJSONObject(i).toString())) {
									ads.add(ad);
								}
							}
						}

						if(ads.size() > 0) {
							setValid(true);
							// All cards of this reply go under one key for this loader, replacing
							// any earlier list under that key. The callback receives the same list
							// object.
							putCards(buildKey( placeId, tagKey, index ), ads);
							// 在主线程回调加载结果
							HttpClient.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if(callback != null) {
										callback.onLoaded(ads);
									}
								}
							});
						} else if (callback != null) {
							//没有一张卡片解析成功
							callback.onFailed( new Object[]{} );
						}

					} else {
						//广告body下cards为空
						if (callback != null) {
							callback.onFailed( new Object[]{} );
						}
					}
				} else {
					//广告code结果不为0时
					if (callback != null) {
						callback.onFailed( new Object[]{} );
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (callback != null) {
					// Malformed JSON reports 502 and an empty input reports 209. The other failure
					// branches pass an empty array.
					callback.onFailed( new Object[]{ 502 } );
				}
			}

		} else {
			if (callback != null) {
				callback.onFailed( new Object[]{ 209 } );
			}
		}

	}

}
