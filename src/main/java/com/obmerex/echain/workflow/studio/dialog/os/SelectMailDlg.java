/*
 * Lets the user pick one "Mail" resource from the external resources the main frame's servlet
 * returns. The constructor runs jbInit, which builds the fixed layout, calls invokeServlet and
 * fills jcb1 and list in step, so the same index names a resource in both. actionPerformed handles
 * OK, cancel and the close button, and always disposes the dialog; only OK with a real choice sets
 * isOK and retMap. The title bar label's press and drag handlers share origin to move the
 * undecorated window.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Undecorated dialog for choosing a "Mail" resource. After it closes, the caller reads isOK and
 * retMap.
 */
public class SelectMailDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Drag origin in title bar coordinates: written by titlebarlabel_mousePressed and read by each
	 * titlebarlabel_mouseDragged call until the next press.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel4 = new JLabel("请选择邮件服务：");
	JComboBox jcb1 = new JComboBox();
	/**
	 * Set true only when OK is pressed with a real mail resource selected.
	 */
	public boolean isOK=false;
	
	/**
	 * Construction performs the servlet call on the calling thread, so the dialog is already
	 * filled when the constructor returns.
	 */
	public SelectMailDlg(Frame parent) throws HeadlessException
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
			// Any failure in jbInit, such as a failing servlet call or a missing image resource,
			// aborts construction with a RuntimeException, so no half-built dialog reaches the
			// caller.
			throw new RuntimeException(e);
		}
	}

	private void jbInit() throws Exception
	{
		// With no native title bar, moving the window depends on the mouse handlers added to
		// titlebarlabel below.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new SelectMailDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new SelectMailDlg_titlebarlabel_mouseMotionAdapter(this));
		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		logolabel.setText(this.getTitle());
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
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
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
		jLabelTitle.setText("邮件服务");
		jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		
		jcb1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jcb1.setBackground(Color.WHITE);
		// Selection changes also reach actionPerformed, but no branch there matches jcb1, so
		// picking an entry only takes effect when OK is pressed.
		jcb1.addActionListener(this);
		
		jcb1.addItem("请选择");
		// A null placeholder keeps list index-aligned with jcb1, whose item 0 is the "请选择" prompt.
		list.add(null);
		
		// Only entries of type "Mail" are shown. The whole resource map is stored at the same
		// index as its name in jcb1.
		List resourceList=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl + "?method=getExternalResources&");
		// A null result makes size() throw here, and the constructor turns that into a
		// RuntimeException.
		for(int i=0;i<resourceList.size();i++){
			Map hmtmp=(Map)resourceList.get(i);
			// Entries with no "type" are skipped, and the match is case-sensitive, so "mail" is
			// not listed.
			if(hmtmp.get("type")!=null&&hmtmp.get("type").toString().equals("Mail")){
				this.jcb1.addItem(hmtmp.get("name"));
				list.add(hmtmp);
			}
		}
		
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(20, 40, -1, -1));
		panel1.add(jcb1, new XYConstraints(20, 65, 190, 22));
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		// In Swing, components added earlier are painted above later ones, so adding the
		// background label last keeps it beneath every control.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			// With only the prompt selected, OK closes the dialog and leaves isOK false and retMap
			// null.
			if(jcb1.getSelectedIndex()>0){
				// Relies on list and jcb1 sharing indexes.
				retMap=(Map)this.list.get(jcb1.getSelectedIndex());
				isOK=true;
			}
			// OK disposes the dialog whether or not a resource was chosen, so callers must check
			// isOK rather than assume a selection.
			this.dispose();
		}
		else if (src == btnCancel||src == closeWinJB)
		{
			this.dispose();
		}
	}

	/**
	 * Moves the window by the pointer's offset from the press point: press at (10,5), drag to
	 * (30,8), and the window shifts by (20,3).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
	}

	/**
	 * Records where the press landed so the next drag can measure its offset from this point.
	 */
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}

	/**
	 * Holds one resource map per jcb1 item at the same index. Index 0 holds null.
	 */
	List list=new ArrayList();
	/**
	 * Stays null unless OK was pressed with a real mail resource selected.
	 */
	public Map retMap;
}
