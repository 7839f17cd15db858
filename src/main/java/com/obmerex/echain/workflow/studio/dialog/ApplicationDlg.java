/*
 * Lets the user pick the application module and the workflow's main form from two linked combo
 * boxes filled by a servlet query, then reports the choice to the caller. The constructor builds
 * the layout, remembers the form already in force and fills the lists through init. Choosing
 * another application runs init again so the form list follows it. OK checks both selections and
 * asks before replacing an earlier main form; on consent it clears every graph node's form
 * settings, then sets isSelect and closes. The caller reads the result through getSelectData, and
 * the borderless window is dragged by its title-bar label.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.forms.model.FormModel;
import com.obmerex.echain.forms.model.ResourceModel;
import com.obmerex.echain.workflow.studio.ImageCell;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.UserObject;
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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ApplicationDlg extends JDialog implements ActionListener {
	/**
	 * Main form id in force when the dialog opened; OK compares the new choice against it to
	 * decide whether to ask for confirmation.
	 */
	private String formid ="";
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();// 关闭框架
    JButton btnCancel = new JButton(); // 取消按钮
    Point origin=new Point();// 原点定位
    JLabel jLabelTitle = new JLabel();// 窗体的标题
    JButton btnOK = new JButton();	// 确定按钮
    ImageIcon imagebg = new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg); // 窗体的背景图片

    private JLabel jLabel1 = new JLabel(); // 应用模块的标签
    private JComboBox cbApplication = new JComboBox(); // 下拉列表
    /**
     * Index-aligned with cbApplication: ResourcePK[i] is the id of the i-th application name
     * shown.
     */
    private String[] ResourcePK = null;			// 应用ID
    /**
     * Index-aligned with cbMainForm in the same way; it is rebuilt whenever a form list is loaded.
     */
    private String[] FormPK = null;
    /**
     * Only the OK path sets it true; cancel, close and a declined form change leave it false.
     */
    public boolean isSelect = false;	// 是否选择，点击确定按钮时为true

    JLabel jLabel2 = new JLabel(); // 主表单的标签
    JComboBox cbMainForm = new JComboBox(); // 主表单下拉列表
    public ApplicationDlg(Frame parent,String strApp,String strMainForm) throws HeadlessException {
		super(parent);
		try {
			jbInit();
			formid = strMainForm;
			init(strApp, strMainForm);
		} catch(Exception e) {
			e.printStackTrace();
			// Failures in jbInit or init are reported in a message box, and the dialog is still
			// built.
			JOptionPane.showMessageDialog(parent, "加载应用模块和主表单失败：" + e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	}
	// 设计对话框
	private void jbInit() throws Exception {
		// With no native title bar, the label and its two adapters below handle moving the window.
		setUndecorated(true);
        setResizable(false);
		panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new ApplicationDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new ApplicationDlg_titlebarlabel_mouseMotionAdapter(this));
        logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
        logolabel.setText(this.getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("关闭");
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
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("流程主表单选择");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
		jLabel1.setText("所属应用模块：");
		cbApplication.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		cbApplication.setBackground(Color.white);

		jLabel2.setText("流程主表单：");
		jLabel2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
		cbMainForm.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		cbMainForm.setBackground(Color.white);

		panel1.add(jLabel1, new XYConstraints(32, 40, 105, 30));
		panel1.add(cbApplication, new XYConstraints(130, 43, 120, 20));

		panel1.add(cbMainForm, new XYConstraints(130, 78, 120, 20));
		panel1.add(jLabel2, new XYConstraints(45, 75, 105, 30));

		// Swing paints lower-index children on top, so everything added before titlebarlabel and
		// jlabelbg is drawn over those images.
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));

		panel1.add(jLabelTitle, new XYConstraints(28, 5, 80, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 356, -1));
		panel1.add(btnOK, new XYConstraints(106, 115, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 115, 69, 23));
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""),    new XYConstraints(171, 130, 69, 23));
        getContentPane().add(panel1, BorderLayout.WEST);

	}
	// 初始化数据
	private void init(String strApp,String strMainForm) throws Exception {
		// Both indexes default to 0, so the first item is selected when no id matches.
		int nSelect = 0;
		int nSelectForm = 0;
		// A null or empty list empties the main-form list and returns early, so OK only shows the
		// selection prompt.
		List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getResourceForm&param="+Studio.mainFrame.orgid);
		if (list == null || list.size() == 0) {
			cbMainForm.removeAllItems();
			return;
		}
		// 所属应用列表
		cbApplication.removeActionListener(this);
		cbApplication.removeAllItems();
        cbMainForm.removeAllItems();
        // Allocated fresh on each call so its length matches the current servlet list.
        ResourcePK = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ResourceModel model = (ResourceModel) list.get(i);
			ResourcePK[i] = model.getId();
			cbApplication.addItem(model.getName());
			// With no application given, only the first application's forms are loaded, matching
			// the default nSelect of 0.
			if (strApp == null || strApp.length() == 0) {
				if (i == 0) {
					// 主表单列表
					List ls = model.getFormModel();
					// With no forms the main-form list stays empty, its selected index is -1, and
					// OK shows the selection prompt.
					if (ls== null || ls.size() == 0)
						continue;
					FormPK = new String[ls.size()];
					for (int j = 0; j < ls.size(); j++) {
						FormModel md = (FormModel) ls.get(j);
						cbMainForm.addItem(md.getName());
						FormPK[j] = md.getId();
					}
					cbMainForm.setSelectedIndex(nSelectForm);
				}
			} else {
				// Ids are compared case-insensitively; if none matches, the first application is
				// selected and the form list stays empty.
				if (model.getId().equalsIgnoreCase(strApp)) {
					nSelect = i;
					// 主表单列表
					List ls = model.getFormModel();
					if (ls== null || ls.size() == 0)
						continue;
					FormPK = new String[ls.size()];
					for (int j = 0; j < ls.size(); j++) {
						FormModel md = (FormModel) ls.get(j);
						cbMainForm.addItem(md.getName());
						// Example: for forms with ids A, B and C and strMainForm "b", nSelectForm
						// becomes 1; with no match it stays 0.
						if (md.getId().equalsIgnoreCase(strMainForm)) {
							nSelectForm = j;
						}
						FormPK[j] = md.getId();
					}
					cbMainForm.setSelectedIndex(nSelectForm);

				}
			}
		}
		// The listener is reattached only after the final selection, so this programmatic change
		// doesn't trigger another reload.
		cbApplication.setSelectedIndex(nSelect);
		cbApplication.addActionListener(this);

	}
	// 事件触发
    public void actionPerformed(ActionEvent e) {
		Object obj=e.getSource();
		if (obj == this.btnOK) {
			// An index of -1 means the list is empty or nothing is chosen; returning here keeps
			// the dialog open.
			if (cbApplication.getSelectedIndex() == -1 || cbMainForm.getSelectedIndex()== -1) {
				JOptionPane.showMessageDialog(this, "请选择相关的应用模块和主表单才能继续。");
				return;
			}
			// An earlier form exists only when formid is non-empty; without one, any choice is
			// accepted directly.
			if (formid!= null && formid.length() > 0){
				if (!formid.equals(FormPK[cbMainForm.getSelectedIndex()])) {
					ShowConfirmDlg dlg = new ShowConfirmDlg(Studio.mainFrame,"流程主表单变更提示框","流程主表单变更，将清空所有的节点表单设置<br>你确定要修改流程主表单吗？");
					Utilities.setWindow(Studio.mainFrame, dlg);
					dlg.setSize(345,150);
					// The answer is read from dlg.isOK once show() returns.
					dlg.show();
					if (dlg.isOK == false) {
						isSelect = false;
					} else {
						// On consent, the "Form" map in every node's user object is emptied, as
						// the prompt warns.
						ImageCell[] nobj = Studio.mainFrame.graph.getNodes();
						for(int i=0;i<nobj.length;i++){
							UserObject uo = (UserObject)nobj[i].getUserObject();
							HashMap fMap = (HashMap)uo.getProperty("Form");
							fMap.clear();
						}
						isSelect = true;
					}
				}else{
					isSelect = true;
				}
			}else{
				isSelect = true;
			}
		}
		// OK closes the dialog even after a declined change, with isSelect left false.
		if (obj==this.btnOK || obj == this.btnCancel || obj==this.closeWinJB )
			this.dispose();
		if (obj == this.cbApplication) {
			// Only selection changes reload; other action commands from the combo are ignored.
			if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged") ) {
				try {
					// The current application id and form id are passed on, so init selects the
					// new application and keeps the form selected if the new list has the same id.
					String strApp = "";
					if (cbApplication.getSelectedIndex() != -1) {
						strApp = ResourcePK[cbApplication.getSelectedIndex()];
					}
					String strForm = "";
					if (cbMainForm.getSelectedIndex() != -1) {
						strForm = FormPK[cbMainForm.getSelectedIndex()];
					}
					// Each application change queries the servlet again and rebuilds both lists.
					init(strApp, strForm);
				} catch(Exception ex) {
					// On failure the form list is emptied, so OK shows the selection prompt
					// instead of using stale entries.
					cbMainForm.removeAllItems();
					ex.printStackTrace();
				}
			}
		}
   }
   // 获得选择的值
   public String getSelectData(HashMap map) {
	   // Both combos must have a selection, which OK ensures before setting isSelect; ids come
	   // from the aligned arrays and names are the displayed strings.
	   map.put("wfappid",ResourcePK[cbApplication.getSelectedIndex()] );
	   map.put("wfappname",cbApplication.getSelectedItem());
	   map.put("wfmainformid",FormPK[cbMainForm.getSelectedIndex()]);
	   map.put("wfmainformname",cbMainForm.getSelectedItem());
	   return (String)cbMainForm.getSelectedItem();
   }
    /**
     * Example: with the window at (200,150), grabbed at (30,10) and dragged to (36,4), the dialog
     * moves to (206,144), keeping the grab point under the cursor.
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP=this.getLocation();
		this.setLocation(frameP.x+e.getX()-origin.x,frameP.y+e.getY()-origin.y);
    }
    /**
     * Stores the press position in label coordinates; the drags that follow measure from it.
     */
    void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x=e.getX();
		origin.y=e.getY();
	}

}
