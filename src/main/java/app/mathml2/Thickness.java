/*
 * Holds either a preset or an explicit length. Each constructor sets only one field and leaves the
 * other null, and both fields stay public and mutable.
 */
package app.mathml2;

public class Thickness {
	public static final Thickness THIN = new Thickness(Preset.Thin);
	public static final Thickness MEDIUM = new Thickness(Preset.Medium);
	public static final Thickness THICK = new Thickness(Preset.Thick);
	public Preset preset;
	public Length length;
	
	public enum Preset {
		Thin, Medium, Thick
	}
	
	public Thickness(Preset preset) {
		this.preset = preset;
	}
	
	public Thickness(Length value) {
		this.length = value;
	}
}
