/*
 * Walks a box tree breadth-first from a root DataRow and replaces each StubBox with an
 * OperatorBox. The new box's attributes come from the dictionary lookup for its text and for the
 * operator form implied by its position. layoutRoot seeds a queue, and processQueue drains it.
 * expandChildren picks a form for each child by container type, and enqueueLayout either swaps a
 * stub in place or queues the child for its own expansion. Replacements keep nodesById and nodes
 * in step. Separate helpers turn attribute strings into spacing, form, line-break, thickness and
 * size values, and a static counter hands out ids.
 */
package math.layout;

import android.util.Log;
import android.util.Pair;

import app.mathml2.Length;
import app.mathml2.SpacingValue;
import app.mathml2.Thickness;
import math.layout.OperatorBox.OperatorForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Builds a display layout tree from an element tree.
 */
public abstract class LayoutBuilder {
	/** Maps id string to box */
	protected Map<String, MathBox> nodesById = new HashMap<String, MathBox>();
	/** Holds all boxes created during layout. */
	protected List<MathBox> nodes = new ArrayList<MathBox>();
	/** Used to look up attributes for operator boxes. */
	protected AttributeDictionary boxFactory;
	
	public LayoutBuilder(AttributeDictionary boxFactory) {
		super();
		this.boxFactory = boxFactory;
	}
	
	/**
	 * Creates the style to use when constructing a new box.
	 * @param data element data
	 * @param attrs attributes set via element data
	 * @return newly created style
	 */
	protected abstract LayoutAttributes createBoxStyle(NameMapper data, LayoutAttributes attrs);

	/**
	 * Replaces a stub node with a proper operator node with the same operator.
	 * @param stubBox a node representing an operator with missing form and styling data
	 * @param form operator form
	 * @return operator node
	 */
	private MathBox replacePlaceholder(StubBox stubBox, OperatorForm form) {
		// The stub's text and the chosen form select the dictionary entry. The stub's own element
		// attributes go with it to createBoxStyle, which the subclass uses to build the final
		// style.
		String op = stubBox.getText();
		
		LayoutAttributes op_attr = boxFactory.lookup(op, form);
		MathBox newNode = createNode(op, form, createBoxStyle(stubBox.getAttrs(), op_attr));
		
		//Update label to id mapping.
		if(stubBox.label != null)
			nodesById.remove(stubBox.label);
		// The stub's id is removed first so a lookup by it no longer finds the discarded stub. The
		// new box is registered under its own label, which need not match the stub's.
		if(newNode.label != null)
			nodesById.put(newNode.label, newNode);
		
		//Update list of included boxes.
		if(newNode.span != null)
			nodes.set(nodes.indexOf(stubBox), newNode);
		
		return newNode;
	}

