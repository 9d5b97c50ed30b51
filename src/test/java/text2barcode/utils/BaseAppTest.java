/*
 * Checks BaseApp's start sequence through a subclass that logs its hooks. start runs onStart and
 * then onCreateUI, and it reads "--name" and "--name=value" arguments for getParameterAsBoolean.
 * An exception from onStart comes out of start, and onCreateUI is then not called.
 */
package text2barcode.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BaseAppTest {

    /** Records the order of the steps; onStart throws when failStart is set. */
    static class TestApp extends BaseApp {
        final boolean failStart;
        String steps = "";

        TestApp(boolean failStart) {
            this.failStart = failStart;
        }

        @Override
        protected void onStart() throws Exception {
            steps += "start;";
            if (failStart) throw new Exception("no serial");
        }

        @Override
        public void onCreateUI() {
            steps += "ui;";
        }
    }

    @Test
    public void startReadsFlagsAfterOnStartThenBuildsUI() throws Exception {
        TestApp app = new TestApp(false);
        app.start(new String[] { "--autorun", "--visible=false" });
        assertEquals("start;ui;", app.steps);
        // A bare flag reads as true and "--visible=false" as false. A flag not given returns the
        // default. "--auto" does not match the longer "--autorun".
        assertTrue(app.getParameterAsBoolean("--autorun", false));
        assertFalse(app.getParameterAsBoolean("--visible", true));
        assertTrue(app.getParameterAsBoolean("--other", true));
        assertFalse(app.getParameterAsBoolean("--auto", false));
    }

    @Test
    public void onStartFailureSkipsUI() {
        TestApp app = new TestApp(true);
        try {
            app.start(new String[0]);
            fail();
        } catch (Exception e) {
            assertEquals("no serial", e.getMessage());
        }
        assertEquals("start;", app.steps);
    }

}
