/*
 * Builds a borderless dialog that asks for a web service endpoint and a method name. It appends to
 * a caller-supplied text area a code fragment that calls that method through the Apache Axis
 * client API. The constructor stores the target area and lays out the widgets. actionPerformed
 * either writes the fragment and closes, or only closes. The title bar press and drag handlers
 * share the origin point, so a press must precede each drag.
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
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 调用WebService
 */
public class InvokeWebserviceDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Grab point inside the title bar label, set on press and read on each drag.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();

	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	JLabel jl1 = new JLabel();

	JLabel jl2 = new JLabel();

	private JTextField txt1 = new JTextField();

	private JTextField txt2 = new JTextField();

	/**
	 * Caller's text area; OK replaces its whole text with the old content plus the generated
	 * fragment, and no other method reads it.
	 */
	JTextArea jta = null;

	/**
	 * Errors inside jbInit are caught and printed, so a dialog is returned even if a resource
	 * failed to load. Showing it is left to the caller.
	 */
	public InvokeWebserviceDlg(Frame parent, JTextArea jta)
			throws HeadlessException {
		super(parent);
		try {
			this.jta = jta;
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Without native decorations the window can only be moved through the drag handlers wired
		// to titlebarlabel below.
		setUndecorated(true);
		setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		// These two adapters route press and drag on the title bar image back to this dialog's
		// handlers.
		titlebarlabel
				.addMouseListener(new InvokeWebserviceDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new InvokeWebserviceDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		// No title was set before this call, so the label shows the dialog's default title at this
		// point.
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
		jLabelTitle.setText("WebService");

		jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl1.setRequestFocusEnabled(true);
		jl1.setText("WS地址(如:http://192.168.0.7/echain/services/WorkList?wsdl)");

		jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl2.setRequestFocusEnabled(true);
		jl2.setText("调用方法名称（如：getUserAllTodoWorkList）");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		// //////////////////////////////////////////////////////////////////////
		// add components
		// /////////////////////////////////////////////////////////////////////

		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		// Components added earlier paint on top in Swing. The title bar image therefore lies under
		// the close button, logo and caption. The background label, added last among the visible
		// parts, lies under everything.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));

		// Fields sit at x=10 and are 280 wide, against 25 and 250 in the rule dialog, leaving room
		// for the longer example labels.
		panel1.add(jl1, new XYConstraints(10, 30, -1, 19));
		panel1.add(txt1, new XYConstraints(10, 48, 280, 19));
		panel1.add(jl2, new XYConstraints(10, 66, -1, 19));
		panel1.add(txt2, new XYConstraints(10, 84, 280, 19));

		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));

		// 背影
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));

		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));

		getContentPane().add(panel1, BorderLayout.WEST);

	}

	/**
	 * Only OK writes to the text area. Cancel and the close button dispose without changes.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object eventSource = ae.getSource();
		if (eventSource == btnOK) {
			StringBuffer sb = new StringBuffer();

			// Unlike the rule dialog, any non-empty existing text is always kept as a prefix, with
			// a newline appended.
			if (jta.getText() != null && jta.getText().length() > 0)
				sb.append(jta.getText() + "\n");

			// The whole call is wrapped in try/catch so the generated fragment prints any
			// exception instead of throwing it. The catch block is appended after the invoke line
			// below.
			sb.append("try{\n");
			sb
					.append("org.apache.axis.client.Service service = new org.apache.axis.client.Service();\n");
			sb
					.append("org.apache.axis.client.Call call = (org.apache.axis.client.Call) service.createCall();\n");

			// These lines are emitted as comment lines in the output, a template for registering a
			// bean type mapping that stays inactive unless edited.
			sb.append("//输入参数命名空间\n");
			sb
					.append("//javax.xml.namespace.QName qn = new javax.xml.namespace.QName(\"urn:WorkList\", \"EVO\");\n");
			sb
					.append("//call.registerTypeMapping(EVO.class, qn,new org.apache.axis.encoding.ser.BeanSerializerFactory(EVO.class, qn),new org.apache.axis.encoding.ser.BeanDeserializerFactory(EVO.class, qn));\n");

			// Both values are pasted between quotes exactly as typed. Example: url field "U" and
			// method "m" produce String url="U"; and String methodname="m"; which feed
			// setTargetEndpointAddress and setOperationName.
			sb.append("String url=\"" + txt1.getText()
					+ "\";//设置WebService地址\n");
			sb.append("String methodname=\""
					+ txt2.getText()
					+ "\";//设置调用的方法名\n");
			sb
					.append("call.setTargetEndpointAddress(new java.net.URL(url));\n");
			sb.append("call.setOperationName(methodname);\n");
			// Emits a one-element argument array holding null, so the generated invoke passes a
			// single null parameter until the array is edited.
			sb
					.append("Object[] objs=new Object[]{null};//调用参数数组,这里需要修改\n");
			sb
					.append("Object retObj  =  (Object)call.invoke(objs);\n");
			sb.append("}\n");
			sb.append("catch(Exception e){\n");
			sb.append("e.printStackTrace();\n");
			sb.append("}\n");

			// Replaces the area's full text with prefix plus the generated fragment before
			// closing.
			jta.setText(sb.toString());
			this.dispose();
		} else if (eventSource == btnCancel || eventSource == closeWinJB) {
			this.dispose();
		}

	}

	/**
	 * Moves the window by the pointer's offset from the grab point. Example: location (300,50),
	 * press at (20,8), drag at (26,5) gives (306,47).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	/**
	 * Must be called before dragging; otherwise origin is still (0,0) and the first drag jumps by
	 * the full pointer position.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}

}
