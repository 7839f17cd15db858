/*
 * A panel that shows a label text with a small help button on its right. Clicking the button opens
 * a help dialog, passing it the key with ".txt" appended.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.HelpDlg;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

//------------------------------------------------------------------------------------------
//Label
//------------------------------------------------------------------------------------------
public class LabelCell extends JPanel implements ActionListener {
	private BorderLayout borderLayout1 = new BorderLayout();
	public JButton btnHelp = new JButton();
	JLabel tag = new JLabel();
	private String key;

	/**
	 * If jbInit throws, the error is only printed, and the panel may be left without its label or
	 * button.
	 */
	public LabelCell(String content, String key) {
		tag.setText(content);
		this.key = key;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception {
		/* setLayout方法设置容器布局 */
		this.setLayout(borderLayout1);
		/* 创建一个按钮 */
		btnHelp.setBorder(null);
		btnHelp.setOpaque(true);
		btnHelp.setSelected(true);
		btnHelp.setToolTipText("点击查看帮助");
		btnHelp.setBorderPainted(false);
		btnHelp.setContentAreaFilled(false);
		btnHelp.setFocusPainted(false);
		// The icon is loaded from the classpath path /images/help.gif.
		btnHelp.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/help.gif")));
		/* 按钮添加Action事件 */
		btnHelp.addActionListener(this);
		/* 设置按钮光标 */
		btnHelp.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.setEnabled(true);
		this.setRequestFocusEnabled(true);
		/* 添加组件 */
		this.add(tag, BorderLayout.CENTER);
		this.add(btnHelp, BorderLayout.EAST);
	}

	/**
	 * 处理按钮事件
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// The dialog is sized to 675 by 455 through Utilities.setWindow against the main frame
		// before it is shown.
		HelpDlg dlgHelp = new HelpDlg(Studio.mainFrame, key + ".txt");

		// 设置窗口的大小居中
		Utilities.setWindow(Studio.mainFrame, dlgHelp, 675, 455);
		dlgHelp.show();
	}

}
