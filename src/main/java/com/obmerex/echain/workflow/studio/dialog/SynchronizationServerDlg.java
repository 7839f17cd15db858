/*
 * Shows an undecorated dialog that asks for the definitionServlet address of a target server to
 * synchronize to. The address can be typed in or filled from a combo of servers fetched from the
 * main frame's servlet while the dialog is being built. The constructor runs jbInit once, which
 * loads that list, pairs each combo entry with a map in serverList and places every component at
 * fixed coordinates. actionPerformed handles the three buttons and the combo: choosing a server
 * copies its path into jTextURL, and OK validates the text before setting bOK and disposing. The
 * two title-bar adapters forward mouse presses and drags back here so the dialog can be moved.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class  SynchronizationServerDlg extends JDialog implements ActionListener {
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();  
    /**
     * Mouse position inside the title bar at the last press; titlebarlabel_mousePressed writes it
     * and each drag reads it.
     */
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);
    /**
     * Holds the address that OK validates; it is public and keeps its text after dispose().
     */
    public JTextField jTextURL = new JTextField();
    JLabel jLabel1 = new JLabel();
    JLabel txtMsg = new JLabel();
    /**
     * Becomes true only when OK passes validation; cancel and the close button leave it false.
     */
    public boolean bOK = false;
    JComboBox jcb1 =new JComboBox<>();
    /**
     * Runs parallel to jcb1's items: index i holds the server map for combo item i, with a
     * placeholder at 0 for the prompt.
     */
    List serverList=new ArrayList<>();
    public SynchronizationServerDlg(JFrame parent) throws HeadlessException
    {
        super(parent);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
		// setUndecorated only works before the dialog becomes displayable; without the native
		// frame, titlebarlabel and closeWinJB stand in for the title bar and close box.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new SynchronizationServerDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new SynchronizationServerDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/icon.gif")));
		// The title is read once here, so a title set after construction does not reach this
		// label.
		logolabel.setText(getTitle());

		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource(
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
		btnCancel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(this.getClass().getResource(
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
		jLabelTitle.setText("同步到其他服务器");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		
		jcb1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jcb1.setBackground(Color.white);
		jcb1.addActionListener(this);
		
		// The prompt item and the empty placeholder must be added together so that combo indexes
		// keep matching serverList indexes.
		jcb1.addItem("请选择");
		serverList.add("");
		// The server is called while the dialog is being built. If the call fails or returns
		// nothing, the error is printed and the combo keeps only the prompt item.
		try {
			List list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getExternalResources&");
			// The null check makes an empty reply leave only the prompt; an element that is not a
			// Map throws ClassCastException, which the catch below prints, keeping the servers
			// added before it.
			for (int i = 0; list != null && i < list.size(); i++) {
				Map hmtmp = (Map) list.get(i);
				// Only entries whose type is synServer are kept; the name is shown in the combo
				// and the whole map is stored so its path can be read on selection.
				if(hmtmp.get("type")!=null && hmtmp.get("type").toString().equals("synServer")){
					jcb1.addItem(hmtmp.get("name"));
					serverList.add(hmtmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		jTextURL.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jTextURL.setMaximumSize(new Dimension(6, 24));
		jTextURL.setMinimumSize(new Dimension(6, 24));
		jTextURL.setVerifyInputWhenFocusTarget(true);
		jTextURL.setText("");
		jTextURL.setColumns(0);
		jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabel1.setText("请输入要同步的目标服务器处理definitionServlet地址：");
		txtMsg.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		txtMsg.setForeground(Color.red);
		txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
		txtMsg.setText("");
		panel1.add(jcb1, new XYConstraints(200, 35, 120, 22));
		panel1.add(jLabel1, new XYConstraints(24, 60, 300, 22));
		panel1.add(jTextURL, new XYConstraints(24, 85, 300, 22));
		panel1.add(txtMsg, new XYConstraints(30, 110, 250, 26));
		// Children added earlier paint above later ones, so the close button, logo and title text
		// sit over the title-bar image added after them, and jlabelbg, added near the end, lies
		// beneath the controls.
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 356, -1));
		panel1.add(btnOK, new XYConstraints(106, 135, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 135, 69, 23));
		panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
		// 占位：
		JLabel jlb = new JLabel("");
		panel1.add(jlb, new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}
    public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == this.btnOK) {
			String s = jTextURL.getText();
			if (s.trim().length() == 0) {
				txtMsg.setText("请输入的目标服务器Servelet地址。");
				return;
			} else {
				if (s.length() >= 10 && new java.util.StringTokenizer(s, ".").countTokens() == 4) {
				} else {
					txtMsg.setText("输入的目标服务器Servelet地址不合法。");
					return;
				}
			}
			// bOK is set before dispose(), so it already reads true once the dialog is gone.
			bOK = true;
			this.dispose();
		} else if (src == this.btnCancel || src == this.closeWinJB) {
			this.dispose();
		}else if(src == this.jcb1){
			// Index 0 is the prompt, whose serverList slot is an empty string rather than a Map,
			// so it is skipped to keep the cast from failing; any other index picks the matching
			// server map and copies its path.
			if(jcb1.getSelectedIndex()>0){
				Map hm=(Map)serverList.get(jcb1.getSelectedIndex());
				jTextURL.setText((String)hm.get("path"));
			}
		}
	}
    /**
     * Moves the dialog by how far the pointer has moved from the press point: pressed at (50, 10)
     * and dragged to (60, 12) moves it 10 right and 2 down. Because the label moves with the
     * dialog, the next event is measured from the new position, so origin needs no update during a
     * drag.
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
        Point frameP = this.getLocation();
        this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
    }
    void titlebarlabel_mousePressed(MouseEvent e) {
        origin.x = e.getX();
        origin.y = e.getY();
    }

}
