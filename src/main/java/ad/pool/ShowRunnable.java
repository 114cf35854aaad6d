/*
 * Runs a picked ad: tells the controller onDone, makes the ad current so that its later events are
 * reported, then loads it into the controller's activity with the controller as listener.
 */
package ad.pool;

import ad.BaseRewardVideoAd;

public class ShowRunnable implements Runnable {

    final ShowCallback callback;
    final BaseRewardVideoAd ad;
    public ShowRunnable(final ShowCallback callback, final BaseRewardVideoAd ad){
        this.callback = callback;
        this.ad = ad;
    }
    @Override
    public void run() {
        callback.controller.onDone(ad.getSourceName(), callback.pos);
        callback.controller.setCurrentAd(ad);
        ad.load(callback.controller.getActivityRef().get(), callback.pos, callback.controller);
    }
}
