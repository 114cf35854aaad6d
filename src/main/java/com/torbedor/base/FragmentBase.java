package com.torbedor.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torbedor.app.track.ITrackPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's fragments. mViewTrack describes the page for tracking: a fragment that is an
 * ITrackPage gets its page name and type in it, and the views and clicks it reports carry it.
 */
public class FragmentBase extends Fragment {

    protected JSONObject mViewTrack = new JSONObject();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof ITrackPage) {
            ITrackPage page = (ITrackPage) this;
            try {
                mViewTrack.put("page_name", page.getPageName());
                mViewTrack.put("page_type", page.getPageType());
            } catch (JSONException ignored) {
            }
        }
    }
}
