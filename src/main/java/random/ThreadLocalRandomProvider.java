/*
 * Random provider that returns the calling thread's ThreadLocalRandom, so each thread uses its own
 * generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import randombase.RandomProvider;

/** Supplies the current thread's ThreadLocalRandom. */
public final class ThreadLocalRandomProvider extends RandomProvider {

 @Override
 public Random getRandom() {
   return ThreadLocalRandom.current();
 }
}
