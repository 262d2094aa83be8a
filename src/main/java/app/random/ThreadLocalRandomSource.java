/*
 * Supplies a Random held in its own RandomStorage and passes each retrieved value through
 * NullChecks before returning it.
 */
package app.random;

import java.util.Random;

import internal.NullChecks;

public final class ThreadLocalRandomSource extends AbstractRandomSource {
	private final RandomStorage storage;

	@Override
	public Random getRandom() {
		Random r = this.storage.get();
		NullChecks.checkValue(r, "implStorage.get()");
		return r;
	}

	public ThreadLocalRandomSource() {
		this.storage = new RandomStorage();
	}
}
