/*
 * Completion listener that forwards every finished task, whatever its outcome, to a
 * CompletionListener on a given executor. The lock guards the nullable listener field, and
 * ListenerDispatch uses the static accessors to recheck it at run time.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class ListenerRegistration<TResult> implements OnCompleteListener<TResult> {
   private final Object lock = new Object();

   private final Executor executor;

   @Nullable
   @GuardedBy("mLock")
   private CompletionListener<TResult> listener;

   public ListenerRegistration(Executor executor, CompletionListener<TResult> listener) {
      this.executor = executor;
      this.listener = listener;
   }

   @Override
   public final void onComplete(Task<TResult> task) {
      // The null check is done under the lock so it sees the current listener field. When the
      // listener is null, nothing is scheduled.
      synchronized (lock) {
         if (listener == null)
            return;
      }

      // The executor call is made outside the lock. The callback runs later on the executor, where
      // ListenerDispatch repeats the null check under the same lock.
      executor.execute(new ListenerDispatch(this, task));
   }

   // Accessors used by the dispatching runnable.
   static CompletionListener getListener(ListenerRegistration registration) {
      return registration.listener;
   }

   static Object getLock(ListenerRegistration registration) {
      return registration.lock;
   }
}
