/*
 * Lets the user pick a Java class library (a jar the server lists as a JCL external resource),
 * then a class in it, then a public method. It then appends to the given text pane a Java snippet
 * that loads that jar from a server URL and calls the method by reflection. The choice runs
 * through three cascading combo boxes: jbInit fills the library list from the server, choosing a
 * library downloads its jar to a local directory and lists its .class entries, and choosing a
 * class loads it from that local copy and lists its methods. Each combo's index 0 is a
 * placeholder, and jarFileList, paramList, retTypeList and methodList keep a matching entry at
 * index 0 so a combo index reads straight into them. OK reads those lists by the current indexes,
 * so it relies on the library and class steps having run in that order.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.FileUpDownLoad;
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
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.apache.axis.utils.JavaUtils;

/**
 * The dialog is its own ActionListener for the buttons and the first two combo boxes, and
 * actionPerformed tells them apart by event source.
 */
public class QuoteJavaLibDlg extends JDialog implements ActionListener{

    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();
    /**
     * Pointer position inside the title bar label at the last press; drags measure their offset
     * from it.
     */
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    JLabel jl1 = new JLabel("Java类库：");
    JLabel jl2 = new JLabel("类：");
    JLabel jl3 = new JLabel("方法：");
    JComboBox jcb1 = new JComboBox();
    JComboBox jcb2 = new JComboBox();
    JComboBox jcb3 = new JComboBox();
    /**
     * Target editor, passed in by the caller; OK keeps its existing text and adds the generated
     * snippet after it.
     */
    JTextPane jta;
    /**
     * Jar file names parallel to jcb1's items, with "" at index 0 for the placeholder.
     */
    List jarFileList = new ArrayList();
    /**
     * One list of parameter type names per jcb3 item, parallel with retTypeList and methodList;
     * index 0 holds null for the placeholder.
     */
    List paramList = new ArrayList();
    List retTypeList = new ArrayList();
    List methodList = new ArrayList();

    /**
     * If jbInit throws, the stack trace is printed and pack is skipped, but the dialog object is
     * still created.
     */
    public QuoteJavaLibDlg(Frame frame, JTextPane jta) throws HeadlessException {
        super(frame);
        try {
          this.jta=jta;
          jbInit();
          pack();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }   
      }

      private void jbInit() throws Exception {
        // With no native title bar, the image label and the two adapter classes provide dragging,
        // and closeWinJB closes the dialog.
        this.setUndecorated(true);
        this.setResizable(false);
        this.setBackground(new Color(228, 228, 228));
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/titleBar.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new QuoteJavaLibDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new QuoteJavaLibDlg_titlebarlabel_mouseMotionAdapter(this));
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
        jLabelTitle.setText("Java类库");
        jl1.setFont(new Font("Dialog", Font.PLAIN, 12));
        jl2.setFont(new Font("Dialog", Font.PLAIN, 12));
        jl3.setFont(new Font("Dialog", Font.PLAIN, 12));
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        jcb1.setFont(new Font("Dialog",Font.PLAIN,12));
        jcb1.setBackground(Color.WHITE);
        jcb1.addActionListener(this);
        jcb2.setFont(new Font("Dialog",Font.PLAIN,12));
        jcb2.setBackground(Color.WHITE);
        jcb2.addActionListener(this);
        jcb3.setFont(new Font("Dialog",Font.PLAIN,12));
        // jcb3 gets no listener; its selection is only read when OK is pressed.
        jcb3.setBackground(Color.WHITE);
        
        jcb1.addItem("请选择");
        jcb2.addItem("请选择");
        jcb3.addItem("请选择");
        // Keeps jarFileList aligned with jcb1, whose first item is the placeholder.
        jarFileList.add("");
        
