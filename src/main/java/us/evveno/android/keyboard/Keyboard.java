/*
 * Parses a keyboard XML resource into panels of keys placed side by side horizontally. It then
 * maps touch points to nearby keys and shrinks or widens panels as the user scrolls sideways. The
 * constructor sets metric-based defaults, and parseKeyboard walks the XML: the Keyboard tag sets
 * key sizes and scale, while each Panel or Row tag contributes keys, with Panels also kept for
 * scrolling. After parsing, panels may be re-laid right-aligned, and buildKeyGrid precomputes a
 * 10×5 grid of nearby keys for getNearestKeyIndices. scrollBy and alignScrollPosition share
 * scrollOffset and change each panel's offsetX and scale, which getNearestKeyIndices uses to map
 * touches back to layout coordinates.
 */
package us.evveno.android.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an XML description of a keyboard and stores the attributes of the
 * keys. A keyboard consists of panels and rows of keys.
 */
public class Keyboard {

    /**
     * Multiplier on keyWidth giving the radius within which a key counts as near a grid cell.
     */
    private static float KEY_ASPECT = 1.8f;

    private DisplayMetrics metrics;

    String name;
    int screenWidth;
    int screenHeight;
    int maxWidth;
    int maxHeight;
    int horizontalGap;
    int keyWidth;
    int keyHeight;
    int verticalGap;
    int mode;

    boolean compact;
    boolean hasTopRow;
    boolean hasBottomRow;

    /**
     * Squared proximity radius in pixels, compared against Key.distanceFrom when filling the grid.
     */
    private int proximityThreshold;

    private int totalWidth;
    /**
     * Scroll distance accumulated but not yet turned into panel shifts, in pixels.
     */
    private float scrollOffset;
    private int totalHeight;
    private int gapPixels;
    private boolean hasGap;
    private int cellWidth;
    private int cellHeight;
    /**
     * 50 cells in row-major order (index = row * 10 + column), each holding indices into keys.
     */
    private int[][] keyGrid;
    private int maxRowGap;
    /**
     * Position of the shift key within keys, or -1 when no panel declares one.
     */
    private int toggleKeyIndex = -1;
    private Key toggleKey;

    private float scale;

    /** List of panels in this keyboard. */
    private List<KeyboardPanel> rows = new ArrayList<KeyboardPanel>();

    /** List of keys in this keyboard. */
    private List<Key> keys;
    private List<Key> edgeKeys;
    /** True if the keyboard is shifted. */
    private boolean shifted;

    /** 
     * Minimum scroll distance, in pixels, before panels are shifted.
     */
    private int scrollThreshold = 10;

    protected KeyboardPanel createRow(Resources res, XmlResourceParser parser) {
    	return new KeyboardPanel(res, this, parser);
    }
    
    public Keyboard(Context context, int xmlLayoutResId, CharSequence subtype, int height, int horizontalPad) {
    	this(context.getResources(), xmlLayoutResId);
    }
    
    /**
     * Creates a keyboard from the given xml key layout file.
     */
    public Keyboard(Resources res, int xmlLayoutResId) {
        this(res, xmlLayoutResId, 0, 0, 0);
    }

