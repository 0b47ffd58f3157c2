/*
 * Process-wide settings kept as static state. The debug flag, port and temp dir are read from
 * system properties on every call. The output dir is read once when the class loads and can then
 * be replaced through setOutputDir. The exit flags and the class loader are plain fields with
 * setters, and doHotSwapJDI prefers a value given to setDoHotSwapJDI over its property.
 */
package zenmefen.options;

import java.io.File;

/**
 * Settings, read from system properties with defaults.
 */
public class Options {

    public static final String NEWLINE = System.getProperty("line.separator");

    private static String outputDir = System.getProperty("zenmefen.outputdir", ".");
    /**
     * Null until setDoHotSwapJDI is called; after setDoHotSwapJDI(false), a
     * zenmefen.hotswapjdi=true property is ignored.
     */
    private static Boolean hotSwapJDI = null;
    private static boolean systemExitAllowed = true;
    private static boolean systemExitException = false;
    private static ClassLoader classLoader = Options.class.getClassLoader();

    public static boolean showDebugOutput() {
        return Boolean.getBoolean("zenmefen.debug");
    }

    public static int juttaserverport() {
        // Integer.getInteger falls back to 4444 when the property is missing or is not a number.
        return Integer.getInteger("zenmefen.port", 4444).intValue();
    }

    public static boolean doHotSwapJDI() {
        return hotSwapJDI != null ? hotSwapJDI.booleanValue() : Boolean.getBoolean("zenmefen.hotswapjdi");
    }

    public static void setDoHotSwapJDI(boolean b) {
        hotSwapJDI = Boolean.valueOf(b);
    }

    public static String getOutputDir() {
        return outputDir;
    }

    public static void setOutputDir(String dir) {
        outputDir = dir;
    }

    public static File getTempDir() {
        return new File(System.getProperty("zenmefen.tempdir", System.getProperty("java.io.tmpdir")));
    }

    public static void setSystemExitAllowed(boolean b) {
        systemExitAllowed = b;
    }

    public static boolean isSystemExitAllowed() {
        return systemExitAllowed;
    }

    public static void setSystemExitException(boolean b) {
        systemExitException = b;
    }

    public static boolean isSystemExitException() {
        return systemExitException;
    }

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    public static void setClassLoader(ClassLoader cl) {
        classLoader = cl;
    }
}
