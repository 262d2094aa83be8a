/*
 * Groups four fixed integer constants under one class so code can refer to them by name.
 */
package app.ids;

public final class LayoutIds {
    public final static int idFirst = 0x7f0c009e;
    public final static int idSecond = 0x7f0c009f;
    public final static int idThird = 0x7f0c00a0;
    public final static int idFourth = 0x7f0c00a1;
}
