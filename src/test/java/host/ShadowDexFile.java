package host;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of the app's dex file: Robolectric runs the app from its class folder, so the
 * classes listed are those of the folder that holds the application class.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        URL url = ShadowDexFile.class.getClassLoader().getResource("application/Dumbstruck.class");
        if (url != null && "file".equals(url.getProtocol())) {
            File root = new File(url.getPath()).getParentFile().getParentFile();
            collect(root, root.getPath().length() + 1, names);
        }
        return Collections.enumeration(names);
    }

    private static void collect(File dir, int rootLength, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getPath();
            if (file.isDirectory()) {
                collect(file, rootLength, names);
            } else if (path.endsWith(".class")) {
                names.add(path.substring(rootLength, path.length() - 6).replace(File.separatorChar, '.'));
            }
        }
    }
}
