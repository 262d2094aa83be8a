/*
 * Receives text, delete, enter and cursor-move events from the keyboard.
 */
package us.evveno.android.keyboard;

public interface KeyActionListener {
    boolean handleText(String key, int x, boolean hit);

    boolean handleDelete();

    boolean handleEnter();

    boolean moveCursor(int direction);
}
