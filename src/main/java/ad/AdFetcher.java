/*
 * Generic contract for a fetcher that holds results of type T and hands out a single result of
 * type F. It also records when it entered the pool, reports its source, and can be marked finished
 * and released.
 */
package ad;

import java.util.ArrayList;

public interface AdFetcher<T, F>
{
    /**
     * 拉取单个广告
     */
    F getResult();

    /**
     * 拉取一页广告
     */
    void setLoadResults(ArrayList<T> adItems);

    boolean isEmpty();

    String getSource();

    void release();


    /**
     * 进入池子时记录的时间
     */
    long getEnterTime();

    void setFinished(boolean finished);
}
