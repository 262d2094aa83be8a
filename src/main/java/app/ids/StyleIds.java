/*
 * Groups four fixed integer constants under one class so code can refer to them by name.
 */
package app.ids;

public final class StyleIds {
    public final static int idFirst = 0x7f120165;
    public final static int idSecond = 0x7f120166;
    public final static int idThird = 0x7f120167;
    public final static int idFourth = 0x7f120168;
}
