package app.mathml;

/**
 * Which extra attributes a renderer writes: parse-info spans (m:pi) and content annotations
 * (m:ci, m:ct). The other three flags of the constructor are not read by the renderers of this
 * program.
 */
public class RenderOptions {
	public final boolean parseInfoAttrs;
	public final boolean contentAttrs;

	public RenderOptions(boolean parseInfoAttrs, boolean contentAttrs, boolean flag3, boolean flag4, boolean flag5) {
		this.parseInfoAttrs = parseInfoAttrs;
		this.contentAttrs = contentAttrs;
	}
}
