/*
 * Shows an undecorated confirmation dialog with an HTML message, OK and Cancel image buttons and a
 * painted title bar, and records which button closed it. Each constructor may store header text,
 * then jbInit places every widget at fixed pixel positions on one XYLayout panel before pack sizes
 * the window. actionPerformed sets isOK only for OK and disposes the dialog for OK, Cancel or the
 * close button, and getReturnValue turns that flag into 0 or 1. Two adapter classes route
 * title-bar press and drag events back here so the borderless window can be moved.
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
 * Description: 工作流向导系统中需要确认时弹出的对话框
 * </p>
 */

public class ShowConfirmDlg extends JDialog implements ActionListener {
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();
    /**
     * Grab point inside the title bar label from the last press; drags measure movement from it.
     */
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);
    ImageIcon imageMsg = new ImageIcon(this.getClass().getResource("/images/warning_message.gif"));
    JLabel jlabelImgMsg = new JLabel(imageMsg);
    JLabel jLabelMsg = new JLabel();

    /**
     * Becomes true only when OK fires and is never reset; Cancel or the close button leave it
     * false.
     */
    public boolean isOK = false;

    /**
     * Header text from the three-argument constructor; null selects the default heading in jbInit.
     */
    private String head=null;
    public ShowConfirmDlg(Frame parent, String msg) throws HeadlessException {
        super(parent);
        // Exceptions from jbInit are printed and swallowed, and pack is then skipped; a null msg
        // fails at msg.length() and lands here.
        try {
            jbInit(msg);
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public ShowConfirmDlg(Frame parent, String title,String msg) throws HeadlessException {
        super(parent);
        // Assigned before jbInit because jbInit reads head to choose the heading.
        head=title;
        try {
            jbInit(msg);
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit(String msg) throws Exception {
        // Must precede pack, which makes the window displayable; the painted title bar and its
        // drag handlers replace the system one.
        setUndecorated(true);
        setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new ShowConfirmDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new ShowConfirmDlg_titlebarlabel_mouseMotionAdapter(this));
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
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor( Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(this.getClass().getResource("/images/cancel.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setSelectedIcon(null);
        btnCancel.setText("");
        btnCancel.addActionListener(this);
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        
        if(head!=null)
        	jLabelTitle.setText(head);
        else
        	jLabelTitle.setText("删除确认框");
        jLabelMsg.setFont(new Font("Dialog", Font.PLAIN, 13));
        // The html wrapper makes the label render msg as HTML, so markup in msg is interpreted.
        jLabelMsg.setText("<html>"+msg+"</html>");
        jLabelMsg.setForeground(new Color(158, 107, 26));
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor( Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        // Earlier-added children lie higher in Swing's z-order, so these controls paint over the
        // title bar image and the background added last at (0,0) sits beneath all.
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
        panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));
        // The message label is then placed by msg length: over 60 characters at y 30, 31 to 60 at
        // y 45, otherwise y 60; a 45-character message goes to y 45.
        panel1.add(jlabelImgMsg, new XYConstraints(30, 50, -1, -1));
        // longer messages wrap onto more lines, so start them higher up
        if(msg.length()> 60)
        	panel1.add(jLabelMsg, new XYConstraints(65, 30, -1, -1));
        else if(msg.length()> 30)
        	panel1.add(jLabelMsg, new XYConstraints(65, 45, -1, -1));
        else
        	panel1.add(jLabelMsg, new XYConstraints(65, 60, -1, -1));
        panel1.add(btnOK, new XYConstraints(103, 110, 66, 23));
        panel1.add(btnCancel, new XYConstraints(174, 110, 69, 23));
        panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints( 171, 130, 69, 23));
        this.getContentPane().add(panel1, BorderLayout.WEST);
    }
    
    /**
     * Returns 0 for OK and 1 otherwise, including before any button is pressed, so read it after
     * the dialog closes.
     */
    public int getReturnValue(){
    	if(isOK)
    		return 0;
    	else
    		return 1;
    }

    /**
     * isOK is set before dispose so the choice is stored by the time the window closes; events
     * from other sources change nothing.
     */
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        if(src == btnOK)
            isOK = true;
        if (src == btnOK || src == btnCancel || src == closeWinJB)
            dispose();
    }

    /**
     * Shifts the window by the pointer's offset from the grab point, in label coordinates that
     * move with the window. Example: window at (200,100), press at (10,5), drag at (14,8) gives
     * (204,103).
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
        Point framep = this.getLocation();
        this.setLocation(framep.x + e.getX() - origin.x, framep.y + e.getY()- origin.y);
    }

    /**
     * Must run before drags, which measure from this point.
     */
    void titlebarlabel_mousePressed(MouseEvent e) {
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
