/*
 * Runnable that delivers a task's exception to a FailureRegistration's listener. While holding the
 * registration's lock, it rechecks that the listener is still set and then calls onFailure with
 * the exception after Checks.checkNotNull.
 */
package tasks;

import common.Checks;

final class ResultDispatch implements Runnable {
   final FailureRegistration registration;
   final Task task;
   ResultDispatch(FailureRegistration registration, Task task) {
      this.registration = registration;
      this.task = task;
   }

   @Override
   public final void run() {
      synchronized (FailureRegistration.getLock(registration)) {
         if (FailureRegistration.getListener(registration) != null)
            FailureRegistration.getListener(registration).onFailure(Checks.checkNotNull(task.getException()));
      }
   }
}
