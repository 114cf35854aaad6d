/*
 * Picks the table of named long values that applies to the running project version, using the
 * version history from SdkDelegate. parseVersion turns the version string into a number,
 * loadVersionTable fetches the history, and getCurrentTable caches its pick in static fields.
 */
package app.runtime;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ad.fetch.SelfRenderAdFetcher;
import ad.util.AppEnv;

public class VersionConfig {

    /**
     * -1 means no version has been matched yet; getCurrentTable reuses its cached table only when
     * this is set.
     */
    public static Long currentVersion = -1L;

    public static ArrayList<Map<Long, HashMap<String, Long>>> versionTable;

    public static HashMap<String, Long> currentTable;

    public static Map<String, String> stringCache = new HashMap<>();

    public static Map<String, SelfRenderAdFetcher> adSlots = new HashMap<>();

    /**
     * Needs a non-empty name: an empty string makes substring(0, 1) throw.
     */
    public static String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * 根据当前项目version，拿到其对应的版本号对应表
     *
     * @return 版本全表
     */

    @Nullable
    public static HashMap<String, Long> getCurrentTable() {
        if (currentVersion != -1 && currentTable != null && currentTable.size() > 0) {
            return currentTable;
        }
        String projectVersion = SdkDelegate.getInstance().getProjectVersion();
        if (TextUtils.isEmpty(projectVersion)) {
            AppEnv.isDebuggable();
            return null;
        }
        long currentVersionLong = parseVersion(projectVersion);
        loadVersionTable();

        if (versionTable != null && versionTable.size() > 0) {
            // Maps are scanned in list order, and keys within each map in that map's iteration
            // order; the first key not above the current version wins. With history [{300: A},
            // {200: B}, {100: C}] and version 2.5.0, which parses to 250, 300 is skipped and B is
            // returned.
            for (int index = 0, size = versionTable.size(); index < size; index++) {
                for (Long versionLongElement : versionTable.get(index).keySet()) {
                    if (currentVersionLong >= versionLongElement) {
                        currentVersion = versionLongElement;
                        currentTable = versionTable.get(index).get(currentVersion);
                        return currentTable;
                    }
                }
                // When no key matched, the first entry of the last map is used if there is one,
                // but currentVersion stays -1, so the next call searches again.
                if (index == versionTable.size() - 1) {
                    Map<Long, HashMap<String, Long>> lastVersionTable = versionTable.get(versionTable.size() - 1);
                    for (Long versionTableId : lastVersionTable.keySet()) {
                        currentTable = lastVersionTable.get(versionTableId);
                        return currentTable;
                    }
                }
            }
        }
        return currentTable;
    }

    public static ArrayList<Map<Long, HashMap<String, Long>>> loadVersionTable() {
        if (versionTable == null) {

            // Fetched only while null, so a null history is requested again on the next call.
            versionTable = SdkDelegate.getInstance().getHistory();
        }
        return versionTable;
    }

    public static long parseVersion(@NonNull String projectVersion) {
        long currentVersionLong;
        // Digits are joined, not weighted: 1.2.3 becomes 123 and 1.10.0 becomes 1100. Non-numeric
        // parts make Long.parseLong throw NumberFormatException.
        if (!projectVersion.contains(".")) {
            currentVersionLong = Long.parseLong(projectVersion);
            return currentVersionLong;
        }
        String[] split = projectVersion.split("\\.");
        StringBuffer versionBuff = new StringBuffer();
        for (String numberString : split) {
            versionBuff.append(numberString);
        }
        currentVersionLong = Long.parseLong(versionBuff.toString());
        return currentVersionLong;
    }
}
