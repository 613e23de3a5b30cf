package application;

/**
 * Names of the app build types.
 */
public class BuildType {

    /**
     * The debug build type.
     */
    public static final String DEBUG = "debug";

    /**
     * The beta build type.
     */
    public static final String BETA = "beta";

    /**
     * The release build type.
     */
    public static final String RELEASE = "release";
}
