/*
 * Holds the data of one preloaded ad material and turns it into a JSON object for storage. The
 * constructor fills every field except cache, which starts as a fresh CachedMaterial. toJson
 * writes all fields and nests the cache's own JSON.
 */
package ad.extra;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import ad.model.CachedMaterial;

/**
 * One preloaded ad material: where it comes from, when it is valid, and its local copy.
 * toJson writes the stored form that MaterialPreloader reads back.
 */
public class ExtraItem implements Serializable {

    /**
     * Explicit version id for Java serialization of stored items.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
    public String murl;
    public String url;
    public long startTime;
    public long endTime;
    public long length;
    public String localFileName;
    public boolean downloadComplete;
    public String absolutePath;
    /**
     * The downloaded file.
     */
    public CachedMaterial cache = new CachedMaterial();

    /**
     * Arguments are stored as given, with no checks; murl and url are separate fields, and toJson
     * writes both.
     */
    public ExtraItem(String id, String type, String murl, String url, long startTime, long endTime, long length,
                     String localFileName, boolean downloadComplete, String absolutePath) {
        this.id = id;
        this.type = type;
        this.murl = murl;
        this.url = url;
        this.startTime = startTime;
        this.endTime = endTime;
        this.length = length;
        this.localFileName = localFileName;
        this.downloadComplete = downloadComplete;
        this.absolutePath = absolutePath;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public boolean isDownloadComplete() {
        return downloadComplete;
    }

    /**
     * Null if the object cannot be built.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("type", type);
            json.put("murl", murl);
            json.put("url", url);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("length", length);
            // The key is localCacheFileName rather than the field's name, so any reader must look
            // up this key.
            json.put("localCacheFileName", localFileName);
            json.put("downloadComplete", downloadComplete);
            json.put("absolutePath", absolutePath);
            // The nested cache is written through its own toJson, so CachedMaterial decides its
            // layout.
            json.put("cache", cache.toJson());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
