package com.yy.webgame.runtime.none;

/**
 * Class holding build flags and values.
 */
public final class BuildInfo {
    /**
     * Compile-time constants are inlined into the code that reads them, so changing a value means
     * recompiling those callers.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.yy.yyrt.lib";
    public static final boolean DEBUG = false;
    @Deprecated public static final String LIBRARY_PACKAGE_NAME_DEPRECATED = "com.yy.yyrt.lib";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";

    /**
     * Raw version code.
     */
    public static final int VERSION_CODE = 547;

    /**
     * Human-readable version name.
     */
    public static final String VERSION_NAME = "3.5.23";

}
