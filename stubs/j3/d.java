package j3;

import java.util.List;

/**
 * Stand-in for the obfuscated permission library's result callback (j3.d): which of the requested
 * permissions were granted and which denied.
 */
public interface d {
    /** all: every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one permission was denied for good ("don't ask again"). */
    void onDenied(List<String> permissions, boolean never);
}