	/*
	 * Visits the children of a node and replaces stub boxes with operator nodes.
	 * For each non stub child it adds a pair to the work queue.
	 */
	private void expandChildren(MathBox node, OperatorForm parentForm, Queue<Pair<MathBox, OperatorForm>> workQueue) {
		// Branches are tested in order, and only the first matching type is expanded. If one box
		// class extends another, the earlier branch handles both.
		if(node instanceof DataRow) {
			List<MathBox> elements = ((DataRow) node).getCells();
			// n counts the non-blank cells, and i is the position among them. index is the
			// position in the full list, so a replacement lands in the right slot even when blanks
			// sit between operands.
			int n = 0, i = 0, index = 0;
			for(MathBox child : elements)
				if(!child.isBlank()) n++;
			for(MathBox element : elements) {
				if(!element.isBlank()) {
					MathBox updated;
					// Example: for cells [a, blank, +, b], n is 3. a (i 0) is Prefix, the blank is
					// skipped without advancing i, + (i 1) is Infix and b (i 2) is Postfix. A row
					// with a single non-blank cell passes the parent's form through instead.
					if(i == 0 && n > 1)
						updated = enqueueLayout(element, OperatorForm.Prefix, workQueue);
					else if(i + 1 == n && n > 1)
						updated = enqueueLayout(element, OperatorForm.Postfix, workQueue);
					else
						updated = n == 1 ? enqueueLayout(element, parentForm, workQueue) : enqueueLayout(element, OperatorForm.Infix, workQueue);
					
					// Only a replaced stub comes back as a different reference, so the list is
					// written only in that case.
					if(updated != element)
						elements.set(index, updated);
					i++;
				}
				index++;
			}
		}
		else if(node instanceof SubscriptBox) {
			SubscriptBox subNode = (SubscriptBox) node;
			// Bases inherit the parent's form, while scripts are looked up as Postfix. The same
			// split holds for every script-carrying box below.
			subNode.setBase(enqueueLayout(subNode.getBase(), parentForm, workQueue));
			subNode.setSubscript(enqueueLayout(subNode.getSubscript(), OperatorForm.Postfix, workQueue));
		}
		else if(node instanceof SubSupBox) {
			SubSupBox subSupNode = (SubSupBox) node;
			subSupNode.setBase(enqueueLayout(subSupNode.getBase(), parentForm, workQueue));
			subSupNode.setSubscript(enqueueLayout(subSupNode.getSubscript(), OperatorForm.Postfix, workQueue));
			subSupNode.setSuperscript(enqueueLayout(subSupNode.getSuperscript(), OperatorForm.Postfix, workQueue));
		}
		else if(node instanceof UnderOverNode) {
			UnderOverNode underOverNode = (UnderOverNode) node;
			underOverNode.setBase(enqueueLayout(underOverNode.getBase(), parentForm, workQueue));
			underOverNode.setOverscript(enqueueLayout(underOverNode.getOverscript(), OperatorForm.Postfix, workQueue));
		}
		else if(node instanceof UnderOverBox) {
			UnderOverBox underOverNode = (UnderOverBox) node;
			underOverNode.setBase(enqueueLayout(underOverNode.getBase(), parentForm, workQueue));
			underOverNode.setUnder(enqueueLayout(underOverNode.getUnder(), OperatorForm.Postfix, workQueue));
			underOverNode.setOver(enqueueLayout(underOverNode.getOver(), OperatorForm.Postfix, workQueue));
		}
		else if(node instanceof OverBox) {
			OverBox overNode = (OverBox) node;
			overNode.setBase(enqueueLayout(overNode.getBase(), parentForm, workQueue));
			overNode.setOverscript(enqueueLayout(overNode.getOverscript(), OperatorForm.Postfix, workQueue));
		}
		else if(node instanceof UnderBox) {
			UnderBox underNode = (UnderBox) node;
			underNode.setBase(enqueueLayout(underNode.getBase(), parentForm, workQueue));
			underNode.setUnderscript(enqueueLayout(underNode.getUnderscript(), OperatorForm.Postfix, workQueue));
		}
		else if(node instanceof FractionBox) {
			FractionBox fractionNode = (FractionBox) node;
			// Numerator and denominator each start a fresh expression, so they use Infix whatever
			// the parent's form.
			fractionNode.setNumerator(enqueueLayout(fractionNode.getNumerator(), OperatorForm.Infix, workQueue));
			fractionNode.setDenominator(enqueueLayout(fractionNode.getDenominator(), OperatorForm.Infix, workQueue));
		}
		else if(node instanceof SubSupNode) {
			SubSupNode subSupNode = (SubSupNode) node;
			subSupNode.setBase(enqueueLayout(subSupNode.getBase(), OperatorForm.Infix, workQueue));
			subSupNode.setSubscript(enqueueLayout(subSupNode.getSubscript(), OperatorForm.Infix, workQueue));
		}
		else if(node instanceof SqrtNode) {
			SqrtNode radicalNode = (SqrtNode) node;
			radicalNode.setBase(enqueueLayout(radicalNode.getBase(), OperatorForm.Infix, workQueue));
		}
		else if(node instanceof EnclosureLayout) {
			EnclosureLayout encloseNode = (EnclosureLayout) node;
			encloseNode.setEnclosed(enqueueLayout(encloseNode.getEnclosed(), parentForm, workQueue));
		}
		else if(node instanceof PhantomBox) {
			PhantomBox phantomNode = (PhantomBox) node;
			phantomNode.setEnclosed(enqueueLayout(phantomNode.getEnclosed(), parentForm, workQueue));
		}
		else if(node instanceof TableElement) {
			TableElement tableNode = (TableElement) node;
			for(RowLayout row : tableNode.getRows()) {
				enqueueLayout(row, OperatorForm.Infix, workQueue);
			}
		}
		else if(node instanceof RowLayout) {
			RowLayout rowNode = (RowLayout) node;
			for(DataCell cell : rowNode.getCells()) {
				enqueueLayout(cell, OperatorForm.Infix, workQueue);
			}
		}
		else if(node instanceof DataCell) {
			DataCell cellNode = (DataCell) node;
			MathBox element = cellNode.getRow();
			enqueueLayout(element, OperatorForm.Infix, workQueue);
		}
		else if(node instanceof StackNode) {
			GroupElement group = ((StackNode) node).getGroup();
			enqueueLayout(group, OperatorForm.Infix, workQueue);
		}
		else if(node instanceof GroupElement) {
			GroupElement groupNode = (GroupElement) node;
			for(LayoutElement2 element : groupNode.getChildren()) {
				enqueueLayout(element, OperatorForm.Infix, workQueue);
			}
		}
		else if(node instanceof RowBox) {
			RowBox rowNode = (RowBox) node;
			List<StrikeElement> children = rowNode.getColumns();
			
			//Visit my children...
			for(int i = 0; i < children.size(); i++) {
				StrikeElement cell = children.get(i);
				
				MathBox element = cell.getElement();
				if(element != null) {
					OperatorForm elementForm = i == 0 ? OperatorForm.Prefix : 
						i == children.size() - 1 ? OperatorForm.Postfix : OperatorForm.Infix;
					cell.setElement(enqueueLayout(element, elementForm, workQueue));
				}
			}
		}
		else if(node instanceof CarriesLayout) {
			CarriesLayout rowNode = (CarriesLayout) node;
			
			//Visit my children...
			for(CarryCell cell : rowNode.getCarries()) {
				StrikeElement data = cell.getData();
				if(data != null)
					enqueueLayout(data, OperatorForm.Infix, workQueue);
			}
		}
		else if(node instanceof StyleBox) {
			StyleBox styleNode = (StyleBox) node;
			// Style wrappers, like enclosures and phantoms, pass the parent's form through to
			// their content.
			styleNode.setEnclosed(enqueueLayout(styleNode.getEnclosed(), parentForm, workQueue));
		}
		
	}

