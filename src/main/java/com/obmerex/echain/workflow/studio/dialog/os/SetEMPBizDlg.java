/*
 * Collects four text values in an undecorated dialog with a hand-built title bar and returns them
 * as a map tagged with type EMPBiz. jbInit places labels, text fields and image buttons at fixed
 * XY positions. actionPerformed routes the OK, cancel and close buttons, and sets isOK only when
 * none of the four fields is empty. Callers show the dialog, then read isOK and getReturnValue.
 * With no native frame, the window is moved by dragging the title bar label: a press stores the
 * grab point in origin, and each drag shifts the location by the pointer's offset from that point.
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

public class SetEMPBizDlg extends JDialog implements ActionListener
{

	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Press position inside titlebarlabel, in that label's coordinates; titlebarlabel_mouseDragged
	 * measures every drag step from it.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	/**
	 * Background image, shown through jlabelbg, which is added to the panel last.
	 */
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	JLabel jl1 = new JLabel("名称");
	JLabel jl2 = new JLabel("业务逻辑分组");
	JLabel jl3 = new JLabel("业务逻辑构件");
	JLabel jl4 = new JLabel("业务逻辑");
	private JTextField txt1 = new JTextField();
	private JTextField txt2 = new JTextField();
	private JTextField txt3 = new JTextField();
	private JTextField txt4 = new JTextField();


	/**
	 * Becomes true only after OK passes the empty-field check; it stays false after cancel or
	 * close, so check it before trusting getReturnValue.
	 */
	public boolean isOK = false;
	/**
	 * Any exception from jbInit or pack is printed and swallowed, so a failed build still yields a
	 * dialog that may be only partly laid out.
	 */
	public SetEMPBizDlg(Frame parent) throws HeadlessException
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

	private void jbInit() throws Exception
	{

		// No native title bar or border, so titlebarlabel supplies dragging and closeWinJB
		// supplies closing.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		// A press must reach the dialog before the drags that follow, because the drag offset is
		// computed from the point recorded on press.
		titlebarlabel
				.addMouseListener(new SetEMPBizDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new SetEMPBizDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel
				.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		// Copies the dialog title as it stands while jbInit runs; a later setTitle does not update
		// this label.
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
		// closeWinJB, btnCancel and btnOK all report to this dialog's actionPerformed, which tells
		// them apart by event source.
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
		
		panel1.setBackground(new Color(228,228,228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("EMP业务构件");

		jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

		jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

		jl3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

		jl4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		
		// Swing paints the first-added child on top, so adding these three before titlebarlabel
		// keeps them visible and clickable over it.
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));

		
		panel1.add(jl1, new XYConstraints(20, 30, -1, 19));
		panel1.add(jl2, new XYConstraints(20, 50, -1, 19));
		panel1.add(jl3, new XYConstraints(20, 70, -1, 19));
		panel1.add(jl4, new XYConstraints(20, 90, -1, 19));

		panel1.add(txt1, new XYConstraints(100, 30, 200, 19));
		panel1.add(txt2, new XYConstraints(100, 50, 200, 19));
		panel1.add(txt3, new XYConstraints(100, 70, 200, 19));
		panel1.add(txt4, new XYConstraints(100, 90, 200, 19));

		panel1.add(btnOK, new XYConstraints(106, 115, 59, 23));
		panel1.add(btnCancel, new XYConstraints(171, 115, 59, 23));
		// Added last so the background lies beneath every other component.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));

		// pack in the constructor sizes the dialog from this panel's preferred size.
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	/**
	 * Builds a new map from the fields' current text each time it is called; the fields keep their
	 * text after dispose. The type value is fixed, and txt2, txt3 and txt4 go under EMPBiz,
	 * EMPFlow and OP in that order.
	 */
	public Map getReturnValue()
	{
		Map hm = new HashMap();
		hm.put("name", txt1.getText());
		hm.put("type", "EMPBiz");
		hm.put("EMPBiz", txt2.getText());
		hm.put("EMPFlow", txt3.getText());
		hm.put("OP", txt4.getText());
		return hm;
	}

	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			// The lengths are not trimmed, so a field holding only spaces counts as filled.
			if (this.txt1.getText().length() < 1
					|| this.txt2.getText().length() < 1
					|| this.txt3.getText().length() < 1
					|| this.txt4.getText().length() < 1)
			{
				// The warning is owned by Studio.mainFrame, and the return below leaves this
				// dialog open so the input can be corrected.
				ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,
						"请输入完整信息！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				return;
			}
			else
			{
				// isOK is set before dispose so a caller that resumes once the window closes sees
				// the accepted state.
				isOK = true;
				this.dispose();
			}

		}
		else if (src == btnCancel || src == closeWinJB)
		{
			// Cancel and close share one path and leave isOK false.
			this.dispose();
		}
	}

	/**
	 * Event coordinates are relative to titlebarlabel, which moves with the window, so origin
	 * stays fixed for the whole drag. Example: press at (50,10), window at (200,100), drag event
	 * at (60,12) moves the window to (210,102).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	/**
	 * Without a press first, origin keeps its previous value (initially 0,0), and the first drag
	 * jumps the window by the whole pointer position.
	 */
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
