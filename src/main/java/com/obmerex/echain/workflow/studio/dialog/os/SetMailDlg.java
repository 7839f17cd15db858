/*
 * Gathers a mail service name, POP3 address, user name and password in an undecorated dialog and
 * returns them as a map tagged with type Mail. jbInit builds the title bar, image buttons and four
 * label/field rows at fixed coordinates. actionPerformed either accepts, setting isOK, or closes
 * without it. The caller shows the dialog, then reads isOK and getReturnValue. Two title bar
 * adapters move the window: a press stores the grab offset in origin, and each drag repositions
 * the dialog relative to it.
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

public class SetMailDlg extends JDialog implements ActionListener
{

	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();

	/**
	 * Holds where the title bar label was pressed, in the label's own coordinates; each drag
	 * compares the pointer with this point.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	JLabel jl1 = new JLabel();
	JLabel jl2 = new JLabel();
	JLabel jl3 = new JLabel();
	JLabel jl4 = new JLabel();

	private JTextField txt1 = new JTextField();
	private JTextField txt2 = new JTextField();
	private JTextField txt3 = new JTextField();
	private JTextField txt4 = new JTextField();

	/**
	 * True only once OK passes validation; cancel and close leave it false.
	 */
	public boolean isOK = false;

	/**
	 * Failures in jbInit or pack are only printed, so construction never fails here even if the
	 * layout is incomplete.
	 */
	public SetMailDlg(Frame parent) throws HeadlessException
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

		// Undecorated, so the window can only be moved through titlebarlabel and closed through
		// closeWinJB or the buttons.
		this.setUndecorated(true);
		this.setResizable(false);

		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		// Pressed and dragged events go to this dialog's titlebarlabel_mousePressed and
		// titlebarlabel_mouseDragged through the two adapter classes.
		titlebarlabel
				.addMouseListener(new SetMailDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new SetMailDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel
				.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		// The title is read once here; changing it later does not refresh logolabel.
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
		// All three buttons share this actionPerformed, which distinguishes them by comparing the
		// event source by identity.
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
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("邮件服务");

		jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl1.setText("邮件服务名称：");

		jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl2.setText("POP3地址：");

		jl3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl3.setText("用户名：");

		jl4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl4.setText("口令：");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		// Earlier-added children paint above later ones, so these three stay on top of
		// titlebarlabel.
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
		// The background goes in after the interactive components so it sits beneath them; the
		// blank label added next sits lower still.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));

		// pack then fits the dialog to this panel's preferred size.
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	/**
	 * Reads the fields into a fresh map on every call, so call it after OK to get the accepted
	 * values. password may be an empty string, because OK does not require txt4.
	 */
	public Map getReturnValue()
	{
		Map hm = new HashMap();
		hm.put("name", txt1.getText());
		hm.put("type", "Mail");
		hm.put("pop3", txt2.getText());
		hm.put("username", txt3.getText());
		hm.put("password", txt4.getText());
		return hm;
	}

	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			// Only the first three fields are required, and text is not trimmed, so blanks count
			// as input.
			if (this.txt1.getText().length() < 1
					|| this.txt2.getText().length() < 1
					|| this.txt3.getText().length() < 1)
			{
				// The warning is shown over Studio.mainFrame, and the return keeps this dialog
				// open for correction.
				ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,
						"请输入完整信息！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				return;
			}
			else
			{
				// isOK is set before dispose so the caller sees it once the window closes.
				isOK = true;
				this.dispose();
			}

		}
		else if (src == btnCancel || src == closeWinJB)
		{
			// Cancel and close dispose without touching isOK.
			this.dispose();
		}
	}

	/**
	 * Because the label moves with the window, e.getX() minus origin.x is the step since the last
	 * event. Example: origin (30,8), window at (100,50), drag event at (25,11) moves it to
	 * (95,53).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	/**
	 * Must run before the drags that use it; otherwise the stale origin offsets the first move.
	 */
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