	/*
	 * Processes each item on queue, adding children to tail as nodes are processed.
	 */
	private void processQueue(Queue<Pair<MathBox, OperatorForm>> workQueue) {
		// Expanding a node only queues its children, so the loop runs until the tree has been
		// visited level by level. Stubs never enter the queue, so nothing beneath a stub is
		// expanded.
		while(!workQueue.isEmpty()) {
			Pair<MathBox, OperatorForm> work = workQueue.poll();
			expandChildren(work.first, work.second, workQueue);
		}
	}

	private MathBox enqueueLayout(MathBox node, OperatorForm form, Queue<Pair<MathBox, OperatorForm>> workQueue) {
		// Returns the box the caller stores in place of node: a fresh OperatorBox for a stub,
		// otherwise node itself after it has been queued with its form.
		if(node instanceof StubBox)
			return replacePlaceholder((StubBox) node, form);
		else
			workQueue.add(Pair.create(node, form));
		return node;
	}

	/**
	 * Replaces stub operators throughout the expression rooted at the specified data row.
	 * @param root root row of the expression
	 */
	void layoutRoot(DataRow root) {
		Queue<Pair<MathBox,OperatorForm>> workQueue = new LinkedList<Pair<MathBox,OperatorForm>>();
		// The root row starts as Infix, which is what a root with a single non-blank cell passes
		// down.
		workQueue.add(Pair.create((MathBox) root, OperatorForm.Infix));

		processQueue(workQueue);
	}

	SpacingValue parseMathSpacing(String text) {
		// The three keywords map to shared constants. Any other text is handed to the Length
		// constructor.
		if("loose".equals(text)) return SpacingValue.LOOSE;
		else if("medium".equals(text)) return SpacingValue.MEDIUM;
		else if("tight".equals(text)) return SpacingValue.TIGHT;
		else return new SpacingValue(new Length(text));
	}

	protected OperatorForm parseForm(String text) {
		// A missing attribute gives null. An unknown keyword is logged and also gives null, so
		// callers cannot tell the two apart.
		if(text == null) return null;
		if("prefix".equals(text)) return OperatorForm.Prefix;
		else if("infix".equals(text)) return OperatorForm.Infix;
		else if("postfix".equals(text)) return OperatorForm.Postfix;
		else {
			Log.w("MathParser", "Unexpected form: " + text);
			return null;
		}
	}

