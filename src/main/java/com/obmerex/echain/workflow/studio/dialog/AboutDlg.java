/*
 * Shows a fixed-size, borderless about box: a background image under a custom title bar, with a
 * close button and an OK image button that both dispose the dialog. The window has no native
 * frame, so the title-bar label's two mouse adapters take its place. They record where the label
 * was grabbed and move the dialog while the mouse drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class AboutDlg extends JDialog implements ActionListener{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Grab point in the title-bar label's own coordinates; mousePressed writes it and mouseDragged
	 * reads it, so a press must come before drags.
	 */
	Point origin=new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	/**
	 * Loaded from the classpath root when the dialog is constructed, before jbInit runs.
	 */
	ImageIcon imagebg = new ImageIcon(getClass().getResource("/images/about.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	public AboutDlg(JFrame parent)throws HeadlessException {
		super(parent);
		try {
			jbInit();
		} catch(Exception e) {
			// Layout failures are only printed; the constructor still returns a dialog, possibly
			// with some parts missing.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
        // Without a native title bar the window can't be moved by the system, which is why
        // titlebarlabel gets the press and drag adapters below.
        setUndecorated(true);
        setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/titleBar.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new AboutDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new AboutDlg_titlebarlabel_mouseMotionAdapter(this));

		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		// Takes whatever title the dialog has at this point; nothing sets one before jbInit runs.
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
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("关于");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		// Add order matters: Swing paints lower-index children on top, so the button and labels
		// added first sit over the title-bar image and the background added after them.
		panel1.add(closeWinJB, new XYConstraints(365, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, 30, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 480, -1));
		panel1.add(btnOK, new XYConstraints(157, 187, -1, -1));
		panel1.add(jlabelbg, new XYConstraints(0, 23, -1, -1));
		panel1.add(new JLabel(""),    new XYConstraints(171, 130, 69, 23));
        getContentPane().add(panel1, BorderLayout.WEST);

	}


    public void actionPerformed(ActionEvent e) {
		Object obj=e.getSource();
		// Either button just closes the dialog; events from any other source are ignored.
		if (obj==this.btnOK || obj==this.closeWinJB )
			this.dispose();
   }
    /**
     * The label moves with the window, so event coordinates stay relative to the grab point. For
     * example, with the window at (100,100), grabbed at (10,5) and dragged to (15,8), the dialog
     * moves to (105,103).
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP=this.getLocation();
		this.setLocation(frameP.x+e.getX()-origin.x,frameP.y+e.getY()-origin.y);
    }
    /**
     * Stores the press position so the following drags move the window by their offset from it.
     */
    void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x=e.getX();
		origin.y=e.getY();
	}

}
