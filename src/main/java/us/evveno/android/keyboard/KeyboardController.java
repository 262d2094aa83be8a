/*
 * Routes key and swipe events from a KeyboardView to a KeyActionListener, and tracks which entry
 * of a fixed list of layout ids is on screen. The constructor registers itself with the view, so
 * onKey, onText and the swipes arrive here. Shift, cancel, panel change and cursor codes are
 * handled here or mapped to listener calls; other codes reach the listener as one-character text.
 * Panel changes go through setPanel and loadKeyboard, which keep currentPanelIndex in step with
 * panelIds.
 */
package us.evveno.android.keyboard;

/**
 * Controller class for a KeyboardView and associated layouts
 */
public class KeyboardController implements KeyboardView.OnKeyboardActionListener {
    protected KeyboardView view;
    protected KeyActionListener listener;
    /**
     * -1 means the shown layout is not in panelIds; cycling forward then goes to index 0.
     */
    protected int currentPanelIndex = -1;
    protected int[] panelIds;
    protected Keyboard keyboard;

    public KeyboardController(KeyboardView view, int[] panelIds) {
        this.view = view;
        this.panelIds = panelIds;
        view.setOnKeyboardActionListener(this);
    }

    @Override
    public void swipeLeft() {
        cyclePanel(true);
    }

    @Override
    public void swipeRight() {
        cyclePanel(false);
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    private void cyclePanel(boolean next) {
        if (panelIds == null || panelIds.length <= 0) return;
        if (next) {
            // Wraps around: with 3 panels, index 2 goes to (2+1)%3 = 0.
            setPanel((currentPanelIndex + 1) % panelIds.length);
        }
        else {
            // Adding the length keeps the dividend non-negative: from index 0 with 3 panels,
            // (0-1+3)%3 = 2.
            setPanel((currentPanelIndex - 1 + panelIds.length) % panelIds.length);
        }
    }

    public void setPanel(int index) {
        // index must lie within panelIds; loadKeyboard then recomputes this value from the layout
        // id.
        currentPanelIndex = index;
        if (panelIds != null) {
            loadKeyboard(panelIds[index]);
        }
    }

    public void loadKeyboard(int layoutId) {
        view.setKeyboard(layoutId);
        view.dismissPopups();
        keyboard = view.getKeyboard();
        if (panelIds != null) {
            // Reset, then searched, so an id missing from panelIds leaves -1; if an id appears
            // twice, the last match wins.
            currentPanelIndex = -1;
            for (int i = 0; i < panelIds.length; i++) {
                if (panelIds[i] == layoutId) {
                    currentPanelIndex = i;
                }
            }
        }
    }

    private void handleDeleteKey() {
        if (listener != null) {
            listener.handleDelete();
        }
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void onKey(int primaryCode, String label) {
        if (primaryCode == KeyboardConstants.KEYCODE_DELETE) {
            handleDeleteKey();
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_SHIFT) {
            handleShift();
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_CANCEL) {
            handleCancel();
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_PANEL_CHANGE) {
            // Advance to the next panel
            cyclePanel(true);
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_ALT
                || primaryCode == KeyboardConstants.KEYCODE_TOPVIEW_INPUT) {
            // no action
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_CURSOR_LEFT) {
            handleCursorMove(-1);
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_CURSOR_RIGHT) {
            handleCursorMove(1);
        }
        else if (primaryCode == KeyboardConstants.KEYCODE_ENTER) {
            // Enter is typed as character 10 only when there is no listener or its handleEnter
            // returns false.
            if (listener == null || !listener.handleEnter()) {
                handleCharacter(primaryCode, label);
            }
        }
        else {
            handleCharacter(primaryCode, label);
        }
    }

    private void handleCancel() {
        view.dismissPopups();
    }

    private void handleCharacter(int primaryCode, String label) {
        int c = primaryCode;
        if (view.isShifted()) {
            // Non-letter codes pass through toUpperCase unchanged.
            c = Character.toUpperCase(c);
        }
        // The char cast keeps only the low 16 bits of the code; label is not used, and every key
        // press sends x = 1 and hit = false.
        onText(String.valueOf((char) c), 1, false);
    }

    private void handleCursorMove(int direction) {
        if (listener != null) {
            listener.moveCursor(direction);
        }
    }

    private void handleShift() {
        view.setShifted(!view.isShifted());
    }

    @Override
    public void onText(String text, int x, boolean hit) {
        if (listener != null) {
            listener.handleText(text, x, hit);
        }
    }

    @Override
    public void swipeUp() {
    }

    public void setListener(KeyActionListener listener) {
        this.listener = listener;
    }
}
