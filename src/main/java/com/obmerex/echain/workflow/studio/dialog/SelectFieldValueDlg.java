/*
 * Shows an undecorated dialog that lists the selectable values of one form field as radio buttons
 * and gives back the key of the one the user picks. The constructor reads the main form id from
 * GraphEx.mapFlowProps and fetches the field model through Studio.mainFrame.invokeServlet, then
 * builds the components from it. The caller shows the dialog and, after it closes, reads isOK and
 * then getReturn. Dragging the title-bar image moves the window through the two adapter classes.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.workflow.studio.GraphEx;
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
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class SelectFieldValueDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JPanel panel2 = new JPanel();

	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	private JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * Only the OK button sets this; Cancel and the close button leave it false, so callers check
	 * it before trusting getReturn.
	 */
	public boolean isOK = false;
	private FormFieldModel ffm;

	ButtonGroup btngroup=new ButtonGroup();
	JRadioButton jrb;
	JCheckBox jcb;
	/**
	 * Holds the chosen key. A radio click replaces it, while a selected check box appends ';' plus
	 * its key, which can leave a leading separator that getReturn strips.
	 */
	String sRet="";
	JLabel jLabel4 = new JLabel("请选择：");
	
	/**
	 * Any failure, in the request or while building the components, is printed and swallowed, so
	 * the dialog can come back without content. pack runs only after jbInit has added everything,
	 * so the size fits the components.
	 */
	public SelectFieldValueDlg(Frame parent, String fieldid) throws HeadlessException {
		super(parent);
		try {
			String formid = (String) GraphEx.mapFlowProps.get("wfmainformid");
			
			this.ffm = (FormFieldModel) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getFormFieldModel&param="+formid+"&param2="+fieldid);
			
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		setUndecorated(true);
		setResizable(false);
		panel1.setLayout(new XYLayout());

		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(
			new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(
			new SelectFieldValueDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(
			new SelectFieldValueDlg_titlebarlabel_mouseMotionAdapter(this));

		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(
			new ImageIcon(getClass().getResource("/images/icon.gif")));
		logolabel.setText(getTitle());

		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(
			new ImageIcon(getClass().getResource("/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(
			new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));

		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(
			new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(
			new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setRolloverSelectedIcon(null);
		btnCancel.setSelectedIcon(null);
		btnCancel.setText("");
		btnCancel.addActionListener(this);

		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		panel2.setLayout(new XYLayout());
		panel2.setBackground(new Color(228, 228, 228));
		panel2.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("路由条件设置");
		jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
		btnOK.setText("");
		btnOK.setIcon(
			new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);

		btnOK.addActionListener(this);
		// A null or empty valueMap shows a single notice label instead of buttons; a null ffm
		// makes this line throw, and the constructor's catch prints the exception.
		if(ffm.valueMap == null || ffm.valueMap.isEmpty())
		{
			panel2.add(new JLabel("无可选择信息!"), new XYConstraints(10, 20, 200, 22));
		}else
		{
			Iterator it=ffm.valueMap.keySet().iterator();
			// i starts at -1 so that the first button lands at y 0 and each later one 20 pixels
			// lower, e.g. the third at y 40.
			int i=-1;
			
			while(it.hasNext()){
				i++;
				String key=(String)it.next();
				String value=(String)ffm.valueMap.get(key);
				// The text is key, underscore, value, and actionPerformed cuts it at the first
				// underscore to recover the key. For example, key 'a_b' with value 'c' gives
				// 'a_b_c', which comes back as 'a'.
				jrb=new JRadioButton(key+"_"+value);
				jrb.setBackground(null);
				jrb.setFont(new Font("Dialog", Font.PLAIN, 12));
				jrb.addActionListener(this);
				
				panel2.add(jrb, new XYConstraints(10, i*20, 200, 22));
				btngroup.add(jrb);
			}
		}

		jScrollPane1.getViewport().add(panel2, null);

		panel1.add(jScrollPane1, new XYConstraints(70, 25, 230, 120));
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		// Swing paints earlier-added components on top, so this image, added after the close
		// button, logo and title, lies beneath them.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(20, 50, -1, -1));
		panel1.add(btnOK, new XYConstraints(106, 150, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 150, 69, 23));

		JLabel jLabelEmpty = new JLabel("");
		panel1.add(jLabelEmpty, new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	/**
	 * Drops one leading ';' left by the check-box path, so ';A;B' becomes 'A;B'. A radio choice
	 * such as 'A' comes back unchanged, and no choice gives ''. The trimmed value is stored back,
	 * so repeated calls agree.
	 */
	public String getReturn()
	{
		if(this.sRet != null && this.sRet.startsWith(";"))
			this.sRet = sRet.substring(1);
		
		return sRet; 
	}
	
	/**
	 * Selection events only update sRet and do not close the window; the OK, Cancel and close
	 * buttons dispose it.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object src=evt.getSource();
		if(src instanceof JRadioButton)
		{
			//获取RadioButton的文本(key_value),并取key
			String s=((JRadioButton)evt.getSource()).getText();
			this.sRet = s.substring(0,s.indexOf("_"));
		}else if(src instanceof JCheckBox)
		{
			if(((JCheckBox)evt.getSource()).isSelected())
			{
				//获取CheckBox的文本(key_value),并取key
				String s=((JCheckBox)evt.getSource()).getText();
				this.sRet = this.sRet+";"+s.substring(0,s.indexOf("_"));
			}
		}
		
		
		if(src == btnOK)
		{
			isOK = true;
			this.dispose();
		}else if(src == btnCancel || src == closeWinJB)
		{
			this.dispose();
		}
	}

	
	/**
	 * Event coordinates are relative to the label, which moves with the window. So a press at
	 * (10,5) followed by a drag event at (14,8) shifts the window by (4,3).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = getLocation();
		this.setLocation(
			frameP.x + e.getX() - origin.x,
			frameP.y + e.getY() - origin.y);
	}
	/**
	 * Records the press point in label coordinates for titlebarlabel_mouseDragged to measure
	 * against.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
