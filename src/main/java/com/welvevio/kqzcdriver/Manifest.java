/*
 * Holds the name of the app's push message permission.
 */
package com.welvevio.kqzcdriver;

public final class Manifest {
  public static final class permission {
    public static final String PUSH_MESSAGE_PERMISSION = "com.welvevio.kqzcdriver.permission.JPUSH_MESSAGE";
  }
}
