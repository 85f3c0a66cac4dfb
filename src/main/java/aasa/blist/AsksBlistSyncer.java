/*
 * Keeps a package block list, stored under "BLIST" in the private "ASKS" preferences, in step with
 * the system property security.ASKS.policy_version, and pushes that list to one system package by
 * broadcast. syncVersion compares the stored "VERSION" with the property. When they match, it
 * drops uninstalled packages from the stored list and rebroadcasts the rest. When they differ, it
 * saves the new version, fetches a fresh list from BlockListProvider, stores it and broadcasts it.
 * broadcastBlockList picks the receiving package and sends the list to all users.
 */
package aasa.blist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.os.UserHandle;

import com.samsung.android.feature.SemFloatingFeature;

import java.util.ArrayList;

import log.AasaLogger;

import org.json.JSONArray;
import org.json.JSONException;

import policy.BlockListProvider;

public final class AsksBlistSyncer {
    public static void syncVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASKS", Context.MODE_PRIVATE);
        // When no version has been stored yet, the fixed default string is used, so the first run
        // compares the property against it and takes the refresh path unless the two happen to be
        // equal.
        String storedVersion = sharedPreferences != null ? sharedPreferences.getString("VERSION", "20191125") : null;
        String currentVersion = SemSystemProperties.get("security.ASKS.policy_version");
        // A missing preferences object, stored version or property value ends the sync with
        // nothing written or sent.
        if (sharedPreferences == null || storedVersion == null || currentVersion == null) {
            return;
        }
        AasaLogger.info("BListToRemoveController", "AASAIntentThread() : curASKSver = " + currentVersion + ", compASKSver = " + storedVersion);
        // The comparison ignores case, so versions that differ only in letter case count as the
        // same policy and take the pruning path.
        if (storedVersion.equalsIgnoreCase(currentVersion)) {
            String storedList = sharedPreferences.getString("BLIST", null);
            if (storedList != null) {
                ArrayList<String> installedPackages = new ArrayList<>();
                // anyRemoved records that at least one listed package is no longer installed, which
                // means the stored list must be rewritten. anyInstalled records that at least one is
                // still installed, which means there is something to broadcast.
                boolean anyRemoved = false;
                boolean anyInstalled = false;
                try {
                    // If the stored text is not a JSON array, the constructor throws and the catch
                    // below only logs. Both flags are then still false, so the list is neither
                    // rewritten nor broadcast.
                    JSONArray storedPackages = new JSONArray(storedList);
                    for (int i = 0; i < storedPackages.length(); i++) {
                        AasaLogger.info("BListToRemoveController", "checking exist:" + storedPackages.optString(i));
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            String packageName = storedPackages.optString(i);
                            // The returned info is unused; the call only tests that the package is
                            // installed, throwing NameNotFoundException when it is not.
                            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                            installedPackages.add(storedPackages.optString(i));
                            AasaLogger.info("BListToRemoveController", "add list:" + storedPackages.optString(i));
                            anyInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            anyRemoved = true;
                        }
                    }
                } catch (JSONException e) {
                    AasaLogger.error("BListToRemoveController", "JSONException::" + e);
                }
                // Example: stored ["a","b"] with only "a" installed gives installedPackages ["a"],
                // so "BLIST" becomes ["a"] and ["a"] is broadcast. The list is rewritten only when
                // some entry was missing, so an unchanged list costs no write.
                if (anyRemoved) {
                    JSONArray remainingPackages = new JSONArray();
                    for (int i = 0; i < installedPackages.size(); i++) {
                        remainingPackages.put(installedPackages.get(i));
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (installedPackages.size() > 0) {
                        editor.putString("BLIST", remainingPackages.toString());
                    } else {
                        // With no package left, the key is written as null, which
                        // SharedPreferences treats as removing it. The next sync with a matching
                        // version then takes the "jsonString is null" branch.
                        editor.putString("BLIST", null);
                    }
                    if (editor.commit()) {
                        AasaLogger.info("BListToRemoveController", " list is correctly updated");
                    } else {
                        AasaLogger.info("BListToRemoveController", " list is not updated");
                    }
                }
                // Nothing is broadcast when every listed package is gone, so receivers keep
                // whatever list they last got.
                if (anyInstalled) {
                    AasaLogger.error("BListToRemoveController", "sendListToDeviceCare lists");
                    broadcastBlockList(context, installedPackages);
                    return;
                }
                return;
            }
            AasaLogger.error("BListToRemoveController", "AASAIntentThread() : jsonString is null");
            return;
        }
        // The version is committed before the new list is fetched. If that commit fails, nothing
        // else happens and the next call retries, because the stored version is still the old one.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("VERSION", currentVersion);
        if (editor.commit()) {
            AasaLogger.info("BListToRemoveController", "AASAIntentThread() : ASKS version is updated successfully.");
            ArrayList<String> blockList = new BlockListProvider().getBlockList();
            // An empty fresh list leaves the previously stored "BLIST" untouched and sends
            // nothing, even though the new version is already saved.
            if (blockList.size() > 0) {
                JSONArray blockListJson = new JSONArray();
                for (int i = 0; i < blockList.size(); i++) {
                    blockListJson.put(blockList.get(i));
                    AasaLogger.info("BListToRemoveController", "get list:" + blockList.get(i));
                }
                editor.putString("BLIST", blockListJson.toString());
                // The same editor is committed a second time to save the list. The broadcast goes
                // out only if this write succeeds, so receivers never get a list that is not
                // stored.
                if (editor.commit()) {
                    broadcastBlockList(context, blockList);
                    AasaLogger.info("BListToRemoveController", "AASAIntentThread() send to list to DS");
                }
            }
        } else {
            AasaLogger.error("BListToRemoveController", "AASAIntentThread() : ASKS version can't be updated.");
        }
    }

    public static void broadcastBlockList(Context context, ArrayList packageNames) {
        Bundle bundle = new Bundle();
        // The raw list goes out as a string array list extra, so its elements are expected to be
        // package-name strings; both callers in syncVersion pass lists of names.
        bundle.putStringArrayList("com.samsung.android.sm.security.aasa.EXTRA_BUNDLE_PACKAGE_NAME_LIST", packageNames);
        // Both receiver package names come from floating-feature configuration, falling back to
        // the given defaults when the key is not set.
        String smartManagerPackage = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SMARTMANAGER_CONFIG_PACKAGE_NAME", "com.samsung.android.sm");
        String deviceMonitorPackage = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SECURITY_CONFIG_DEVICEMONITOR_PACKAGE_NAME", "com.samsung.android.sm.devicesecurity");
        // Target: 0 = ASKS manager, 1 = device monitor, 2 = smart manager; only system or updated system apps qualify
        int target = -1;
        // Candidates are tried in a fixed order and the first installed system or updated-system
        // package wins; each later check runs only while target is still -1.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.samsung.android.asksmanager", PackageManager.GET_META_DATA);
            // An installed but non-system package is skipped just like a missing one.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                target = 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (target == -1) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(deviceMonitorPackage, PackageManager.GET_META_DATA);
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    target = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (target == -1) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(smartManagerPackage, PackageManager.GET_META_DATA);
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    target = 2;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // If no candidate qualifies, the list is dropped without a log or a retry.
        if (target == -1) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        if (target == 0) {
            // Here smartManagerPackage is reused only as the log label for the chosen target.
            smartManagerPackage = "DPM";
            intent.setPackage("com.samsung.android.asksmanager");
        } else if (target == 1) {
            smartManagerPackage = deviceMonitorPackage;
            intent.setPackage(deviceMonitorPackage);
        } else if (target == 2) {
            intent.setPackage(smartManagerPackage);
        } else {
            AasaLogger.error("BListToRemoveController", "sendListToDS() : Can't find target DS package.");
            return;
        }
        intent.setAction("com.samsung.android.sm.security.aasa.ACTION_PUSH_FULL_PACKAGE_LIST");
        AasaLogger.info("BListToRemoveController", "sendListToDS() : send  list to " + smartManagerPackage);
        // setPackage limits delivery to the chosen package, and the broadcast is sent for every
        // user on the device.
        context.sendBroadcastAsUser(intent, UserHandle.ALL);
    }
}
