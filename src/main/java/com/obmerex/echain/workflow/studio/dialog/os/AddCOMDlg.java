/*
 * A borderless dialog that asks for a name and a ProgID and offers them as a map labelled with the
 * type "COM". The two title bar adapter classes forward presses and drags on titlebarlabel to the
 * handlers here: a press stores its point in origin, and each later drag moves the dialog by the
 * offset from that point. actionPerformed handles every button. OK refuses an empty name, then
 * sets isOK and closes. Cancel and the close button close without setting it. getReturnValue reads
 * the fields whenever it is called.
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
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddCOMDlg extends JDialog implements ActionListener {
  JPanel panel1 = new JPanel();
  JLabel titlebarlabel = new JLabel();
  JLabel logolabel = new JLabel();
  JButton closeWinJB = new JButton();
  JButton btnCancel = new JButton();
  /**
   * Press point inside titlebarlabel, written by titlebarlabel_mousePressed and read by
   * titlebarlabel_mouseDragged, so dragging relies on a press having been recorded first.
   */
  Point origin = new Point();
  JLabel jLabelTitle = new JLabel();
  JButton btnOK = new JButton();
  ImageIcon imagebg = new ImageIcon(getClass().getResource(
      "/images/backgroud1.gif"));
  JLabel jlabelbg = new JLabel(imagebg);

  JLabel jLabel4 = new JLabel("名称:");
  JLabel jLabel5 = new JLabel("ProgID:");
  JTextField jtext1 = new JTextField();
  JTextField jtext2 = new JTextField();
  JButton btnShow = new JButton("参考");

  /**
   * Starts false and becomes true only after OK passes the name check, so closing through Cancel
   * or the close button leaves it false.
   */
  public boolean isOK = false;

  //Construct the dialog
  public AddCOMDlg(Frame parent) throws HeadlessException {
    super(parent);
    // Exceptions from jbInit or pack are printed and not rethrown, so the constructor still
    // returns a dialog even if setup stopped part way.
    try {
      jbInit();
      pack();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    // With no native frame, titlebarlabel and its mouse handlers supply dragging and closeWinJB
    // supplies closing.
    this.setUndecorated(true);
    this.setResizable(false);

    panel1.setLayout(new XYLayout());
    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
        "/images/TitleBarM.gif")));
    titlebarlabel.setText("");
    titlebarlabel.addMouseListener(new AddCOMDlg_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new AddCOMDlg_titlebarlabel_mouseMotionAdapter(this));
    logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
    logolabel.setText(this.getTitle());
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
    jLabelTitle.setText("COM组件");

    jLabel4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabel5.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

    btnOK.setText("");
    btnOK.setIcon(new ImageIcon(getClass().getResource(
        "/images/queren.gif")));
    btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnOK.setBorderPainted(false);
    btnOK.setContentAreaFilled(false);
    btnOK.setFocusPainted(false);
    btnOK.addActionListener(this);
    btnShow.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnShow.addActionListener(this);

    jtext1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jtext1.setText("");
    jtext2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jtext2.setText("");

    // Swing paints components added earlier on top of later ones, so the close button, logo and
    // title are added before titlebarlabel to stay visible above it.
    panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
    panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
    panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));

    panel1.add(jLabel4, new XYConstraints(20, 40, -1, -1));
    panel1.add(jtext1, new XYConstraints(70, 40,240,22));
    panel1.add(jLabel5, new XYConstraints(20, 75, -1, -1));
    panel1.add(jtext2, new XYConstraints(70,75,170,22));
    panel1.add(btnShow, new XYConstraints(250,75,60,22));

    panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
    panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));

    // Added after every other component so the background image is painted beneath all of them.
    panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
    panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
    getContentPane().add(panel1, BorderLayout.WEST);
  }

   /**
    * Builds a new map from the current field text on each call, with the type always the literal
    * "COM". Only the name is checked, and only on the OK path, so ProgID may be an empty string.
    */
   public Map getReturnValue() {
     Map hm = new HashMap();
     hm.put("name",jtext1.getText());
     hm.put("type","COM");
     hm.put("ProgID",jtext2.getText());
     return hm;
   }

  public void actionPerformed(ActionEvent event) {
      Object src = event.getSource();

      if (src == btnOK) {
        // Length is tested without trimming, so a name of a single space (length 1) passes.
        if(jtext1.getText().length()<1)
        {
            // Returning here keeps this dialog open with isOK still false, so the user can
            // complete the name and press OK again.
            ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"请输入完整信息！");
            Utilities.setWindow(Studio.mainFrame, dlg );
            dlg.setSize(345, 150);
            dlg.show();
            return;
        }
        isOK = true;
        dispose();
      }
      else if(src==btnShow){
          // Opens ShowCOMDlg over the main frame with the sizes 500 and 450 passed to setWindow,
          // while this dialog stays open.
          ShowCOMDlg dlg = new ShowCOMDlg(Studio.mainFrame);
          Utilities.setWindow(Studio.mainFrame, dlg ,500, 450);
          dlg.show();
      }
      else if (src == btnCancel || src == closeWinJB) {
        // Both close paths leave isOK false, so getReturnValue's map is not marked as confirmed.
        dispose();
      }
  }

  /**
   * Event coordinates are relative to titlebarlabel, which moves with the dialog, so adding the
   * offset from the press point keeps the grabbed spot under the cursor. Example: pressed at
   * (10,5), dialog at (100,200), drag event at (30,8) moves the dialog to (120,203).
   */
  void titlebarlabel_mouseDragged(MouseEvent e) {
    Point frameP = this.getLocation();
    this.setLocation(frameP.x + e.getX() - origin.x,
                     frameP.y + e.getY() - origin.y);
  }

  /**
   * Stores the press point that later drag events are measured against.
   */
  void titlebarlabel_mousePressed(MouseEvent e) {
    origin.x = e.getX();
    origin.y = e.getY();
  }

}
