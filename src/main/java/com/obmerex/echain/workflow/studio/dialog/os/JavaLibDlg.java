/*
 * Shows a borderless dialog that collects a library name and a jar from a list the server returns,
 * for a caller to read back once it closes. Setup fills the combo box from the server before the
 * dialog is packed. Clicking OK with a non-empty name sets isOK and disposes the dialog; cancel
 * and the close button just dispose it. getReturnValue then packs the current field values into a
 * map. Dragging the title bar moves the window: two adapter classes call the press and drag
 * handlers in turn, and those handlers share the origin point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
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
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JavaLibDlg extends JDialog implements ActionListener
{
    JPanel panel1 = new JPanel();
    
    JLabel titlebarlabel = new JLabel();
    
    JLabel logolabel = new JLabel();
    
    JButton closeWinJB = new JButton();
    
    JButton btnCancel = new JButton();
    
    /**
     * Press position inside titlebarlabel. titlebarlabel_mousePressed writes it and every later
     * drag event reads it; it holds (0,0) until the first press.
     */
    Point origin = new Point();
    
    JLabel jLabelTitle = new JLabel();
    
    JButton btnOK = new JButton();
    
    ImageIcon imagebg = new ImageIcon(getClass().getResource(
            "/images/backgroud1.gif"));
    
    JLabel jlabelbg = new JLabel(imagebg);
    
    JLabel jLabel4 = new JLabel("名称：");
    
    JLabel jLabel5 = new JLabel("文件：");
    
    public JTextField jTextName = new JTextField();
    
    public JComboBox jTextPath = new JComboBox();
    
    
    /**
     * Becomes true only when OK is clicked with a non-empty name. Cancel or the close button
     * leaves it false.
     */
    public boolean isOK = false;

    /**
     * Any exception during setup is printed and swallowed, so the dialog can appear only partly
     * built. A failed or malformed server reply only leaves the jar list short.
     */
    public JavaLibDlg(Frame parent) throws HeadlessException
    {
        super(parent);
        try
        {
            jbInit();
            pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Configures each control and places it at fixed pixel coordinates on panel1 through
     * XYConstraints.
     */
    private void jbInit() throws Exception
    {
        // 设置无边框
        this.setUndecorated(true);
        // 不能改变大小
        this.setResizable(false);
        panel1.setLayout(new XYLayout());
        
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new JavaLibDlg_titlebarlabel_mouseAdapter(
                this));
        titlebarlabel
                .addMouseMotionListener(new JavaLibDlg_titlebarlabel_mouseMotionAdapter(
                        this));
        logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(getClass()
                .getResource("/images/icon.gif")));
        // Uses whatever title the dialog has at this point. This class never sets one before this
        // line.
        logolabel.setText(getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("退出");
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
        jLabelTitle.setText("引用Java类库");
        jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel5.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

        
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(getClass().getResource(
                "/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        
        jTextName.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jTextName.setText("");
        
        jTextPath.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jTextPath.setBackground(Color.WHITE);
        // This blocks on a server call while the dialog is being built. The reply must be a List
        // of Strings. A null reply or any other element type throws; the error is printed and the
        // list keeps whatever was added before it.
        try
        {
        List al=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getJarList&");
        for (int i=0;i<al.size();i++)
        	jTextPath.addItem((String)al.get(i));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Swing paints components added earlier above those added later. The close button, logo
        // and caption therefore go in before titlebarlabel so they stay visible over its image.
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
        panel1.add(jLabel4, new XYConstraints(27, 40, -1, -1));
        panel1.add(jLabel5, new XYConstraints(27, 70, -1, -1));
        panel1.add(jTextName, new XYConstraints(65, 40, 190, 22));
        panel1.add(jTextPath, new XYConstraints(65, 70, 190, 22));
        panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
        panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
        // Added after the controls so the background image lies beneath them.
        panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
        panel1.add(new JLabel(""),new XYConstraints(171, 130, 69, 23));
        this.getContentPane().add(panel1, BorderLayout.WEST);
    }
    
    /**
     * Builds a fresh map on each call from the fields as they are now, without checking isOK. Both
     * path and FILE hold the selected jar. That value is null when the combo box is empty, for
     * example after the server call failed.
     */
    public Map getReturnValue()
    {
        Map hm = new HashMap();
        hm.put("name", jTextName.getText());
        hm.put("type", "JCL");
        hm.put("path", jTextPath.getSelectedItem());
        hm.put("FILE", jTextPath.getSelectedItem());
        
        return hm;
    }
    
    /**
     * Handles the three buttons. OK with an empty name such as "" shows a message and returns with
     * the dialog still open. With a name such as "a" it sets isOK and falls through to the dispose
     * below.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object obj = event.getSource();
        if (obj == btnOK )
        {
            // Only the length is checked, so a name made of spaces passes.
            if (jTextName.getText().length() < 1)
            {
                ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,
                        "请输入完整信息！");
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                return;
            }
            isOK = true;
        }
        // btnOK reaches this point only after the name check has passed.
        if (obj == btnOK || obj == btnCancel || obj == closeWinJB)
        {
            this.dispose();
        }
    }
    
    /**
     * Moves the window by how far the pointer has moved from the press point. e.getX() is relative
     * to titlebarlabel, which moves with the window. So with the window at (100,100), a press at
     * (10,5) and a drag event at (30,8), the window goes to (120,103).
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        Point frameP = this.getLocation();
        this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
                - origin.y);
    }
    
    /**
     * Must run before any drag, since the drag handler measures from this point.
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
