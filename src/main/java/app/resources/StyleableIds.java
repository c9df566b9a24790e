/*
 * Integer attribute id arrays plus index constants; being static final ints, the index constants
 * are inlined into code that uses them, so changes need that code recompiled.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices into them.
 */
public final class StyleableIds {
  /**
   * Indices 0 to 2 fit the three entries of fragmentAttrs.
   */
  public static final int fragmentNameIndex = 0;
  public static final int fragmentIdIndex = 1;
  public static final int fragmentTagIndex = 2;

  /**
   * Indices 0 and 1 fit the two entries of fragmentContainerAttrs.
   */
  public static final int fragmentContainerNameIndex = 0;
  public static final int fragmentContainerTagIndex = 1;

  public static final int[] colorStateListItemAttrs = new int[]{16843173, 16843551, 2130968629};
  public static final int[] fontProviderAttrs = new int[]{2130969025, 2130969026, 2130969027, 2130969028,
      2130969029, 2130969030, 2130969031};
  public static final int[] fontAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969023,
      2130969032, 2130969033, 2130969034, 2130969696};
  public static final int[] fragmentAttrs = new int[]{16842755, 16842960, 16842961};
  public static final int[] fragmentContainerAttrs = new int[]{16842755, 16842961};
  public static final int[] gradientAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
      16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] gradientItemAttrs = new int[]{16843173, 16844052};
}
