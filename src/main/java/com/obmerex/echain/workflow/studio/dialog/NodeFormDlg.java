/*
 * Shows an undecorated dialog where the user picks an application module and then one of that
 * module's forms, and hands back the chosen form's id. init fetches the module list through
 * Studio.mainFrame.invokeServlet with the organisation id. It fills both combo boxes and the id
 * arrays ResourcePK and FormPK, keeping each array index equal to its combo item index. Changing
 * the module combo calls init again, which refetches the list and refills the form combo. OK sets
 * isSelect only when both combos have a selection, after which getSelectData maps the selected
 * form to its id.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.forms.model.FormModel;
import com.obmerex.echain.forms.model.ResourceModel;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NodeFormDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Press point inside the title bar label, saved by titlebarlabel_mousePressed and used as the
	 * anchor by titlebarlabel_mouseDragged.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	private JLabel jLabel1 = new JLabel();
	private JComboBox cbApplication = new JComboBox(); // 所属应用模块
	/**
	 * Resource ids in the same order as cbApplication's items, so combo index i maps to
	 * ResourcePK[i]; rebuilt on each init call that gets a non-empty list.
	 */
	private String[] ResourcePK = null;
	/**
	 * Form ids of the loaded module in the same order as cbMainForm's items; replaced only when a
	 * module with at least one form is loaded.
	 */
	private String[] FormPK = null;
	/**
	 * Set to true only by OK with both a module and a form selected, and never set back, so
	 * callers read it once the dialog has closed.
	 */
	public boolean isSelect = false; // 是否已经选择过应用模块
	JLabel jLabel2 = new JLabel();
	JComboBox cbMainForm = new JComboBox();

	public NodeFormDlg(Frame parent) throws HeadlessException {
		super(parent);
		try {
			// Widgets are built first, then the list is loaded with no preselection, which shows
			// the first module and its forms; any failure, including the servlet call, is only
			// printed.
			jbInit();
			init(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With the native frame removed, the title bar label with its drag handlers and closeWinJB
		// take the place of the window's own title bar.
		setUndecorated(true);
		setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new NodeFormDlg_titlebarlabel_mouseAdapter(
				this));
		titlebarlabel
				.addMouseMotionListener(new NodeFormDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		logolabel.setText(this.getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("关闭");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(getClass().getResource(
				"/images/closeWin.gif")));
		closeWinJB.setMargin(new java.awt.Insets(0, 0, 0, 0));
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

		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("节点表单选择");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
		jLabel1.setText("所属应用模块：");
		
		cbApplication.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbApplication.setBackground(Color.WHITE);
		jLabel2.setText("节点表单：");
		jLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
		cbMainForm.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbMainForm.setBackground(Color.WHITE);
		panel1.add(jLabel1, new XYConstraints(32, 40, 105, 30));
		panel1.add(cbApplication, new XYConstraints(130, 43, 120, 20));
		panel1.add(cbMainForm, new XYConstraints(130, 78, 120, 20));
		panel1.add(jLabel2, new XYConstraints(45, 75, 105, 30));
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, 80, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 356, -1));
		panel1.add(btnOK, new XYConstraints(106, 115, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 115, 69, 23));
		// Swing draws earlier-added children on top, so this background image goes in last to stay
		// behind every control, just as titlebarlabel follows the title, logo and close button.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	// 初始化相关内容
	private void init(String strApp, String strMainForm) throws Exception {
		// With strApp, the module whose id matches it ignoring case is selected and its forms
		// loaded, preselecting the form matching strMainForm, else the first; without strApp the
		// first module is used. Example: three modules, strApp equal to the third's id and
		// strMainForm equal to its second form's id gives nSelect 2 and nSelectForm 1.
		int nSelect = 0;
		int nSelectForm=0;
		// The reply is cast to List and each element is used as a ResourceModel whose forms come
		// from getFormModel.
		List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl
				+ "?method=getResourceForm&param=" + Studio.mainFrame.orgid);
		// An empty or missing list only clears the form combo; the module combo, both id arrays
		// and the listener stay as they were.
		if (list == null || list.size() == 0) {
			cbMainForm.removeAllItems();
			return;
		}
		// Adding items and setting the selection fire comboBoxChanged events that would re-enter
		// actionPerformed and call init again, so the listener is detached until the end.
		cbApplication.removeActionListener(this);
		cbApplication.removeAllItems();		
		cbMainForm.removeAllItems();
		ResourcePK = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ResourceModel model = (ResourceModel) list.get(i);
			ResourcePK[i] = model.getId();
			cbApplication.addItem(model.getName());
			if (strApp != null && strApp.length() != 0) {
				if (model.getId().equalsIgnoreCase(strApp)) {
					nSelect = i;
					List ls = model.getFormModel();
					// A matching module without forms skips loading, so the form combo stays
					// empty.
					if (ls == null || ls.size() == 0) {
						continue;
					}
					FormPK = new String[ls.size()];
					for (int j = 0; j < ls.size(); j++) {
						FormModel md = (FormModel) ls.get(j);
						cbMainForm.addItem(md.getName());
						// If no form id matches, nSelectForm stays 0 and the first form is
						// selected; a null strMainForm matches nothing.
						if (md.getId().equalsIgnoreCase(strMainForm)) {
							nSelectForm=j;							
						}
						FormPK[j] = md.getId();
					}
					cbMainForm.setSelectedIndex(nSelectForm);					
				}
			} else {
				// Without a requested module only the first module's forms are loaded, in line
				// with nSelect's default of 0.
				if (i == 0) {
					List ls = model.getFormModel();
					if (ls == null || ls.size() == 0) {
						continue;
					}
					FormPK = new String[ls.size()];
					for (int j = 0; j < ls.size(); j++) {
						FormModel md = (FormModel) ls.get(j);
						cbMainForm.addItem(md.getName());
						FormPK[j] = md.getId();
					}
					cbMainForm.setSelectedIndex(nSelectForm);
				}
			}
		}
		cbApplication.setSelectedIndex(nSelect);
		cbApplication.addActionListener(this);		
	}

	
	/**
	 * OK is refused with a message unless both combos have a selection; OK, cancel and close then
	 * dispose. A module change calls init with the new module id and the id of the form still
	 * selected from the old module, which is preselected only if the new module lists a form with
	 * that id.
	 */
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == btnOK) {
			if(cbApplication.getSelectedIndex()==-1||cbMainForm.getSelectedIndex()==-1){
				JOptionPane.showMessageDialog(this, "请选择相关的应用模块和主表单才能继续。");
				return;
			}
			isSelect = true;
		}		
		if (src == btnOK || src == btnCancel || src == closeWinJB) {
			dispose();
		}
		if (src == cbApplication
				&& event.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
			try {
				String strApp = "";
				if (cbApplication.getSelectedIndex() != -1) {
					strApp = ResourcePK[cbApplication.getSelectedIndex()];
				}

				String strForm = "";
				if (cbMainForm.getSelectedIndex() != -1) {
					strForm = FormPK[cbMainForm.getSelectedIndex()];
				}
				init(strApp, strForm);
			} catch (Exception ex) {
				// Emptying the form combo on failure makes a later OK report the missing
				// selection.
				cbMainForm.removeAllItems();
				ex.printStackTrace();
			}
		}
	}

	// 得到当前选择的内容
	public String getSelectData() {
		// Needs a selected form, since index -1 throws ArrayIndexOutOfBoundsException; isSelect
		// being true means a form was selected when OK was pressed.
		return this.FormPK[cbMainForm.getSelectedIndex()];
	}

	void titlebarlabel_mouseDragged(MouseEvent e) {
		// Moves the window by the pointer's offset from the press point: pressed at (10, 5) and
		// dragged to (14, 8) in label coordinates moves it 4 right and 3 down.
		Point frameP = getLocation();
		setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	void titlebarlabel_mousePressed(MouseEvent e) {
		// Drag anchor, in the label's own coordinates.
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
