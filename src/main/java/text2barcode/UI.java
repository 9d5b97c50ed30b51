package text2barcode;

import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.util.Map;

import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import text2barcode.components.commons.LabelListCell;

/**
 * Static holder for the application colours and the Swing look-and-feel setup. init() must run
 * before any component is created, or existing components keep the old defaults.
 */
public final class UI {
    
    public static final Color FREE_COLOR                      = Color.decode("#E53935");
    public static final Color PRO_COLOR                      = Color.decode("#18C69C");
    
    public static final Color TOGGLE_BUTTON_SELECTED_COLOR    = Color.decode("#1976D2");
    public static final Color ITEM_DEFAULT_COLOR_1            = Color.decode("#FAFAFA");
    public static final Color ITEM_DEFAULT_COLOR_2            = Color.decode("#FFFFFF");
    public static final Color ITEM_ENTERED_COLOR              = Color.decode("#BBDEFB");
    
    
    public static void init(){
        
        // The look and feel is installed first, because the UIManager.put overrides only take
        // effect on top of it.
        setLookAndFeel();
    	
    	// Mantener visible el ToolTip durante 8 segundos
    	ToolTipManager.sharedInstance().setDismissDelay( 8000 );
        
        
    }
    
    /**
     * Sets the look and feel of the application to FlatLaf and configures specific UI elements.
     * 
     * This method performs the following tasks:
     * 1. Sets the Look and Feel of the application to FlatLaf's FlatIntelliJLaf.
     * 2. Customizes the appearance of tabbed panes with specific colors for selected and unselected states.
     * 3. Sets rounded corners for buttons, components, progress bars, text components, and scrollbars.
     * 4. Sets a custom cell renderer for lists.
     * 5. Configures toggle button properties such as selected foreground and background colors.
     * 
     * If an exception occurs during the setup, it is caught and a message is printed.
     */
    public static void setLookAndFeel() {
        try {

            // Set FlatLaf Look and Feel
            UIManager.setLookAndFeel(new FlatIntelliJLaf());
            
            // TabbedPane customization
            UIManager.put("TabbedPane.selectedBackground", Color.WHITE);
            // The unselected tabs get a dark background with white text, and the selected tab is
            // white with dark text.
            UIManager.put("TabbedPane.selectedForeground", new Color(35, 47, 52));
            UIManager.put("TabbedPane.background", new Color(35, 47, 52));
            UIManager.put("TabbedPane.foreground", Color.WHITE);
            UIManager.put("TabbedPane.hoverColor", Color.decode("#18C69C"));
            
            // Set rounded corners for various components
            UIManager.put("Button.arc", 12);
            UIManager.put("Component.arc", 6);
            UIManager.put("ProgressBar.arc", 12);
            UIManager.put("TextComponent.arc", 6);
            // An arc of 999 exceeds any scrollbar width, so the track and thumb are drawn fully
            // rounded.
            UIManager.put("ScrollBar.trackArc", 999);
            UIManager.put("ScrollBar.thumbArc", 999);

            // Set custom cell renderer for lists
            UIManager.put("List.cellRenderer", new LabelListCell());

            // Toggle button properties
            UIManager.put("ToggleButton.selectedForeground", Color.WHITE);
            UIManager.put("ToggleButton.selectedBackground", TOGGLE_BUTTON_SELECTED_COLOR);
            UIManager.put("ToggleButton.foreground", TOGGLE_BUTTON_SELECTED_COLOR);
            UIManager.put("ToggleButton.background", Color.WHITE);

        } catch (Exception e) {
            // Print a message if setting Look and Feel fails
            System.out.println("An Exception occured: " + e);
        }
        
    }
    
	
    
    /**
     * Debug helper that prints every UI default whose key contains q, for example
     * print("TabbedPane").
     */
    private static void print(String q) {
        UIDefaults uid = UIManager.getDefaults();
        for (Map.Entry<Object, Object> entry : uid.entrySet()) {
            Object key = entry.getKey();
            String name = key.toString();
            if (name.contains(q)) {
                Object value = entry.getValue();
                System.out.println(name + " => "+ value);
            }
        }
    }
    
    
}
