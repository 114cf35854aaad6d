package callback;

import ad.callback.AdFetchCallback;

import java.util.List;

/**
 * A fetch callback that also receives a banner's exposure and click tracking URLs.
 */
public interface BannerCallback<T> extends AdFetchCallback<T>
{
    void onExposeUrls(List<String> urls);

    void onClickUrls(List<String> urls);
}
