/*
 * Shows a white tab with a bold title and one wide button that opens a command tool dialog. The
 * constructor builds the widgets and layout once. A button click looks up the shared main frame
 * and opens a fresh ToolsDialog over it. updateComponent is the TabPanel refresh hook, and here it
 * has nothing to reload.
 */
package text2barcode.components.tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import text2barcode.components.MainFrame;
import text2barcode.components.TabPanel;

public class ToolsPanel extends JPanel implements TabPanel {

    /**
     * Creates new form ToolsPanel
     */
    public ToolsPanel() {
        initComponents();
    }

    @Override
    public void updateComponent() {

    }

    /**
     * Creates both widgets, takes their texts from the text2barcode/lang/string resource bundle
     * and arranges them with GroupLayout. It must run before the fields are used, since they stay
     * null until here.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        btnCmdTool = new JButton();

        setBackground(new Color(255, 255, 255));

        // Font style 1 is bold, and the button below uses style 0, plain.
        jLabel1.setFont(new java.awt.Font("Helvetica Neue", 1, 18)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        jLabel1.setText(bundle.getString("ToolsPanel.jLabel1.text")); // NOI18N

        btnCmdTool.setFont(new java.awt.Font("Helvetica Neue", 0, 18)); // NOI18N
        btnCmdTool.setForeground(new java.awt.Color(25, 118, 210));
        btnCmdTool.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/terminal_24.png"))); // NOI18N
        btnCmdTool.setText(bundle.getString("ToolsPanel.btnCmdTool.text")); // NOI18N
        btnCmdTool.setIconTextGap(10);
        btnCmdTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCmdToolActionPerformed(evt);
            }
        });

        // The title sits 20 px from the left. The button stretches across the width with 72 px on
        // each side, sits 30 px below the title and has a fixed height of 50 px.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel1)
                .addContainerGap(490, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(72, 72, 72)
                .addComponent(btnCmdTool, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(72, 72, 72))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel1)
                .addGap(30, 30, 30)
                .addComponent(btnCmdTool, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(278, Short.MAX_VALUE))
        );
    }

    /**
     * Each click builds a new ToolsDialog owned by the MainFrame singleton and shows it relative
     * to that frame.
     */
    private void btnCmdToolActionPerformed(ActionEvent evt) {
        MainFrame frame = MainFrame.getInstance();
        ToolsDialog toolsDialog = new ToolsDialog(frame);
        toolsDialog.showDialog(frame);
    }

    private JButton btnCmdTool;
    private JLabel jLabel1;
}
