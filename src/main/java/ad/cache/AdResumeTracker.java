package ad.cache;

import android.app.Activity;

import app.runtime.ActivityTracker;

public class AdResumeTracker extends ActivityTracker {
    @Override
    public void onActivityResumed(Activity activity) {
        // Base tracking runs first, and only then is the prefs manager told of the resume.
        super.onActivityResumed(activity);
        PrefsManager.getInstance().onResume();
    }
}
