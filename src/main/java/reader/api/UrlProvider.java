/*
 * Declares a routed provider interface that supplies chapter, page, host and base URLs and builds
 * a URL from a path.
 */
package reader.api;

import com.torbedor.router.api.IProvider;

public interface UrlProvider extends IProvider
{
    String implPath = "/reader/UrlProviderImpl";

    String getChapterUrl();
    String getPageUrl(int fromIndex, int toIndex);
    String getHostUrl();
    String getBaseUrl();
    String buildUrl(String path);
}
