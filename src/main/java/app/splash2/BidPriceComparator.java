/*
 * Sorts splash ads by their response price, highest first, and in debuggable builds logs the
 * details of each pair it compares. SplashBidController sorts its successful ads with it and then
 * reuses compare to find the ads that tie with the top price.
 */
package app.splash2;

import com.torbedor.utils.LOG;

import java.util.Comparator;

import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;

/**
 * 按出价从高到低排序
 */
public class BidPriceComparator implements Comparator<AbsSplashAd> {

    @Override
    public int compare(AbsSplashAd adFetcher1, AbsSplashAd adFetcher2) {
        // The log reads title, priority, request token, price and render flag for the first ad,
        // but only title, priority, token and price for the second.
        if (AppEnv.isDebuggable()) {
            String adFetcher1_source = adFetcher1.getTitle();
            String adFetcher1_priority = adFetcher1.getPriority();
            String adFetcher1_id = adFetcher1.getRequestTokenValue();
            double adFetcher1_bid_price = adFetcher1.getResponsePrice();
            boolean adFetcher1_isBidding = adFetcher1.isRenderEnabled();
            String adFetcher2_source = adFetcher2.getTitle();
            String adFetcher2_priority = adFetcher2.getPriority();
            String adFetcher2_id = adFetcher2.getRequestTokenValue();
            double adFetcher2_bid_price = adFetcher2.getResponsePrice();
            StringBuilder sb = new StringBuilder();
            sb.append(" 比价： ");
            sb.append("\n adSource : " + adFetcher1_source
                    + " priority : " + adFetcher1_priority
                    + " reqId : " + adFetcher1_id
                    + " price : " + adFetcher1_bid_price
                    + " isBidding : " + adFetcher1_isBidding
                    + "\n compare \n adSource : " + adFetcher2_source
                    + " priority : " + adFetcher2_priority
                    + " reqId : " + adFetcher2_id
                    + " price : " + adFetcher2_bid_price + "\n");
            LOG.E("ssp_splash_bid", sb.toString());
        }
        // The sign of the difference decides the order. For 3.0 against 2.5 the difference is 0.5,
        // so compare returns -1 and the first ad sorts earlier. If either price is NaN, the
        // difference is NaN, neither comparison holds, and the pair counts as equal.
        double v = adFetcher1.getResponsePrice() - adFetcher2.getResponsePrice();
        if (v > 0) {
            return -1;
        } else if (v < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
