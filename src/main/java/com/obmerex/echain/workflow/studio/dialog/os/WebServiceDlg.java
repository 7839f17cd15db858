/*
 * Collects a name and an address for a web service entry in a small undecorated dialog; the result
 * leaves through isOK and getReturnValue. OK disposes the dialog and sets isOK only when both
 * fields hold text. If either is empty, OK shows a message and keeps the dialog open. Cancel and
 * the close icon just dispose it. Two adapter classes forward title-bar press and drag events so
 * the window can be moved, and a press must come first because it sets the origin each drag is
 * measured from.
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

public class WebServiceDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel4 = new JLabel("名称:");
	JLabel jLabel5 = new JLabel("WSDL地址:");
	JTextField jtext1 = new JTextField();
	JTextField jtext2 = new JTextField();
	/**
	 * Set only by an OK press that passes validation and never reset afterwards; cancel and close
	 * leave it false.
	 */
	public boolean isOK = false;

	public WebServiceDlg(Frame parent) throws HeadlessException
	{
		super(parent);
		try
		{
			jbInit();
			// pack sizes the dialog from the panel's preferred size; an exception from jbInit
			// skips it and is only printed.
			this.pack();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// setUndecorated is accepted only before the dialog is displayable, so it must stay ahead
		// of pack and show.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new WebServiceDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new WebServiceDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		// The title is copied once here, so changing it later does not update this label.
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
		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("WebService");
		jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel5.setFont(new Font("Dialog", Font.PLAIN, 12));
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		jtext1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jtext1.setText("");
		jtext2.setFont(new Font("Dialog", Font.PLAIN, 12));
		jtext2.setText("");
		// Swing paints earlier children on top, which keeps these controls above the title-bar
		// image and the background image added after them.
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(40, 40, -1, -1));
		panel1.add(jtext1, new XYConstraints(70, 40, 240, 22));
		panel1.add(jLabel5, new XYConstraints(5, 75, -1, -1));
		panel1.add(jtext2, new XYConstraints(70, 75, 240, 22));
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	/**
	 * Builds a fresh map per call from the live field text: name from jtext1, path from jtext2,
	 * type fixed to WebService. It ignores isOK, so it returns typed text even after cancel.
	 */
	public Map getReturnValue()
	{
		Map hm = new HashMap();
		hm.put("name", jtext1.getText());
		hm.put("type", "WebService");
		hm.put("path", jtext2.getText());
		return hm;
	}

	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			// Rejects only empty text, so a field holding just spaces passes. Example: name "a"
			// with address "" fails here, while name "a" with address " " is accepted.
			if (jtext1.getText().length() < 1 || jtext2.getText().length() < 1)
			{
				ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,
						"请输入完整信息！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				// Skips the dispose below so the dialog stays open for correction.
				return;
			}
			isOK = true;
		}
		// OK gets here only after validation passed; cancel and close skip the isOK assignment and
		// just dispose.
		if (src == btnOK || src == btnCancel || src == closeWinJB)
		{
			this.dispose();
		}
	}

	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		// Adds the pointer's offset from the press point to the current location, e.g. (200,80)
		// with press (12,6) and drag (40,10) gives (228,84).
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}

}
