package math.layout;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mathml2.Length;
import math.metrics.AnnotationMetrics;
import math.metrics.BoxMetrics;

/**
 * Builds the box tree of one expression from the MathML-like element events of a renderer (see
 * app.mathml.MathWriterImpl.Listener): an element opens with its attributes and closes with its
 * text, children in between. The top-level boxes go into a {@link DataRow} root; stub operators
 * are replaced from the operator dictionary when the root is taken.
 * <p>
 * Attributes read: id (box label), m:pi "s:start,e:end,..." (string span), m:ci + m:ct (annotation
 * whose notation is the content text), and per element: mstack/mlongdiv align, stackalign,
 * charalign, charspacing, longdivstyle; msrow position; msline position, length,
 * mslinethickness; mscarries position, location, crossout, scriptsizemultiplier; mscarry location,
 * crossout; menclose notation; mspace width, height, depth, linebreak; mo form, lspace, rspace, stretchy,
 * symmetric, largeop, movablelimits, accent, linebreak, linebreakstyle.
 */
public class ExpressionHandler extends LayoutBuilder {

	/** Attributes of one element, read through the builder's name mapper. */
	static class ElementData implements NameMapper {
		final String name;
		final Map<String, String> attrs;
		final List<MathBox> children = new ArrayList<MathBox>();

		ElementData(String name, Map<String, String> attrs) {
			this.name = name;
			this.attrs = attrs != null ? attrs : new HashMap<String, String>();
		}

		@Override
		public String mapElement(String name) {
			// Element and attribute names are already MathML names.
			return name;
		}

		@Override
		public String mapAttribute(String name) {
			return name;
		}

		@Override
		public String mapValue(String elementName, String value) {
			return value;
		}

		@Override
		public String getValue(String name) {
			return attrs.get(name);
		}
	}

	/** Rows of a selection, kept with the row's equation. */
	protected final BitSet selectionMask;
	private final List<ElementData> stack = new ArrayList<ElementData>();
	private DataRow root;

	public ExpressionHandler(AttributeDictionary dictionary, BitSet selectionMask) {
		super(dictionary);
		this.selectionMask = selectionMask;
	}

	/**
	 * Starts a new document: earlier elements and boxes are dropped.
	 */
	public void beginDocument() {
		stack.clear();
		nodes.clear();
		nodesById.clear();
		root = null;
		stack.add(new ElementData("math", null));
	}

	/**
	 * One element event: attrs non-null opens the element, attrs null closes it, with text its
	 * character content.
	 */
	public void addElement(String name, Map<String, String> attrs, String text) {
		if (stack.isEmpty())
			beginDocument();
		if (attrs != null) {
			stack.add(new ElementData(name, attrs));
			return;
		}
		// A close with no open element is ignored.
		if (stack.size() < 2)
			return;
		ElementData data = stack.remove(stack.size() - 1);
		MathBox box = createBox(data, text);
		stack.get(stack.size() - 1).children.add(box);
	}

