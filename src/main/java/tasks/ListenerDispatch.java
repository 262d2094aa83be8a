/*
 * Runnable that a ListenerRegistration submits to its executor. On the executor's thread it hands
 * the finished task to the registered completion listener.
 */
package tasks;

final class ListenerDispatch implements Runnable {
   final ListenerRegistration registration;
   final Task task;
   ListenerDispatch(ListenerRegistration registration, Task task) {
         this.registration = registration;
         this.task = task;
   }

   @Override
   public final void run() {
      // The listener is checked again under the registration's lock because the earlier check in
      // onComplete happened before the hand-off. A listener cleared in between is therefore
      // skipped.
      synchronized (ListenerRegistration.getLock(registration)) {
         if (ListenerRegistration.getListener(registration) != null)
            ListenerRegistration.getListener(registration).onComplete(task);
      }
   }
}
