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
    /**
     * Compares the stored policy version with the system property "security.ASKS.policy_version".
     * When they match, the stored block list is pruned and rebroadcast. When they differ, a fresh
     * list is fetched and stored.
     */
    public static void syncVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASKS", 0);
        // "20191125" is only the fallback when no version has been stored yet. A first run
        // therefore counts as a version change unless the property holds that same value.
        String string = sharedPreferences != null ? sharedPreferences.getString("VERSION", "20191125") : null;
        String str = SemSystemProperties.get("security.ASKS.policy_version");
        if (sharedPreferences == null || string == null || str == null) {
            return;
        }
        AasaLogger.info("BListToRemoveController", "AASAIntentThread() : curASKSver = " + str + ", compASKSver = " + string);
        // The comparison ignores case, so versions that differ only in letter case count as equal
        // and trigger no refetch.
        if (string.equalsIgnoreCase(str)) {
            String string2 = sharedPreferences.getString("BLIST", null);
            if (string2 != null) {
                ArrayList arrayList = new ArrayList();
                // z records that at least one listed package is no longer installed, which means
                // the stored list must be rewritten. z2 records that at least one is still
                // installed, which means there is something to broadcast.
                boolean z = false;
                boolean z2 = false;
                try {
                    JSONArray jSONArray = new JSONArray(string2);
                    for (int i = 0; i < jSONArray.length(); i++) {
                        AasaLogger.info("BListToRemoveController", "checking exist:" + jSONArray.optString(i));
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            String packageName = jSONArray.optString(i);
                            context.getPackageManager();
                            // This is used only as an existence probe. NameNotFoundException marks
                            // the package as gone, and the returned info is ignored.
                            packageManager.getApplicationInfo(packageName, 128);
                            arrayList.add(jSONArray.optString(i));
                            AasaLogger.info("BListToRemoveController", "add list:" + jSONArray.optString(i));
                            z2 = true;
                        } catch (PackageManager.NameNotFoundException unused) {
                            z = true;
                        }
                    }
                } catch (JSONException e) {
                    AasaLogger.error("BListToRemoveController", "JSONException::" + e);
                }
                if (z) {
                    JSONArray jSONArray2 = new JSONArray();
                    for (int i2 = 0; i2 < arrayList.size(); i2++) {
                        jSONArray2.put((String) arrayList.get(i2));
                    }
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // When every listed package is gone, the key is stored as null rather than
                    // written as "[]". On the next run with the same version, the null check then
                    // logs and returns early.
                    if (arrayList.size() > 0) {
                        edit.putString("BLIST", jSONArray2.toString());
                    } else {
                        edit.putString("BLIST", null);
                    }
                    if (edit.commit()) {
                        AasaLogger.info("BListToRemoveController", " list is correctly updated");
                    } else {
                        AasaLogger.info("BListToRemoveController", " list is not updated");
                    }
                }
                // The survivors are broadcast on every run with an unchanged version, not only
                // when the list was pruned.
                if (z2) {
                    AasaLogger.error("BListToRemoveController", "sendListToDeviceCare lists");
                    broadcastBlockList(context, arrayList);
                    return;
                }
                return;
            }
            AasaLogger.error("BListToRemoveController", "AASAIntentThread() : jsonString is null");
            return;
        }
        // The new version is committed before the list is fetched. If fetching or storing the list
        // fails, later runs see a matching version and never refetch.
        SharedPreferences.Editor edit2 = sharedPreferences.edit();
        edit2.putString("VERSION", str);
        if (edit2.commit()) {
            AasaLogger.info("BListToRemoveController", "AASAIntentThread() : ASKS version is updated successfully.");
            ArrayList<String> blockList = new BlockListProvider().getBlockList();
            // An empty provider list leaves the old BLIST in place and sends no broadcast.
            if (blockList.size() > 0) {
                JSONArray jSONArray3 = new JSONArray();
                for (int i3 = 0; i3 < blockList.size(); i3++) {
                    jSONArray3.put(blockList.get(i3));
                    AasaLogger.info("BListToRemoveController", "get list:" + blockList.get(i3));
                }
                edit2.putString("BLIST", jSONArray3.toString());
                // The broadcast is sent only after the list is persisted, so receivers never get a
                // list that was not stored.
                if (edit2.commit()) {
                    broadcastBlockList(context, blockList);
                    AasaLogger.info("BListToRemoveController", "AASAIntentThread() send to list to DS");
                }
            }
        } else {
            AasaLogger.error("BListToRemoveController", "AASAIntentThread() : ASKS version can't be updated.");
        }
    }

    /**
     * Sends the package list to the first eligible receiver, in fixed priority order. Each
     * candidate is checked in turn and later ones only if earlier ones fail.
     */
    public static void broadcastBlockList(Context context, ArrayList arrayList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("com.samsung.android.sm.security.aasa.EXTRA_BUNDLE_PACKAGE_NAME_LIST", arrayList);
        String string = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SMARTMANAGER_CONFIG_PACKAGE_NAME", "com.samsung.android.sm");
        String string2 = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SECURITY_CONFIG_DEVICEMONITOR_PACKAGE_NAME", "com.samsung.android.sm.devicesecurity");
        // Target: 0 = ASKS manager, 1 = device monitor, 2 = smart manager; only system or updated system apps qualify
        int i = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.samsung.android.asksmanager", 128);
            // Flag bits 1 and 128 are ApplicationInfo.FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP. An
            // installed but non-system package is skipped just like a missing one.
            if ((applicationInfo.flags & 1) != 0 || (applicationInfo.flags & 128) != 0) {
                i = 0;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (i == -1) {
            try {
                PackageManager packageManager2 = context.getPackageManager();
                context.getPackageManager();
                ApplicationInfo applicationInfo2 = packageManager2.getApplicationInfo(string2, 128);
                if ((applicationInfo2.flags & 1) != 0 || (applicationInfo2.flags & 128) != 0) {
                    i = 1;
                }
            } catch (PackageManager.NameNotFoundException unused2) {
            }
        }
        if (i == -1) {
            try {
                PackageManager packageManager3 = context.getPackageManager();
                context.getPackageManager();
                ApplicationInfo applicationInfo3 = packageManager3.getApplicationInfo(string, 128);
                if ((applicationInfo3.flags & 1) != 0 || (applicationInfo3.flags & 128) != 0) {
                    i = 2;
                }
            } catch (PackageManager.NameNotFoundException unused3) {
            }
        }
        // No qualifying receiver is installed, so nothing is sent and nothing is logged.
        if (i == -1) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        if (i == 0) {
            // Here string is reused only as the log label for the chosen target.
            string = "DPM";
            intent.setPackage("com.samsung.android.asksmanager");
        } else if (i == 1) {
            string = string2;
            intent.setPackage(string2);
        } else if (i == 2) {
            intent.setPackage(string);
        } else {
            AasaLogger.error("BListToRemoveController", "sendListToDS() : Can't find target DS package.");
            return;
        }
        intent.setAction("com.samsung.android.sm.security.aasa.ACTION_PUSH_FULL_PACKAGE_LIST");
        AasaLogger.info("BListToRemoveController", "sendListToDS() : send  list to " + string);
        // The broadcast goes to all users and is limited to the single chosen package.
        context.sendBroadcastAsUser(intent, UserHandle.ALL);
    }
}
