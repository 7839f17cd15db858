/*
 * Shows a borderless dialog that lists the "EMPBiz" external resources reported by the studio's
 * servlet and lets the user pick one. Confirming appends a generated invocation snippet to the
 * caller's text pane and closes the dialog. `jbInit` fills the combo box and the parallel
 * `bizList` together, so a combo index directly selects the matching resource map in
 * `actionPerformed`. Because the dialog has no native frame, the title bar label forwards press
 * and drag events through two adapter classes, and these share the `origin` point to move the
 * window.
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
import javax.swing.JTextPane;

public class QuoteEMPBizDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	//用来记录移动窗口的坐标点
	Point origin = new Point();

	
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	//背景
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	JLabel jLabel4 = new JLabel("EMPBiz：");
	JComboBox jcb1 = new JComboBox();
	JTextPane jta;
	List  bizList = new ArrayList();
	/**
	 * Stores the target pane before `jbInit` runs, then sizes the dialog to its preferred layout;
	 * any setup exception is only printed, so a partly built dialog can still be returned.
	 */
	public QuoteEMPBizDlg(Frame parent,JTextPane textPane)
			throws HeadlessException {
		super(parent);
		try {
			this.jta = textPane;
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With no system decorations, the title bar label and `closeWinJB` supply window dragging
		// and closing instead.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");

        //标题栏的鼠标事件
        titlebarlabel.addMouseListener(new QuoteEMPBizDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new QuoteEMPBizDlg_titlebarlabel_mouseMotionAdapter(this));

		logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		logolabel.setText(getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(
				getClass().getResource("/images/closeWin.gif")));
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
		btnCancel
				.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/images/back.gif")));
		btnCancel.setRolloverSelectedIcon(null);
		btnCancel.setSelectedIcon(null);
		btnCancel.setText("");
		btnCancel.addActionListener(this);
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));

		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("EMP业务构件");
		jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(
				getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		jcb1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jcb1.setBackground(Color.white);

		// Combo selection events also reach `actionPerformed`, but they match neither branch
		// there, so they do nothing.
		jcb1.addActionListener(this);
		
		// Each combo item and its bizList entry are added together so the indexes keep matching.
		jcb1.addItem("请选择");
		bizList.add("");
		try {
		// The servlet result is cast to a List of Maps, and only entries whose "type" is "EMPBiz"
		// are kept, with "name" as the shown text; e.g. if only the second of three resources
		// matches, the combo holds the placeholder plus one item and `bizList` index 1 holds that
		// second map.
		List resourceList = (List)Studio.mainFrame.invokeServlet(
				Studio.mainFrame.ejburl + "?method=getExternalResources&");
		for(int i=0;i<resourceList.size();i++){
			Map hmtmp = (Map)resourceList.get(i);
			if(hmtmp.get("type")!=null && hmtmp.get("type").toString().equals("EMPBiz")){
				jcb1.addItem(hmtmp.get("name"));
				bizList.add(hmtmp);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));//退出
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));//图标
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));//标题
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));//标题栏图片

		panel1.add(jLabel4, new XYConstraints(20, 50, -1, -1));
		panel1.add(jcb1, new XYConstraints(80, 50, 220, 22));
		
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));// 确定
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));// 取消
		// Swing paints lower-indexed children on top, so adding the background last keeps it
		// beneath every other control.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));//背景图片
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}
	
	/**
	 * OK validates the choice and writes the snippet; Cancel and the title bar close button just
	 * dispose of the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == btnOK) {
			// Index 0 is the placeholder, whose bizList entry is a String, not a Map.
			if(jcb1.getSelectedIndex()==0){
				ShowMessageDlg msgdlg = new ShowMessageDlg(Studio.mainFrame,
						"您没有选择正确的操作信息！");
				Utilities.setWindow(Studio.mainFrame, msgdlg);
				msgdlg.setSize(345, 150);
				msgdlg.show();
				return;
			}
			// Valid only because `bizList` entries were added in step with the combo items.
			Map hm = (Map)bizList.get(jcb1.getSelectedIndex());
			try {
				
				StringBuffer sb = new StringBuffer();
				// Existing text is kept and followed by a newline, so repeated use accumulates
				// calls.
				if(this.jta.getText()!=null && this.jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
				sb.append("EMPIF empif=new EMPIF();\n");
				// For a map with EMPBiz=A, EMPFlow=B and OP=C this emits `String
				// retValue=empif.invokeEMPBiz("A","B","C",obj);`, and a missing key appears as the
				// text null inside the quotes.
				sb.append("String retValue=empif.invokeEMPBiz(\""+(String)hm.get("EMPBiz")+"\""+
						",\""+(String)hm.get("EMPFlow")+"\",\""+(String)hm.get("OP")+"\",obj);\n");
			
				this.jta.setText(sb.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs even when building the text threw, so the dialog closes either way.
			this.dispose();
		} else if (src == btnCancel || src == closeWinJB) {
			this.dispose();
		}
	}
    //拖动窗口时执行的操作
    void titlebarlabel_mouseDragged(MouseEvent e) {
        // Event coordinates are relative to the title bar, which moves with the dialog, so each
        // drag shifts it by the offset from the press point; at (100,100), pressed at (10,5) and
        // dragged to (30,8), it moves to (120,103).
        Point frameP = getLocation();
        setLocation(frameP.x + e.getX() - origin.x,
                    frameP.y + e.getY() - origin.y);
    }

    //标题栏鼠标按下时的响应事件
    void titlebarlabel_mousePressed(MouseEvent e) {
        // Must run before dragging starts, since `titlebarlabel_mouseDragged` measures against
        // this point.
        origin.x = e.getX();
        origin.y = e.getY();
    }

}
