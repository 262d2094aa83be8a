/*
 * Text style settings: a font variant, Normal by default, that the text boxes apply to their
 * paint, and an optional font size given either as a named level or as a length.
 */
package math.layout;

import app.mathml2.Length;

public class TextOptions extends Attributes {

	/**
	 * Each constructor sets only one form and leaves the other field null.
	 */
	public static class FontSize {

		public enum SizeLevel {
			Small, Normal, Big;
		}

		/**
		 * Shared preset instances, one for each level.
		 */
		public static final FontSize SMALL = new FontSize(SizeLevel.Small);
		public static final FontSize NORMAL = new FontSize(SizeLevel.Normal);
		public static final FontSize BIG = new FontSize(SizeLevel.Big);

		public Length dimension;
		public SizeLevel level;

		public FontSize(SizeLevel level) {
			this.level = level;
		}

		public FontSize(Length length) {
			this.dimension = length;
		}
	}

	public static enum FontVariant {
		Normal,
		Bold,
		Italic,
		BoldItalic,
		DoubleStruck,
		BoldFractur,
		Script,
		BoldScript,
		Fractur,
		SansSerif,
		BoldSansSerif,
		SansSerifItalic,
		SansSerifBoldItalic,
		Monospace,
		Initial,
		Tailed,
		Looped,
		Stretched;
	}

	public FontVariant variant = FontVariant.Normal;
	public FontSize size;
}
