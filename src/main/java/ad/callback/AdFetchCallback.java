package ad.callback;

import java.util.List;

/**
 * Result of one ad fetch: the fetched ads, or an error code and message.
 */
public interface AdFetchCallback<T>
{
    void onAdFetched(List<T> ads);

    void onFail(int code, String msg);
}
