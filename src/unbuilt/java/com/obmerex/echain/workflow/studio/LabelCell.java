/*
 * A Swing panel that shows a text label with a help icon button to its right. Clicking the button
 * opens a help dialog for the text file named by the key plus ".txt", sized and placed against the
 * studio main frame.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.HelpDlg;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 带按钮的标签
 *
 */
public class LabelCell extends JPanel implements ActionListener {

    private BorderLayout borderLayout1 = new BorderLayout();
    public JButton btnHelp = new JButton();
    JLabel tag = new JLabel();
    /**
     * Base name of the help file; a null key yields "null.txt" through string concatenation.
     */
    private String key;

    public LabelCell(String text, String key) {
        tag.setText(text);
        this.key = key;

        try {
            // Setup errors are only printed, so construction still succeeds with a possibly
            // incomplete panel.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        btnHelp.setBorder(null);
        btnHelp.setOpaque(true);
        btnHelp.setSelected(true);
        btnHelp.setToolTipText("点击查看帮助");
        btnHelp.setBorderPainted(false);
        btnHelp.setContentAreaFilled(false);
        btnHelp.setFocusPainted(false);
        btnHelp
                .setIcon(new ImageIcon(getClass().getResource(
                        "/images/help.gif")));
        btnHelp.addActionListener(this);
        btnHelp.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.setEnabled(true);
        this.setRequestFocusEnabled(true);
        // The label takes the remaining width in the center, with the button kept at its preferred
        // size on the east edge.
        this.add(tag, BorderLayout.CENTER);
        this.add(btnHelp, BorderLayout.EAST);
    }

    public void actionPerformed(ActionEvent e) {
        // Each click builds a new dialog owned by the shared main frame.
        HelpDlg dlgHelp = new HelpDlg(Studio.mainFrame, key + ".txt");
        Utilities.setWindow(Studio.mainFrame, dlgHelp, 675, 455);
        dlgHelp.show();
    }
}
