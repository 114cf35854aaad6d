package ad.cache;

import android.app.Activity;

import app.runtime.ActivityTracker;

public class AdResumeTracker extends ActivityTracker {
    @Override
    public void onActivityResumed(Activity activity) {
        // Base tracking runs first, and only then is the config manager told of the resume.
        super.onActivityResumed(activity);
        AdConfigManager.getInstance().loadAll();
    }
}
