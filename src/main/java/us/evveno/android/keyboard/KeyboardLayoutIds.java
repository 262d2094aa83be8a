/*
 * Fixed layout resource ids for the qwerty and symbols layouts.
 */
package us.evveno.android.keyboard;

public final class KeyboardLayoutIds {
    public static final int qwertyLayoutId = 0x7f030001;
    public static final int symbolsLayoutId = 0x7f030002;
}