    public Keyboard(Resources res, int xmlLayoutResId, int mode, int maxWidth, int maxHeight) {
        metrics = res.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // A limit of zero or less means the full screen dimension.
        this.maxWidth = maxWidth <= 0? screenWidth : maxWidth;
        this.maxHeight = maxHeight <= 0? screenHeight : maxHeight;
        horizontalGap = 0;
        // Defaults until a Keyboard tag overrides them: square keys a tenth of the screen width,
        // no gaps.
        keyWidth = screenWidth / 10;
        verticalGap = 0;
        keyHeight = keyWidth;

        keys = new ArrayList<Key>();
        edgeKeys = new ArrayList<Key>();

        this.mode = mode;
        // 4dp converted to pixels and rounded; for example, density 2.625 gives 10.5, which rounds
        // to 11.
        gapPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics));

        XmlResourceParser parser = res.getXml(xmlLayoutResId);
        try {
            // The parser is closed even if parsing throws; parseKeyboard itself catches and logs
            // parse errors.
            parseKeyboard(res, parser);
        } finally {
            parser.close();
        }
    }

    public void setPopupEnabled(boolean enabled) {
    }

    /**
     * Returns current when the attribute is absent or is neither a dimension nor a fraction.
     * Fractions use value as the base for "%" and pad as the base for "%p", following
     * TypedValue.getFraction; for example, "10%" of 1080 gives 108.
     */
    static int resolveDimension(TypedArray attrs, int index, float value, float pad, int current) {
        TypedValue tv = attrs.peekValue(index);
        if (tv == null) return current;
        if (tv.type == TypedValue.TYPE_DIMENSION) {
            return Math.round(attrs.getDimension(index, current));
	    } else if (tv.type == TypedValue.TYPE_FRACTION) {
	        return Math.round(tv.getFraction(value, pad));
	    }
	    return current;
    }

    /**
     * Same rules as resolveDimension, but without rounding.
     */
    static float resolveDimensionFloat(TypedArray attrs, int index, float value, float pad, int current) {
        TypedValue tv = attrs.peekValue(index);
        if (tv == null) return current;
        if (tv.type == TypedValue.TYPE_DIMENSION) {
            return attrs.getDimension(index, current);
          } else if (tv.type == TypedValue.TYPE_FRACTION) {
              return tv.getFraction(value, pad);
          }
          return current;
    }

    /**
     * Lays panels left to right: x is the running left edge and maxY the tallest panel seen. On
     * any exception, parsing stops and the keys read so far are kept.
     */
    private void parseKeyboard(Resources res, XmlResourceParser parser) {
        int x = 0;
        int maxY = 0;
        maxRowGap = 0;
        KeyboardPanel panel = null;
        boolean recomputeHorizontalOffsets = false;

        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Panel".equals(tag)) {
                        panel = createRow(res, parser);
                        panel.offsetX = x;
                        // A panel whose defaultWidth differs from its maxRowHeight takes
                        // maxRowHeight as its width. Doing so marks the layout for right-aligned
                        // re-placement after parsing.
                        if (panel.defaultWidth != panel.maxRowHeight) {
                            recomputeHorizontalOffsets = true;
                            panel.defaultWidth = panel.maxRowHeight;
                        }
                        maxY = Math.max(maxY, panel.keyboardHeight);
                        x += panel.defaultWidth;
                        if (panel.getShiftKeyIndex() != -1) {
                            // Computed before addAll so keys.size() is this panel's first index in
                            // keys; for example, 12 earlier keys and a local shift index of 3 give
                            // 15.
                            this.toggleKeyIndex = keys.size() + panel.getShiftKeyIndex();
                        }
                        keys.addAll(panel.getKeys());
                        edgeKeys.addAll(panel.getModifierKeys());
                        this.maxRowGap = Math.max(this.maxRowGap, panel.getRowCount());
                        if (panel.getShiftKeyIndex() != -1) {
                            toggleKey = keys.get(toggleKeyIndex);
                        }
                        // A negative panelMode marks a bottom row and a positive one a top row.
                        // Mode-0 panels lower scrollThreshold to their maxKeysPerRow if that is
                        // smaller.
                        if (panel.panelMode < 0) {
                            hasBottomRow = true;
                        } else if (panel.panelMode > 0) {
                            hasTopRow = true;
                        } else {
                            scrollThreshold = Math.min(scrollThreshold, panel.maxKeysPerRow);
                        }
                        rows.add(panel);
                    } else if ("Row".equals(tag)) {
                        // A Row adds its keys and advances x by maxRowHeight, but is not added to
                        // rows, so scrolling, alignment and touch mapping never move or scale it.
                        panel = createRow(res, parser);
                        panel.offsetX = x;
                        maxY = Math.max(maxY, panel.keyboardHeight);
                        x += panel.maxRowHeight;
                        if (panel.getShiftKeyIndex() != -1) {
                            this.toggleKeyIndex = keys.size() + panel.getShiftKeyIndex();
                        }
                        keys.addAll(panel.getKeys());
                        edgeKeys.addAll(panel.getModifierKeys());
                        this.maxRowGap = Math.max(this.maxRowGap, panel.getRowCount());
                        if (panel.getShiftKeyIndex() != -1) {
                            toggleKey = keys.get(toggleKeyIndex);
                        }
                    } else if ("Keyboard".equals(tag)) {
                        parseKeyboardAttributes(res, parser);
                    }
                }

            }
        } catch (Exception e) {
            Log.e("Keyboard", "Parse error:" + e, e);
        }
        if (x > totalWidth) {
            totalWidth = x;
        }
        if (maxY > totalHeight) {
            totalHeight = maxY;
        }
        // Places panels from the right so the last one ends at maxWidth, letting earlier ones
        // start off-screen. For example, maxWidth 1080 and two 600-px panels give offsets 480 and
        // -120. Alignment then snaps the partly hidden panel.
        if (recomputeHorizontalOffsets && totalWidth != maxWidth) {
            x = maxWidth;
            for (int i = rows.size() - 1; i >= 0; i--) {
                panel = rows.get(i);
                x -= panel.defaultWidth;
                panel.offsetX = x;
            }
            totalWidth = maxWidth;
            alignScrollPosition();
        }
        // Built last so the grid reflects final sizes and keys.
        buildKeyGrid();
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
	    AttributeSet as = Xml.asAttributeSet(parser);
	    TypedArray a = res.obtainAttributes(as, KeyboardAttrs.keyboardStyleable);
    	// keyWidth fractions resolve against screenWidth, or maxWidth for "%p". keyHeight falls
    	// back to 50 px.
    	keyWidth = resolveDimension(a, KeyboardAttrs.keyboardKeyWidth, screenWidth, maxWidth, screenWidth / 10);
    	keyHeight = resolveDimension(a, KeyboardAttrs.keyboardKeyHeight, screenHeight, maxHeight, 50);
	    scale = 1f;
	    // A positive value from this attribute that is smaller than keyHeight scales keyHeight
	    // down to it; for example, limit 40 with height 50 gives scale 0.8 and height 40.
	    float keyHeightLimit = resolveDimension(a, KeyboardAttrs.keyboardMode, screenHeight, maxHeight, 0);
	    if (keyHeightLimit > 0 && keyHeightLimit < keyHeight) {
	        scale = keyHeightLimit / keyHeight;
	    } else {
	        Configuration config = res.getConfiguration();
	        // Without such a limit, normal-size screens at high or extra-high density scale the
	        // key height by screen height over a fixed divisor chosen by orientation. Other
	        // screens keep scale 1.
	        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                    == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
	                if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
	                    scale = (float)screenHeight / 800;
	                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	                    scale = (float)screenHeight / 1184;
	                }
	            }
	        } else {
	            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                    == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
	                if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
	                    scale = (float)screenHeight / 480;
	                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	                    scale = (float)screenHeight / 768;
	                }
	            }
	        }
	    }
	    keyHeight = Math.round(keyHeight * scale);

        horizontalGap = resolveDimension(a, KeyboardAttrs.keyboardHorizontalGap, screenWidth, maxWidth, 0);
	    verticalGap = resolveDimension(a, KeyboardAttrs.keyboardVerticalGap, screenHeight, maxHeight, 0);
	    proximityThreshold = (int) (keyWidth * KEY_ASPECT);
	    // For example, keyWidth 108 gives int(194.4) = 194, squared to 37636.
	    proximityThreshold *= proximityThreshold; // Square it for comparison
	    name = a.getString(KeyboardAttrs.keyboardName);
	    compact = a.getBoolean(KeyboardAttrs.keyboardCompact, false);
	    a.recycle();
    }

    /**
     * Snaps the first panel that is partly hidden on the left side either fully out of view
     * or fully into view.
     */
    public void alignScrollPosition() {
		for (KeyboardPanel panel : rows) {
        	// Acts on the first left-hidden panel that is not a top row. Panels already fully off
        	// the left edge are skipped.
        	if (panel.offsetX < 0 && panel.panelMode <= 0) {
        		int width = Math.round(panel.defaultWidth * panel.scale);
        		if (panel.offsetX + width <= 0) continue;
        		// More than half hidden: scroll by the visible width so it leaves the view.
        		// Otherwise, scroll by its negative offset minus one so it comes fully in. For
        		// example, offsetX -120 and width 600 give 180 ≥ 0, so delta is -121.
        		if ((panel.offsetX + width / 2) < 0) {
        			float delta = panel.offsetX + width - (hasGap? gapPixels : 0);
        			scrollOffset = 0;
        			scrollBy(delta);
        		} else {
        			boolean useGap = panel != rows.get(0) && hasGap;
        			float delta = panel.offsetX - (useGap? gapPixels : 0) - 1;
        			scrollOffset = 0;
        			scrollBy(delta);
        		}
        		break;
        	}
        }
		// Clears any remainder so the next scroll starts fresh.
		scrollOffset = 0;
    }

    /**
     * Returns the total height of the keyboard
     * @return the total height of the keyboard
     */
    public int getHeight() {
        return totalHeight;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getWidth() {
    	return totalWidth;
    }
    
    public List<Key> getEdgeKeys() {
    	return edgeKeys;
    }
    
    public boolean isShifted() {
    	return shifted;
    }

    public boolean onSwipeDown(float pixels) {
        return false;
    }

    public boolean onSwipeUp(float pixels) {
        return false;
    }

    /**
     * Requires at least one key. If the last key is in row 0, the list itself is returned.
     * Otherwise each row's keys are inserted from the list's start, so later rows come first: a,b
     * in row 0 and c,d in row 1 give c,d,a,b.
     */
    public List<Key> getKeysByRow() {
        if (keys.get(keys.size() - 1).rowIndex == 0) return keys;
        List<Key> sortedKeys = new ArrayList<Key>();
        int row = 0;
        int column = 0;
        for (Key key : keys) {
            if (key.rowIndex != row) {
                column = 0;
                row = key.rowIndex;
            }
            sortedKeys.add(column++, key);
        }
        return sortedKeys;
    }

    /**
     * Converts a screen x into an unscaled layout x, then looks up that point's cell. Panels
     * wholly left of x add their defaultWidth; the panel holding x maps x as (x - offsetX) / scale
     * + preceding widths. For example, a panel at 400 with scale 0.8 after a 500-px panel maps 600
     * to 750.
     */
    public int[] getNearestKeyIndices(int x, int y) {
        if (keyGrid == null) buildKeyGrid();
        int previousWidth = 0;
        for (KeyboardPanel panel : rows) {
        	if (panel.offsetX > x) break;
        	if (Math.round(panel.offsetX + panel.defaultWidth * panel.scale) < x) {
        		previousWidth += panel.defaultWidth;
            } else if (panel.offsetX < -scrollThreshold ||
            		Math.round(panel.offsetX + panel.defaultWidth * panel.scale) > maxWidth + scrollThreshold) {
            	// A touch on a panel that sticks out past either screen edge by more than
            	// scrollThreshold returns no keys.
            	return new int[0];
        	} else {
        		x = Math.round((x - panel.offsetX) / panel.scale + previousWidth);
        		break;
        	}
        }
        // Out-of-bounds points return an empty array. The check also keeps cellWidth and
        // cellHeight non-zero for the division below.
        if (x < 0 || x >= totalWidth || y < 0 || y >= totalHeight) return new int[0];
        int index = y / cellHeight * 10 + x / cellWidth;
        if (index < keyGrid.length) {
            return keyGrid[index];
        } else {
            return new int[0];
        }
    }

    /**
     * Each cell lists the keys within the proximity radius of any of its four corners. The cells
     * use ceiling division, so the grid covers the whole keyboard: for example, a width of 1080
     * gives 108-px columns and a height of 401 gives 81-px rows.
     */
    private void buildKeyGrid() {
        // Split the keyboard into a grid of 10 x 5 cells, each listing the keys near it
        cellWidth = (totalWidth + 10 - 1) / 10;
        cellHeight = (totalHeight + 5 - 1) / 5;
        keyGrid = new int[50][];
        // Scratch buffer reused for every cell, then trimmed into an exact-size copy.
        int[] indices = new int[keys.size()];
        final int gridWidth = 10 * cellWidth;
        final int gridHeight = 5 * cellHeight;
        for (int x = 0; x < gridWidth; x += cellWidth) {
            for (int y = 0; y < gridHeight; y += cellHeight) {
                int count = 0;
                for (int i = 0; i < keys.size(); i++) {
                    Key key = keys.get(i);
                    if (key.distanceFrom(x, y) < proximityThreshold ||
                            key.distanceFrom(x + cellWidth - 1, y) < proximityThreshold ||
                            key.distanceFrom(x + cellWidth - 1, y + cellHeight - 1)
                            < proximityThreshold ||
                            key.distanceFrom(x, y + cellHeight - 1) < proximityThreshold) {
                        indices[count++] = i;
                    }
                }
                int [] cell = new int[count];
                System.arraycopy(indices, 0, cell, 0, count);
                keyGrid[((y / cellHeight) * 10) + (x / cellWidth)] = cell;
            }
        }
    }

    /**
     * Informs the keyboard when the state of the shift key changes
     * @param shifted whether or not to enable the state of the keyboard
     * @return whether or not the state of the keyboard was changed. false is
     * returned if there was no change in state of the shift key.
     */
    public boolean setShifted(boolean shifted) {
    	// The shift key's toggled flag follows every call, but true is returned only when the
    	// shifted state actually changes.
    	if (toggleKey != null) toggleKey.toggled = shifted;
        if (this.shifted != shifted) {
            this.shifted = shifted;
            return true;
        }
        return false;
    }

	/**
	 * Converts sideways movement into whole steps, each maxKeysPerRow pixels on one chosen panel.
	 * A positive offset narrows a panel and pushes earlier panels right; a negative one widens a
	 * panel and pulls earlier panels left. Returns whether any panel changed.
	 */
	public boolean scrollBy(float delta) {
		scrollOffset -= delta;
		boolean changed = false;
		if (scrollOffset > 0) {
			// Movements under scrollThreshold stay in scrollOffset, so small moves accumulate
			// across calls until they cross it.
			if (scrollOffset < scrollThreshold) return false;
			while (scrollOffset > 0) {
				// Stops once the first panel no longer starts off the left edge.
				if (rows.isEmpty() || rows.get(0).offsetX >= 0) break;
				KeyboardPanel best = null;
				// Candidates start right of 0 with scale at least 1. The score subtracts 0.001 per
				// |panelMode|, so on equal scale a mode-0 panel wins, and the first panel wins
				// exact ties.
				float bestScore = 0.9f;
				for (KeyboardPanel panel : rows) {
					if (panel.offsetX > 0 && panel.scale >= 1f) {
						float score = panel.scale - Math.abs(panel.panelMode) * 0.001f;
						if (score > bestScore) {
							best = panel;
							bestScore = score;
						}
					}
				}
				if (best == null) break;
				// For example, scale 1, defaultWidth 500 and maxKeysPerRow 10 give 0.98, so 490 px
				// are drawn.
				float newScale = (best.scale * best.defaultWidth - best.maxKeysPerRow) / best.defaultWidth;
				// Remainders smaller than one step stay in scrollOffset for later calls.
				if (best.maxKeysPerRow > scrollOffset) break;
				// Shifts every panel from the first through best, leaving the panels after best in
				// place.
				for (KeyboardPanel panel : rows) {
					panel.offsetX += best.maxKeysPerRow;
					if (panel == best) break;
				}
				best.scale = newScale;
				scrollOffset -= best.maxKeysPerRow;
				changed = true;
			}
			if (scrollOffset > scrollThreshold) {
			}
		} else {
			if (-scrollOffset < scrollThreshold) return false;
			while (scrollOffset < 0) {
				KeyboardPanel best = null;
				// Picks the panel with the smallest scale among those starting right of 0. The
				// scan ends at the first mode-0 panel that starts at or left of 0, so only panels
				// before it are candidates.
				float bestScore = 10;
				for (KeyboardPanel panel : rows) {
					if (panel.offsetX > 0) {
						float score = panel.scale + Math.abs(panel.panelMode) * .001f;
						if (score < bestScore) {
							best = panel;
							bestScore = score;
						}
					} else if (panel.panelMode == 0) {
						break;
					}
				}
				if (best == null) break;
				// Grows the scale by the same step; for example, 0.98 returns to 1.0 for a 500-px
				// panel with a step of 10.
				float newScale = (best.scale * best.defaultWidth + best.maxKeysPerRow) / best.defaultWidth;
				if (best.maxKeysPerRow > -scrollOffset) break;
				for (KeyboardPanel panel : rows) {
					panel.offsetX -= best.maxKeysPerRow;
					if (panel == best) break;
				}
				best.scale = newScale;
				scrollOffset += best.maxKeysPerRow;
				changed = true;
			}
		}
		return changed;
	}

}
