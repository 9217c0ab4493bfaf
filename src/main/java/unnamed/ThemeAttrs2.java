package unnamed;

public abstract class ThemeAttrs2 {
  /**
   * Single-entry attribute id array, so the attribute's index is 0.
   */
  public static final int[] attrs = {2130904172};
}
