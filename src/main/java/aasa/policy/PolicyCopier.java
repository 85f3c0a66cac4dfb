/*
 * Consumer that copies one asset, named by the item, from the assets' "policy/" folder into
 * destDir under the same name, in 1024-byte chunks. An IOException is logged and sets the shared
 * AtomicBoolean to false. Nothing here sets it back to true, so a caller that runs this over many
 * files and starts at true learns whether any copy failed.
 */
package aasa.policy;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import log.AasaLogger;

public final class PolicyCopier implements Consumer {
   public final AssetManager assets;
   public final AtomicBoolean success;
   public final File destDir;

   public PolicyCopier(AssetManager assets, File destDir, AtomicBoolean success) {
      this.assets = assets;
      this.destDir = destDir;
      this.success = success;
   }

   @Override
   public final void accept(Object item) {
      String fileName = (String)item;

      try (InputStream input = this.assets.open("policy/" + fileName);
           OutputStream output = new FileOutputStream(new File(this.destDir, fileName))) {
         byte[] buffer = new byte[1024];
         while (true) {
            int read = input.read(buffer);
            if (read == -1) {
               break;
            }
            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         AasaLogger.info("PolicyValidator", "copyPoliciesFromResource failed.");
         // Only this consumer's file is marked failed; a surrounding stream still goes on to the
         // next file.
         this.success.set(false);
      }
   }
}
