package com.brilelia.uikit;

public final class Manifest {
  public static final class permission {
    /**
     * Uses the com.lorbefen.mall namespace even in this package, so both Manifest classes name
     * one permission.
     */
    public static final String JPUSH_MESSAGE="com.lorbefen.mall.permission.JPUSH_MESSAGE";
  }
}
