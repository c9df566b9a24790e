/*
 * Passes an integer code unchanged to Diagnostics.report.
 */
package app.progress;

import common.Diagnostics;

public class CodeForwarder {

  public static void forward(int code) {
    Diagnostics.report(code);
  }
}
