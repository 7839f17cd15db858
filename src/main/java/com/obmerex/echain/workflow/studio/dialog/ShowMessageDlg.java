/*
 * Shows an undecorated message dialog whose text is rendered as HTML next to an icon image under a
 * fixed heading, closed by one OK image button. The constructor passes the text to jbInit, which
 * lays out all widgets at fixed pixel positions on one XYLayout panel, then pack sizes the window.
 * OK and the close button both just dispose it. Two adapter classes forward title-bar press and
 * drag events back here so the borderless window can be dragged.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Title: ShowMessageDlg
 * </p>
 * <p>
 * Description: 工作流向导系统中弹出提示对话框
 * </p>
 */

public class ShowMessageDlg extends JDialog implements ActionListener {
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    /**
     * Last press position within the title bar label; drag events are measured against it.
     */
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);
    ImageIcon imageMsg = new ImageIcon(this.getClass().getResource("/images/info_message.gif"));
    JLabel jlabelImgMsg = new JLabel(imageMsg);
    JLabel jLabelMsg = new JLabel();

    public ShowMessageDlg(Frame parent, String title) throws HeadlessException {
        super(parent);
        // Exceptions from jbInit are printed and swallowed, leaving the window unpacked; a null
        // title triggers one at title.length().
        try {
            jbInit(title);
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit(String title) throws Exception {
        // Must come before pack, as decoration cannot change once the window is displayable;
        // dragging the painted title bar replaces the native bar.
        setUndecorated(true);
        setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new ShowMessageDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new ShowMessageDlg_titlebarlabel_mouseMotionAdapter(this));
        logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
        logolabel.setText(this.getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("退出");
        closeWinJB.setBorderPainted(false);
        closeWinJB.setContentAreaFilled(false);
        closeWinJB.setFocusPainted(false);
        closeWinJB.setIcon(new ImageIcon(this.getClass().getResource("/images/closeWin.gif")));
        closeWinJB.setMargin(new Insets(0, 0, 0, 0));
        closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/closeWin2.gif")));
        closeWinJB.setText("");
        closeWinJB.addActionListener(this);
        closeWinJB.setCursor(new Cursor( Cursor.HAND_CURSOR));
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("信息提示框");
        jLabelMsg.setFont(new Font("Dialog", Font.PLAIN, 13));
        // The title parameter fills the message label, wrapped so the label renders it as HTML.
        jLabelMsg.setText("<html>"+title+"</html>");
        jLabelMsg.setForeground(new Color(158, 107, 26));
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor( Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        // Lower-index children paint on top, so widgets added first show over the title bar image
        // and the final background label at (0,0) stays underneath.
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
        panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));
        // The message label's y then depends on text length: above 50 characters it starts at y
        // 30, otherwise y 60, so an 80-character text begins at y 30.
        panel1.add(jlabelImgMsg, new XYConstraints(30, 50, -1, -1));
        // longer messages wrap onto more lines, so start them higher up
        if(title.length()>50)
        	panel1.add(jLabelMsg, new XYConstraints(70, 30, -1, -1));
        else
        	panel1.add(jLabelMsg, new XYConstraints(70, 60, -1, -1));
        panel1.add(btnOK, new XYConstraints(140, 110, 66, 23));
        panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints( 171, 130, 69, 23));
        this.getContentPane().add(panel1, BorderLayout.WEST);
    }

    /**
     * Closes the dialog for OK or the close button and keeps no record of which.
     */
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        if (src == btnOK || src == closeWinJB)
            dispose();
    }

    /**
     * Adds the pointer's movement since the press to the window location; a window at (300,200)
     * with press (15,10) and drag at (12,14) moves to (297,204).
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
        Point framep = this.getLocation();
        this.setLocation(framep.x + e.getX() - origin.x, framep.y + e.getY()- origin.y);
    }

    /**
     * Stores the grab point used by every later drag.
     */
    void titlebarlabel_mousePressed(MouseEvent e) {
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