        try {
        // The servlet returns a list of maps; only entries whose "type" is "JCL" are offered,
        // showing "name" and storing "FILE" at the same index. If the call fails, only the
        // placeholder remains.
        List list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl + "?method=getExternalResources&");
        for(int i=0;i<list.size();i++){
          Map hmtmp=(Map)list.get(i);
          if(hmtmp.get("type")!=null && hmtmp.get("type").toString().equals("JCL")){
          	jcb1.addItem(hmtmp.get("name"));
            jarFileList.add(hmtmp.get("FILE"));
          }          
        }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        
        panel1.add(closeWinJB, new XYConstraints(480, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
        panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));
        panel1.add(jl1, new XYConstraints(5, 40, -1, -1));
        panel1.add(jl2, new XYConstraints(35, 65, -1, -1));
        panel1.add(jl3, new XYConstraints(25, 90, -1, -1));
        panel1.add(jcb1,new XYConstraints(65,40,430,22));
        panel1.add(jcb2,new XYConstraints(65,70,430,22));
        panel1.add(jcb3,new XYConstraints(65,100,430,22));
        panel1.add(btnOK, new XYConstraints(170, 140, 66, 23));
        panel1.add(btnCancel, new XYConstraints(240, 140, 69, 23));
        panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
        this.getContentPane().add(panel1, BorderLayout.WEST);
      }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if(obj==btnOK){
          // Both the class and the method must be chosen; an unset method index would read the
          // null placeholders from the parallel lists.
          if(jcb2.getSelectedIndex()==0 || jcb3.getSelectedIndex()==0){
            ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"请选择完整的Java类库信息！");
            Utilities.setWindow(Studio.mainFrame, dlg);
            dlg.setSize(345, 150);
            dlg.show();
            return;
          }
          String jarfile=(String)jarFileList.get(jcb1.getSelectedIndex());
          List pList=(List)paramList.get(jcb3.getSelectedIndex());
          String methodname=(String)methodList.get(jcb3.getSelectedIndex());
          String retType=(String)retTypeList.get(jcb3.getSelectedIndex());
          try{
            StringBuffer sb=new StringBuffer();
            if(jta.getText()!=null && jta.getText().length()>0){
              sb.append(jta.getText()+"\n");
            }
            sb.append("try{\n");
            // The snippet loads the jar from the server at run time, not from the local copy: the
            // servlet URL's "definitionservlet" segment is replaced by "echain/studio" and the jar
            // path is appended.
            sb.append("java.net.URL url = new java.net.URL(\""+Studio.mainFrame.ejburl.replaceAll("definitionservlet","echain/studio")+"/ext/externalresources/jar/"+jarfile+"\");\n");
            sb.append("java.net.URLClassLoader classloder=new java.net.URLClassLoader(new java.net.URL[]{url});\n");
            sb.append("Class cls = classloder.loadClass(\""+jcb2.getSelectedItem()+"\");\n");
            sb.append("java.lang.reflect.Method meth;\n");
            sb.append("Object clsObj;\n");
            if(pList!=null && pList.size()!=0){              
              sb.append("Class partypes[] = new Class["+pList.size()+"];\n");
              for(int i=0;i<pList.size();i++){
                String pt=(String)pList.get(i);
                // A primitive (int, long ...) has no class to load, so its class literal stands
                // in; an array ([I, [Ljava.lang.String;) is found by Class.forName, not loadClass.
                if(JavaUtils.getWrapper(pt)!=null)
                  sb.append("partypes["+i+"]="+pt+".class;\n");
                else if(pt.startsWith("["))
                  sb.append("partypes["+i+"]=Class.forName(\""+pt+"\",false,classloder);\n");
                else
                  sb.append("partypes["+i+"]=classloder.loadClass(\""+pt+"\");\n");
              }
              sb.append("meth = cls.getMethod(\""+methodname+"\",partypes);\n");
              // The generated code creates an instance through the no-argument constructor; if
              // that fails at run time, control moves to the generated catch block.
              sb.append("clsObj=cls.newInstance();\n");
              sb.append("Object arglist[] = new Object["+pList.size()+"];\n");
              for(int i=0;i<pList.size();i++){
                // Each argument is left null, with a trailing comment naming its type, for the
                // user to fill in.
                sb.append("arglist["+i+"]=null;//这里需要给参数进行实例化赋值，类型："+pList.get(i)+"\n");
              }
              // A non-void method gets a typed local retObj cast to its return type name, or
              // unboxed from the wrapper for a primitive. A void method is invoked without an
              // assignment.
              if(retType!=null && !retType.equals("void")){
                if(JavaUtils.getWrapper(retType)!=null)
                  sb.append(retType+" retObj=(("+JavaUtils.getWrapper(retType)+")meth.invoke(clsObj,arglist))."+retType+"Value();\n");
                else
              	  sb.append(retType+" retObj=("+retType+")meth.invoke(clsObj,arglist);\n");
              }else{
                sb.append("meth.invoke(clsObj,arglist);\n");
              }
            }else{
              // With a null parameter array, getMethod looks up a method with no parameters.
              sb.append("meth = cls.getMethod(\""+methodname+"\", null);\n");
              sb.append("clsObj=cls.newInstance();\n");
              if(retType!=null&&!retType.equals("void")){
                // For a primitive such as "int", the generated line casts to the wrapper and ends
                // in ".intValue();" (retType followed by "Value()").
                if(JavaUtils.getWrapper(retType)!=null)
                  sb.append(retType+" retObj=(("+JavaUtils.getWrapper(retType)+")meth.invoke(clsObj,null))."+retType+"Value();\n");
                else
                  sb.append(retType+" retObj=("+retType+")meth.invoke(clsObj,null);\n");
              }else{
                sb.append("meth.invoke(clsObj,null);\n");
              }              
            }
            sb.append("}\n");
            sb.append("catch(Exception ex){\n");
            sb.append("}\n");
            // The whole pane text is replaced by the old text, a newline, and then the snippet.
            jta.setText(sb.toString());
          }catch(Exception delEx){
            delEx.printStackTrace();
          }
          // The dialog closes even if building the snippet threw.
          this.dispose();
        }
        else if(obj==btnCancel || obj==closeWinJB){
          this.dispose();
        }else if(obj==jcb1){
          // removeAllItems and the first addItem also fire this event, with index -1 and then 0,
          // and the check below ignores both.
          if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
            if(jcb1.getSelectedIndex()<=0){
              return;
            }
            String jarfile=(String)jarFileList.get(jcb1.getSelectedIndex());
            jcb2.removeAllItems();
            jcb2.addItem("请选择");
            jcb3.removeAllItems();
            jcb3.addItem("请选择");
            // The jar is downloaded into the directory named by java.ext.dirs, or java.io.tmpdir
            // if that property is unset. The jcb2 handler reads from the same place.
            String filepath=System.getProperty("java.ext.dirs",System.getProperty("java.io.tmpdir"));
            
            try{
              File file=new File(filepath+File.separator+jarfile);
              // Throws if the server-supplied file name resolves outside filepath (for example
              // "../x.jar"), so the catch below skips both the download and the listing.
              checkInsideDir(filepath,file);
              String urlpath=Studio.mainFrame.ejburl+"?method=getFile&param=ext\\externalresources\\jar\\"+jarfile;
              // Overwrites any earlier local copy; the jcb2 handler later loads classes from this
              // file.
              FileUpDownLoad.DownLoadFile(file,urlpath);
            
              JarFile jarFile=new JarFile(file);
              Enumeration enumer=jarFile.entries();
              while(enumer.hasMoreElements()){
                JarEntry entry=(JarEntry)enumer.nextElement();
                if(entry.getName()!=null && entry.getName().endsWith(".class")){
                  String classname=entry.getName();
                  classname=classname.replaceAll("/",".");
                  // Entry paths become class names by swapping "/" for "." and dropping the
                  // 6-character ".class" suffix, so "a/b/Foo.class" becomes "a.b.Foo".
                  classname=classname.substring(0,classname.length()-6);
                  jcb2.addItem(classname);
                }
              }
          
            }catch(Exception ex){
              ex.printStackTrace();
            }          
          }
        }
        else if(obj==jcb2){
          if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
            if(jcb2.getSelectedIndex()<=0){
              return;
            }
            jcb3.removeAllItems();
            jcb3.addItem("请选择");

            // Depends on the jcb1 handler having already downloaded this jar to the same local
            // path.
            String jarfile=(String)jarFileList.get(jcb1.getSelectedIndex());
            String filepath=System.getProperty("java.ext.dirs",System.getProperty("java.io.tmpdir"));
          
            try{
              checkInsideDir(filepath,new File(filepath+File.separator+jarfile));
              // Backslashes become forward slashes so that a Windows path forms a valid file URL.
              URL url = new URL("file:"+filepath.replaceAll("\\\\","/")+"/"+jarfile);
              // A new class loader is created on every class selection.
              URLClassLoader cl = new URLClassLoader(new URL[] {url});
              Class cls = cl.loadClass((String)jcb2.getSelectedItem());
              Method methods[] = cls.getMethods();
              String strParam="";
              List listtmp;
              // The three lists are rebuilt with a null placeholder first, so that list index i
              // matches jcb3 item i.
              paramList.clear();
              paramList.add(null);
              retTypeList.clear();
              retTypeList.add(null);
              methodList.clear();
              methodList.add(null);
              
              for (int i=0;i<methods.length;i++){
                  strParam="";
                  listtmp=new ArrayList();
                  Class[] partypes=methods[i].getParameterTypes();
                  if(partypes!=null && partypes.length>0){
                    for(int j=0;j<partypes.length;j++){
                        listtmp.add(partypes[j].getName());
                        // Each parameter name gets a leading comma, and the first comma is dropped
                        // below: int and java.lang.String give "int,java.lang.String", shown as
                        // "foo(int,java.lang.String)".
                        strParam =strParam+","+partypes[j].getName();
                    }
                  }
                  if(strParam.length()>0){
                   	 strParam =strParam.substring(1);
                  }
                  paramList.add(listtmp);
                  // The source form of the type: java.lang.String[], not [Ljava.lang.String;
                  retTypeList.add(methods[i].getReturnType().getCanonicalName());
                  methodList.add(methods[i].getName());
                  jcb3.addItem(methods[i].getName()+"("+strParam+")");
              }
            }catch(Exception ex){
              ex.printStackTrace();
            }
          }
       }
    }

    /**
     * Throws IOException unless file's canonical path lies under dir. Canonical form resolves ".."
     * and links. Appending the separator means "/tmp/ab/x.jar" is not accepted under "/tmp/a".
     */
    private static void checkInsideDir(String dir, File file) throws IOException {
        String basePath = new File(String.valueOf(dir)).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Jar file outside of directory: " + file);
        }
    }

    /**
     * Event coordinates are relative to the label, which moves with the dialog. A press at (10,5)
     * followed by a drag reported at (30,8) moves the dialog by (20,3).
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
