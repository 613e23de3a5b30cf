package application;

@SuppressWarnings("AndroidLintSpaceInUrl, AndroidLintSpaceInUrl")
public class ServerPath {

    /**
     * The app server REST API URL for debug builds
     */
    public static final String DEBUG_APP_SERVER = "http://dev.app-server.example/v2";
    /**
     * Keep this equal to the version segment at the end of the URL above ("/v2" gives "2").
     */
    public static final String DEBUG_API_VERSION   = "2";
    /**
     * The app server REST API URL for release builds
     */
    public static final String RELEASE_APP_SERVER = "https://api.app-server.example/v2";
    public static final String RELEASE_API_VERSION   = "2";
}
