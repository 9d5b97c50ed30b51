/*
 * Keeps the application settings as one shared object whose public instance fields are mapped by
 * reflection to JSON keys of the same names in a single file. load fills the shared object from
 * the file, get calls load only while there is no object yet, and guardarOrFail writes every field
 * back. load and get lock on the class, guardarOrFail on the instance. Fields start at their
 * declared defaults, so a missing file or key leaves those defaults in place.
 */
package text2barcode.storage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import text2barcode.printer.LabelPrintExecutor;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

/**
 * The stored settings: every public field, kept in one JSON file under userDataDir.
 */
public class AppData {

    private static AppData instance;

    public String deviceId = "";
    public String emailCli = "";
    public String license = "";
    public boolean webAutoRun = true;
    public int webPrintPort = 9100;
    public boolean webEnabledTemplates = true;
    public boolean webIsHardwareAcceleration = true;
    public String webFilterPrinter = "";
    public String webCodePage = LabelPrintExecutor.DEFAULT_CODE_PAGE;

    /**
     * Each call goes through FileManager.file, which also creates the data folder, so
     * guardarOrFail can write even on a first run.
     */
    static File file() {
        return FileManager.file(FileManager.userDataDir, "AppData.json");
    }

    /**
     * Reads the stored file into the shared instance; the fields it lacks keep their values.
     */
    public static synchronized AppData load() {
        if (instance == null) {
            instance = new AppData();
        }
        File file = file();
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (Field field : fields()) {
                    if (json.has(field.getName())) {
                        // json.get returns the JSON value's own type. A value that doesn't fit the
                        // field's type throws, and the catch below ends the loop there, so that
                        // field and the later ones keep their values.
                        field.set(instance, json.get(field.getName()));
                    }
                }
            } catch (Exception e) {
                Log.d("AppData.load.error: " + e);
            }
        }
        return instance;
    }

    public static synchronized AppData get() {
        return instance == null ? load() : instance;
    }

    /**
     * Writes every field to the stored file.
     *
     * @throws Exception when the file can't be written.
     */
    public synchronized void guardarOrFail() throws Exception {
        JSONObject json = new JSONObject();
        for (Field field : fields()) {
            json.put(field.getName(), field.get(this));
        }
        // toString(1) indents each nested level by one space, and the whole file is replaced.
        Files.write(file().toPath(), json.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * getFields lists only public fields, so the private static instance is already left out. The
     * filter also keeps any public static field out of the file.
     */
    private static Field[] fields() {
        return java.util.Arrays.stream(AppData.class.getFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers()))
                .toArray(Field[]::new);
    }

}
