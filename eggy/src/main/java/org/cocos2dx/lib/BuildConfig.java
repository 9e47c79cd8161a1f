package org.cocos2dx.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "org.cocos2dx.lib";
  public static final String BUILD_TYPE = "release";
  public static final boolean SO_ENCRYPT_ENABLE = false;
}
