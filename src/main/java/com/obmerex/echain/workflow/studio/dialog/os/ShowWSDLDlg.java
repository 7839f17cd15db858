/*
 * Fetches the text at a URL given to the constructor and shows it in a scrollable text area inside
 * an undecorated dialog; if anything fails, the area shows a fixed message prefix and the
 * exception message instead. The close icon and the bottom button both dispose the dialog. Two
 * adapter classes forward title-bar press and drag events here to move the window. A press must
 * come before a drag, since the press stores the origin each drag is measured from.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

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
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowWSDLDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Press point in the title-bar label's own coordinates, written on each press and read by
	 * every drag that follows.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	JTextArea txtArea = new JTextArea();
	private JScrollPane jScrollPane2 = new JScrollPane(txtArea);
	ImageIcon imageselectsign = new ImageIcon(getClass().getResource(
			"/images/ok.gif"));

	public ShowWSDLDlg(Frame parent, String wsdlurl) throws HeadlessException
	{
		super(parent);
		try
		{
			// Layout runs first; if it throws, the catch below fills the area with the error text
			// and the URL is never opened.
			jbInit();
			URL url = new URL(wsdlurl);
			InputStream is = url.openStream();
			try
			{
				// Copies the stream in 1024-byte chunks until read returns -1, writing only the
				// first nbyteread bytes of each chunk because a read may fill the buffer only
				// partly.
				byte[] data = new byte[1024];
				int nbyteread = -1;
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				while ((nbyteread = is.read(data)) != -1)
					sb.write(data, 0, nbyteread);
				// Bytes are turned into text with the platform default charset, so a document in
				// another encoding may show wrong characters.
				txtArea.setText(sb.toString());
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
			// A malformed URL, a failed connection or a read error all land here.
			txtArea.setText("无法读取WSDL地址信息内容，错误信息如下：" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/titleBar.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new ShowWSDLDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new ShowWSDLDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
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
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("WSDL内容查看");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		// Swing paints the first child added on top, so these controls go in before the title-bar
		// image to stay visible over it.
		panel1.add(jScrollPane2, new XYConstraints(10, 28, 710, 535));
		panel1.add(closeWinJB, new XYConstraints(700, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 730, -1));
		panel1.add(btnOK, new XYConstraints(320, 570, 59, 22));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	/**
	 * Both the close icon and the bottom button register this listener, so either one disposes the
	 * dialog.
	 */
	public void actionPerformed(ActionEvent event)
	{
		this.dispose();
	}

	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		// New location is the old one plus the pointer's offset from the press point. Example:
		// dialog at (100,100), press at (10,5), drag event at (30,12) gives (120,107); the label
		// moves with the dialog, so the next event is again measured against the same press point.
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
