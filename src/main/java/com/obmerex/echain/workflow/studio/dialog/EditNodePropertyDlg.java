/*
 * Shows a borderless dialog where the user types one node property value, with a hand-drawn title
 * bar, close button, OK and cancel buttons over a background image. The constructor stores the key
 * and display name, then builds the layout in jbInit, where the name becomes the caption of the
 * text field. OK with an empty field shows a message and keeps the dialog open; otherwise it sets
 * isSelect and disposes, while cancel and close dispose with isSelect left false. A caller reads
 * isSelect and getSelectData once the dialog has closed, and the two title bar adapters feed the
 * press and drag handlers that move the window.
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
import javax.swing.JTextField;

public class EditNodePropertyDlg
    extends JDialog
    implements ActionListener 
{

	private String sKey = "";
	private String sName = "";
	
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();
    /**
     * Press point inside the title bar label, recorded on mouse press and used by every later drag
     * event as the fixed offset between cursor and window.
     */
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(getClass().getResource(
        "/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);

    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JTextField jtxt = new JTextField();

    /**
     * Becomes true only when OK is pressed with a non-empty text field; cancel and close leave it
     * false, so callers can tell a confirmed entry from a dismissal.
     */
    public boolean isSelect = false;

    public EditNodePropertyDlg(Frame parent,String sKey,String sName) throws HeadlessException {
    	super(parent);
    	
       // Any exception thrown while building the layout is printed and swallowed, so the
       // constructor still returns, possibly with only part of the layout built.
       try {
    	   this.sKey = sKey;
    	   this.sName = sName;
           jbInit();
       }
       catch (Exception e) {
          e.printStackTrace();
       }
    }

    private void jbInit() throws Exception {
       // With no native decorations, the title bar label, close button and drag handlers set up
       // below provide the window's title bar behaviour.
       this.setUndecorated(true);
       this.setResizable(false);
       panel1.setLayout(new XYLayout());
       titlebarlabel.setMaximumSize(new Dimension(346, 25));
       titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
          "/images/TitleBarM.gif")));
       titlebarlabel.setText("");
       // The press adapter records the grab point and the motion adapter moves the window; both
       // route back into this dialog's handlers below.
       titlebarlabel.addMouseListener(new EditNodePropertyDlg_titlebarlabel_mouseAdapter(this));
       titlebarlabel.addMouseMotionListener(new EditNodePropertyDlg_titlebarlabel_mouseMotionAdapter(this));
       logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       logolabel.setIcon(new ImageIcon(getClass().getResource(
          "/images/icon.gif")));
       logolabel.setText(this.getTitle());

       closeWinJB.setBorder(null);
       closeWinJB.setPreferredSize(new Dimension(19, 17));
       closeWinJB.setToolTipText("关闭");
       closeWinJB.setBorderPainted(false);
       closeWinJB.setContentAreaFilled(false);
       closeWinJB.setFocusPainted(false);
       closeWinJB.setIcon(new ImageIcon(getClass().getResource(
          "/images/closeWin.gif")));
       closeWinJB.setMargin(new Insets(0, 0, 0, 0));
       closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource(
          "/images/closeWin2.gif")));
       closeWinJB.setText("");
       // All three buttons share this dialog as their listener; actionPerformed tells them apart
       // by event source.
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
       jLabelTitle.setText("批量修改节点属性");
       
       
       btnOK.setText("");
       btnOK.setIcon(new ImageIcon(getClass().getResource(
       	  "/images/queren.gif")));
       btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
       btnOK.setBorderPainted(false);
       btnOK.setContentAreaFilled(false);
       btnOK.setFocusPainted(false);
       btnOK.addActionListener(this);

       jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       jLabel1.setText(sName);
       
       jtxt.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       
       jLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       jLabel2.setForeground(Color.red);	
       // The html wrapper lets the label break the note across two lines at the br tag; the note
       // tells the user the value applies to every node of this flow.
       jLabel2.setText("<html>说明：批量修改节点属性将应用于本流程下的所有节点，<br>请输入完整的节点属性信息，如：0.不允许</html>");

       panel1.add(jLabel1, new XYConstraints(28, 30, 105, 30));       
       panel1.add(jtxt, new XYConstraints(100, 33, 180, 30));
       panel1.add(jLabel2, new XYConstraints(28, 70, -1, -1));
       
       panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
       panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
       panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
       // The title bar label reaches past both panel edges (x from -5, width 356) and is added
       // after the title text, logo and close button, so Swing paints those on top of it.
       panel1.add(titlebarlabel, new XYConstraints( -5, -1, 356, -1));
       panel1.add(btnOK, new XYConstraints(106, 115, 66, 23));
       panel1.add(btnCancel, new XYConstraints(171, 115, 69, 23));
       // Added almost last, the background label has a higher index than the real controls and is
       // therefore painted beneath them.
       panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
       
       panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));

       getContentPane().add(panel1, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent event) {
       Object src = event.getSource();
       // An empty field blocks closing; whitespace-only input has a nonzero length and passes this
       // check.
       if (src == btnOK) {
       	if(jtxt.getText().length() == 0) {
      		   ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"您没有输入节点属性值，请输入！");
	           Utilities.setWindow(Studio.mainFrame, dlg);
	           dlg.setSize(345, 150);
	           dlg.show();
	           return;
       	}
           // Reached only when the field holds text, and set before the dispose below.
           isSelect = true;
        }
       // The empty-field case has already returned, so reaching here with btnOK means the input
       // was accepted.
       if (src == btnOK ||src == btnCancel ||src == closeWinJB) {
          dispose();
       }
    }

    /**
     * Returns the field's text exactly as typed, without trimming; it is meaningful once isSelect
     * is true.
     */
    public String getSelectData(){
    	return jtxt.getText();	
    }
    
    /**
     * Keeps the cursor at its press offset: a press at (50,10) followed by a drag event at (62,14)
     * shifts the window by (12,4). Event coordinates are relative to the label, which moves with
     * the window, so each event adds only the new increment.
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
       Point frameP = getLocation();
       setLocation(frameP.x + e.getX() - origin.x,
                   frameP.y + e.getY() - origin.y);
    }

    /**
     * Stores the press point in label coordinates; AWT delivers a press before the drags of a
     * gesture, so origin is set before any move is computed.
     */
    void titlebarlabel_mousePressed(MouseEvent e) {
       origin.x = e.getX();
       origin.y = e.getY();
    }
}
