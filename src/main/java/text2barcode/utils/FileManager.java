package text2barcode.utils;

import java.io.File;

/**
 * The folders where the program keeps its files, under the user's home.
 */
public final class FileManager {

    public static final File userDataDir = new File(System.getProperty("user.home"), ".text2barcode");
    public static final File userTmpDir = new File(userDataDir, "tmp");

    private FileManager() {
    }

    /**
     * Gives the file at dir/names..., creating its parent folders.
     */
    public static File file(File dir, String... names) {
        File file = dir;
        for (String name : names) {
            file = new File(file, name);
        }
        // With no names, the file is dir itself and dir's parent is created. The mkdirs result is
        // not checked.
        file.getParentFile().mkdirs();
        return file;
    }

}
