/*
 * Holds attribute id arrays for reading keyboard, key, view, panel and row XML attributes, and
 * index constants that pick entries out of those arrays. Key, KeyboardRow and KeyboardPanel pass
 * an array to Resources.obtainAttributes and then read the returned TypedArray at these indices.
 * Each index must match its entry's position in the array it is used with.
 */
package us.evveno.android.keyboard;

public final class KeyboardAttrs {
    /**
     * Seven entries, read at keyboardCompact through keyboardVerticalGap (indices 0 to 6).
     */
    public static final int[] keyboardStyleable = {
        0x7f0401d3, 0x7f0401ff, 0x7f040240, 0x7f040248,
        0x7f0402e4, 0x7f0403e2, 0x7f0404a0
    };

    /**
     * Twelve entries, read at keyGroupId through keyRepeatCount (indices 0 to 11).
     */
    public static final int[] keyboardKeyStyleable = {
        0x7f0401fb, 0x7f0401fc, 0x7f04023f, 0x7f040243,
        0x7f040244, 0x7f040245, 0x7f040246, 0x7f040247,
        0x7f04035c, 0x7f04039c, 0x7f04039d, 0x7f04049f
    };

    public static final int[] keyboardViewStyleable = {
        0x0101023c
    };

    /**
     * Key.java's constructor reads these 21 entries at keyCodes through keyTag (indices 0 to 20).
     * Each array in this class is in ascending order, and inserting or reordering an entry moves
     * every later position, so the matching index constants would then read the wrong attribute.
     */
    public static final int[] keyStyleable = {
        0x01010242, 0x01010243, 0x01010244, 0x01010245, 0x01010246, 0x01010247,
        0x01010248, 0x01010249, 0x0101024a, 0x0101024b, 0x0101024c, 0x7f0401ff,
        0x7f04021f, 0x7f04023e, 0x7f040240, 0x7f040241, 0x7f040247, 0x7f040248,
        0x7f040324, 0x7f040389, 0x7f0403e2
    };

    /**
     * Eight entries, read by KeyboardPanel.parsePanelAttrs at panelRightGap through panelBottomPad
     * (0 to 7).
     */
    public static final int[] panelStyleable = {
        0x7f0401ff, 0x7f040240, 0x7f040248, 0x7f040345,
        0x7f040348, 0x7f040361, 0x7f0403e2, 0x7f0404a0
    };

    /**
     * KeyboardRow reads this array at rowEdgeFlags, rowLeftGap, rowHeight, rowWidth and rowTopGap.
     */
    public static final int[] rowStyleable = {
        0x01010241, 0x7f0401ff, 0x7f040240, 0x7f040247,
        0x7f040248, 0x7f0404a0
    };

    /**
     * Indices from here through keyboardVerticalGap belong to keyboardStyleable.
     */
    public static final int keyboardCompact = 0;

    public static final int keyboardHorizontalGap = 1;

    public static final int keyboardKeyHeight = 2;

    public static final int keyboardKeyWidth = 3;

    public static final int keyboardMode = 4;

    public static final int keyboardName = 5;

    public static final int keyboardVerticalGap = 6;

    /**
     * Indices keyGroupId through keyRepeatCount belong to keyboardKeyStyleable, not keyStyleable.
     */
    public static final int keyGroupId = 0;

    public static final int keyRetrunIcon = 1;

    public static final int keyTextColor = 2;

    public static final int keyStyleIndex = 3;

    public static final int keyBaseline = 4;

    public static final int keyLabelSize = 5;

    public static final int keyHintMode = 6;

    public static final int keyMetaMask = 7;

    public static final int keyHeightScale = 8;

    public static final int keyCountPerRow = 9;

    public static final int keyRepeatDelay = 10;

    public static final int keyRepeatCount = 11;

    /**
     * Row indices are read from a TypedArray obtained with rowStyleable.
     */
    public static final int rowEdgeFlags = 0;

    public static final int rowLeftGap = 1;

    public static final int rowHeight = 2;

    public static final int rowWidth = 4;

    public static final int rowTopGap = 5;

    /**
     * Panel indices are read from a TypedArray obtained with panelStyleable.
     */
    public static final int panelRightGap = 0;

    public static final int panelTopGap = 1;

    public static final int panelLeftGap = 2;

    public static final int panelXmlRes = 3;

    public static final int panelWidthDim = 4;

    public static final int panelModeAttr = 5;

    public static final int panelName = 6;

    public static final int panelBottomPad = 7;

    /**
     * Indices keyCodes through keyTag are read from a TypedArray obtained with keyStyleable.
     */
    public static final int keyCodes = 0;

    public static final int keyPopupResId = 1;

    public static final int keyLabel = 2;

    public static final int keyEdgeFlags = 3;

    public static final int keyIsLocked = 4;

    public static final int keyIsModifier = 5;

    public static final int keyRepeatable = 6;

    public static final int keyIcon = 7;

    public static final int keyOutputText = 8;

    public static final int keyLabelHtml = 9;

    public static final int keyPopupIcon = 10;

    public static final int keyGap = 11;

    public static final int keyIsSpecial = 12;

    public static final int keyPopupKeyboard = 13;

    public static final int keyHeight = 14;

    public static final int keyHintHtml = 15;

    public static final int keyScale = 16;

    public static final int keyWidth = 17;

    public static final int keyPopupEnabled = 18;

    public static final int keyShowPopup = 19;

    public static final int keyTag = 20;
}
