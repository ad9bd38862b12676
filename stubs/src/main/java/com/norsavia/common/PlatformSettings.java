// Stand-in for the platform's folder layout: everything lives under the folder named by the
// system property "griffin.home" (default ${user.home}/griffin): cfg/, apps/ and runtime/<app>/.
package com.norsavia.common;

import java.io.File;
import java.io.IOException;

/**
 * Folder layout of the platform. The root is read on every call, so a changed
 * {@code griffin.home} property takes effect at once.
 */
public class PlatformSettings {

    /** Extension of application files. */
    private static final String APP_EXT = ".gapp";

    private static File root() {
        return new File(System.getProperty("griffin.home",
                System.getProperty("user.home") + File.separator + "griffin"));
    }

    private static File dir(String name) {
        File d = new File(root(), name);
        d.mkdirs();
        return d;
    }

    /** @return the folder of the toolbox configuration files, created if missing */
    public static File GetCfgDirectory() {
        return dir("cfg");
    }

    /** @return the folder of the application files, created if missing */
    public static File GetAppDirectory() {
        return dir("apps");
    }

    /** @return the file {@code apps/<appName>.gapp} */
    public static File GetApplicationFileFromName(String appName) {
        return new File(GetAppDirectory(), appName + APP_EXT);
    }

    /** @return the file name of {@code f} without its extension */
    public static String GetApplicationNameFromFile(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** @return the path of the runtime data folder {@code runtime/<appName>} (not created) */
    public static String GetApplicationRuntimeDataDirectory(String appName) {
        return new File(new File(root(), "runtime"), appName).getPath();
    }

    /** @return the {@code .gappj} companion of an application file, in the same folder */
    public static File GetJsonAppFile(File appFile) {
        return new File(appFile.getAbsoluteFile().getParentFile(),
                GetApplicationNameFromFile(appFile) + ".gappj");
    }

    /**
     * Resolves the file to load: a {@code .gappj} file gives its {@code .gapp} companion, a bare
     * name is looked up in the application folder ({@code .gapp} added when it has no
     * extension), anything else is returned as it is.
     */
    public static File ResolveAppFileToLoad(File f) {
        String name = f.getName();
        if (name.endsWith(".gappj")) {
            return new File(f.getAbsoluteFile().getParentFile(), GetApplicationNameFromFile(f) + APP_EXT);
        }
        if (f.getParent() == null) {
            return new File(GetAppDirectory(), name.lastIndexOf('.') > 0 ? name : name + APP_EXT);
        }
        return f;
    }

    /** @return whether the file {@link #ResolveAppFileToLoad} gives exists */
    public static boolean ApplicationFileExists(File f) {
        return ResolveAppFileToLoad(f).exists();
    }

    /** @return the canonical file, or the absolute file when that fails */
    public static File GetCanonicalAppFile(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException ex) {
            return f.getAbsoluteFile();
        }
    }
}
