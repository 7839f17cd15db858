package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Title: WaitDlg
 * </p>
 * <p>
 * Description: 长时间操作期间显示的等待提示框，不阻塞调用者，操作完成后由调用者 dispose()
 * </p>
 */
public class WaitDlg extends JDialog {
	JPanel panel1 = new JPanel();
	JLabel jLabelMsg = new JLabel();

	public WaitDlg(String msg) {
		super();
		try {
			jbInit(msg);
			pack();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension size = getSize();
			setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit(String msg) throws Exception {
		setUndecorated(true);
		setResizable(false);
		setModal(false);
		panel1.setLayout(new XYLayout());
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setBorder(BorderFactory.createLineBorder(Color.gray));
		jLabelMsg.setFont(new Font("Dialog", Font.PLAIN, 13));
		jLabelMsg.setForeground(new Color(158, 107, 26));
		jLabelMsg.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelMsg.setText(msg);
		panel1.add(jLabelMsg, new XYConstraints(0, 0, 340, 70));
		this.getContentPane().add(panel1, BorderLayout.CENTER);
	}

	/**
	 * The callers go on working right after show(); when that is the event thread, the
	 * message is painted at once instead of waiting for the event queue.
	 */
	public void show() {
		super.show();
		if (SwingUtilities.isEventDispatchThread())
			getRootPane().paintImmediately(0, 0, getWidth(), getHeight());
	}
}
