/*
 * Generates a Java code snippet for a database operation and writes it into a text pane supplied
 * by the caller. During construction it asks the servlet for external resources and lists those of
 * type "SQL" in jcb1, keeping their maps in sqlList at matching indices. jcb2 offers five
 * operations. On OK, the chosen resource's ConType decides how the snippet obtains its connection,
 * and the operation index picks the statement template. The pane's existing text is kept ahead of
 * the generated code. The title bar adapter classes forward presses and drags so that the press
 * stores origin and each drag moves the dialog.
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
import java.awt.Font;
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

public class ExcuteSQLDlg extends JDialog implements ActionListener {
  JPanel panel1 = new JPanel();
  JLabel titlebarlabel = new JLabel();
  JLabel logolabel = new JLabel();
  JButton closeWinJB = new JButton();
  JButton btnCancel = new JButton();
  Point origin = new Point();
  JLabel jLabelTitle = new JLabel();
  JButton btnOK = new JButton();
  ImageIcon imagebg = new ImageIcon(getClass().getResource(
      "/images/backgroud1.gif"));
  JLabel jlabelbg = new JLabel(imagebg);

  JLabel jLabel4 = new JLabel("连接方式：");
  JLabel jLabel5 = new JLabel("执行方法：");
  JComboBox jcb1 = new JComboBox();
  JComboBox jcb2 = new JComboBox();

  /**
   * The caller's pane. It is read only when OK succeeds, and its text is then replaced by its old
   * text followed by the generated snippet.
   */
  JTextPane jta;
  List sqlList = new ArrayList();

  //Construct the dialog
  public ExcuteSQLDlg(Frame parent,JTextPane textPane) throws HeadlessException {
    super(parent);
    try {
      // A failure in jbInit is printed and swallowed, so a dialog is still returned, possibly with
      // only some of its entries filled.
      jta = textPane;
      jbInit();
      pack();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    this.setUndecorated(true);
    this.setResizable(false);

    panel1.setLayout(new XYLayout());
    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
        "/images/TitleBarM.gif")));
    titlebarlabel.setText("");
    titlebarlabel.addMouseListener(new ExcuteSQLDlg_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new ExcuteSQLDlg_titlebarlabel_mouseMotionAdapter(this));
    logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
    logolabel.setText(this.getTitle());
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
    btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
    btnCancel.setMargin(new Insets(0, 0, 0, 0));
    btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource(
        "/images/back.gif")));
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
    jLabelTitle.setText("SQL数据库操作");

    jLabel4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabel5.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

    btnOK.setText("");
    btnOK.setIcon(new ImageIcon(getClass().getResource(
        "/images/queren.gif")));
    btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnOK.setBorderPainted(false);
    btnOK.setContentAreaFilled(false);
    btnOK.setFocusPainted(false);
    btnOK.addActionListener(this);

    jcb1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jcb1.setBackground(Color.white);
    // jcb1 reports selections to this listener, but its source matches no branch in
    // actionPerformed, so changing the selection does nothing.
    jcb1.addActionListener(this);
    jcb2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jcb2.setBackground(Color.white);

    // Index 0 of each box is the placeholder rejected on OK. jcb2 indices 1 to 5 select the op
    // branches in actionPerformed, so reordering these items changes which template each entry
    // produces.
    jcb1.addItem("请选择");
    jcb2.addItem("请选择");
    jcb2.addItem("增(doInsert)");
    jcb2.addItem("删(doDelete)");
    jcb2.addItem("改(doUpdate)");
    jcb2.addItem("查(performQuery)");
    jcb2.addItem("执行SQL语句(performSql)");

    // index 0 placeholder so sqlList lines up with the jcb1 entries
    sqlList.add("");
    // The servlet is called during construction. If this throws, the error is printed and jcb1
    // keeps the entries added so far. Only entries whose type is "SQL" are added, and each is added
    // to both jcb1 and sqlList, so index i in one matches index i in the other.
    try {
    // A null result or a result of another type throws inside this try and is handled by the catch
    // below.
    List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl
        + "?method=getExternalResources&");
    for (int i = 0; i < list.size(); i++) {
      Map hmtmp = (Map) list.get(i);
      // The type is checked for null before comparing, so resources with no type are skipped
      // rather than failing the loop.
      if (hmtmp.get("type") != null && hmtmp.get("type").toString().equals("SQL")) {
        jcb1.addItem(hmtmp.get("name"));
        sqlList.add(hmtmp);
      }
    }
    }
    catch (Exception e) {
      e.printStackTrace();
    }


    panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
    panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
    panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));

    panel1.add(jLabel4, new XYConstraints(20, 40, -1, -1));
    panel1.add(jLabel5, new XYConstraints(20, 70, -1, -1));
    panel1.add(jcb1, new XYConstraints(80, 40, 220, 22));
    panel1.add(jcb2, new XYConstraints(80, 70, 220, 22));

    panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
    panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));

    panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
    panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
    getContentPane().add(panel1, BorderLayout.WEST);
  }


  public void actionPerformed(ActionEvent event) {
    Object src = event.getSource();

    if (src == btnOK) {

      // Rejecting index 0 here also means the "" placeholder at sqlList index 0 is never cast to
      // Map below.
      if (jcb1.getSelectedIndex() == 0 || jcb2.getSelectedIndex() == 0) {
        ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,
            "您没有选择正确的操作信息！");
        Utilities.setWindow(Studio.mainFrame, dlg);
        dlg.setSize(345, 150);
        dlg.show();
        return;
      }

      Map hm = (Map) sqlList.get(jcb1.getSelectedIndex());
      int op = jcb2.getSelectedIndex();
      String contype = hm.get("ConType") == null ? "SystemDefault":(String) hm.get("ConType");
      try {
        StringBuffer sb = new StringBuffer();
      // A null or empty pane gives the snippet alone. Otherwise the old text comes first, followed
      // by a newline.
      if (jta.getText() != null && jta.getText().length() > 0)
        sb.append(jta.getText()+"\n");

        // The snippet uses obj without declaring it, so it depends on the code it is inserted into
        // to provide obj, DbControl, Vector and Field.
        sb.append("DbControl db=DbControl.getInstance();\n");
        sb.append("java.sql.Connection con=null;\n");
        sb.append("try{\n");
        // Example: a resource whose ConType is "OutDataSource" produces a jndi_name literal built
        // from its jndi_name entry (passed through Utilities.escapeLiteral), followed by
        // db.getConnection(jndi_name).
        if (contype.equals("SystemDefault")) {
          sb.append("con=obj.getConnection();\n");
        }
        else if (contype.equals("OutDataSource")) {
          sb.append("String jndi_name=\"" + Utilities.escapeLiteral((String) hm.get("jndi_name")) + "\";\n");
          sb.append("con=db.getConnection(jndi_name);\n");
        }
        else if (contype.equals("ManualConnection")) {
          sb.append("String driverclass=\"" + Utilities.escapeLiteral((String) hm.get("driverclass")) + "\";\n");
          sb.append("String url=\"" + Utilities.escapeLiteral((String) hm.get("url")) + "\";\n");
          sb.append("String DBUser=\"" + Utilities.escapeLiteral((String) hm.get("DBUser")) + "\";\n");
          sb.append("String pwd=\"" + Utilities.escapeLiteral((String) hm.get("pwd")) + "\";\n");
          sb.append("con=db.getConnection(driverclass,url,DBUser,pwd);\n");
        }
        else {
          sb.append("con=obj.getConnection();\n");
        }

        // Example: choosing the fourth jcb2 entry (index 3) emits tableName, whereClause and
        // vecFields declarations and a db.doUpdate call. The templates contain placeholder table
        // and field names for the user to edit.
        if(op==1){
          sb.append("String tableName=\"\";//数据库表名\n");
          sb.append("Vector vecFields=new Vector();//存放数据字段信息的Vector\n");
          sb.append("vecFields.addElement(new Field(\"fieldname\",\"fieldvalue\"));//放入字段信息，有多个字段同样的方法加入\n");
          sb.append("db.doInsert(tableName,vecFields,con);\n");
        }else if(op==2){
          sb.append("String tableName=\"\";//数据库表名\n");
          sb.append("String whereClause=\"fieldname='aaa'\";//条件\n");
          sb.append("db.doDelete(tableName,whereClause,con);\n");
        }else if(op==3){
          sb.append("String tableName=\"\";//数据库表名\n");
          sb.append("String whereClause=\"fieldname='aaa'\";//条件\n");
          sb.append("Vector vecFields=new Vector();//存放数据字段信息的Vector\n");
          sb.append("vecFields.addElement(new Field(\"fieldname\",\"fieldvalue\"));//放入字段信息，有多个字段同样的方法加入\n");
          sb.append("db.doUpdate(tableName,vecFields,whereClause,con);\n");
        }else if(op==4){
          // The query template loops over the result rows, with the column reads left as comments
          // in the generated text.
          sb.append("String strSql=\"select fieldnameA,fieldnameB from tableName where fieldnameC='aaa'\";//查询语句\n");
          sb.append("Vector vecData=db.performQuery(strSql,con);\n");
          sb.append("Vector vecRow;\n");
          sb.append("for(int i = 0; i < vecData.size(); i++) {\n");
          sb.append("vecRow = (Vector) vecData.elementAt(i);\n");
          sb.append("//String str1 = (String) vecRow.elementAt(0);\n");
          sb.append("//String str2 = (String) vecRow.elementAt(1);\n");
          sb.append("}\n");
        }else if(op==5) {
          sb.append("String strSql=\"\";//要执行的sql语句\n");
          sb.append("db.performSql(strSql,con);\n");
        }
        // Every op, including an index with no template, is wrapped in the same try with a catch
        // that prints the stack trace.
        sb.append("}\n");
        sb.append("catch(Exception e){\n");
        sb.append("e.printStackTrace();\n");
        sb.append("}\n");
        // No finally block is emitted for SystemDefault or an unrecognised type. Only connections
        // obtained through db are passed to freeConnection.
        if(contype.equals("OutDataSource") || contype.equals("ManualConnection")){
         sb.append("finally{//释放连接\n");
         sb.append("try {db.freeConnection(con);}\n");
         sb.append("catch(Exception e){e.printStackTrace();}\n");
         sb.append("}\n");
        }
        // setText is the only step that changes the pane, so an exception earlier in the try
        // leaves the pane's text as it was.
        jta.setText(sb.toString());
        this.dispose();

      }catch (Exception e) {
        e.printStackTrace();
      }

      // Reached on both the success and the exception path, so OK always closes the dialog once
      // the selection check has passed.
      this.dispose();
    }

    else if (src == btnCancel || src == closeWinJB) {
      dispose();
    }
  }

  /**
   * The offset from the press point recorded in origin moves the dialog along with the cursor.
   * Example: pressed at (10,5), dialog at (100,200), drag event at (30,8) moves it to (120,203).
   */
  void titlebarlabel_mouseDragged(MouseEvent e) {
    Point frameP = this.getLocation();
    this.setLocation(frameP.x + e.getX() - origin.x,
                     frameP.y + e.getY() - origin.y);
  }

  /**
   * Records the press point inside titlebarlabel that later drags are measured from.
   */
  void titlebarlabel_mousePressed(MouseEvent e) {
    origin.x = e.getX();
    origin.y = e.getY();
  }


}
