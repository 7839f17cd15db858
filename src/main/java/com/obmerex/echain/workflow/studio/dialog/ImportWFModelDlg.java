/*
 * Lets the user pick a workflow template from a list fetched from the server, preview it, and
 * confirm the choice in an undecorated dialog. The constructor calls jbInit once, which builds the
 * components and fills the combo box through Studio.mainFrame.invokeServlet. All four buttons
 * report to actionPerformed, which tells them apart by event source, and only OK with a non-empty
 * selection sets bNew. The title-bar label's two adapter classes drive titlebarlabel_mousePressed
 * and titlebarlabel_mouseDragged, which share origin to drag the window. bNew and cbWFModel are
 * public, so the outcome stays readable after the dialog is disposed.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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

public class ImportWFModelDlg  extends  JDialog  implements  ActionListener{
	JPanel panel1 = new JPanel();
  JLabel titlebarlabel = new JLabel();
  JLabel logolabel = new JLabel();
  JButton closeWinJB = new JButton();
  JButton btnCancel = new JButton();

  /**
   * Press point in title-bar-label coordinates; each press overwrites it and each drag measures
   * from it.
   */
  Point   origin   =   new   Point();

  JLabel jLabelTitle = new JLabel();
  JButton btnOK = new JButton();
  /**
   * Loaded while fields are initialized, before the constructor body runs, and shown through
   * jlabelbg at the top-left below the title bar.
   */
  ImageIcon imagebg=new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
  JLabel jlabelbg = new JLabel (imagebg);
  public JComboBox cbWFModel = new JComboBox();
  JLabel jLabel4 = new JLabel();
  JButton seeJB = new JButton();
  /**
   * Starts false and is only ever set to true, by OK with a non-empty selection; Cancel and close
   * leave it unchanged.
   */
  public boolean bNew=false;

  public ImportWFModelDlg(JFrame parent) throws HeadlessException {
    super(parent);
    // Any exception from jbInit is only printed, and the dialog is left partly built.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
}

  private void jbInit() throws Exception {
    // With no native frame, titlebarlabel stands in as the title bar and closeWinJB as the close
    // control.
    this.setUndecorated(true);
    this.setResizable(false);
    panel1.setLayout(new XYLayout());
    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
    titlebarlabel.setText("");
    titlebarlabel.addMouseListener(new
        ImportWFModelDlg_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new
        ImportWFModelDlg_titlebarlabel_mouseMotionAdapter(this));

    logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
    logolabel.setText(getTitle());
    closeWinJB.setBorder(null);
    closeWinJB.setPreferredSize(new Dimension(19, 17));
    closeWinJB.setToolTipText("退出");
    closeWinJB.setBorderPainted(false);
    closeWinJB.setContentAreaFilled(false);
    closeWinJB.setFocusPainted(false);
    closeWinJB.setIcon(new ImageIcon(getClass().getResource("/images/closeWin.gif")));
    closeWinJB.setMargin(new Insets(0, 0, 0, 0));
    closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
    closeWinJB.setText("");
    closeWinJB.addActionListener(this);
    closeWinJB.setCursor( new java.awt.Cursor(Cursor.HAND_CURSOR ));

    btnCancel.setBorder(null);
    btnCancel.setPreferredSize(new Dimension(104,36));
    btnCancel.setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));
    btnCancel.setBorderPainted(false);
    btnCancel.setContentAreaFilled(false);
    btnCancel.setFocusPainted(false);
    btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
    btnCancel.setMargin(new Insets(0, 0, 0, 0));
    // Normal and rollover icons are the same image, so the Cancel button shows no hover change.
    btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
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
    jLabelTitle.setText("导入流程模板");
    btnOK.setText("");
    btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
    btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnOK.setBorderPainted(false);
    btnOK.setContentAreaFilled(false);
    btnOK.setFocusPainted(false);
    btnOK.addActionListener(this);
    jLabel4.setText("请选择您要导入的流程模板：");
    jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    cbWFModel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    // The template names are fetched once, while the dialog is built. Each element is cast to
    // String, and a null or empty list, or a failed request, leaves the combo box empty.
    try {
    // Studio.mainFrame and its ejburl must be set before this dialog is built; the request names
    // method getWFModelList and the reply is cast to a List.
    List list = (List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl + "?method=getWFModelList&");
    if(list!=null && list.size()>0){
    	// A non-String element throws at its cast and ends the loop, keeping the names added
    	// before it.
    	for(int i=0;i<list.size();i++)
    	cbWFModel.addItem((String)list.get(i));

    }
    } catch(Exception e) {
      e.printStackTrace();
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
    seeJB.setCursor( new java.awt.Cursor(Cursor.HAND_CURSOR ));


    panel1.add(jLabel4, new XYConstraints(24, 37, -1, 22));
    panel1.add(cbWFModel, new XYConstraints(24, 60, 210, 22));
    panel1.add(seeJB, new XYConstraints(240, 60, -1, -1));
    panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
    panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
    panel1.add(titlebarlabel, new XYConstraints( -5, -1, 356, -1));
    panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
    panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
    // Added after every control, so it has a higher index than they do and Swing paints it beneath
    // them as the background.
    panel1.add(jlabelbg,  new XYConstraints(0,25,-1,-1));
    panel1.add(new JLabel(""),      new XYConstraints(171, 130, 69, 23));

    this.getContentPane().add(panel1, java.awt.BorderLayout.WEST);
  }

  public void actionPerformed(ActionEvent event) {
  	Object src = event.getSource();
    if (src == btnOK) {
    	// The selection's text must be non-empty for bNew to become true; the dialog is disposed
    	// either way, so OK with nothing chosen acts like Cancel.
    	if(cbWFModel.getSelectedItem()!=null&&!cbWFModel.getSelectedItem().toString().equals("")){
    		bNew=true;
    	}
    	this.dispose();
    }else if (src == seeJB) {
    	// Nothing is previewed when no item is selected or the selection is the 空白模板 entry;
    	// otherwise the selected name goes to ShowWFModelDlg, which Utilities.setWindow sizes at
    	// 725 by 600 against Studio.mainFrame.
    	if(cbWFModel.getSelectedItem()!=null&&!cbWFModel.getSelectedItem().toString().equals("空白模板")){
	    	ShowWFModelDlg dlg=new ShowWFModelDlg(Studio.mainFrame,(String)cbWFModel.getSelectedItem());
	      Utilities.setWindow(Studio.mainFrame, dlg, 725,600);
	      dlg.show();
    	}
    }else if (src == btnCancel || src == closeWinJB) {
    	 // Cancel and close both dispose without touching bNew or the selection.
    	 this.dispose();
    }
}

  void titlebarlabel_mouseDragged(MouseEvent e) {
    Point   frameP   =   this.getLocation();
    // Shifts the dialog by the pointer's offset from the press point: at (300, 150) with origin
    // (40, 12), a drag reported at (45, 10) moves it to (305, 148).
    this.setLocation(frameP.x+e.getX()-origin.x,frameP.y+e.getY()-origin.y);
}

  void titlebarlabel_mousePressed(MouseEvent e) {
    origin.x = e.getX();
    origin.y = e.getY();
}
}
