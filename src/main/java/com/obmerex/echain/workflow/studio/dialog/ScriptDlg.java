/*
 * Dialog for editing a script in an EEditor and handing the text back to its caller. The
 * constructor loads the given content once jbInit has built the undecorated window. OK sets isOK
 * and closes, Cancel or the close button only close, and the caller then reads isOK and getScript.
 * The help and syntax buttons hide this dialog while HelpDlg or SyntaxDlg is shown, then show it
 * again. A right click in the text opens a popup menu built for the text pane, and title bar
 * dragging goes through the shared origin point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Menu4Script;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.ui.EEditor;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class ScriptDlg extends JDialog implements ActionListener
{
    JPanel panel1 = new JPanel();

    JLabel titlebarlabel = new JLabel();

    JLabel logolabel = new JLabel();

    JButton closeWinJB = new JButton();

    Point origin = new Point();

    JLabel jLabelTitle = new JLabel();

    JButton btnOK = new JButton();

    JButton btnCancel = new JButton();

    JButton helpJB = new JButton();

    JButton syntaxJB = new JButton();

    private JLabel jLabel1 = new JLabel();

    /**
     * Declared before txtScript, so editor already exists when the initializer below asks it for
     * its text pane; if the two lines were swapped, that initializer would throw a
     * NullPointerException.
     */
    private EEditor editor = new EEditor();

    private JTextPane txtScript = editor.getTextPane();

    /**
     * Stays false unless OK was pressed; Cancel, the close button and any other way of closing
     * leave it false.
     */
    public boolean isOK = false;

    /**
     * sContent is set after jbInit, so the pane already has its right-click listener; an exception
     * in jbInit is printed and the content is still set.
     */
    public ScriptDlg(Frame parent, String sContent)
            throws HeadlessException
    {
        super(parent);
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        txtScript.setText(sContent);
    }

    private void jbInit() throws Exception
    {
        this.setUndecorated(true);
        this.setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/titleBar.gif")));
        titlebarlabel.setText("");
        titlebarlabel
                .addMouseListener(new ScriptDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel
                .addMouseMotionListener(new ScriptDlg_titlebarlabel_mouseMotionAdapter(
                        this));
        logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/icon.gif")));
        // Takes the dialog's title as it stands at this point; nothing in this class sets a title
        // before this line.
        logolabel.setText(getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("\u9000\u51FA");
        closeWinJB.setBorderPainted(false);
        closeWinJB.setContentAreaFilled(false);
        closeWinJB.setFocusPainted(false);
        closeWinJB.setIcon(new ImageIcon(getClass().getResource(
                "/images/closeWin.gif")));
        closeWinJB.setMargin(new Insets(0, 0, 0, 0));
        closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource(
                "/images/closeWin2.gif")));
        closeWinJB.setText("");
        closeWinJB.addActionListener(this);
        closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        helpJB.setBorder(null);
        helpJB.setPreferredSize(new Dimension(19, 17));
        helpJB.setToolTipText("\u5E2E\u52A9");
        helpJB.setBorderPainted(false);
        helpJB.setContentAreaFilled(false);
        helpJB.setFocusPainted(false);
        helpJB.setIcon(new ImageIcon(getClass().getResource(
                "/images/help.gif")));
        helpJB.setMargin(new Insets(0, 0, 0, 0));
        helpJB.setText("");
        helpJB.addActionListener(this);
        helpJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        syntaxJB.setBorder(null);
        syntaxJB.setPreferredSize(new Dimension(19, 17));
        syntaxJB.setToolTipText("\u811A\u672C\u8BED\u6CD5\u68C0\u67E5");
        syntaxJB.setBorderPainted(false);
        syntaxJB.setContentAreaFilled(false);
        syntaxJB.setFocusPainted(false);
        syntaxJB.setIcon(new ImageIcon(getClass().getResource(
                "/images/menuicon/check.gif")));
        syntaxJB.setMargin(new Insets(0, 0, 0, 0));
        syntaxJB.setText("");
        syntaxJB.addActionListener(this);
        syntaxJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(getClass().getResource(
                "/images/back.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource(
                "/images/back.gif")));
        btnCancel.setRolloverSelectedIcon(null);
        btnCancel.setSelectedIcon(null);
        btnCancel.setText("");
        btnCancel.addActionListener(this);
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("\u811A\u672C\u5F55\u5165");
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(getClass().getResource(
                "/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        // Right clicks are detected in mouseClicked with isRightMouseButton, not through the popup
        // trigger; each right click builds a fresh menu from Menu4Script, bound to this text pane,
        // and shows it at the pointer.
        txtScript.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isRightMouseButton(e))
                {
                    JPopupMenu pop = new Menu4Script(txtScript)
                            .createScriptPopMenu();
                    pop.show(txtScript, e.getX(), e.getY());
                }
            }
        });
        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel1.setText("\u811A\u672C\u5185\u5BB9\uFF1A");
        // Buttons, logo and title text are added before titlebarlabel, so Swing draws them above
        // the 680-pixel-wide title strip they overlap.
        panel1.add(jLabel1, new XYConstraints(10, 28, 145, 20));
        panel1.add(editor, new XYConstraints(10, 47, 655, 380));
        panel1.add(syntaxJB, new XYConstraints(610, 5, -1, -1));
        panel1.add(helpJB, new XYConstraints(630, 5, -1, -1));
        panel1.add(closeWinJB, new XYConstraints(650, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, 680, -1));
        panel1.add(btnOK, new XYConstraints(280, 430, 59, 22));
        panel1.add(btnCancel, new XYConstraints(350, 430, 59, 22));
        getContentPane().add(panel1, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        if (src == btnOK)
        {
            // isOK is set before dispose, so the caller sees true once the window is gone.
            isOK = true;
            this.setVisible(false);
            this.dispose();
        } else if (src == btnCancel || src == closeWinJB)
        {
            // Closing this way leaves isOK untouched, so a caller that checks it discards the
            // edited text.
            this.setVisible(false);
            this.dispose();
        } else if (src == helpJB)
        {
            // This dialog hides while HelpDlg, loaded with script.txt and given 675 by 455 through
            // Utilities.setWindow, is shown; setVisible(true) brings it back once show returns.
            this.setVisible(false);
            HelpDlg dlgHelp = new HelpDlg(Studio.mainFrame, "script.txt");
            Utilities.setWindow(Studio.mainFrame, dlgHelp, 675, 455);
            dlgHelp.show();
            this.setVisible(true);
        } else if (src == syntaxJB)
        {
            // The syntax check gets the pane's current, unconfirmed text, so edits can be checked
            // before OK is pressed.
            this.setVisible(false);
            SyntaxDlg dlg = new SyntaxDlg(Studio.mainFrame, txtScript.getText());
            Utilities.setWindow(Studio.mainFrame, dlg, 675, 455);
            dlg.show();
            this.setVisible(true);
        }
    }

    /**
     * Reads the pane directly. dispose frees native window resources but keeps component contents,
     * so callers can still read the text after the dialog has closed.
     */
    public String getScript()
    {
        return txtScript.getText();
    }

    /**
     * Moves the dialog by the pointer's distance from origin. The label moves with the window, so
     * each event adds only new motion; at (50, 60) with origin (20, 10), an event at (26, 7) moves
     * the dialog to (56, 57).
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        Point frameP = this.getLocation();
        this
                .setLocation(frameP.x + e.getX() - origin.x, frameP.y
                        + e.getY() - origin.y);
    }

    /**
     * Must run before the drags: origin starts at (0,0), so a drag with no press first would jump
     * the window by the pointer's offset within the label.
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
