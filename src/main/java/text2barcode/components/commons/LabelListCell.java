/*
 * Renders each list row as a padded label. The default renderer first sets the text and its
 * colours from the list, then this code replaces those colours so that unselected rows alternate
 * and the selected row stands out.
 */
package text2barcode.components.commons;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import text2barcode.UI;

/**
 * List cell renderer for every JList: padded rows on alternating item colours, the selected row
 * highlighted.
 */
public class LabelListCell extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // This sets the text from value and applies the default selection colours; everything
        // after it overrides those, so it has to run first.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setForeground(list.getForeground());
        if (isSelected) {
            setBackground(UI.ITEM_ENTERED_COLOR);
        } else {
            // Even indexes get the first item colour and odd ones the second, so rows 0, 2 and 4
            // share one colour.
            setBackground(index % 2 == 0 ? UI.ITEM_DEFAULT_COLOR_1 : UI.ITEM_DEFAULT_COLOR_2);
        }
        setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        return this;
    }

}
