/*
 * Measure types; None marks unit-less quantities.
 */
package measure;

public enum MeasureType {
    None,
    Angle
}
