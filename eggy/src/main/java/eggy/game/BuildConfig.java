package eggy.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "eggy.game";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vest";
  public static final Boolean ASSET_ENCRYPT_ENABLE = false;
  public static final String BUILD_NUMBER = "20240329164254";
  public static final String COCOS_DEFAULT_RESOURCE_DIR_NAME = "cocos_resource";
  public static final String EMAIL = "contact@vendor.example";
  public static final String HOME_PAGE = "https://project.example/sdk";
  public static final String KEY_BUILD_VERSION = "dce57bd2-0613-487b-b038-7e01302ed3e5";
  public static final String SDK_NAME = "Shell-SDK";
  public static final String SDK_VERSION = "1.0.5";
}
