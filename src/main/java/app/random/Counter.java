/*
 * Supplies an int value through a Counter instance that the current platform chooses once, at
 * class initialization; DEFAULT is a serializable wrapper that forwards to it.
 */
package app.random;

import java.io.Serializable;

import internal.ConstructorMarker;
import platform.Platforms;

public abstract class Counter {
	
	public static final SingletonCounter DEFAULT = new SingletonCounter(null);
	
	private static final Counter instance = Platforms.CURRENT.defaultCounter();
	
	public abstract int getValue();
	
	/** Delegates to the shared instance. */
	public static final class SingletonCounter extends Counter implements Serializable {
		
		private SingletonCounter() {
			
		}

		public SingletonCounter(ConstructorMarker marker) {
			this();
		}
		
		@Override
		public int getValue() {
			// Reads the shared instance on each call instead of storing it.
			return getInstance().getValue();
		}
		
	}

	public static final Counter getInstance() {
		return instance;
	}
	
}
