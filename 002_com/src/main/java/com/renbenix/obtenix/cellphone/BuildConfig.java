package com.renbenix.obtenix.cellphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.face2face.home";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "device_f2f";
  public static final int VERSION_CODE = 122101171;
  public static final String VERSION_NAME = "1.2.210117b";
}
