/*
 * Builds a modal dialog with the printers found when it is built and a text area for raw commands.
 * The send button encodes the typed text in the stored web code page and prints it on the selected
 * printer. Every failure, a missing selection included, ends up in a message box over the dialog.
 */
package text2barcode.components.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import text2barcode.lib.Lang;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.storage.AppData;

/**
 * Command tool: sends the typed printer commands (ZPL, TSPL and the like) to a chosen printer.
 */
public class ToolsDialog extends JDialog {

    private final JList<String> listPrinters = new JList<>();
    private final JTextArea txtCommands = new JTextArea();

    public ToolsDialog(Frame owner) {
        super(owner, Lang.get("ToolsDialog.title"), true);
        // A null filter passes every printer. The list is read once, here, so a printer added
        // later shows only in a newly built dialog.
        listPrinters.setListData(LabelPrintExecutor.getPrinterNames(null).toArray(new String[0]));
        listPrinters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Style 0 is Font.PLAIN; the monospaced face keeps the columns of typed commands lined up.
        txtCommands.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, 0, 14));

        JButton btnSend = new JButton(Lang.get("ToolsDialog.btnSend.text"));
        btnSend.addActionListener(e -> send());

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JScrollPane printers = titled(listPrinters, "ToolsDialog.printers");
        // In the west region of a BorderLayout only the preferred width counts; the height of 0 is
        // stretched to fill the panel.
        printers.setPreferredSize(new Dimension(200, 0));
        panel.add(printers, BorderLayout.WEST);
        panel.add(titled(txtCommands, "ToolsDialog.commands"), BorderLayout.CENTER);
        panel.add(btnSend, BorderLayout.SOUTH);
        setContentPane(panel);
        setSize(720, 460);
    }

    /** A scroll pane around the component, titled with the text of the key. */
    private static JScrollPane titled(JComponent component, String key) {
        JScrollPane pane = new JScrollPane(component);
        pane.setBorder(BorderFactory.createTitledBorder(Lang.get(key)));
        pane.setBackground(Color.WHITE);
        return pane;
    }

    /**
     * Opens the dialog, modal, over the parent; returns when it is closed.
     */
    public void showDialog(Component parent) {
        setLocationRelativeTo(parent);
        // Because the dialog was made modal, this call blocks until the dialog is closed.
        setVisible(true);
    }

    /** Prints the commands on the selected printer in the stored code page. */
    private void send() {
        try {
            String printer = listPrinters.getSelectedValue();
            // A missing selection is raised as an exception so it reaches the same message box as
            // print failures.
            if (printer == null) throw new Exception(Lang.get("ToolsDialog.noPrinter"));
            // The code page comes from AppData's web settings, so an unknown code page also ends
            // in the message box, before anything is sent.
            LabelPrintExecutor.print(printer, txtCommands.getText(), AppData.get().webCodePage);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

}
