/*
 * Stores up to ten integer settings indexed by id, with a bit mask recording which ids have been
 * assigned, so an unset slot can be told apart from a stored zero. set marks and stores a value,
 * merge copies only the marked entries of another instance, and the typed getters read fixed slots
 * and fall back to a default when that slot's bit is clear.
 */
package app.framing;

/**
 * Holds HTTP/2 settings values; a bit set records which setting ids are present.
 */
public final class Settings {
	public static final Companion COMPANION = new Companion(null);
	private int presentFlags;
	private final int[] values = new int[10];
	
	public final void merge(Settings other) {
		q5.i_2.e(other, "other");
		int i = 0;
		while (i < 10) {
			int i2 = i + 1;
			if (other.isSet(i)) {
				set(i, other.get(i));
			}
			i = i2;
		}
	}
	
	/**
	 * Ids outside 0..9 are ignored without error and the same instance is still returned, so calls
	 * can be chained; id 4, for example, sets mask bit 16.
	 */
	public final Settings set(int id, int value) {
		if (id >= 0) {
			int[] iArr = this.values;
			if (id < iArr.length) {
				this.presentFlags = (1 << id) | this.presentFlags;
				iArr[id] = value;
			}
		}
		return this;
	}
	
	public final int get(int id) {
		return this.values[id];
	}
	
	public final int getHeaderTableSize() {
		if ((this.presentFlags & 2) != 0) {
			return this.values[1];
		}
		return -1;
	}
	
	public final int getInitialWindowSize() {
		if ((this.presentFlags & 128) != 0) {
			return this.values[7];
		}
		return 65535;
	}
	
	public final int getMaxConcurrentStreams() {
		if ((this.presentFlags & 16) != 0) {
			return this.values[4];
		}
		return Integer.MAX_VALUE;
	}
	
	public final int getMaxFrameSize$okhttp(int defaultValue) {
		if ((this.presentFlags & 32) != 0) {
			return this.values[5];
		}
		return defaultValue;
	}
	
	public final boolean isSet(int id) {
		return ((1 << id) & this.presentFlags) != 0;
	}
	
	public final int size() {
		return Integer.bitCount(this.presentFlags);
	}
	
	public static final class Companion {
		private Companion() {
		}
		
		public Companion(q5.g_2 marker) {
			this();
		}
	}
}
