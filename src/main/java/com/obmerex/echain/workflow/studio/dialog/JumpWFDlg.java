/*
 * Shows an undecorated, draggable dialog for a target node ID, an optional handler and an optional
 * application sign. On OK it turns these into Java source that calls WfEngine.JumpWF and writes
 * that source into the caller's text pane. The constructor stores the pane and builds the layout,
 * and actionPerformed handles OK, Cancel and the close button. Title-bar dragging is split across
 * two listener classes that call titlebarlabel_mousePressed and titlebarlabel_mouseDragged. Those
 * two methods share the origin point, so a press must come before the drags it steers.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Studio;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 *  流程引擎相关对话框
 * 
 */
public class JumpWFDlg
    extends JDialog
    implements ActionListener
{
	
    /**
     * Panel with absolute positioning that holds every control; it is placed in the content pane's
     * west region.
     */
    JPanel     panel1       = new JPanel();
    JLabel     titlebarlabel  = new  JLabel();
    JLabel     logolabel     = new  JLabel();

    JButton    closeWinJB   = new  JButton();
    JButton    btnCancel      = new  JButton();
    /**
     * Mouse position inside the title bar at the last press; written by titlebarlabel_mousePressed
     * and read by titlebarlabel_mouseDragged.
     */
    Point      origin      = new Point();
    JLabel     jLabelTitle = new JLabel();
    JButton    btnOK = new  JButton();
    ImageIcon  imagebg= new  ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
    JLabel     jlabelbg = new  JLabel(imagebg);

    JLabel jl1 = new  JLabel("节点ID："); 
    JLabel jl2 = new  JLabel("办理人：");
    JLabel jl3 = new  JLabel("应用标识："); 
    JLabel jl4 = new  JLabel("(可选)");
    JLabel jl5 = new  JLabel("(可选)");
    
    /**
     * txt1 takes the required node ID, txt2 the handler and txt3 the application sign; the last
     * two are optional and their lines are left out of the generated code when empty.
     */
    private JTextField txt1=new JTextField();
    private JTextField txt2=new JTextField();
    private JTextField txt3=new JTextField();
    /**
     * Text pane owned by the caller; OK reads its current text and then replaces it, so it must
     * not be null by then.
     */
    JTextPane jta=null;

    /**
     * 构造函数
     * @param frame 窗口
     * @param textPane 输入流文本框
     * @exception HeadlessException
     */
    public JumpWFDlg(Frame frame, JTextPane textPane) throws HeadlessException
    {
    	super(frame);
        try
        {
        	// Stored before jbInit so the pane is set even if layout fails; a failure in jbInit is
        	// only printed, pack is skipped and the dialog object still exists.
        	jta=textPane;
            jbInit();
            pack();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

    }
    
    /**
     * 初始化布局
     * @throws Exception 出错时发生
     */
    private void jbInit()
        throws Exception
    {
        // Without window decorations there is no native title bar, so the image label at the top
        // and its mouse listeners provide dragging and the close button provides closing.
        this.setUndecorated(true);
        this.setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new JumpWFDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new JumpWFDlg_titlebarlabel_mouseMotionAdapter(this));
        logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
        logolabel.setText(this.getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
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
        
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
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
        jLabelTitle.setText("流程跳转");
        jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jl3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jl4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jl5.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        // Children added earlier are painted on top in Swing, so the close button, logo and title
        // text are added before the title bar image and appear over it.
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));
        
        panel1.add(jl1, new XYConstraints(25,30,-1,19));
        panel1.add(txt1, new XYConstraints(80,30,200,19));        
        panel1.add(jl2, new XYConstraints(25,55,-1,19));
        panel1.add(txt2, new XYConstraints(80,55,200,19));
        panel1.add(jl3, new XYConstraints(25,80,-1,19));
        panel1.add(txt3, new XYConstraints(80,80,200,19));
        // The two optional markers sit to the right of the handler and application fields, on the
        // same rows.
        panel1.add(jl4, new XYConstraints(290,55,-1,19));
        panel1.add(jl5, new XYConstraints(290,80,-1,19));
        
        panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
        panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
        // Added after all controls, the background label has the highest index and is painted
        // beneath everything else.
        panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
        this.getContentPane().add(panel1, BorderLayout.WEST);
    }

    /**
     * 事件触发
     * @param e 响应事件
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == btnOK)
        {
        	// Only the node ID is required; an empty field shows a message box and returns with
        	// this dialog still open and the pane untouched.
        	if(this.txt1.getText().length()<1){
        		ShowMessageDlg dlg=new ShowMessageDlg(Studio.mainFrame,"请输入必填项信息！");
                Utilities.setWindow(Studio.mainFrame, dlg);
            	dlg.setSize(345, 150);
            	dlg.show();
        		return;
        	}       	

        	StringBuffer sb=new StringBuffer();
            // Existing pane text is kept and followed by a newline, so the generated block is
            // appended below it rather than replacing it.
            if(jta.getText()!=null&&jta.getText().length()>0)
                   sb.append(jta.getText()+"\n");
            sb.append("try{\n");
            sb.append("EVO evo=new EVO();\n");          	            
	       	// The generated code uses a variable named obj that it does not declare, so obj must
	       	// be in scope wherever the text is later run.
	       	sb.append("evo.setInstanceID(obj.getInstanceID());\n");
	       	sb.append("evo.setCurrentUserID(obj.getCurrentUserID());\n");
	       	sb.append("evo.setNodeID(obj.getNodeID());\n");
	       	// Each typed value goes through Utilities.escapeLiteral before being placed between
	       	// double quotes in the generated source.
	       	sb.append("evo.setNextNodeID(\"" + Utilities.escapeLiteral(this.txt1.getText())+"\");\n");         	
	       	// With only the node ID filled, the block runs ten lines from try{ to the catch line;
	       	// filling both optional fields makes it twelve.
	       	if(this.txt2.getText().length()>0)
	       	sb.append("evo.setNextNodeUser(\"" +Utilities.escapeLiteral(this.txt2.getText())+"\");\n");
	       	if(this.txt3.getText().length()>0)	           	
	       	sb.append("evo.setAppSign(\"" + Utilities.escapeLiteral(this.txt3.getText())+"\");\n");

	       	sb.append("WfEngine we=new WfEngine();\n");
	       	sb.append("evo=we.JumpWF(evo,obj.getConnection());//调用流程跳转接口\n");
	       	sb.append("}\n");
	       	sb.append("catch(Exception e){}\n");            	

	       	// The whole pane text is replaced with the combined string, then the dialog closes.
	       	jta.setText(sb.toString());                
            this.dispose();
        }
        else if (src == btnCancel || src == closeWinJB)
        {
            // Cancel and the close button both just close the dialog, leaving the pane text as it
            // was.
            this.dispose();
        }
    }

    /**
     * 拖动标题栏移动窗口
     * @param e 鼠标事件
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        // The event coordinates are relative to the title bar, which moves with the dialog, so
        // e.getX() minus origin.x is the step since the last move. Example: pressed at (10, 5) and
        // dragged to (30, 8), the dialog moves right 20 and down 3, and the pointer is again at
        // (10, 5) on the bar.
        Point frameP = this.getLocation();
        this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() -
                         origin.y);
    }

    /**
     * 记录拖动起点
     * @param e 鼠标事件
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        // Saves where the bar was grabbed so later drags keep that point under the pointer.
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
