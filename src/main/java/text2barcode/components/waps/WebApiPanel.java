/*
 * Edits the settings of the web print service and starts or stops that service from a settings
 * tab. Values move between the form and the shared AppData object: updateComponent copies stored
 * values and the live server state into the widgets, and save copies widget values back and
 * persists them. The start switch, the save button and the reset link drive the flow. Starting
 * saves first, and saving restarts a running service when its port changes. Several controls are
 * enabled only while WebPrintService reports itself alive, so updateComponent runs after each
 * start or stop to keep the form in step.
 */
package text2barcode.components.waps;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import juno.util.Convert;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.components.TabPanel;
import text2barcode.components.commons.HintTextFieldUI;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.service.WebPrintService;
import text2barcode.storage.AppData;
import text2barcode.utils.Sys;

public class WebApiPanel extends JPanel implements TabPanel {

    /**
     * Shared settings store, fetched once. save writes its web fields and updateComponent reads
     * them back, so both work on the same instance.
     */
    private final AppData appData = AppData.get();

    /**
     * initComponents must come first, because the hint UI and the switch icons are applied to
     * fields it creates. The example filter terms are handed to HintTextFieldUI for the filter
     * field.
     */
    public WebApiPanel() {
        initComponents();
        txtFilter.setUI(new HintTextFieldUI("4barcode, zebra, tsc, bixolon"));
        setupSwitch(chckStart);
        setupSwitch(chckAutoRun);
        setupSwitch(chckHardwareAcceleration);
        setupSwitch(chckEnabledTemplates);
    }

    /**
     * Turns a check box into an on/off switch by replacing its box with images: switch_off when
     * unselected and switch_on when selected. It is static and package-visible, so it needs no
     * panel instance.
     */
    static void setupSwitch(AbstractButton btn) {
        btn.setIcon(new ImageIcon(WebApiPanel.class.getResource("/text2barcode/img/switch_off.png")));
        btn.setSelectedIcon(new ImageIcon(WebApiPanel.class.getResource("/text2barcode/img/switch_on.png")));
    }

