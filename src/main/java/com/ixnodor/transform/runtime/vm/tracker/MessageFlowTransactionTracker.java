package com.ixnodor.transform.runtime.vm.tracker;

import com.ixnodor.transform.runtime.vm.VMState;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * Represents the Message Flow Transaction Tracker which closes the active message flows for the stop flow operation.
 * 
 */
public class MessageFlowTransactionTracker {

   protected static Log log = LogFactory.getLog(MessageFlowTransactionTracker.class);

   /**
    * Dummy ServiceVMState (assigning current thread's TrasactionVMState)
    */
   private final VMState VMState;

   public MessageFlowTransactionTracker() {
      this.VMState = new VMState();
   }

   /**
    * Returns true is any one of the current active message flow is running, otherwise false.
    * 
    * @return true is any one of the service is active, otherwise false.
    */
   public boolean isRootFlowsExist() {
      return VMState.isCurrentFrameExist();
   }

   /**
    * Returns true if any of the saved active message flow is running.
    * 
    * @return true if any of the saved active message flow is running, otherwise false.
    */
   public boolean isSavedFlowsRunning() {
      return VMState.isFramesExist();
   }

   /**
    * This method blocks the current thread till either the active savedFlows complete their transaction / request, the connection expires or the time out
    * exceeds (whichever earlier).
    * 
    * @param flowName
    *           the flowName which is "stopping" / "undeploying"
    * @param componentName
    * @param timeout
    *           the maximum timeout.
    * @param connectionCloseRevalidateDelay
    * @param connectionStatusMonitor
    * @throws InterruptedException
    *            thrown when the thread is interrupted.
    */
   public void waitForAllFlowsToClose(String flowName, String componentName, long timeout, long connectionCloseRevalidateDelay,
         ConnectionStatusMonitor connectionStatusMonitor) throws InterruptedException {

      long startTime = System.currentTimeMillis();
      // The deadline is fixed once, so each pass measures the remaining time against the same end.
      // For example, a timeout of 5000 started at 1000 gives an end of 6000. A timeout of zero or
      // less skips the loop entirely.
      long endTime = startTime + timeout;

      log.debugFormatted("Waiting for the active transaction to be closed in the {0} \"{1}\"", new Object[] { componentName, flowName });

      while (timeout > 0 && VMState.isFramesExist()) {
         // The sleep comes before the expiry check, so the method waits at least one delay even
         // when the connection is already expired. A negative delay makes Thread.sleep throw
         // IllegalArgumentException.
         Thread.sleep(connectionCloseRevalidateDelay);
         // Breaking here keeps the remaining time from the previous pass, so the message below
         // depends on that value and not on whether frames still exist.
         if (connectionStatusMonitor.isExpired())
            break;
         timeout = endTime - System.currentTimeMillis();
      }
      // The message is chosen only by the remaining time. Exiting with time left, whether flows
      // finished or the connection expired, logs "No Active usage found".
      if (timeout > 0) {
         log.infoFormatted("Closing the {0} \"{1}\" : No Active usage found.", new Object[] { componentName, flowName });
      } else {
         log.infoFormatted("Closing the {0} \"{1}\" : Connection close timeout expired", new Object[] { componentName, flowName });
      }
   }

   /**
    * Saves the current transaction state.
    * 
    */
   public void save() {
      VMState.save();
   }

}
