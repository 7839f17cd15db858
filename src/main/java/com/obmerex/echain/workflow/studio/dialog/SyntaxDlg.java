/*
 * Checks the syntax of a workflow script snippet by compiling it in memory and showing the result
 * in an undecorated dialog. The constructor first builds the layout through jbInit and then
 * decides from the text. Nearly empty input and the @{otherwise} keyword get fixed messages
 * without compiling. Anything else becomes the body of an invoke method in a generated
 * ScriptSyntax class and is compiled with the Eclipse compiler through Commons JCI. Compiler
 * problems, or any exception raised on the way, are written in red to the text area, while the
 * button and close box only dispose the dialog.
 */
package com.obmerex.echain.workflow.studio.dialog;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.jci.compilers.CompilationResult;
import org.apache.commons.jci.compilers.JavaCompiler;
import org.apache.commons.jci.compilers.JavaCompilerFactory;
import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.stores.ResourceStoreClassLoader;

public class SyntaxDlg extends JDialog implements ActionListener
{
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnCancel = new JButton();
    private JLabel jLabel1 = new JLabel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTextArea txtScript = new JTextArea();
    public boolean isOK = false;
    public SyntaxDlg(Frame parent, String sContent) throws HeadlessException
    {
        super(parent);
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null or fewer than 2 characters counts as no code; @{otherwise} is matched ignoring case
        // and reported as error-free without compiling.
        if (sContent == null || sContent.length() < 2)
        {
            txtScript.setText("您没有输入任何代码!");
        }else if(sContent.equalsIgnoreCase("@{otherwise}")){
        	txtScript.setText("代码编译完成，未发现任何语法错误!");
        }else{
        	// Any exception during generation or compilation is printed and shown in the text
        	// area.
        	try{
        	StringBuffer javaStrBuffer = new StringBuffer();
            // 拼平台接口类字符串
            javaStrBuffer.append("package com.obmerex.echain.script;");
            javaStrBuffer.append("import java.lang.*;");
            javaStrBuffer.append("import java.util.*;");
            javaStrBuffer.append("import java.sql.Connection;");
            javaStrBuffer.append("import com.obmerex.echain.db.DbControl;");
            javaStrBuffer.append("import com.obmerex.echain.component.*;");
            javaStrBuffer.append("import com.obmerex.echain.util.*;");
            javaStrBuffer.append("import com.obmerex.echain.workflow.engine.*;");
            javaStrBuffer.append("public class ScriptSyntax {  ");
            // The return type comes from a plain substring search: return true or return false
            // anywhere gives boolean, any other return gives Object, and none gives void. For
            // example, "if(obj==null) return false; return true;" compiles as boolean, "return
            // obj;" as Object and "int a = 1;" as void.
            if(sContent.indexOf("return true")!=-1||sContent.indexOf("return false")!=-1){
            	javaStrBuffer.append("public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj){" + sContent + "}");
            }else if(sContent.indexOf("return")!=-1){
            	javaStrBuffer.append("public Object invoke(com.obmerex.echain.workflow.engine.EVO obj){" + sContent + "}");
            }else{
            	javaStrBuffer.append("public void invoke(com.obmerex.echain.workflow.engine.EVO obj){" + sContent + "}");
            }
            javaStrBuffer.append("}");
            
            // src holds the generated source and dst receives the compiled classes, both in
            // memory; the class loader reads from dst with the thread's context loader as parent
            // and is passed to compile() together with them.
            final MemoryResourceReader src = new MemoryResourceReader();
    	    final MemoryResourceStore dst = new MemoryResourceStore();
    	    final ClassLoader parentClassLoader = Thread.currentThread().getContextClassLoader();
    	    final ResourceStoreClassLoader classLoader = new ResourceStoreClassLoader(parentClassLoader, new ResourceStore[] { dst });

    	    // Compile a class
    	    byte[] source = javaStrBuffer.toString().getBytes();
    	    // The resource path must match the package and class name declared above. fileNames
    	    // names the same resource path.
    	    src.add("com/obmerex/echain/script/ScriptSyntax.java", source);
    	    final String[] fileNames = { "com/obmerex/echain/script/ScriptSyntax.java" };
    	    //for eclipseJDT  
    	    final JavaCompiler compiler = JavaCompilerFactory.getInstance().createCompiler("org.apache.commons.jci.compilers.EclipseJavaCompiler");
    	    // The compiled class stays in dst; nothing here loads or runs it, so only compile-time
    	    // problems are reported.
    	    final CompilationResult cr = compiler.compile(fileNames, src, dst, classLoader);
    	    if(cr.getErrors()!=null && cr.getErrors().length!=0){
    	    	// Each problem becomes one line holding its message and its start line, and the
    	    	// text turns red to set errors apart from the success message.
    	    	StringBuffer errorText = new StringBuffer();
                for(int i=0;i<cr.getErrors().length;i++){
                	errorText.append(cr.getErrors()[i].getMessage()+"【位于第"+cr.getErrors()[i].getStartLine()+"行】\n");
                }
                txtScript.setText(errorText.toString());
                txtScript.setForeground(Color.RED);
    	    }else{
    	    	txtScript.setText("代码编译完成，未发现任何语法错误!");
    	    }
        	}catch (Exception e ){
        		// Any failure while generating or compiling is shown as the exception's text, also
        		// in red.
        		e.printStackTrace();
        		txtScript.setText(e.toString());
        		txtScript.setForeground(Color.RED);
        	}
        }
    }
    private void jbInit() throws Exception
    {
        // setUndecorated must run before the dialog becomes displayable; titlebarlabel and
        // closeWinJB take the place of the native title bar.
        this.setUndecorated(true);
        this.setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/titleBar.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new SyntaxDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new SyntaxDlg_titlebarlabel_mouseMotionAdapter(this));
        logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
        logolabel.setText(getTitle());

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
        jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("语法检查");

        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel1.setText("语法检查结果如下：");
        panel1.add(jLabel1, new XYConstraints(10, 28, 145, 20));
        panel1.add(jScrollPane1, new XYConstraints(10, 47, 655, 360));
        // txtScript sits in the scroll pane's viewport so a long error list can scroll inside the
        // fixed 655 by 360 area.
        jScrollPane1.getViewport().add(txtScript, null);
        panel1.add(closeWinJB, new XYConstraints(650, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        // The title-bar image is added after the close button, logo and title, so those earlier
        // children paint on top of it.
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, 680, -1));
        panel1.add(btnCancel, new XYConstraints(300, 420, 59, 22));
        getContentPane().add(panel1, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        if (src == this.btnCancel || src == this.closeWinJB)
        {
            // Cancel and the close box both hide and release the dialog.
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Moves the dialog by the pointer's offset from the press point stored in origin; a press at
     * (20, 8) followed by a drag event at (25, 8) shifts it 5 to the right.
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        Point frameP = this.getLocation();
        this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
                - origin.y);
    }

    /**
     * Records where in the title bar the drag starts.
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        origin.x = e.getX();
        origin.y = e.getY();
    }

}
