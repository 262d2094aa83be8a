package us.evveno.android.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

/**
 * Per-row defaults that each Key copies in its constructor and may override with its own
 * attributes.
 */
public class KeyboardRow {
    /**
     * Default width of a key in this row.
     */
    public int rowWidth;

    /**
     * Default height of a key in this row.
     */
    public int rowHeight;

    /**
     * Default gap, in pixels, between rows.
     */
    public int rowTop;

    /**
     * Default gap, in pixels, between items in a row.
     */
    public int rowLeft;

    /**
     * Row edge flags default for this row.
     */
    public int rowEdgeFlags;

    KeyboardPanel panel;

    public int rowIndex;

    public KeyboardRow(Resources res, KeyboardPanel panel, XmlResourceParser parser) {
        this.panel = panel;
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardAttrs.rowStyleable);
        rowWidth = Keyboard.resolveDimension(
                a, KeyboardAttrs.rowWidth , panel.screenWidth, panel.panelWidth, panel.rowGap);
        rowHeight = Keyboard.resolveDimension(
                a, KeyboardAttrs.rowHeight , panel.verticalGap, panel.panelHeight, panel.verticalGap);
        rowLeft = Keyboard.resolveDimension(
                a, KeyboardAttrs.rowLeftGap , panel.screenWidth, panel.panelWidth, panel.keyWidth);
        rowTop = Keyboard.resolveDimension(
                a, KeyboardAttrs.rowTopGap, panel.screenHeight, panel.panelHeight, panel.keyHeight);
        // Defaults to no flags. Each Key ORs these flags into its own, so a key can add sides but
        // never remove the row's.
        rowEdgeFlags = a.getInt(KeyboardAttrs.rowEdgeFlags, 0);
        a.recycle();
    }

}
