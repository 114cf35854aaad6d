/*
 * Bridges RewardDataSource to RewardAdController: a picked ad is passed to HttpClient.execute
 * inside a ShowRunnable and a failed pick inside a FailRunnable, each carrying this callback's
 * controller and placement.
 */
package ad.pool;

import ad.BaseRewardVideoAd;
import ad.net.HttpClient;

public class ShowCallback implements RewardDataSource.LoadCallback {
    final RewardAdController controller;
    final String pos;

    public ShowCallback(RewardAdController controller, String pos) {
        this.controller = controller;
        this.pos = pos;
    }

    @Override
    public void onSuccess(final BaseRewardVideoAd ad) {
        HttpClient.execute(new ShowRunnable(this, ad));
    }

    @Override
    public void onFail() {
        HttpClient.execute(new FailRunnable(this));
    }
}
