package util;

import java.io.File;
import java.net.URL;

/**
 * Finds local resources such as stylesheets.
 */
public class ResourceUtils {

    /**
     * URI text for the given path: an existing file, else the classpath
     * resource of that name, else the path itself.
     */
    public static String getLocalURI(String path) {
        File f = new File(path);
        // A file on disk wins over a classpath resource with the same path.
        if (f.isFile()) {
            return f.toURI().toString();
        }
        URL url = ResourceUtils.class.getClassLoader().getResource(path);
        // When neither exists the path comes back unchanged, so the result may name nothing.
        return (url != null) ? url.toString() : path;
    }
}
