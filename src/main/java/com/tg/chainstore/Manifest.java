/*
 * Holds the app's JPush message permission name as a constant.
 */
package com.tg.chainstore;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.tg.chainstore.permission.JPUSH_MESSAGE";
  }
}
