/*
 * Completion listener that reacts only to cancelled tasks. It hands cancellation off to an
 * executor as a CancellationDispatch, which reads the listener and the lock through the static
 * accessors. The lock guards the nullable listener field.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class CompletionGuard<TResult> implements OnCompleteListener<TResult> {
   private final Object lock = new Object();

   private final Executor executor;

   @Nullable
   @GuardedBy("mLock")
   private CancellationListener listener;

   public CompletionGuard(Executor executor, CancellationListener listener) {
      this.executor = executor;
      this.listener = listener;
   }

   @Override
   public final void onComplete(Task<TResult> task) {
      // Successful and failed completions are ignored at once, without taking the lock.
      if (!task.isCanceled()) return;

      // When the listener has been cleared under the lock, nothing is scheduled.
      synchronized (lock) {
         if (listener == null)
            return;
      }

      // Dispatch runs outside the lock, so the executor never runs while this guard's lock is
      // held.
      executor.execute(new CancellationDispatch(this));
   }

   // Accessors used by the dispatching runnable.
   static CancellationListener getListener(CompletionGuard guard) {
      return guard.listener;
   }

   static Object getLock(CompletionGuard guard) {
      return guard.lock;
   }
}
