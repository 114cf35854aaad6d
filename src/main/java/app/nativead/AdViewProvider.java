/*
 * Contract for building an ad view and then filling it with ad data.
 */
package app.nativead;

import android.view.View;

import ad.model.AdData;

public interface AdViewProvider {
    View getView();
    void bindData(AdData adData);
}
