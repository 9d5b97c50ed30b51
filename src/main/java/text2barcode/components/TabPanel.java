package text2barcode.components;

/**
 * A tab of the main window.
 */
public interface TabPanel {

    /** Refreshes the tab from the current state; called each time the tab is shown. */
    void updateComponent();

}
