package ad.image;

import ad.config2.KeyValue;

/**
 * Receives the result of an image load.
 */
public interface Callback {
	/**
	 * isCacheSource is true only when the bytes came from memory, without a download.
	 */
	void onSuccess(String url, byte[] bytes, boolean isCacheSource);
	void onError(String url, KeyValue error);
	void onProgress(long total);
}
