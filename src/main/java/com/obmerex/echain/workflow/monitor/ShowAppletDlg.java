/*
 * Shows a borderless dialog that hosts a WfMonitor for one instance ID. The dialog has a custom
 * title bar that drags the window and two image buttons that close it. The constructor stores the
 * ID before calling jbInit, because jbInit passes that ID to the monitor. The two adapter classes
 * below forward title-bar press and drag events to the package-private handlers at the end of this
 * class.
 */
package com.obmerex.echain.workflow.monitor;

import com.obmerex.echain.workflow.studio.Studio;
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

public class ShowAppletDlg extends JDialog implements ActionListener{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Pointer position inside the title bar label at the last press; the drag handler measures
	 * movement from this point.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	/**
	 * Set from sContent before jbInit runs, since jbInit hands it to the WfMonitor as its first
	 * argument.
	 */
	private String InstanceID;
	JPanel jPane1=new JPanel();
	ImageIcon imageselectsign = new ImageIcon(this.getClass().getResource("/images/ok.gif"));
	
	public ShowAppletDlg(Frame parent,String sContent) throws HeadlessException {
		super(parent);
		InstanceID=sContent;
		// Any exception from component setup is printed and the constructor still returns.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// With no native decorations, the title bar label's drag listeners and closeWinJB stand in
		// for the window's move and close actions.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/titleBarL.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new ShowAppletDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new ShowAppletDlg_titlebarlabel_mouseMotionAdapter(this));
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
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("流程跟踪查看");
		

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);//设置不填充控件背景
		btnOK.setFocusPainted(false);//设置不绘制焦点状态
		// closeWinJB and btnOK share this dialog as listener, so either button reaches
		// actionPerformed.
		btnOK.addActionListener(this);
	
		//show monitor applet
		WfMonitor applet = new WfMonitor(InstanceID, "servlet", Studio.mainFrame.ejburl.replaceAll("definitionservlet", "monitorservlet"));
		
		jPane1.setLayout(new BorderLayout());
		jPane1.setBackground(new Color(223,223,223));
		jPane1.add(applet,java.awt.BorderLayout.CENTER);
		// The monitor above gets the main frame's ejburl with every definitionservlet replaced by
		// monitorservlet, e.g. .../definitionservlet becomes .../monitorservlet; start() runs
		// after it is placed in jPane1.
		applet.start();
		
		panel1.add(closeWinJB, new XYConstraints(995, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));		
		// Added after the close button and labels, so Swing paints those over this full-width
		// strip, which paints lower indices on top.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 1024, -1));
		panel1.add(btnOK, new XYConstraints(320, 570, 59, 22));
		panel1.add(jPane1,new XYConstraints(-2, 22, 1024, 580));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));

		// A JDialog content pane uses BorderLayout by default, so "West" puts panel1 in its west
		// region.
		this.getContentPane().add(panel1,"West");
	}
	
	/**
	 * Does not check the event source; any registered button disposes the dialog.
	 */
	public void actionPerformed(ActionEvent event){
		this.dispose();
	}
	/**
	 * Example: dialog at (100,100), press at (10,5), drag event at (30,8) gives (120,103); the
	 * label moves with the dialog, so each event adds only the new offset.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y); }
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY(); }
	
}
