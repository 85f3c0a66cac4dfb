/*
 * Compares the policy version bundled in the app assets with the installed and delta versions from
 * system properties. When the asset version is newer than both, it copies every file under the
 * assets' policy folder into /data/system/.aasa/AASApolicy/ with PolicyCopier, saves the new
 * version through PolicyUpdateChecker on success, and sends the copy outcome as an analytics
 * event. The copy also counts as failed when the given SearchQuery's count differs from the asset
 * version.
 */
package aasa.policy;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SemSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import log.AasaLogger;
import logging.SALogUtils;
import schema.AnalyticsEvent;
import search.SearchQuery;
import update.PolicyUpdateChecker;

public abstract class PolicyValidator {
   public static void checkPolicyVersion(Context context, SearchQuery policy) {
      AasaLogger.info("PolicyValidator", "checkPolicyVersion");
      AssetManager assets = context.getAssets();
      String firstLine;

      try (InputStream stream = assets.open("policy/version.txt");
           BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
         firstLine = reader.readLine();
      } catch (IOException e) {
         // An unreadable version.txt falls back to "00000000", which parses as 0.
         firstLine = "00000000";
      }

      String updateVersion = firstLine.trim();
      String currentVersion = SemSystemProperties.get("security.ASKS.policy_version");
      String deltaVersion = SemSystemProperties.get("security.ASKS.delta_policy_version", "00000000");
      // An empty installed version skips the whole check.
      if (!currentVersion.isEmpty()) {
         try {
            int current = Integer.parseInt(currentVersion);
            int update = Integer.parseInt(updateVersion);
            int delta = Integer.parseInt(deltaVersion);
            // A copy needs the asset version to beat both, e.g. asset 120, installed 100, delta
            // 110 copies; with delta 130 nothing happens.
            if (update > current && update > delta) {
               AasaLogger.warn("PolicyValidator", "Wrong ASKS Version : " + currentVersion + " : " + delta);
               SALogUtils.setSaConfiguration(context);
               HashMap log = new HashMap();
               log.put("currentVersion", currentVersion);
               log.put("updateVersion", updateVersion);
               if (copyPoliciesFromAssets(context, update, policy)) {
                  AasaLogger.info("PolicyValidator", "copyPoliciesFromResource is done successfully.");
                  new PolicyUpdateChecker().saveVersion(updateVersion);
                  log.put("copy", "SUCCESS");
               } else {
                  log.put("copy", "FAIL");
               }

               SALogUtils.sendLog(new AnalyticsEvent(log));
            }
         } catch (NumberFormatException e) {
            AasaLogger.warn("PolicyValidator", "NumberFormatException has raised while reading versions.");
         }
      }

   }

   public static boolean copyPoliciesFromAssets(Context context, int version, SearchQuery policy) {
      AtomicBoolean success = new AtomicBoolean(true);
      AssetManager assets = context.getAssets();

      String[] files;
      try {
         files = assets.list("policy");
      } catch (IOException e) {
         return false;
      }

      File policyDir = new File("/data/system/.aasa/AASApolicy/");
      if (!policyDir.exists()) {
         policyDir.mkdirs();
      }

      // A null or empty asset listing counts as failure, with nothing copied.
      if (files != null && files.length >= 1) {
         Stream.of(files).forEach(new PolicyCopier(assets, policyDir, success));
         // The asset version must equal the count the SearchQuery reports; otherwise the result is
         // false even if every file copied.
         if (version != policy.fetchCount()) {
            success.set(false);
         }

         return success.get();
      } else {
         return false;
      }
   }
}
