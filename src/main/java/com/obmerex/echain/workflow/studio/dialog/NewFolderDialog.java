/*
 * Collects a folder code and a folder name in the same undecorated, self-drawn kind of dialog,
 * with no server call while it is built. OK accepts the input only when both fields are non-empty
 * and the code is not the reserved word default. It then sets bNew and disposes the dialog, and
 * the caller reads txt1 and txt2. Cancel and the close button dispose without setting bNew. Two
 * adapter classes forward title-bar presses and drags so the window can be moved.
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
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NewFolderDialog
      extends JDialog implements ActionListener {
  JPanel panel1 = new JPanel();
  JLabel titlebarlabel = new JLabel();
  JLabel logolabel = new JLabel();
  JButton closeWinJB = new JButton();
  JButton btnCancel = new JButton();
  /**
   * Press point inside the title bar label, recorded on press and used by every drag to keep the
   * same point under the pointer.
   */
  Point origin = new Point();
  JLabel jLabelTitle = new JLabel();
  JButton btnOK = new JButton();
  ImageIcon imagebg = new ImageIcon(getClass().
                                    getResource("/images/backgroud1.gif"));
  JLabel jlabelbg = new JLabel(imagebg);
  /**
   * Folder code (txt1) and folder name (txt2). They are public so the caller can read them once
   * the dialog is gone.
   */
  public JTextField txt1 = new JTextField();
  public JTextField txt2 = new JTextField();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel txtMsg = new JLabel();

  /**
   * Set true only by a passing OK, so every other way of closing leaves it false.
   */
  public boolean bNew = false;

  /**
   * Exceptions from jbInit are printed and swallowed, so a partly built dialog can be returned.
   */
  public NewFolderDialog(JFrame parent) throws HeadlessException {
    super(parent);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // No native title bar, so the title bar label and close button stand in for it and dragging is
    // handled in code.
    this.setUndecorated(true);
    this.setResizable(false);
    panel1.setLayout(new XYLayout());

    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
          "/images/TitleBarM.gif")));

    titlebarlabel.setText("");
    titlebarlabel.addMouseListener(new
                                   NewFolderDialog_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new
        NewFolderDialog_titlebarlabel_mouseMotionAdapter(this));

    logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));

    // No title has been set yet, so the logo label shows the title the superclass constructor
    // left.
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
    btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));

    btnCancel.setMargin(new Insets(0, 0, 0, 0));
    btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource(
          "/images/back.gif")));

    btnCancel.setRolloverSelectedIcon(null);
    btnCancel.setSelectedIcon(null);
    btnCancel.setText("");
    btnCancel.addActionListener(this);

    panel1.setBackground(new Color(228, 228, 228));
    panel1.setMinimumSize(new Dimension(347, 118));
    jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabelTitle.setForeground(Color.gray);
    jLabelTitle.setRequestFocusEnabled(true);
    jLabelTitle.setToolTipText("");
    jLabelTitle.setText("新建文件夹");
    btnOK.setText("");
    btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));

    btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnOK.setBorderPainted(false);
    btnOK.setContentAreaFilled(false);
    btnOK.setFocusPainted(false);
    btnOK.addActionListener(this);

    txt1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    txt1.setMaximumSize(new Dimension(6, 24));
    txt1.setMinimumSize(new Dimension(6, 24));
    txt1.setVerifyInputWhenFocusTarget(true);
    txt1.setText("");
 
    txt2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    txt2.setMaximumSize(new Dimension(6, 24));
    txt2.setText("");

    jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabel1.setText("文件夹编码：");

    jLabel2.setText("文件夹名称：");
    jLabel2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

    txtMsg.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    txtMsg.setForeground(Color.red);
    txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
    txtMsg.setText("");
 
    // Controls are added before the title bar label and background label. Swing paints lower
    // indexes on top, so those images stay underneath and do not catch clicks.
    panel1.add(jLabel1, new XYConstraints(24, 50, 73, 22));
    panel1.add(jLabel2, new XYConstraints(24, 80, 73, 22));
    panel1.add(txt1, new XYConstraints(100, 50, 220, 22));
    panel1.add(txt2, new XYConstraints(100, 80, 220, 22));
    panel1.add(txtMsg, new XYConstraints(49, 105, 250, 26));
    panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
    panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
    panel1.add(titlebarlabel, new XYConstraints( -5, -1, 356, -1));
    panel1.add(btnOK, new XYConstraints(106, 130, 66, 23));
    panel1.add(btnCancel, new XYConstraints(171, 130, 69, 23));
    panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
    panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
    getContentPane().add(panel1, BorderLayout.WEST);
  }

  public void actionPerformed(ActionEvent e) {
    // Dispatches on the event source across the three buttons; any other source is ignored.
    if (e.getSource() == btnOK) {
      // Length counts characters, so a field holding only spaces passes this check.
      if (txt1.getText().length() == 0 || txt2.getText().length() == 0) {
        txtMsg.setText("请输入完整信息！");
        return;
      }

      // The comparison is exact and case-sensitive, so "Default" or " default" are accepted. Only
      // the code field is cleared; the name is kept.
      if (txt1.getText().equals("default")) {
        txtMsg.setText("default是系统保留的关键字，请重新输入！");
        txt1.setText("");
          return;
      }

      // Reached only after both checks pass, and the caller then reads bNew together with txt1 and
      // txt2.
      bNew = true;
      this.dispose();
    }
    else if (e.getSource() == this.btnCancel ||
             e.getSource() == this.closeWinJB) {
      this.dispose();
    }
  }

  // Moves the undecorated dialog while the title bar is dragged
  void titlebarlabel_mouseDragged(MouseEvent e) {
    // Adds the pointer's movement since the press to the dialog location. With the dialog at
    // (100,100), a press at (20,8) and a drag to (30,5), it moves to (110,97).
    Point frameP = getLocation();
    this.setLocation(frameP.x + e.getX() - origin.x,
                     (frameP.y) + (e.getY()) - (origin.y));
    return;
  }

  void titlebarlabel_mousePressed(MouseEvent e) {
    // Must come before drags; without a press the origin stays at (0,0).
    origin.x = e.getX();
    origin.y = e.getY();
    return;
  }
}
