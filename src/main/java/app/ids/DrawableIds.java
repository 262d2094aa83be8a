/*
 * Groups three fixed integer constants under one class so code can refer to them by name.
 */
package app.ids;

public final class DrawableIds {
    public final static int idFirst = 0x7f080039;
    public final static int idSecond = 0x7f0800ea;
    public final static int idThird = 0x7f0800eb;
}
