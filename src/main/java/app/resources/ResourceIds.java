/*
 * Three view ids as compile-time int constants, inlined wherever used.
 */
package app.resources;

/**
 * View ids.
 */
public final class ResourceIds {
  public static final int firstId = 2131362328;
  public static final int secondId = 2131362907;
  public static final int thirdId = 2131363125;
}
