package play.war.backoffice.utilities;

// SDK Version, just optional info
public class SDKVersion {
    /**
     * Informational version string only.
     */
    public static String VERSION = "1.0.5";
}
