/*
 * Builds one keyboard panel from layout XML. It walks Panel, Row and Key tags, creates KeyboardRow
 * and Key objects, and places keys left to right within rows and rows top to bottom. It also
 * collects the shift and alt keys. The constructor copies defaults from the owning Keyboard, a
 * Panel tag may override them, and KeyboardRow and Key read them as they are built, so a Panel tag
 * only affects rows parsed after it. When no vertical gap is set, key heights and y positions are
 * recomputed after parsing so that the rows fill panelHeight.
 */
package us.evveno.android.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPanel {

    /** All keys of the panel */
    private List<Key> keys;

    /**
     * Keys whose first code is shift or alt, in document order.
     */
    private List<Key> modifierKeys;

    private Key shiftKey;

    /** Total height of the panel, including the gaps and keys */
    int keyboardHeight;

    /**
     * Total width of the widest row, including left side gaps and keys, but not any gaps on the
     * right side.
     */
    int maxRowHeight;

    /** Number of rows in the panel */
    private int rowCount;

    /** Panel mode, read from the Panel tag */
    int panelMode;

    /** Dimension of the keyboard */
    int panelHeight;

    int panelWidth;

    int screenWidth;

    int screenHeight;

    String name;

    int rowGap;

    int verticalGap;

    int defaultWidth;

    int keyWidth;

    int keyHeight;

    int panelXmlResId;

    /**
     * Key.getScaledX and getScaledWidth apply scale and offsetX to turn layout coordinates into
     * drawn positions.
     */
    float scale = 1f;

    int offsetX;

    /**
     * Key.getDrawableState reads this to add the focused state.
     */
    boolean proximityFlag;

    private int paddingX;

    int maxKeysPerRow;

    boolean isScalable = true;

    private Keyboard keyboard;

    private DisplayMetrics metrics;

    private int shiftKeyIndex = -1;

    public KeyboardPanel(Resources res, Keyboard keyboard, XmlResourceParser parser) {
        this.keyboard = keyboard;
        metrics = res.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // A non-positive maximum from the Keyboard falls back to the screen size from the display
        // metrics.
        panelWidth = keyboard.maxWidth > 0 ? keyboard.maxWidth : screenWidth;
        panelHeight = keyboard.maxHeight > 0 ? keyboard.maxHeight : screenHeight;
        defaultWidth = panelWidth;
        keyWidth = keyboard.horizontalGap;
        keyHeight = keyboard.verticalGap;
        rowGap = keyboard.keyWidth;
        verticalGap = keyboard.keyHeight;
        keys = new ArrayList<Key>();
        modifierKeys = new ArrayList<Key>();
        paddingX = keyboard.mode;
        proximityFlag = keyboard.compact;
        name = keyboard.name;
        parseKeys(res, parser);
    }

    /**
     * Parses the Panel, Row and Key tags of the layout XML. A Panel tag may
     * redirect parsing to another XML resource.
     */
    private void parseKeys(Resources res, XmlResourceParser parser) {
        KeyboardRow row = null;
        Key key = null;
        boolean inKey = false;
        boolean inRow = false;
        int x = 0;
        int y = 0;
        int keysInRow = 0;
        rowCount = 0;
        XmlResourceParser curParser = parser;
        try {
            int event;
            while ((event = curParser.getEventType()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = curParser.getName();
                    if (KeyboardConstants.TAG_ROW.equals(tag)) {
                        inRow = true;
                        x = 0;
                        // x restarts at 0 for each row; rows are numbered 0, 1, 2 in document
                        // order.
                        row = createRow(res, curParser);
                        row.rowIndex = rowCount;
                        rowCount++;
                    }
                    else if (KeyboardConstants.TAG_KEY.equals(tag)) {
                        inKey = true;
                        // The key starts at the running x and y; the Key constructor adds its own
                        // gap to x.
                        key = createKey(res, row, x, y, curParser);
                        keys.add(key);

                        // Only the first code is compared; with more than one shift key, shiftKey
                        // and shiftKeyIndex keep the last one parsed.
                        if (key.codes[0] == KeyboardConstants.KEYCODE_SHIFT) {
                            shiftKey = key;
                            shiftKeyIndex = keys.size() - 1;
                            modifierKeys.add(key);
                        }
                        else if (key.codes[0] == KeyboardConstants.KEYCODE_ALT) {
                            modifierKeys.add(key);
                        }
                    }
                    else if (KeyboardConstants.TAG_PANEL.equals(tag)) {
                        parsePanelAttrs(res, curParser);
                        // A Panel tag that names an XML resource switches parsing to that
                        // resource; only parsers opened here are closed, never the caller's.
                        if (panelXmlResId > 0) {
                            XmlResourceParser prevParser = curParser;
                            curParser = res.getXml(panelXmlResId);
                            if (prevParser != parser) {
                                prevParser.close();
                            }
                            curParser.next();
                            // Cleared after use; the next Panel tag sets it again from its own
                            // attributes.
                            panelXmlResId = 0;
                        }
                    }
                }
                else if (event == XmlResourceParser.END_TAG) {
                    if (inKey) {
                        inKey = false;
                        // The next key starts after this key's gap and width: gap 10 and width 90
                        // move the running x 100 pixels right.
                        x += key.gap + key.width;
                        // Keeps the largest right edge reached by any row.
                        if (x > maxRowHeight) {
                            maxRowHeight = x;
                        }
                        keysInRow++;
                    }
                    else if (inRow) {
                        inRow = false;
                        // The end of a row moves y down by the row's top gap plus its height.
                        y += row.rowTop;
                        y += row.rowHeight;

                        if (keysInRow > maxKeysPerRow) {
                            maxKeysPerRow = keysInRow;
                        }
                        keysInRow = 0;
                    }
                    else {
                        // An end tag outside any key or row, such as the closing Panel tag, stops
                        // parsing.
                        break;
                    }
                }
                event = curParser.next();
            }
        }
        catch (Exception e) {
            // Errors are logged, not thrown; keys parsed so far stay, and the height pass below
            // still runs.
            Log.e("KeyboardPanel", "Parse error:" + e, e);
        }
        finally {
            // Closes only a parser opened for a redirect; the caller still owns the parser passed
            // in.
            if (curParser != parser) {
                curParser.close();
            }
        }
        // Rows share the panel height evenly. With panelHeight 400, keyHeight 10 and 4 rows: rest
        // = 370, h = 92, keys get y = 0, 102, 204, 306, and keyboardHeight = 368 + 30 = 398.
        if(verticalGap == 0) {
            int rest = panelHeight - keyHeight * (rowCount-1);
            int h = rest / rowCount;
            for (Key k : keys) {
                k.height = h;
                k.y = (keyHeight + h) * k.rowIndex;
            }
            keyboardHeight = h * rowCount + keyHeight * (rowCount - 1);
        } else {
            // Otherwise the height is the accumulated y minus one trailing keyHeight.
            keyboardHeight = y - keyHeight;
        }
    }

    private void parsePanelAttrs(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardAttrs.panelStyleable);
        // panelMode and name keep their current values when the tag omits them; each dimension
        // falls back to a value from the Keyboard.
        panelMode = a.getInt(KeyboardAttrs.panelModeAttr, panelMode);
        panelXmlResId = a.getResourceId(KeyboardAttrs.panelXmlRes, 0);
        defaultWidth = Keyboard.resolveDimension(
                a, KeyboardAttrs.panelWidthDim , screenWidth, panelWidth, panelWidth);
        // Uses the defaultWidth resolved just above, so these two steps must stay in this order.
        rowGap = Keyboard.resolveDimension(
                a, KeyboardAttrs.panelLeftGap , screenWidth, defaultWidth, keyboard.keyWidth);
        verticalGap = Keyboard.resolveDimension(
                a, KeyboardAttrs.panelTopGap , screenHeight, panelHeight, keyboard.keyHeight);
        keyWidth = Keyboard.resolveDimension(
                a, KeyboardAttrs.panelRightGap, screenWidth, panelWidth, keyboard.horizontalGap);
        keyHeight = Keyboard.resolveDimension(
                a, KeyboardAttrs.panelBottomPad, screenHeight, panelHeight, keyboard.verticalGap);
        String n = a.getString(KeyboardAttrs.panelName);
        if (n != null) {
            name = n;
        }
        a.recycle();
    }

    /**
     * Subclasses can override this to build a Key subclass for every Key tag.
     */
    protected Key createKey(Resources res, KeyboardRow row, int x, int y, XmlResourceParser parser) {
        Key key = new Key(res, row, x, y, parser);
        return key;
    }

    protected KeyboardRow createRow(Resources res, XmlResourceParser parser) {
        KeyboardRow row = new KeyboardRow(res, this, parser);
        return row;
    }

    /**
     * Returns the live list, so callers see and can change the panel's own keys.
     */
    public List<Key> getKeys() {
        return keys;
    }

    public List<Key> getModifierKeys() {
        return modifierKeys;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * -1 when no key with the shift code was parsed.
     */
    public int getShiftKeyIndex() {
        return shiftKeyIndex;
    }
}
