/*
 * String constants for a request whose action is named getDRMAuth, plus its parameter keys:
 * resource name, id, type and version, book version, language and source type, the chapter to open
 * and a toast-suppression flag.
 */
package download;

public class DrmRequestKeys {
    public static final String ACTION_GET_DRM_AUTH = "getDRMAuth";

    public static final String KEY_RESOURCE_NAME = "resourceName";
    public static final String KEY_RESOURCE_ID = "resourceId";
    public static final String KEY_RESOURCE_TYPE = "resourceType";
    public static final String KEY_RESOURCE_VERSION = "resourceVersion";
    public static final String KEY_BOOK_VERSION = "bookVersion";
    public static final String KEY_NOT_SHOW_TOAST = "notShowToast";
    public static final String KEY_OPEN_CHAPTER_ID = "openChapterId";
    public static final String KEY_BOOK_FROM_TYPE = "bookFromType";
    public static final String KEY_BOOK_LANGUAGE = "bookLanguage";
}