	/**
	 * The root row of the elements written so far; stub operators are replaced the first time.
	 */
	public DataRow getRoot() {
		if (root == null) {
			if (stack.isEmpty())
				beginDocument();
			root = new DataRow(new Layouter());
			root.setChildren(stack.get(0).children);
			root.finishLayout();
			root.nodes = nodesById;
			layoutRoot(root);
		}
		return root;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	/**
	 * The boxes that stand for a part of the text (those with a span).
	 */
	public List<MathBox> getBoxes() {
		return nodes;
	}

	@Override
	protected LayoutAttributes createBoxStyle(NameMapper data, LayoutAttributes attrs) {
		applyCommon(data, attrs);
		String s;
		if ((s = StringLookup.getNonEmptyString(data, "lspace")) != null)
			attrs.leftSpace = new Length(s);
		if ((s = StringLookup.getNonEmptyString(data, "rspace")) != null)
			attrs.rightSpace = new Length(s);
		if ((s = StringLookup.getNonEmptyString(data, "stretchy")) != null)
			attrs.stretchy = Boolean.parseBoolean(s);
		if ((s = StringLookup.getNonEmptyString(data, "symmetric")) != null)
			attrs.symmetric = Boolean.parseBoolean(s);
		if ((s = StringLookup.getNonEmptyString(data, "largeop")) != null)
			attrs.largeOp = Boolean.parseBoolean(s);
		if ((s = StringLookup.getNonEmptyString(data, "movablelimits")) != null)
			attrs.movableLimits = Boolean.parseBoolean(s);
		if ((s = StringLookup.getNonEmptyString(data, "accent")) != null)
			attrs.accent = Boolean.parseBoolean(s);
		if ((s = StringLookup.getNonEmptyString(data, "linebreak")) != null)
			attrs.lineBreak = parseBreakStyle(s);
		if ((s = StringLookup.getNonEmptyString(data, "linebreakstyle")) != null)
			attrs.lineBreakStyle = parseBreakPosition(s);
		return attrs;
	}

	/**
	 * Label, span and annotation shared by all elements.
	 */
	private void applyCommon(NameMapper data, Attributes style) {
		String s = StringLookup.getNonEmptyString(data, "m:pi");
		if (s != null) {
			int start = -1, end = -1;
			for (String part : s.split(",")) {
				if (part.startsWith("s:"))
					start = Integer.parseInt(part.substring(2));
				else if (part.startsWith("e:"))
					end = Integer.parseInt(part.substring(2));
			}
			if (start >= 0 && end >= 0)
				style.border = new BoxMetrics(start, end);
		}
		if (StringLookup.getNonEmptyString(data, "m:ci") != null) {
			AnnotationMetrics annotation = new AnnotationMetrics();
			annotation.notation = StringLookup.getNonEmptyString(data, "m:ct");
			annotation.enabled = true;
			style.borderStyle = annotation;
		}
		String id = StringLookup.getNonEmptyString(data, "id");
		if (id != null)
			style.fontFamily = id;
		else if (style.border != null || style.borderStyle != null)
			style.fontFamily = nextId();
	}

	/** Boxes with a span or an annotation take part in hit testing: they are listed and found by label. */
	private <T extends MathBox> T register(T box) {
		if (box.span != null || box.annotation != null) {
			nodes.add(box);
			if (box.label != null)
				nodesById.put(box.label, box);
		}
		return box;
	}

	/** The box that takes the place of a registered one (a number spread over stack columns). */
	private void replace(MathBox old, MathBox box) {
		int i = nodes.indexOf(old);
		if (i >= 0)
			nodes.set(i, box);
		if (box.label != null && nodesById.get(box.label) == old)
			nodesById.put(box.label, box);
	}

	private MathBox createBox(ElementData data, String text) {
		String name = data.name;
		if ("mn".equals(name)) {
			TextOptions style = new TextOptions();
			applyCommon(data, style);
			NumberNode box = new NumberNode(style);
			box.setText(text != null ? text.trim() : "");
			return register(box);
		} else if ("mi".equals(name)) {
			TextOptions style = new TextOptions();
			applyCommon(data, style);
			IdentifierBox box = new IdentifierBox(style);
			box.setText(text != null ? text.trim() : "");
			return register(box);
		} else if ("mtext".equals(name)) {
			TextOptions style = new TextOptions();
			applyCommon(data, style);
			TextBox box = new TextBox(style);
			box.setText(text != null ? text : "");
			return register(box);
		} else if ("mo".equals(name)) {
			Attributes style = new Attributes();
			applyCommon(data, style);
			// Replaced by an OperatorBox once its form is known (layoutRoot).
			return register(new StubBox(style, text != null ? text.trim() : "", data));
		} else if ("none".equals(name)) {
			return NoneNode.NONE;
		} else if ("mspace".equals(name)) {
			TextBox2 style = new TextBox2();
			applyCommon(data, style);
			String s;
			if ((s = StringLookup.getNonEmptyString(data, "width")) != null)
				style.rightDim = new Length(s);
			if ((s = StringLookup.getNonEmptyString(data, "height")) != null)
				style.topDim = new Length(s);
			if ((s = StringLookup.getNonEmptyString(data, "depth")) != null)
				style.bottomDim = new Length(s);
			if ((s = StringLookup.getNonEmptyString(data, "linebreak")) != null)
				style.spaceLineBreak = parseBreakStyle(s);
			return register(new SpaceBox(style));
		} else if ("menclose".equals(name)) {
			MencloseElement style = new MencloseElement();
			applyCommon(data, style);
			String s = StringLookup.getStringOrDefault(data, "notation", "longdiv");
			style.notations = EnumSet.noneOf(MencloseElement.Notation.class);
			for (String n : s.trim().split("\\s+")) {
				MencloseElement.Notation notation = MencloseElement.Notation.byName.get(n);
				if (notation != null)
					style.notations.add(notation);
			}
			EnclosureLayout box = new EnclosureLayout(style);
			box.setEnclosed(single(data.children));
			return register(box);
		} else if ("mstack".equals(name) || "mlongdiv".equals(name)) {
			return register(createStack(data));
		} else if ("msgroup".equals(name)) {
			return register(createGroup(data));
		} else if ("msrow".equals(name)) {
			return register(createRow(data, data.children));
		} else if ("msline".equals(name)) {
			LineOptions style = new LineOptions();
			applyCommon(data, style);
			String s;
			if ((s = StringLookup.getNonEmptyString(data, "position")) != null)
				style.startIndex = Integer.parseInt(s.trim());
			if ((s = StringLookup.getNonEmptyString(data, "length")) != null)
				style.count = Integer.parseInt(s.trim());
			if ((s = StringLookup.getNonEmptyString(data, "mslinethickness")) != null)
				style.style = parseThickness(s);
			return register(new LineBox(style));
		} else if ("mscarries".equals(name)) {
			return register(createCarries(data));
		} else if ("mscarry".equals(name)) {
			ScriptAttributes style = new ScriptAttributes();
			applyCommon(data, style);
			readCarryAttributes(data, style);
			CarryCell cell = new CarryCell(style);
			cell.setContent(single(data.children));
			return register(cell);
		} else {
			// mrow and any other element: a row of its children.
			Layouter style = new Layouter();
			applyCommon(data, style);
			DataRow row = new DataRow(style);
			row.setChildren(data.children);
			row.finishLayout();
			return register(row);
		}
	}

	/** One child as is, several (or none) in a row. */
	private MathBox single(List<MathBox> children) {
		if (children.size() == 1)
			return children.get(0);
		DataRow row = new DataRow(new Layouter());
		row.setChildren(children);
		row.finishLayout();
		return row;
	}

	private void readStackAttributes(NameMapper data, TextStyle style) {
		String s;
		if ((s = StringLookup.getNonEmptyString(data, "align")) != null) {
			String[] parts = s.trim().split("\\s+");
			try {
				style.baseline = new TableAttributes.AlignSpec(TableAttributes.RowAlign.valueOf(parts[0]));
			} catch (IllegalArgumentException e) {
				// an unknown alignment keeps the default
			}
			if (parts.length > 1)
				style.baseline.rowNumber = Integer.parseInt(parts[1]);
		}
		if ((s = StringLookup.getNonEmptyString(data, "stackalign")) != null) {
			try {
				style.columnAlign = TextStyle.StackAlign.valueOf(s.trim());
			} catch (IllegalArgumentException e) {
				// an unknown alignment keeps the default
			}
		}
		if ((s = StringLookup.getNonEmptyString(data, "charalign")) != null) {
			try {
				style.horizontalAlign = TextStyle.HorizontalAlign.valueOf(s.trim());
			} catch (IllegalArgumentException e) {
				// an unknown alignment keeps the default
			}
		}
		if ((s = StringLookup.getNonEmptyString(data, "charspacing")) != null)
			style.mathVariant = parseMathSpacing(s.trim());
	}

	private StackNode createStack(ElementData data) {
		StackNode stack;
		if ("mlongdiv".equals(data.name)) {
			StackLayoutBox style = new StackLayoutBox();
			applyCommon(data, style);
			readStackAttributes(data, style);
			String s = StringLookup.getNonEmptyString(data, "longdivstyle");
			if (s != null && StackLayoutBox.LayoutType.fromName(s) != null)
				style.layoutType = StackLayoutBox.LayoutType.fromName(s);
			stack = new ScriptLayoutBox(style);
		} else {
			TextStyle style = new TextStyle();
			applyCommon(data, style);
			readStackAttributes(data, style);
			stack = new StackNode(style);
		}
		stack.getGroup().setChildren(stackRows(data.children));
		return stack;
	}

	private GroupElement createGroup(ElementData data) {
		MathSpacing style = new MathSpacing();
		applyCommon(data, style);
		String s;
		if ((s = StringLookup.getNonEmptyString(data, "position")) != null)
			style.gap = Integer.parseInt(s.trim());
		if ((s = StringLookup.getNonEmptyString(data, "shift")) != null)
			style.spacing = Integer.parseInt(s.trim());
		GroupElement group = new GroupElement(style);
		group.setChildren(stackRows(data.children));
		return group;
	}

	/** Children of a stack: rows, groups, lines and carries as they are, anything else as a row. */
	private List<LayoutElement2> stackRows(List<MathBox> children) {
		List<LayoutElement2> rows = new ArrayList<LayoutElement2>();
		for (MathBox child : children) {
			if (child instanceof LayoutElement2)
				rows.add((LayoutElement2) child);
			else {
				List<MathBox> cells = new ArrayList<MathBox>();
				cells.add(child);
				rows.add(createRow(new ElementData("msrow", null), cells));
			}
		}
		return rows;
	}

	/** A stack row: each number spreads over one column per character, other boxes take one. */
	private RowBox createRow(ElementData data, List<MathBox> children) {
		GapBox style = new GapBox();
		applyCommon(data, style);
		String s = StringLookup.getNonEmptyString(data, "position");
		if (s != null)
			style.gap = Integer.parseInt(s.trim());
		List<StrikeElement> columns = new ArrayList<StrikeElement>();
		for (MathBox child : children) {
			if (child instanceof NumberNode) {
				NumberNode number = (NumberNode) child;
				NumberBox box = new NumberBox(number);
				replace(number, box);
				columns.add(box);
			} else {
				StrikeElement cell = new StrikeElement(new Attributes());
				cell.setElement(child);
				columns.add(cell);
			}
		}
		RowBox row = new RowBox(style);
		row.setColumns(columns);
		return row;
	}

	private CarriesLayout createCarries(ElementData data) {
		DefaultAttributes style = new DefaultAttributes();
		applyCommon(data, style);
		readCarryAttributes(data, style);
		String s;
		if ((s = StringLookup.getNonEmptyString(data, "position")) != null)
			style.baseOffset = Integer.parseInt(s.trim());
		if ((s = StringLookup.getNonEmptyString(data, "scriptsizemultiplier")) != null)
			style.scaleRatio = Float.parseFloat(s.trim());
		List<CarryCell> carries = new ArrayList<CarryCell>();
		for (MathBox child : data.children) {
			if (child instanceof CarryCell)
				carries.add((CarryCell) child);
			else {
				// Direction and strikes null: inherited from the carries row.
				CarryCell cell = new CarryCell(new ScriptAttributes());
				cell.setContent(child);
				carries.add(cell);
			}
		}
		CarriesLayout layout = new CarriesLayout(style);
		layout.setCarries(carries);
		return layout;
	}

	private void readCarryAttributes(NameMapper data, ScriptAttributes style) {
		String s;
		if ((s = StringLookup.getNonEmptyString(data, "location")) != null) {
			try {
				style.direction = ScriptAttributes.Direction.valueOf(s.trim().toUpperCase(java.util.Locale.US));
			} catch (IllegalArgumentException e) {
				// an unknown location is inherited
			}
		}
		if ((s = StringLookup.getNonEmptyString(data, "crossout")) != null) {
			style.strikes = EnumSet.noneOf(ScriptAttributes.StrikeStyle.class);
			for (String n : s.trim().split("\\s+")) {
				ScriptAttributes.StrikeStyle strike = ScriptAttributes.StrikeStyle.byName.get(n);
				if (strike != null && strike != ScriptAttributes.StrikeStyle.None)
					style.strikes.add(strike);
			}
		}
	}
}
