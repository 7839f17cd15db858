/*
 * Collects a new workflow's name, description, identifier and template in an undecorated dialog
 * that draws its own title bar and close button. Building the dialog also fetches template names
 * from the server through the main frame and fills the combo box with them. OK checks the fields,
 * and when every check passes, bNew is set and the dialog is disposed; the caller then reads bNew
 * and the public fields. Cancel and the close button dispose without touching bNew. Two adapter
 * classes forward title-bar presses and drags, so the window can be moved without a native frame.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NewDialog extends JDialog implements ActionListener{
  JPanel panel1 = new JPanel();
  JLabel titlebarlabel = new JLabel();
  JLabel logolabel = new JLabel();
  JButton closeWinJB = new JButton();
  JButton btnCancel = new JButton();
  /**
   * Press point inside the title bar label, in that label's coordinates. It is set on mouse press
   * and subtracted on every drag.
   */
  Point origin = new Point();
  JLabel jLabelTitle = new JLabel();
  JButton btnOK = new JButton();

  ImageIcon imagebg = new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
  JLabel jlabelbg = new JLabel(imagebg);

  /**
   * Public so the caller can read the entered values after the dialog closes.
   */
  public JTextField jTextName = new JTextField();
  public JTextField jTextDesc = new JTextField();
  public JTextField jTextWFSign = new JTextField();
  public JComboBox cbWFModel = new JComboBox();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel txtMsg = new JLabel();
  JButton seeJB = new JButton();

  /**
   * Stays false unless OK passes every check, so closing by cancel, the close button or any other
   * way reads as no new workflow.
   */
  public boolean bNew = false;

  /**
   * Any exception from jbInit is printed and swallowed, so the constructor can return a partly
   * built dialog.
   */
  public NewDialog(JFrame parent) throws HeadlessException {
    super(parent);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // With no native decoration there is no system title bar, which is why the title bar label,
    // close button and drag handlers below exist.
    this.setUndecorated(true);
    this.setResizable(false);
    panel1.setLayout(new XYLayout());

    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
        "/images/TitleBarM.gif")));
    titlebarlabel.setText("");
    titlebarlabel.addMouseListener(new NewDialog_titlebarlabel_mouseAdapter(
        this));
    titlebarlabel.addMouseMotionListener(new
                                         NewDialog_titlebarlabel_mouseMotionAdapter(this));

    logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));

    // Nothing has set a title yet, so the logo label gets whatever title the superclass
    // constructor left.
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
    // The rollover icon is the same image as the normal icon, so hovering does not change the
    // cancel button's look.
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
    jLabelTitle.setText("新建流程");
    btnOK.setText("");
    btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));

    btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnOK.setBorderPainted(false);
    btnOK.setContentAreaFilled(false);
    btnOK.setFocusPainted(false);
    btnOK.addActionListener(this);

    jTextName.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jTextName.setMaximumSize(new Dimension(6, 24));
    jTextName.setMinimumSize(new Dimension(6, 24));
    jTextName.setVerifyInputWhenFocusTarget(true);
    jTextName.setText("");
    jTextName.setColumns(0);

    jTextDesc.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jTextDesc.setMaximumSize(new Dimension(6, 24));
    jTextDesc.setText("");

    jTextWFSign.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jTextWFSign.setMaximumSize(new Dimension(6, 24));
    jTextWFSign.setText("");

    jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabel1.setText("流程名称：");

    jLabel2.setText("流程说明：");
    jLabel2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabel3.setText("流程标识：");
    jLabel3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabel4.setText("流程模板：");
    jLabel4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    txtMsg.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    txtMsg.setForeground(Color.red);
    txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
    txtMsg.setText("");
    cbWFModel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    // The blank-template entry always comes first, and the view button ignores it when it is
    // selected.
    cbWFModel.addItem("空白模板");
    // The server call runs during construction. A null or empty result leaves only the blank
    // entry. A failed call or a non-String element is printed and stops the list there, and the
    // remaining components are still added.
    try {
      java.util.List list = (java.util.List) Studio.mainFrame.
          invokeServlet(Studio.mainFrame.ejburl + "?method=getWFModelList&");
      if (list != null && list.size() > 0) {
        for (int i = 0; i < list.size(); i++) {
          cbWFModel.addItem( (String) list.get(i));
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    cbWFModel.setBackground(Color.WHITE);
    seeJB.setBorder(null);
    seeJB.setPreferredSize(new Dimension(19, 17));
    seeJB.setToolTipText("点击查看流程模板");
    seeJB.setBorderPainted(false);
    seeJB.setContentAreaFilled(false);
    seeJB.setFocusPainted(false);
    seeJB.setIcon(new ImageIcon(getClass().getResource("/images/help.gif")));

    seeJB.setMargin(new Insets(0, 0, 0, 0));

    seeJB.addActionListener(this);
    seeJB.setCursor(new Cursor(Cursor.HAND_CURSOR));

    // Swing paints children with lower indexes on top. Adding the fields and buttons before the
    // title bar label and the background label keeps those images underneath, so clicks reach the
    // controls.
    panel1.add(jLabel1, new XYConstraints(24, 35, 73, 22));
    panel1.add(jLabel2, new XYConstraints(24, 60, 73, 22));
    panel1.add(jLabel3, new XYConstraints(24, 85, 73, 22));
    panel1.add(jLabel4, new XYConstraints(24, 110, 73, 22));
    panel1.add(jTextName, new XYConstraints(90, 35, 230, 22));
    panel1.add(jTextDesc, new XYConstraints(90, 60, 230, 22));
    panel1.add(jTextWFSign, new XYConstraints(90, 85, 230, 22));
    panel1.add(cbWFModel, new XYConstraints(90, 110, 210, 22));
    // Button that opens a viewer for the template currently selected in the combo box.
    panel1.add(seeJB, new XYConstraints(303, 112, -1, -1));
    panel1.add(txtMsg, new XYConstraints(49, 125, 250, 26));
    panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
    panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
    panel1.add(titlebarlabel, new XYConstraints( -5, -1, 356, -1));
    panel1.add(btnOK, new XYConstraints(106, 145, 66, 23));
    panel1.add(btnCancel, new XYConstraints(171, 145, 69, 23));
    panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
    panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
    getContentPane().add(panel1, BorderLayout.WEST);
  }

  public void actionPerformed(ActionEvent e) {
    // One listener serves all four buttons and dispatches on the event source. Any other source is
    // ignored.
    if (e.getSource() == btnOK) {
      String name = jTextName.getText();
      // getBytes uses the platform default charset, so these limits count bytes, not characters.
      // Under UTF-8 a CJK character is 3 bytes: one such character (3 bytes) fails this minimum
      // and two (6 bytes) pass. Each failed check overwrites txtMsg and leaves the dialog open.
      if (name.getBytes().length < 4) {
        txtMsg.setText("流程名称不能小于4个字符。");
        return;
      }
      // The maximum is also in bytes. Under UTF-8, 16 CJK characters (48 bytes) pass and 17 (51
      // bytes) fail, while 50 ASCII characters pass.
      if (name.getBytes().length > 50) {
        txtMsg.setText("流程名称不能超过50个字符");
        return;
      }
      // An empty description is allowed; only the 200-byte upper limit is checked.
      if (jTextDesc.getText().getBytes().length > 200) {
        txtMsg.setText("流程描述不能超过200字符。");
        return;
      }

      // The identifier is counted in characters and only checked for emptiness, so a single space
      // passes.
      if (jTextWFSign.getText().length() < 1) {
		txtMsg.setText("流程标识不能为空");
        return;
      }

      // The caller reads bNew and the fields after dispose to decide whether to create the
      // workflow.
      bNew = true;
      this.dispose();
    }
    else if (e.getSource() == seeJB) {
      // The blank entry names no server template, so nothing opens for it. Any other selection
      // opens a 925 by 600 viewer on the main frame.
      if (cbWFModel.getSelectedItem() != null &&
          !cbWFModel.getSelectedItem().toString().equals("空白模板")) {
        ShowWFModelDlg dlg = new ShowWFModelDlg(Studio.mainFrame,
                                                (String) cbWFModel.
                                                getSelectedItem());
        Utilities.setWindow(Studio.mainFrame, dlg, 925, 600);
        dlg.show();
      }
    }
    else if (e.getSource() == this.btnCancel || e.getSource() == this.closeWinJB) {
      this.dispose();
    }
  }

  // Moves the undecorated dialog while the title bar is dragged
  void titlebarlabel_mouseDragged(MouseEvent e) {
    // Event coordinates are relative to the title bar label, which moves with the dialog. The new
    // location is the old location plus (current point minus press point). For example, with the
    // dialog at (300,200), a press at (40,10) and a drag to (55,12), the dialog moves to
    // (315,202).
    Point frameP = getLocation();
    this.setLocation(frameP.x + e.getX() - origin.x,
                     (frameP.y) + (e.getY()) - (origin.y));
    return;
  }

  void titlebarlabel_mousePressed(MouseEvent e) {
    // A press must come before the drags. A drag with no press since construction would use the
    // initial (0,0) origin.
    origin.x = e.getX();
    origin.y = e.getY();
    return;
  }

}