	LayoutAttributes.LineBreak parseBreakStyle(String text) {
		// Unknown or missing values fall back to Auto.
		if("auto".equals(text)) return LayoutAttributes.LineBreak.Auto;
		else if("newline".equals(text)) return LayoutAttributes.LineBreak.NewLine;
		else if("nobreak".equals(text)) return LayoutAttributes.LineBreak.NoBreak;
		else if("goodbreak".equals(text)) return LayoutAttributes.LineBreak.GoodBreak;
		if("badbreak".equals(text)) return LayoutAttributes.LineBreak.BadBreak;
		else return LayoutAttributes.LineBreak.Auto;
	}
	
	LayoutAttributes.LineBreakStyle parseBreakPosition(String text) {
		// Unknown or missing values fall back to Before.
		if("before".equals(text)) return LayoutAttributes.LineBreakStyle.Before;
		else if("after".equals(text)) return LayoutAttributes.LineBreakStyle.After;
		else if("duplicate".equals(text)) return LayoutAttributes.LineBreakStyle.Duplicate;
		else if("infixlinebreakstyle".equals(text)) return LayoutAttributes.LineBreakStyle.InfixLineBreakStyle;
		else return LayoutAttributes.LineBreakStyle.Before;
	}

	Thickness parseThickness(String text) {
		// Here "medium" maps to the thickness constant, not the spacing one. Other text is parsed
		// as a Length.
		if("thin".equals(text)) return Thickness.THIN;
		else if("medium".equals(text)) return Thickness.MEDIUM;
		else if("thick".equals(text)) return Thickness.THICK;
		else return new Thickness(new Length(text));
	}
	
	TextOptions.FontSize parseMathSize(String text) {
		// Keywords map to preset sizes. Any other text becomes an explicit size parsed as a
		// Length.
		if("small".equals(text)) return TextOptions.FontSize.SMALL;
		else if("normal".equals(text)) return TextOptions.FontSize.NORMAL;	
		else if("big".equals(text)) return TextOptions.FontSize.BIG;
		else {
			return new TextOptions.FontSize(new Length(text));
		}
	}

	OperatorBox createNode(String op, OperatorForm inOperatorForm, LayoutAttributes style) {
		OperatorBox node;
		// The invisible operators U+2061 (function application), U+2062 (invisible times) and
		// U+2063 (invisible separator) become boxes with empty text but keep their form. The first
		// two set NoBreak on the style after the box is built, and function application also gets
		// a medium math space on its left.
		if("\u2061".equals(op)) {
			node = new OperatorBox(style, "", inOperatorForm);
			style.lineBreak = LayoutAttributes.LineBreak.NoBreak;
			style.leftSpace = new Length("mediummathspace");
		}
		else if("\u2062".equals(op)) {
			node = new OperatorBox(style, "", inOperatorForm);
			style.lineBreak = LayoutAttributes.LineBreak.NoBreak;
		}
		else if("\u2063".equals(op))
			node = new OperatorBox(style, "", inOperatorForm);
		else
			node = new OperatorBox(style, op, inOperatorForm);
		return node;
	}

	String toCamelCase(String in) {
		// Uppercases the first character and each character after a hyphen, and drops the hyphen,
		// so "line-break" gives "LineBreak". A hyphen that directly follows another hyphen is kept
		// as is, and an empty string gives an empty result.
		boolean wantUpper = true;
		StringBuilder out = new StringBuilder(in.length());
		for(int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if(wantUpper) {
				out.append(Character.toUpperCase(c));
				wantUpper = false;
			}
			else if(c == '-') wantUpper = true;
			else out.append(c);
		}
		return out.toString();
	}

	interface NameMapper {
		public String mapElement(String name);
		public String mapAttribute(String name);
		public String mapValue(String elementName, String value);
		/** Value of the named attribute of the element, or null. */
		public String getValue(String name);
	}
	
	/**
	 * Shared by every builder, so ids keep increasing across instances, starting at "0".
	 */
	private static int counter;
	
	static String nextId() {
		return Integer.toString(counter++);
	}

	/**
	 * Returns the builder's own list, so changes made by the caller are seen by the builder.
	 */
	public List<MathBox> getNodes() {
		return nodes;
	}
	
}
