/*
 * Holds package-specific permission name strings as constants inside a nested permission class.
 */
package com.melnera.store;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.melnera.store.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.melnera.store.permission.MIPUSH_RECEIVE";
  }
}
