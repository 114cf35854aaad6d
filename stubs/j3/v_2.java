package j3;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the obfuscated permission library's request builder (j3.v_2): j(context, perm)
 * tells whether a permission is granted; a0(activity).q(perms).s(callback) asks Android for the
 * permissions not yet granted and reports granted and denied ones to the callback.
 */
public final class v_2 {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private v_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether the permission is granted to this app. */
    public static boolean j(Context context, String permission) {
        return context != null && permission != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static v_2 a0(Activity activity) {
        return new v_2(activity);
    }

    public v_2 q(String... perms) {
        if (perms != null) {
            for (String p : perms) {
                if (p != null && !permissions.contains(p)) {
                    permissions.add(p);
                }
            }
        }
        return this;
    }

    public void s(final d callback) {
        if (activity == null || permissions.isEmpty()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!j(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(activity, permissions, missing, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.setup(new ArrayList<>(permissions), missing, callback);
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    static void report(Activity activity, List<String> requested, List<String> denied, d callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>(requested);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String p : denied) {
                    if (!activity.shouldShowRequestPermissionRationale(p)) {
                        never = true;
                        break;
                    }
                }
            }
            callback.onDenied(denied, never);
        }
    }

    /** A fragment without a view that asks for the permissions and takes Android's answer. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "j3.permission.request";
        static final int REQUEST_CODE = 0x3A;

        private List<String> requested;
        private List<String> missing;
        private d callback;

        void setup(List<String> requested, List<String> missing, d callback) {
            this.requested = requested;
            this.missing = missing;
            this.callback = callback;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (missing != null) {
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Activity activity = getActivity();
            List<String> denied = new ArrayList<>();
            for (String p : missing) {
                int i = Arrays.asList(perms).indexOf(p);
                if (i < 0 || i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                report(activity, requested, denied, callback);
            }
        }
    }
}
