package math.layout;

import math.layout.TableAttributes.ColumnAlign;
import math.layout.TableAttributes.RowAlign;

/**
 * Per-cell attributes. A null position or alignment is filled from the row by RowLayout.
 */
public class DataAttributes extends Attributes {
  public RowAlign position;
  public ColumnAlign alignment;

  /**
   * columnspan (how many columns wide - default 1)
   */
  public int spanX = 1;

  /**
   * rowspan (how many rows wide - default 1)
   */
  public int spanY = 1;
}
