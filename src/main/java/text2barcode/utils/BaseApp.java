package text2barcode.utils;

import java.awt.EventQueue;

/**
 * Base of the application: keeps the command line arguments and runs the start, UI and stop steps.
 */
public abstract class BaseApp {

    private String[] args = new String[0];

    /**
     * Keeps the arguments, runs onStart, builds the UI on the event dispatch thread and registers
     * a shutdown hook that calls onStop.
     *
     * @throws Exception what onStart throws; the UI is then not built.
     */
    public void start(String[] args) throws Exception {
        // Kept before onStart so getParameterAsBoolean already sees them there.
        this.args = args;
        onStart();
        // Blocks until onCreateUI returns. A failure there throws out of start, and the shutdown
        // hook is then never registered.
        EventQueue.invokeAndWait(this::onCreateUI);
        Runtime.getRuntime().addShutdownHook(new Thread(this::onStop));
    }

    /** Runs before the UI is built. */
    protected void onStart() throws Exception {
    }

    /** Runs when the JVM shuts down. */
    protected void onStop() {
    }

    /** Builds the user interface; runs on the event dispatch thread. */
    public abstract void onCreateUI();

    /**
     * Reads a flag: a bare "name" is true, "name=value" gives the value, an absent one gives def.
     */
    public boolean getParameterAsBoolean(String name, boolean def) {
        for (String arg : args) {
            if (arg.equals(name)) return true;
            // The first matching argument wins. parseBoolean treats only "true" (any case) as
            // true, so "name=yes" gives false.
            if (arg.startsWith(name + "=")) return Boolean.parseBoolean(arg.substring(name.length() + 1));
        }
        return def;
    }

}
