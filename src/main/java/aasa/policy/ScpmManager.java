/*
 * Registers this app with the SCPM policy provider and pulls new policy files from it. The
 * constructor puts two PolicyClient instances into an AnalyticsHelper, storage for
 * "ConfigurationApi" and queue for "RegistrationApi". registerScpm sends the package name and
 * signing certificate through the registration client. It saves the returned token in preferences
 * under SCPMToken and initializes the configuration client. onScpmPolicyUpdateReady reads that
 * token back to open the new policy and copies it to /data/system/.aasa/ASKS.zip. The clear-data
 * event re-runs registration a minute later.
 */
package aasa.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SemSystemProperties;
import android.util.Log;

import analytics.MessageChecker;
import common.ResultFactory;
import event.ScpmPolicyUpdateReadyEvent;
import event.ScpmPolicyUpdatedEvent;
import com.google.common.eventbus.Subscribe;
import log.AasaLogger;
import policy.PolicyClient;
import policy.PolicyLog;
import result.PolicyResult;
import result.ResultWithFile;
import samsung.analytics.helper.AnalyticsHelper;
import spam.data.ObjectHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ScpmManager extends MessageChecker {
   public final Context context;
   /**
    * storage holds the ConfigurationApi client and queue the RegistrationApi client; the casts in
    * the methods below depend on that split.
    */
   public final AnalyticsHelper apiHolder;

   public ScpmManager(Context context) {
      this.context = context;
      AnalyticsHelper clients = new AnalyticsHelper();
      clients.storage = new PolicyClient(context, "ConfigurationApi");
      clients.queue = new PolicyClient(context, "RegistrationApi");
      this.apiHolder = clients;
      // Called only after both clients are set, since the subscribed handlers below read them.
      this.registerEventBusListeners();
   }

   public final boolean isScpmAvailable() {
      // Available means the package manager resolves the policy content provider authority;
      // nothing else is checked.
      return ((PolicyClient)this.apiHolder.storage).context.getPackageManager().resolveContentProvider("com.samsung.android.scpm.policy", 0) != null;
   }

   public final void registerScpm() {
      AnalyticsHelper clients = this.apiHolder;
      Context appContext = this.context;
      AasaLogger.info("AASA_AASAservice-ScpmManager", "registerScpm");
      // The installed policy version is read up front so it can go into the registration holder
      // passed to initialize.
      String policyVersion = SemSystemProperties.get("security.ASKS.policy_version");
      String packageName;
      PolicyResult registerResult;

      try {
         packageName = appContext.getPackageName();
         // The first signing certificate is sent along with the package name when registering.
         String signature = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
         // Without the provider, registration ends quietly and no token is stored.
         if (!this.isScpmAvailable()) {
            return;
         }
         AasaLogger.info("AASA_AASAservice-ScpmManager", "SCPM isAvailable");
         registerResult = ((PolicyClient)clients.queue).register(packageName, signature);
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      // The register result's data is the token: it is saved under SCPMToken for
      // onScpmPolicyUpdateReady, then passed with the version and package name to the
      // configuration client.
      String token = registerResult.data;
      try {
         // The helper instance's queue serves as the preferences editor here, while its storage is
         // read as SharedPreferences in the update handler.
         SharedPreferences.Editor editor = (SharedPreferences.Editor)AnalyticsHelper.getInstance(appContext).queue;
         editor.putString("SCPMToken", token);
         editor.apply();
         ObjectHolder registration = new ObjectHolder(policyVersion, token, packageName);
         ((PolicyClient)clients.storage).initialize(registration);
      } catch (Exception e) {
         // A failure while saving or initializing is only printed; the method returns normally.
         e.printStackTrace();
      }
   }

   @Subscribe
   public void onScpmPolicyClearDataEvent(ScpmPolicyUpdatedEvent event) {
      // Registration is redone on the main looper 60000 ms (one minute) later through DispatchTask
      // type 0, which calls registerScpm on this instance.
      AasaLogger.info("AASA_AASAservice-ScpmManager", "onScpmPolicyClearDataEvent");
      (new Handler(Looper.getMainLooper())).postDelayed(new DispatchTask(0, this), 60000L);
   }

   @Subscribe
   public void onScpmPolicyUpdateReady(ScpmPolicyUpdateReadyEvent event) {
      AasaLogger.info("AASA_AASAservice-ScpmManager", "onScpmPolicyUpdateReady");
      AasaLogger.info("AASA_AASAservice-ScpmManager", "updateSCPMpolicy : available - " + this.isScpmAvailable());
      // Without the provider nothing is fetched and no result is handled.
      if (this.isScpmAvailable()) {
         PolicyClient client = (PolicyClient)this.apiHolder.storage;
         AnalyticsHelper prefs = AnalyticsHelper.getInstance(this.context);
         // A missing token is passed on as null to openFile and the provider calls rather than
         // rejected here.
         String token = ((SharedPreferences)prefs.storage).getString("SCPMToken", null);
         // Only whether the token exists is logged, never its value.
         AasaLogger.debug("AASA_AASAservice-ScpmManager", "SCPMToken - " + (token != null ? "present" : "absent"));
         String tag = client.tag;
         PolicyLog.logInfo(tag, "getData : ASKS");
         String message = "getData : ASKS, token : " + (token != null ? "present" : "absent");
         if (PolicyLog.DEBUG) {
            Log.d("[SCPMLIB_1.0.0]" + tag, message);
         }

         ResultWithFile result;
         try {
            ParcelFileDescriptor descriptor = client.openFile(token);
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            Context clientContext = client.context;
            // No descriptor means no new file: the provider's getLastError bundle, with rcode and
            // rmsg, becomes the result. Otherwise the getStatus bundle supplies the code, with the
            // descriptor attached.
            if (descriptor == null) {
               Bundle error = client.callProvider("getLastError", clientContext.getPackageName(), bundle);
               PolicyLog.logError(tag, "cannot get new policy : " + error.getInt("rcode") + ", " + error.getString("rmsg"));
               result = ResultFactory.fromBundle(error, null);
            } else {
               result = ResultFactory.fromBundle(client.callProvider("getStatus", clientContext.getPackageName(), bundle), descriptor);
            }
         } catch (Exception e) {
            PolicyLog.logError(tag, "cannot get new policy : " + e.getMessage());
            // Any exception from opening the file or calling the provider is turned into a result,
            // so the code checks below still run.
            result = ResultFactory.fromException(e);
         }

         // Result codes as handled: 0 already up to date, 1 new policy to copy, 2 failure that is
         // logged; any other code is only logged.
         int resultCode = result.resultCode;
         AasaLogger.info("AASA_AASAservice-ScpmManager", "updateSCPMpolicy : result - " + resultCode);
         if (resultCode != 0) {
            if (resultCode != 1) {
               if (resultCode == 2) {
                  AasaLogger.error("AASA_AASAservice-ScpmManager", "Failed to update scpm policy");
               }
            } else {
               AasaLogger.info("AASA_AASAservice-ScpmManager", "scpm policy is updated normally");
               ParcelFileDescriptor policyFile = result.fileDescriptor;
               if (policyFile != null) {
                  // The policy is streamed in 2048-byte chunks and overwrites any existing
                  // ASKS.zip. The descriptor and both streams are closed even when copying fails.
                  byte[] buffer = new byte[2048];
                  // Creates /data/system/.aasa so the output file can be opened.
                  new File("/data/system/.aasa").mkdirs();
                  try (ParcelFileDescriptor source = policyFile;
                       InputStream input = new FileInputStream(source.getFileDescriptor());
                       OutputStream output = new FileOutputStream(new File("/data/system/.aasa/ASKS.zip"))) {
                     int read;
                     while ((read = input.read(buffer, 0, 2048)) != -1) {
                        output.write(buffer, 0, read);
                     }
                     AasaLogger.info("AASA_AASAservice-ScpmManager", "Successful to copy SCPM policy.");
                  } catch (FileNotFoundException e) {
                     AasaLogger.error("AASA_AASAservice-ScpmManager", "FileNotFoundException");
                     e.printStackTrace();
                  } catch (IOException e) {
                     AasaLogger.error("AASA_AASAservice-ScpmManager", "IOException");
                     e.printStackTrace();
                     // a partly written copy is not left as the policy
                     new File("/data/system/.aasa/ASKS.zip").delete();
                  }
               }
            }
         } else {
            // An up-to-date result still reaches the descriptor close below.
            AasaLogger.info("AASA_AASAservice-ScpmManager", "scpm policy is already updated");
         }
         // A descriptor that no copy above took and closed is closed here.
         if (resultCode != 1 && result.fileDescriptor != null) {
            try {
               result.fileDescriptor.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Overrides the tag that MessageChecker reports for this instance.
    */
   @Override
   public final String getLogTag() {
      return "AASAScpmManager";
   }
}
