package app.ad;

/**
 * 多线程任务：内部执行任务监听。达到的效果就是监听任务的成功与失败状态。
 *
 * @param <T> {@link BidTask}
 */
public interface BidTaskListener<T>
{
    /**
     * Each task should report once; the handler drops repeats.
     */
    void onSuccess(T task);
    
    void onFailed(T task, int errcode, String message);

    void onAdded(T task);
}
