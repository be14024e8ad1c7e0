package com.pelnedor.ohar;

public final class BuildConfig {
  /** Indica si la aplicación se compiló en modo de depuración. */
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.pelnedor.ohar";

  public static final String BUILD_TYPE = "release";

  /** Número de versión interno. */
  public static final int VERSION_CODE = 15;

  public static final String VERSION_NAME = "2026.07.21";
}
