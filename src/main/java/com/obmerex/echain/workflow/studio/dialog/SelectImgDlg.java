/*
 * Offers a dialog for choosing a node icon from a local cache and previews the choice. The
 * constructor fills the folder echain/nodeicon under java.home from the server the first time, or
 * otherwise reads the names already there, and collects the names in imgiconList. jbInit then puts
 * a fixed default entry and those names into the combo box. Picking an entry shows the cached file
 * through SelectImgDlg_cbSelect_actionAdapter, and after the dialog closes the caller reads isOK
 * and getReturnValue.
 */
package com.obmerex.echain.workflow.studio.dialog;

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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectImgDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg= new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
    
    JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel4 = new JLabel();
	JLabel jLabelImgShow = new JLabel();
	public boolean isOK = false;
	JComboBox cbDateType = new JComboBox();
	
	
	/**
	 * Holds the cached icon file names; jbInit copies them into the combo box, so the list must be
	 * filled before jbInit runs.
	 */
	private List imgiconList = new ArrayList();
	
	/**
	 * The two try blocks are separate so that a failed cache load still builds the dialog, which
	 * then offers only the default entry.
	 */
	public SelectImgDlg(Frame parent) throws HeadlessException {
		super(parent);
		
		try
		{
			String filepath=System.getProperty("java.home")+File.separator+"echain";
			File d=new File(filepath);
			
			if(!d.exists())
			{
				d.mkdir();
			}
			
			filepath=System.getProperty("java.home")+File.separator+"echain"+File.separator+"nodeicon";
			d=new File(filepath);
			
			// The folder is filled only when it does not exist yet. Once it exists the server is
			// not asked again, so deleting the folder is what makes the next dialog download
			// afresh.
			if(!d.exists())
			{
				d.mkdir();
				try
				{
				List list =(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getNodeIconList&");
				String urlpath=Studio.mainFrame.ejburl+"?method=getFile&param=nodeicon\\";
				for(int i=0;i<list.size();i++)
				{
					// Thumbs.db entries are skipped here and in the listing branch below.
					if(!list.get(i).toString().equals("Thumbs.db"))
					{
						d=new File(filepath+File.separator+list.get(i));
						// Names that resolve outside the cache folder, such as '../x.gif', are
						// skipped before anything is written.
						if(!isInsideFolder(new File(filepath), d))
						{
							continue;
						}
						// The name is recorded before its download; if any download fails, the
						// catch below clears the whole list.
						this.imgiconList.add(list.get(i));
						
						URL url=new URL(urlpath+list.get(i));
						
					    InputStream inStream = url.openStream();
					    FileOutputStream outStream = null;
					    try
					    {
					    // the first 4 bytes of the response are not part of the file
					    inStream.skip(4);
					    outStream = new FileOutputStream(d);
					    // Copies in 10000-byte chunks, writing only as many bytes as each read
					    // returned.
					    byte[] buffer = new byte[10000];
					    int length = -1;
					    while( (length = inStream.read(buffer)) != -1)
					    {
					      outStream.write(buffer, 0, length);
					    }
					    }finally{
					    // Closing the input in its own try lets the inner finally still close the
					    // output if closing the input throws.
					    try
					    {
					    inStream.close();
					    }finally{
					    if(outStream!=null) outStream.close();
					    }
					    }
					}
				}
				}catch(Exception e){
					// Remove the incomplete cache so that the next run downloads again.
					this.imgiconList.clear();
					// Deletes the entries directly in the folder before the folder itself, because
					// a directory must be empty to be deleted; the rethrow reaches the outer
					// catch, which prints it.
					File[] part=new File(filepath).listFiles();
					for(int j=0;part!=null&&j<part.length;j++)
					{
						part[j].delete();
					}
					new File(filepath).delete();
					throw e;
				}
			}else{
				filepath=System.getProperty("java.home")+File.separator+"echain"+File.separator+"nodeicon";
				d=new File(filepath);
				
				// Takes every file name in the existing folder, in whatever order listFiles
				// returns.
				File[] list=d.listFiles();
				for(int i=0;i<list.length;i++)
				{
					if(!list[i].getName().equals("Thumbs.db"))
					this.imgiconList.add(list[i].getName());
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try
		{
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths, which resolve '..'. The trailing separator keeps a sibling such as
	 * nodeicon2 from counting as inside nodeicon, and '.../nodeicon/../x.gif' becomes
	 * '.../echain/x.gif' and fails.
	 */
	private static boolean isInsideFolder(File folder, File f) throws IOException
	{
		String base = folder.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}
	
	private void jbInit() throws Exception {
		setUndecorated(true);
		setResizable(false);
		
		panel1.setLayout(new XYLayout());

		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new SelectImgDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new SelectImgDlg_titlebarlabel_mouseMotionAdapter(this));

		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		logolabel.setText(getTitle());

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
		jLabelTitle.setText("显示图标选择");
		jLabel4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabel4.setRequestFocusEnabled(true);
		jLabel4.setText("请选择图标：");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);

		btnOK.addActionListener(this);
		
		cbDateType.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		// This fixed first entry stands for the default icon. The adapter clears the preview for
		// it, and getReturnValue returns its text unchanged.
		cbDateType.addItem("系统缺省");
		
		for(int i=0;i<imgiconList.size();i++)
		{
			cbDateType.addItem(imgiconList.get(i));
		}
		
		// Adding the listener after the items keeps the selection made while the box is being
		// filled from triggering a preview.
		cbDateType.addActionListener(new SelectImgDlg_cbSelect_actionAdapter(this));
		cbDateType.setBackground(Color.WHITE);
		
		panel1.add(cbDateType, new XYConstraints(80, 45, -1, 22));
		panel1.add(jLabelImgShow, new XYConstraints(230, 45, -1, -1));
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(15, 48, -1, 19));
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));	
		// Added last, so Swing paints this background image under every other component.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}
	
	/**
	 * Never null here, because adding the first entry selects it; the result is a cached file name
	 * or the default entry's text.
	 */
	public String getReturnValue()
	{
		return this.cbDateType.getSelectedItem().toString();
	}

	
	/**
	 * All three buttons close the dialog, but only OK sets isOK first.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object src=evt.getSource();
		if(src == btnOK)
		{
			isOK = true;
		}
		
		if(src == btnOK || src == btnCancel || src == closeWinJB)
		{
			this.dispose();
		}
	}


	/**
	 * Shifts the window by the pointer's offset from the press point stored in origin.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
	}

	/**
	 * Stores the press point in the title-bar label's coordinates.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