    /**
     * Builds every widget with texts from the text2barcode/lang/string bundle, wires listeners to
     * the handler methods below and lays the widgets out. The defaults set here (auto run,
     * templates and hardware acceleration on) are overwritten once updateComponent runs.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        txtPort = new JTextField();
        chckAutoRun = new JCheckBox();
        btnOpenTheBrowser = new JButton();
        chckEnabledTemplates = new JCheckBox();
        chckHardwareAcceleration = new JCheckBox();
        jLabel3 = new JLabel();
        txtFilter = new JTextField();
        btnReset = new JButton();
        btnSave = new JButton();
        lblConsultDocs = new JLabel();
        chckStart = new JCheckBox();
        jLabel2 = new JLabel();
        cbCodePage = new JComboBox<>();

        setBackground(new Color(255, 255, 255));

        jLabel1.setFont(new java.awt.Font("Helvetica Neue", 1, 18)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        jLabel1.setText(bundle.getString("WebApiPanel.jLabel1.text")); // NOI18N

        txtPort.setText(bundle.getString("WebApiPanel.txtPort.text")); // NOI18N

        chckAutoRun.setSelected(true);
        chckAutoRun.setText(bundle.getString("WebApiPanel.chckAutoRun.text")); // NOI18N
        chckAutoRun.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                chckAutoRunItemStateChanged(evt);
            }
        });

        btnOpenTheBrowser.setFont(new java.awt.Font("Helvetica Neue", 0, 18)); // NOI18N
        btnOpenTheBrowser.setForeground(new java.awt.Color(25, 118, 210));
        btnOpenTheBrowser.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/browser_24.png"))); // NOI18N
        btnOpenTheBrowser.setText(bundle.getString("WebApiPanel.btnOpenTheBrowser.text")); // NOI18N
        btnOpenTheBrowser.setIconTextGap(10);
        btnOpenTheBrowser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOpenTheBrowserActionPerformed(evt);
            }
        });

        chckEnabledTemplates.setSelected(true);
        chckEnabledTemplates.setText(bundle.getString("WebApiPanel.chckEnabledTemplates.text")); // NOI18N

        chckHardwareAcceleration.setSelected(true);
        chckHardwareAcceleration.setText(bundle.getString("WebApiPanel.chckHardwareAcceleration.text")); // NOI18N

        jLabel3.setText(bundle.getString("WebApiPanel.jLabel3.text")); // NOI18N

        btnReset.setText(bundle.getString("WebApiPanel.btnReset.text")); // NOI18N
        btnReset.setBorder(null);
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });

        btnSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_save_dark.png"))); // NOI18N
        btnSave.setText(bundle.getString("WebApiPanel.btnSave.text")); // NOI18N
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        lblConsultDocs.setForeground(Color.blue);
        lblConsultDocs.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/about_16.png"))); // NOI18N
        lblConsultDocs.setText(bundle.getString("WebApiPanel.lblConsultDocs.text")); // NOI18N
        lblConsultDocs.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                lblConsultDocsMousePressed(evt);
            }
        });

        chckStart.setText(bundle.getString("WebApiPanel.chckStart.text")); // NOI18N
        // chckStart uses an action listener rather than an item listener, so it fires only on user
        // clicks and not when updateComponent or reset calls setSelected. This keeps form
        // refreshes from starting or stopping the server.
        chckStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                chckStartActionPerformed(evt);
            }
        });

        jLabel2.setText(bundle.getString("WebApiPanel.jLabel2.text")); // NOI18N

        // Editable, so a code page name outside the four presets can be typed. save stores
        // whatever item is selected or typed, via toString().
        cbCodePage.setEditable(true);
        cbCodePage.setModel(new DefaultComboBoxModel<>(new String[] { "UTF-8", "windows-1252", "ISO-8859-1", "Cp1252" }));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: the form column has 40 px margins on each side. Two flexible gaps
        // center the browser button, and a gap of at least 275 px pushes the reset button and the
        // docs link apart.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnOpenTheBrowser)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(cbCodePage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(btnReset)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 275, Short.MAX_VALUE)
                                .addComponent(lblConsultDocs))
                            .addComponent(txtFilter)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel1)
                                    .addComponent(jLabel3)
                                    .addComponent(chckAutoRun)
                                    .addComponent(chckHardwareAcceleration)
                                    .addComponent(chckEnabledTemplates)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(chckStart)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(txtPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addComponent(btnSave))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(40, 40, 40))))
        );
        // Vertical order: title, then the port row, where the start switch and port field are
        // centered on each other. Then come the three switches, code page, filter, save and the 50
        // px high browser button. A flexible gap then pins reset and docs to the bottom, 30 px
        // above the edge.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel1)
                .addGap(51, 51, 51)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(txtPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(chckStart)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chckAutoRun)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chckHardwareAcceleration)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chckEnabledTemplates)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbCodePage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtFilter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btnSave)
                .addGap(50, 50, 50)
                .addComponent(btnOpenTheBrowser, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnReset)
                    .addComponent(lblConsultDocs))
                .addGap(30, 30, 30))
        );
    }

    /**
     * Copies every form value into AppData and persists it with guardarOrFail. Any exception,
     * whether from the store or from a null combo selection, is shown in a dialog with its message
     * and turns into false. Both callers act only on true. 9100 is passed to Convert.toInt as the
     * fallback port for the field text.
     */
    public boolean save() {
        try {
            appData.webAutoRun = this.chckAutoRun.isSelected();
            appData.webPrintPort = Convert.toInt(txtPort.getText(), 9100);
            appData.webEnabledTemplates = this.chckEnabledTemplates.isSelected();
            appData.webIsHardwareAcceleration = this.chckHardwareAcceleration.isSelected();
            appData.webFilterPrinter = this.txtFilter.getText();
            appData.webCodePage = this.cbCodePage.getSelectedItem().toString();
            appData.guardarOrFail();
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getRootPane(), ex.getMessage());
            return false;
        }
    }

    /**
     * After a successful save, restarts the service only when it reports an active port that is
     * not -1 and differs from the saved one. Example: active 9100 and saved 9200 gives stop() then
     * start(). Active 9100 with saved 9100, or an active port of -1, leaves the service alone.
     */
    private void btnSaveActionPerformed(ActionEvent evt) {
        if (save()) {
            int newPort = appData.webPrintPort;
            WebPrintService httpServer = WebPrintService.getInstance();
            int currPort = httpServer.webPrintServer.getActiveHttpPort();
            if (currPort != -1 && currPort != newPort) {
                httpServer.stop();
                httpServer.start();
            }
        }
    }

    /**
     * Puts the defaults back into the form only: port 9100, all switches on, an empty filter and
     * the executor's default code page. Setting chckStart fires no action, so nothing is stored or
     * started until save or a click on the start switch.
     */
    private void btnResetActionPerformed(ActionEvent evt) {
        txtPort.setText("9100");
        chckAutoRun.setSelected(true);
        chckEnabledTemplates.setSelected(true);
        chckHardwareAcceleration.setSelected(true);
        txtFilter.setText("");
        chckStart.setSelected(true);
        cbCodePage.setSelectedItem(LabelPrintExecutor.DEFAULT_CODE_PAGE);
    }

    private void chckAutoRunItemStateChanged(ItemEvent evt) {

    }

    /**
     * Opens a test page in the browser with the port field's current text appended as the port
     * parameter. An edited but unsaved port is therefore used exactly as typed.
     */
    private void btnOpenTheBrowserActionPerformed(ActionEvent evt) {
        Sys.openUrl("http://vendor.example/text2barcode/test?port=" + txtPort.getText());
    }

    /**
     * Passes a fixed help-page address to Sys.openUrl.
     */
    private void lblConsultDocsMousePressed(MouseEvent evt) {
        Sys.openUrl("https://help.vendor.example/2023/08/24/text2-barcode-web-print-api/");
    }

    /**
     * Switching on saves first and starts the service only if the save succeeded. Switching off
     * stops it unconditionally. Either branch ends with updateComponent, which resets the switch
     * from isAlive(), so a start that did not take leaves the switch off. If save fails, neither
     * start nor refresh runs and the switch stays as clicked.
     */
    private void chckStartActionPerformed(ActionEvent evt) {
        if (chckStart.isSelected()) {
            if (save()) {
                WebPrintService httpServer = WebPrintService.getInstance();
                httpServer.start();
                updateComponent();
            }
        } else {
            WebPrintService httpServer = WebPrintService.getInstance();
            httpServer.stop();
            updateComponent();
        }
    }

    /**
     * Reloads the form from AppData, then sets the start switch from the live server state rather
     * than from a stored flag. The port, auto run, acceleration and templates switches, the filter
     * label and field, and the browser button all follow that switch, so they are disabled while
     * the service is down. Code page, save and reset stay enabled. The acceleration switch is
     * shown only on macOS or Linux.
     */
    @Override
    public void updateComponent() {
        chckAutoRun.setSelected(appData.webAutoRun);
        txtPort.setText(String.valueOf(appData.webPrintPort));
        chckEnabledTemplates.setSelected(appData.webEnabledTemplates);
        chckHardwareAcceleration.setSelected(appData.webIsHardwareAcceleration);
        cbCodePage.setSelectedItem(appData.webCodePage);
        txtFilter.setText(appData.webFilterPrinter);
        WebPrintService httpServer = WebPrintService.getInstance();
        chckStart.setSelected(httpServer.isAlive());
        txtPort.setEnabled(this.chckStart.isSelected());
        chckAutoRun.setEnabled(this.chckStart.isSelected());
        chckHardwareAcceleration.setEnabled(this.chckStart.isSelected());
        chckHardwareAcceleration.setVisible(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX);
        chckEnabledTemplates.setEnabled(this.chckStart.isSelected());
        jLabel3.setEnabled(this.chckStart.isSelected());
        txtFilter.setEnabled(this.chckStart.isSelected());
        btnOpenTheBrowser.setEnabled(this.chckStart.isSelected());
    }

    private JButton btnOpenTheBrowser;
    private JButton btnReset;
    private JButton btnSave;
    private JComboBox<String> cbCodePage;
    private JCheckBox chckAutoRun;
    private JCheckBox chckEnabledTemplates;
    private JCheckBox chckHardwareAcceleration;

    private JCheckBox chckStart;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel lblConsultDocs;
    private JTextField txtFilter;
    private JTextField txtPort;
}
