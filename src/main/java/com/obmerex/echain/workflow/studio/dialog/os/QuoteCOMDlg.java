/*
 * Shows a borderless dialog listing COM components the server reports. On OK it appends a Jawin
 * code template for the chosen component to a caller's text pane. Setup asks the server for
 * external resources and keeps only those typed COM, adding each name to the combo box and its
 * ProgID to a parallel list at the same index. OK checks that a real entry is chosen, builds the
 * template around that ProgID and disposes the dialog; cancel and the close button just dispose
 * it. Dragging the title bar moves the window through two adapter classes that share the origin
 * point.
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

public class QuoteCOMDlg extends JDialog implements ActionListener
{ 
    JPanel panel1 = new JPanel();
 
    JLabel titlebarlabel = new JLabel();

    JLabel logolabel = new JLabel();
    
    JButton closeWinJB = new JButton();
    
    JButton btnCancel = new JButton();
    
    Point origin = new Point();
    
    JLabel jLabelTitle = new JLabel();
    
    JButton btnOK = new JButton();

    JLabel jl1 = new JLabel("COM组件：");
   
    JComboBox jcb1 = new JComboBox();

    /**
     * Text pane that OK rewrites with its current text, if any, followed by the template.
     */
    JTextPane jta;

    /**
     * Parallel to jcb1's items: entry i here is the ProgID of combo item i. Both start with a
     * placeholder at index 0 so the indexes line up.
     */
    List ProgIDList = new ArrayList();
    /**
     * Any exception during setup is printed and swallowed, so the dialog can appear only partly
     * built.
     */
    public QuoteCOMDlg(Frame parent,JTextPane jta) throws HeadlessException
    {
        super(parent);
        try
        {
        	this.jta=jta;
            jbInit();
            pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception
    {
        // 设置无边框 
        this.setUndecorated(true);
        // 不能改变大小
        this.setResizable(false);
        this.setBackground(new Color(228, 228, 228));
        
        panel1.setLayout(new XYLayout());

        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/titleBar.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new QuoteCOMDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new QuoteCOMDlg_titlebarlabel_mouseMotionAdapter(this));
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
        closeWinJB.setIcon(new ImageIcon(getClass().getResource(
                "/images/closeWin.gif")));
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
        jLabelTitle.setText("COM组件");

        
        jl1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
  
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        
        jcb1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jcb1.setBackground(Color.WHITE);
        // Events from the combo box match none of the branches in actionPerformed, so selecting an
        // item does nothing by itself.
        jcb1.addActionListener(this);
        jcb1.addItem("请选择");
        ProgIDList.add("");
        try
        {
        // Blocks on a server call while the dialog is built. The reply must be a List of Maps. A
        // null reply or another element type throws; the error is printed and both lists keep the
        // pairs added so far.
        List list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getExternalResources&");
        
        for(int i=0;i<list.size();i++)
        {
        	Map hmtmp=(Map)list.get(i);
        	// Matches "COM" exactly and case-sensitively. Entries with no type are skipped.
        	if(hmtmp.get("type")!=null && hmtmp.get("type").toString().equals("COM"))
        	{
                jcb1.addItem(hmtmp.get("name"));
                ProgIDList.add(hmtmp.get("ProgID"));
        	}
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Earlier-added components paint on top, so the close button, logo and caption go in
        // before titlebarlabel.
        panel1.add(closeWinJB, new XYConstraints(280, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
        panel1.add(jl1, new XYConstraints(5, 40, -1, -1));
        panel1.add(jcb1, new XYConstraints(65, 40, 210, 22));
        
        panel1.add(btnOK, new XYConstraints(80, 70, 66, 23));
        panel1.add(btnCancel, new XYConstraints(150, 70, 69, 23));

        this.getContentPane().add(panel1, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent event)
    {
        Object obj = event.getSource();
        if (obj == btnOK )
        {
            	// Index 0 is the placeholder, so this shows a message and keeps the dialog open.
            	// If the server gave no COM entries, nothing else can be chosen.
            	if(jcb1.getSelectedIndex()==0)
            	{
            		ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"请选择完整的COM组件信息！");
            		Utilities.setWindow(Studio.mainFrame,dlg);
            		dlg.setSize(345, 150);
            		dlg.show();
            		return;
            	}
            	// Read at the combo box's own index, which the parallel list keeps aligned.
            	String progid=(String)ProgIDList.get(jcb1.getSelectedIndex());
                try
                {	
                	StringBuffer sb=new StringBuffer();
                	// Keeps any existing text and adds a newline, so "x=1" becomes "x=1\ntry{"
                	// followed by the rest of the template.
                	if(jta.getText()!=null && jta.getText().length()>0)
                		sb.append(jta.getText()+"\n");
                	// The ProgID is inserted verbatim between double quotes. It creates a
                	// DispatchPtr inside a try block between CoInitialize and CoUninitialize, and
                	// the commented lines show put, get, invoke and invokeN calls for the user to
                	// fill in.
                	sb.append("try{\n");
                	sb.append("org.jawin.win32.Ole32.CoInitialize();\n");
                	sb.append("org.jawin.DispatchPtr app = new org.jawin.DispatchPtr(\"" + progid + "\");\n");
                	sb.append("//下面添加其他操作\n");
                	sb.append("//app.put(prop, val);\n");
                	sb.append("//Object obj=app.get(prop);\n");
                	sb.append("//Object obj=app.invoke(meth, arg1);\n");
                	sb.append("//Object obj=app.invokeN(meth, args);\n");
                	sb.append("org.jawin.win32.Ole32.CoUninitialize();\n");
                	sb.append("}\n");
                	sb.append("catch(Exception ex){\n");
                	sb.append("}\n");
            		// Replaces the whole pane content with the built string.
            		jta.setText(sb.toString());
                }
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
        	// Disposes even if building the template threw and printed an error.
        	this.dispose();
        }
        else if (obj == btnCancel || obj == closeWinJB)
        {
            this.dispose();
        }
    }
    /**
     * New location is the old location plus the pointer's movement since the press, measured
     * inside titlebarlabel, which moves with the window.
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        Point frameP = this.getLocation();
        this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + 
                        e.getY() - origin.y);
    }
    
    /**
     * Records the drag start inside titlebarlabel; this must happen before any drag events.
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        origin.x = e.getX();
        origin.y = e.getY();
    }   
}
