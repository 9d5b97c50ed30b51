package text2barcode.components;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import text2barcode.components.tools.ToolsPanel;
import text2barcode.components.waps.WebApiPanel;
import text2barcode.lib.Img;
import text2barcode.lib.Lang;

/**
 * The main window: one tab per settings panel. Made on the first getInstance() call, which must
 * run on the event dispatch thread.
 */
public class MainFrame extends JFrame {

    /**
     * Not synchronized: creating the frame safely relies on getInstance running only on the event
     * dispatch thread.
     */
    private static MainFrame instance;

    private final JTabbedPane tabs = new JTabbedPane();

    private MainFrame() {
        super("Text2 Barcode LD");
        setIconImage(Img.ICON_64.image());
        tabs.addTab(Lang.get("MainFrame.tabWebApi"), new WebApiPanel());
        tabs.addTab(Lang.get("MainFrame.tabTools"), new ToolsPanel());
        // Showing a tab refreshes it, the first one included
        tabs.addChangeListener(e -> updateSelectedTab());
        // The listener was added after the tabs, so selecting the first tab during addTab
        // refreshed nothing; this call does it.
        updateSelectedTab();
        // Showing the window refreshes its tab too, so it reflects services started after it was made
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateSelectedTab();
            }
        });
        add(tabs);
        setSize(620, 640);
        // Centered after setSize so that the final size is used.
        setLocationRelativeTo(null);
    }

    public static MainFrame getInstance() {
        if (instance == null) {
            instance = new MainFrame();
        }
        return instance;
    }

    private void updateSelectedTab() {
        Component tab = tabs.getSelectedComponent();
        // Tabs that are not TabPanel are shown without a refresh.
        if (tab instanceof TabPanel) {
            ((TabPanel) tab).updateComponent();
        }
    }

}
