/*
 * Runnable that runs one job on its target, chosen by taskType: 0 registers a ScpmManager with
 * SCPM, 1 refreshes all four SpamPolicyDbController policy types in the order 0 to 3, 2 loads the
 * MaliciousDataStore policy, and any other value runs the AASAJobService work. ScpmManager posts
 * type 0 with a one-minute delay. The target's class must match the type.
 */
package aasa.policy;

import android.content.Context;
import android.os.Message;

import com.samsung.aasaservice.AASAJobService;
import analytics.core.DatabaseUtils;
import core.PolicyUpdateContext;
import core.PolicyUpdateDispatcher;
import event.PolicyUpdatedEvent;
import eventbus.EventBus;
import event.RevokeMessageEvent;
import log.AasaLogger;
import logging.SALogUtils;
import singleton.SharedInstance;
import update.PolicyUpdateChecker;

public final class DispatchTask implements Runnable {
   // Selects which job run() performs on the target
   public final int taskType;
   /**
    * Cast in run() to the class that taskType selects; a mismatch throws ClassCastException.
    */
   public final Object target;

   public DispatchTask(int taskType, Object target) {
      this.taskType = taskType;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.taskType) {
      case 0:
         ((ScpmManager)this.target).registerScpm();
         return;
      // updatePolicy returns early for any type whose stored version is not lower, so only changed
      // policy types touch the database.
      case 1:
         ((SpamPolicyDbController)this.target).updatePolicy(0);
         ((SpamPolicyDbController)this.target).updatePolicy(1);
         ((SpamPolicyDbController)this.target).updatePolicy(2);
         ((SpamPolicyDbController)this.target).updatePolicy(3);
         return;
      case 2:
         ((MaliciousDataStore)this.target).loadPolicy();
         return;
      // For the job service: set up SA logging, send queued SA logs, check for a policy update,
      // hand the update to the dispatcher, then publish events.
      default:
         Context context = ((AASAJobService)this.target).getApplicationContext();
         AasaLogger.info("AASA_AASAservice-JobService", "handleWork()");
         SALogUtils.setSaConfiguration(context);
         SALogUtils.sendSaLogsFromFile();
         PolicyUpdateChecker checker = new PolicyUpdateChecker();
         // process() runs after prepare(), and isPolicyUpdated() below is read only after both.
         checker.prepare();
         checker.process();
         PolicyUpdateDispatcher dispatcher = PolicyUpdateDispatcher.getInstance();
         Message message = new Message();
         message.what = 10;
         message.obj = new PolicyUpdateContext(context);
         // The update request goes to PolicyUpdateDispatcher's handler as message 10. It is
         // handled there, not inline, so the steps below do not wait for it.
         dispatcher.handler.sendMessage(message);
         // PolicyUpdatedEvent tagged "SCPM" is published only when the checker reports an update.
         if (checker.isPolicyUpdated()) {
            EventBus publisher = SharedInstance.getInstance();
            PolicyUpdatedEvent updatedEvent = new PolicyUpdatedEvent(context, "SCPM");
            AasaLogger.info("publish: PolicyUpdatedEvent");
            publisher.publish(updatedEvent);
         }

         // The device status report and RevokeMessageEvent happen on every run, whatever the
         // update outcome.
         DatabaseUtils.getHelper().reportDeviceStatus();
         EventBus revokePublisher = SharedInstance.getInstance();
         RevokeMessageEvent revokeEvent = new RevokeMessageEvent();
         AasaLogger.info("publish: RevokeMessageEvent");
         revokePublisher.publish(revokeEvent);
      }
   }
}
