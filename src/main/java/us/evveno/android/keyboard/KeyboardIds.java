/*
 * Final class with no members; it holds nothing.
 */
package us.evveno.android.keyboard;

public final class KeyboardIds {}
