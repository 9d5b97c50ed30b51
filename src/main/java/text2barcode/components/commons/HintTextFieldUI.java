package text2barcode.components.commons;

import javax.swing.JComponent;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatTextFieldUI;

/**
 * Text field UI that shows a grey hint while the field is empty.
 */
public class HintTextFieldUI extends FlatTextFieldUI {

    private final String hint;

    /**
     * Each field needs its own instance, because the hint is kept here.
     */
    public HintTextFieldUI(String hint) {
        this.hint = hint;
    }

    @Override
    public void installUI(JComponent c) {
        // The placeholder is set after the base UI is installed. A null hint removes it.
        super.installUI(c);
        // FlatLaf paints the placeholder in its grey placeholder colour while the text is empty,
        // and repaints the field on focus changes.
        c.putClientProperty(FlatClientProperties.PLACEHOLDER_TEXT, hint);
    }

}
