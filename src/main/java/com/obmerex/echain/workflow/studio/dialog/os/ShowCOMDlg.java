/*
 * Shows a read-only list of the names of registered COM type libraries, read from the Windows
 * registry through the com.ice.jni.registry library while the dialog is being constructed. The
 * constructor builds the layout in jbInit, then walks HKEY_CLASSES_ROOT\TypeLib and fills jList
 * with the default value of one version subkey for each library. The window is undecorated, so a
 * title bar image and two adapter classes handle dragging, and either button closes it.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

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
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public  class ShowCOMDlg extends JDialog implements ActionListener 
{
	JPanel panel1 = new JPanel();// 窗口边框
	JLabel titlebarlabel = new JLabel();// 标题
	JLabel logolabel = new JLabel();// 标题图标
	JButton closeWinJB = new JButton();// 关闭窗口按钮
	
	/**
	 * Press point within the title bar label, shared between the press and drag handlers.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();// 标题
	JButton btnOK = new JButton();
	
	/**
	 * Filled with a Vector of strings and wrapped by the scroll pane below, so a long registry
	 * listing can scroll.
	 */
	JList jList=new JList();// COM类库列表
	private JScrollPane jScrollPane2=new JScrollPane(jList);
		
	ImageIcon imageselectsign =new ImageIcon(this.getClass().getResource("/images/ok.gif"));
	
	public ShowCOMDlg(Frame parent) throws HeadlessException 
	{
		super(parent);
		try 
		{
			jbInit();
			
			// Names are collected here first and handed to the list in a single setListData call
			// once the scan finishes.
			Vector vect=new Vector();
	        RegistryKey rootTypeLib = Registry.HKEY_CLASSES_ROOT.openSubKey("TypeLib");
	        // Each element names one subkey of TypeLib, one for each registered library GUID.
	        Enumeration enumeration = rootTypeLib.keyElements();
	        while (enumeration.hasMoreElements()) 
	        {
	            String GUID = enumeration.nextElement().toString();
	            RegistryKey libKey = rootTypeLib.openSubKey(GUID);
	            // A GUID key with no version subkeys has nothing to read, so it is closed and
	            // skipped.
	            if (libKey.getNumberSubkeys() < 1)
	            {
	            	libKey.closeKey();
	            	continue;
	            }
	            // 取最后一个版本子键
	            String version = libKey.regEnumKey(libKey.getNumberSubkeys() - 1);
	            // The GUID key is held in guidKey only so that it can be closed once its version
	            // subkey is open.
	            RegistryKey guidKey = libKey;
	            libKey = libKey.openSubKey(version);
	            guidKey.closeKey();
	            // A failure reading one library's default value is ignored so that it does not end
	            // the scan; the version key is still closed below.
	            try
	            {
	            	if (libKey.hasDefaultValue())
		            	{
		            	String LibName=libKey.getDefaultValue();
		            	 vect.add(LibName);
		            	}
	            }catch (Exception er)
	            {
	            	 
	            }		
	            libKey.closeKey();
	        }
	        rootTypeLib.closeKey();
	        jList.setListData(vect);
		} 
		catch (Exception e) 
		{
			// Any other failure, such as a key that does not open, ends the scan before
			// setListData runs, leaving the list empty, and is only printed.
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception 
	{
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/titleBar.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new ShowCOMDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new ShowCOMDlg_titlebarlabel_mouseMotionAdapter(this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
		logolabel.setText(this.getTitle());		
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new java.awt.Dimension(19, 17));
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
		panel1.setBackground(new Color(228,228,228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jList.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("COM类库查看");
		
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		// The list fills a 480 by 390 area under the title bar; the title bar label is stretched
		// to 500 wide to span it, with closeWinJB at x 470.
		panel1.add(jScrollPane2, new XYConstraints(10, 28, 480, 390));
		panel1.add(closeWinJB, new XYConstraints(470, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints( -5, -1, 500, -1));
		
		
		// btnOK uses the back image and, like closeWinJB, only closes the dialog.
		panel1.add(btnOK, new XYConstraints(220, 420, 59, 22));
		
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}
	/**
	 * Ignores the event source because btnOK and closeWinJB are the only components with this
	 * listener, and both should dispose the dialog.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		dispose();
	}
	/**
	 * Shifts the window by how far the pointer has moved since the press stored in origin; a press
	 * at (30,8) followed by a drag event at (25,8) moves the dialog 5 pixels left.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) 
	{
		Point frameP = getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()	- origin.y);
	}
	/**
	 * Records where on the title bar the drag started; mouseDragged needs this set first.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) 
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
