/*
 * Swing dialog for choosing the operators of a workflow node: organizations, roles, groups, users,
 * task pools, one relation rule and one custom extension class. The constructor splits the
 * incoming string by type prefix with getOperator. It loads candidates through servlet calls on
 * Studio.mainFrame and fills ItemNode arrays that back the JLists. It then builds only the tabs
 * that PropertyTable.mapVisibleSet marks "true". actionPerformed moves nodes between the available
 * and selected arrays and resets the list data after each change, and four buttons close the
 * dialog. Afterwards the caller reads isSelect or isSelectAll and calls getOperatorList, which
 * writes the selection back in the same prefixed format the constructor reads.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.org.model.GroupModel;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.studio.PropertyTable;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.model.ItemNode;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;

/**
 * <p>Title: 人员选择对话框组件</p>
 * @see PropertyTable
 */

public class OperatorDlg extends JDialog implements ActionListener {
  JPanel panelMain = new JPanel();//主面板
  JLabel titlebarlabel = new JLabel();//标题标签
  JLabel logolabel = new JLabel();//图标标签
  JButton closeWinJB = new JButton();//关闭窗口按钮

  /**
   * Mouse position inside the title bar label at the last press; titlebarlabel_mouseDragged
   * measures each drag from this point.
   */
  Point origin = new Point();//窗口位置设置变量
  JLabel jLabelTitle = new JLabel();
  JButton btnOK = new JButton("确定");//确定按钮
  JButton btnAll = new JButton("所有用户");//所有用户按钮

  JButton btnCancel = new JButton("退出");//关闭按钮
  //对于各种操作者的最大选择上限
  private static final int MAX_SELECT_DEPT = Integer.parseInt((String) PropertyTable.mapMaxSelect.get("机构"));
  /**
   * These limits are parsed as decimal strings from PropertyTable.mapMaxSelect when the class
   * loads. They fix the length of each selected array, so at most that many entries of a type can
   * be chosen; setItemValue ignores an addition once every slot is full.
   */
  private static final int MAX_SELECT_ROLE = Integer.parseInt((String) PropertyTable.mapMaxSelect.get("角色"));
  private static final int MAX_SELECT_Group = Integer.parseInt((String) PropertyTable.mapMaxSelect.get("群组"));
  private static final int MAX_SELECT_TaskPool = Integer.parseInt((String) PropertyTable.mapMaxSelect.get("任务池"));
  private static final int MAX_SELECT_USER = Integer.parseInt((String) PropertyTable.mapMaxSelect.get("用户"));

  //已选操作者
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemDept; //保存操作者部门的数组
  /**
   * Each "all" array is sized to the server's candidate list and holds null where an entry was
   * preselected or moved to the selected side; those gaps are where deleted entries are put back.
   * The selected arrays keep their fixed length, and the JLists show null slots as empty rows.
   */
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemAllRole;  //保存所有角色的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemRole;   //保存操作者角色的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemAllGroup;  //保存所有群组的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemGroup;   //保存操作者群组的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemAllTaskPool;  //保存所有任务池的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemTaskPool;   //保存操作者任务池的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemAllUser;    //保存所有用户的数组
  private com.obmerex.echain.workflow.studio.model.ItemNode[] itemUser;   //保存操作者用户的数组

  JTextField ExtendNodeID = new JTextField();
  /**
   * Each entry's position equals its two-digit code because the placeholder takes index 0, so
   * "03..." sits at index 3. initRationalTab selects by parsing the code as an index, and
   * getOperatorList writes the first two characters back out.
   */
  private String[] rationalList = {"待选择",
                                   "01.流程启动者",
                                   "02.流程管理者",
                                   "03.前一办理人",
                                   "04.上级办理人",
                                   "05.所有参与者",
                                   "06.同机构人员",
                                   "07.下级办理人",
                                   "08.机构领导",
                                   "09.机构主管",
                                   "10.继承已处理过节点",
                                   "11.从表单字段读取",
                                   "12.同一机构线上"};

  /**
   * Each map takes a combo-box index written as a decimal string to the id behind that entry, so
   * key "0" is the first item added to the matching combo box; actionPerformed looks up the
   * selected index here before querying users.
   */
  private HashMap mapDept = new HashMap();
  private HashMap mapRole = new HashMap();
  private HashMap mapGroup = new HashMap();
  private HashMap mapTaskPool = new HashMap();
  /**
   * Next mapDept key while createNodes walks the organization tree; initTree resets it to 0 so
   * keys line up with jcbDept positions.
   */
  int nCount = 0;
  /**
   * Public results read after the dialog closes: only OK sets isSelect and only the all-users
   * button sets isSelectAll, while cancel and the close icon leave both false.
   */
  public boolean isSelect = false; //判断是否添加操作者
  public boolean isSelectAll = false; //判断是否所有用户
  private JTabbedPane tabPane = new JTabbedPane();//选项卡面板
  private JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  //选择组织机构选项卡
  JPanel plDept = new JPanel(new BorderLayout());
  JPanel plTree = new JPanel(new BorderLayout());
  private JPanel deptPanel = new JPanel(new GridBagLayout());
  private GridBagConstraints deptBag = new GridBagConstraints();
  JScrollPane paneTree = new JScrollPane();
  private JTree deptTree;
  JScrollPane paneDept = new JScrollPane();
  private JList lstDept = new JList();
  private JButton btnAddDept = new JButton("添加");
  private JButton btnDelDept = new JButton("删除");

  //选择角色选项卡
  JPanel plAllRole = new JPanel(new BorderLayout());
  JPanel plRole = new JPanel(new BorderLayout());
  private JPanel rolePanel = new JPanel(new GridBagLayout());
  private GridBagConstraints roleBag = new GridBagConstraints();
  JScrollPane paneAllRole = new JScrollPane();
  JScrollPane paneRole = new JScrollPane();
  JList lstAllRole = new JList();
  JList lstRole = new JList();
  private JButton btnAddRole = new JButton("添加 >>");
  private JButton btnDelRole = new JButton("<< 删除");
  JTextField selRole = new JTextField();

  //选择群组选项卡
  JPanel plAllGroup = new JPanel(new BorderLayout());
  JPanel plGroup = new JPanel(new BorderLayout());
  private JPanel groupPanel = new JPanel(new GridBagLayout());
  private GridBagConstraints groupBag = new GridBagConstraints();
  JScrollPane paneAllGroup = new JScrollPane();
  JScrollPane paneGroup = new JScrollPane();
  JList lstAllGroup = new JList();
  JList lstGroup = new JList();
  private JButton btnAddGroup = new JButton("添加 >>");
  private JButton btnDelGroup = new JButton("<< 删除");

  //选择任务池选项卡
  JPanel plAllTaskPool = new JPanel(new BorderLayout());
  JPanel plTaskPool = new JPanel(new BorderLayout());
  private JPanel taskpoolPanel = new JPanel(new GridBagLayout());
  private GridBagConstraints taskpoolBag = new GridBagConstraints();
  JScrollPane paneAllTaskPool = new JScrollPane();
  JScrollPane paneTaskPool = new JScrollPane();
  JList lstAllTaskPool = new JList();
  JList lstTaskPool = new JList();
  private JButton btnAddTaskPool = new JButton("添加 >>");
  private JButton btnDelTaskPool = new JButton("<< 删除");

  //选择用户选项卡
  JPanel plQry1 = new JPanel(new BorderLayout());
  JPanel plQry2 = new JPanel(new BorderLayout());
  JPanel plQryUser = new JPanel(new BorderLayout());
  private GridBagConstraints userBag = new GridBagConstraints();
  JPanel plUserContent = new JPanel(new BorderLayout());
  JPanel plUser = new JPanel(new BorderLayout());
  JPanel plBtn = new JPanel(new BorderLayout());
  JPanel plQry = new JPanel(new BorderLayout());

  private JPanel userPanel = new JPanel(new GridBagLayout());

  JPanel rationalPanel = new JPanel(new BorderLayout());
  JPanel raPanel = new JPanel(new BorderLayout());
  private JComboBox jcbRational = new JComboBox();

  JPanel extPanel = new JPanel(new BorderLayout());
  JTextField ExtClassName = new JTextField();

  private JComboBox jcbDept = new JComboBox();
  private JComboBox jcbRole = new JComboBox();
  private JComboBox jcbGroup = new JComboBox();
  private JComboBox jcbTaskPool = new JComboBox();
  private JRadioButton jrbDept = new JRadioButton();
  private JRadioButton jrbRole = new JRadioButton();
  private ButtonGroup bg = new ButtonGroup();
  JScrollPane paneQryUser = new JScrollPane();
  JScrollPane paneUser = new JScrollPane();
  private JList lstQryUser = new JList();
  private JList lstUser = new JList();

  private JTextField urlField = new JTextField();
  private JButton btnAddUser = new JButton("添加");
  private JButton btnDelUser = new JButton("删除");

  //各类操作者的显示名称
  String sdisdep = (String) PropertyTable.mapOperatorDlgSet.get("机构");
  /**
   * Tab titles and label text for each type come from PropertyTable.mapOperatorDlgSet; sdisdep
   * also forms the name of the hidden tree root.
   */
  String sdisrole = (String) PropertyTable.mapOperatorDlgSet.get("角色");
  String sdisgroup = (String) PropertyTable.mapOperatorDlgSet.get("群组");
  String sdistaskpool = (String) PropertyTable.mapOperatorDlgSet.get("任务池");
  String sdisuser = (String) PropertyTable.mapOperatorDlgSet.get("用户");
  String sdisration = (String) PropertyTable.mapOperatorDlgSet.get("关系");
  String sdisext = (String) PropertyTable.mapOperatorDlgSet.get("自定义扩展");

  public static void main(String[] args) {
    new OperatorDlg(null, "");
  }

  /**
   * 构造函数
   * @param parent      对话框的父窗口
   * @param sContent    窗口打开时默认需要选择的操作者字符串,格式:
   *                    角色:R.角色ID;用户：U.用户ID
   */
  public OperatorDlg(Frame parent, String sContent) {
    super(parent);
    try {
      // jbInit runs first to build the title bar and set fonts; if it throws, the trace is printed
      // and construction goes on.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    getContentPane().setLayout(new BorderLayout());
    setBounds(100, 120, 576, 310);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    //将各个操作者的设置进行初始化
    if (PropertyTable.mapVisibleSet.get("机构") != null) {
      // Each loader runs only when its key in mapVisibleSet is exactly "true"; a missing key or
      // any other value skips that type and leaves its arrays null. initTree has to run before
      // initLayout, because initDeptPanel places deptTree, which initTree creates.
      if (PropertyTable.mapVisibleSet.get("机构").equals("true"))
        initTree(sContent);
    }
    if (PropertyTable.mapVisibleSet.get("角色") != null) {
      if (PropertyTable.mapVisibleSet.get("角色").equals("true"))
        initRoleTab(sContent);
    }
    if (PropertyTable.mapVisibleSet.get("群组") != null) {
      if (PropertyTable.mapVisibleSet.get("群组").equals("true"))
        initGroupTab(sContent);
    }
    if (PropertyTable.mapVisibleSet.get("用户") != null) {
      if (PropertyTable.mapVisibleSet.get("用户").equals("true"))
        initUserTab(sContent);
    }
    if (PropertyTable.mapVisibleSet.get("任务池") != null) {
      if (PropertyTable.mapVisibleSet.get("任务池").equals("true"))
        initTaskPoolTab(sContent);
    }
    // Panels are built after the data loaders, so jcbDept and jcbRole are already filled when
    // initUserPanel attaches their listeners; filling them therefore starts no user queries.
    initLayout();
    // The relation loader runs after initLayout because jcbRational only receives its items and
    // listener in initRationPane; selecting an index before that would find an empty combo box.
    if (PropertyTable.mapVisibleSet.get("关系") != null) {
      if (PropertyTable.mapVisibleSet.get("关系").equals("true"))
        initRationalTab(sContent);
    }
    if (PropertyTable.mapVisibleSet.get("自定义扩展") != null) {
      if (PropertyTable.mapVisibleSet.get("自定义扩展").equals("true"))
        initExtTab(sContent);
    }
  }

  /**
   * 初始化窗口布局
   */
  private void initLayout() {
    // The undecorated dialog gets its own title bar in the north, the tabs in the center and the
    // OK, all-users and cancel row in the south.
    getContentPane().add("North", panelMain);
    initTabPane();
    getContentPane().add("Center", tabPane);
    initButtonPanel();
    getContentPane().add("South", panel1);
  }

  private void add(Container cn, Component c, GridBagConstraints gbc, int x,
                   int y, int w, int h) {
    // One GridBagConstraints object is reused per panel; this works because GridBagLayout keeps
    // its own copy of the constraints on each add, so later changes to gbc do not move components
    // already placed.
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    cn.add(c, gbc);
  }

  /**
   * 根据设置显示各个操作者页面
   */
  private void initTabPane() {
    // Tabs appear in a fixed order: "机构", "角色", "群组", "用户", "任务池", "关系", "自定义扩展". Each is gated by
    // the same "true" check the constructor uses for loading.
    if (PropertyTable.mapVisibleSet.get("机构") != null) {
      if (PropertyTable.mapVisibleSet.get("机构").equals("true"))
        initDeptPanel();
    }
    if (PropertyTable.mapVisibleSet.get("角色") != null) {
      if (PropertyTable.mapVisibleSet.get("角色").equals("true"))
        initRolePanel();
    }
    if (PropertyTable.mapVisibleSet.get("群组") != null) {
      if (PropertyTable.mapVisibleSet.get("群组").equals("true"))
        initGroupPanel();
    }
    if (PropertyTable.mapVisibleSet.get("用户") != null) {
      if (PropertyTable.mapVisibleSet.get("用户").equals("true"))
        initUserPanel();
    }
    if (PropertyTable.mapVisibleSet.get("任务池") != null) {
      if (PropertyTable.mapVisibleSet.get("任务池").equals("true"))
        initTaskPoolPanel();
    }
    if (PropertyTable.mapVisibleSet.get("关系") != null) {
      if (PropertyTable.mapVisibleSet.get("关系").equals("true"))
        initRationPane();
    }
    if (PropertyTable.mapVisibleSet.get("自定义扩展") != null) {
      if (PropertyTable.mapVisibleSet.get("自定义扩展").equals("true"))
        initExtPane();
    }
  }
  private void initExtPane() {
    ExtClassName.setToolTipText("这里输入应用自定义的办理人列表扩展实现类名");
    extPanel.add(ExtClassName, BorderLayout.NORTH);
    tabPane.add(sdisext, extPanel);
  }
  private void initRationPane() {
    rationalPanel.add(raPanel, BorderLayout.NORTH);
    JLabel lb = new JLabel("可选" + sdisration + "：");
    lb.setFont(new Font("Dialog", Font.PLAIN, 12));
    jcbRational.setFont(new Font("Dialog", Font.PLAIN, 12));
    raPanel.add(lb, BorderLayout.WEST);
    raPanel.add(jcbRational, BorderLayout.CENTER);
    // ExtendNodeID sits under the combo box and starts hidden; actionPerformed shows it only for
    // codes 10 and 11, which need an extra value.
    raPanel.add(ExtendNodeID, BorderLayout.SOUTH);
    for (int i = 0; i < rationalList.length; i++) {
      jcbRational.addItem(rationalList[i]);
    }
    // The listener is attached after the items are added, so filling the combo box does not reach
    // actionPerformed.
    jcbRational.addActionListener(this);
    tabPane.add(sdisration, rationalPanel);
  }

  private void initDeptPanel() {
    //设定panel,gridBag.add组件
    deptBag.fill = 10;
    deptBag.weightx = 10.0;
    deptBag.weighty = 10.0;
    // The add and delete buttons take grid column 3, rows 2 and 3, between the tree in columns 0
    // to 2 and the selected list in columns 4 to 6. Their weight of 10 against the panels' 100
    // gives the button column a smaller share of extra space.
    btnAddDept.addActionListener(this);
    add(deptPanel, btnAddDept, deptBag, 3, 2, 1, 1);
    btnDelDept.addActionListener(this);
    add(deptPanel, btnDelDept, deptBag, 3, 3, 1, 1);

    //Scroll
    deptBag.fill = GridBagConstraints.BOTH;
    deptBag.weightx = 100.0;
    deptBag.weighty = 100.0;

    // deptTree is built by initTree, so this panel depends on initTree having run first.
    paneTree.getViewport().add(deptTree, null);
    JLabel lb1 = new JLabel("可选" + sdisdep + "：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plTree.add(lb1, BorderLayout.NORTH);
    plTree.add(paneTree, BorderLayout.CENTER);

    add(deptPanel, plTree, deptBag, 0, 0, 3, 4);

    paneDept.getViewport().add(lstDept, null);
    JLabel lb2 = new JLabel("已选" + sdisdep + "：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plDept.add(lb2, BorderLayout.NORTH);
    plDept.add(paneDept);
    add(deptPanel, plDept, deptBag, 4, 0, 3, 4);

    tabPane.add(sdisdep, deptPanel);
  }

  private void initRolePanel() {
    //设定panel,gridBag.add组件
    roleBag.fill = 10;
    roleBag.weightx = 10.0;
    roleBag.weighty = 10.0;
    btnAddRole.addActionListener(this);
    add(rolePanel, btnAddRole, roleBag, 3, 2, 1, 1);
    btnDelRole.addActionListener(this);
    add(rolePanel, btnDelRole, roleBag, 3, 3, 1, 1);

    //Scroll (可选角色)
    roleBag.fill = GridBagConstraints.BOTH;
    roleBag.weightx = 100.0;
    roleBag.weighty = 100.0;
    paneAllRole.getViewport().setView(lstAllRole);
    JPanel plSelRole = new JPanel(new BorderLayout());
    JLabel lb1 = new JLabel("可选" + sdisrole + "：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plSelRole.add(lb1, BorderLayout.NORTH);
    selRole.setFont(new Font("Dialog", Font.PLAIN, 12));
    plSelRole.add(selRole, BorderLayout.CENTER);
    // Pressing Enter in selRole fires an action that re-queries roles by name through
    // initSelRoleTab.
    selRole.addActionListener(this);
    plAllRole.add(plSelRole, BorderLayout.NORTH);
    plAllRole.add(paneAllRole, BorderLayout.CENTER);
    add(rolePanel, plAllRole, roleBag, 0, 2, 3, 4);
    //Scroll
    paneRole.getViewport().setView(lstRole);
    JLabel lb2 = new JLabel("已选" + sdisrole + "：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plRole.add(lb2, BorderLayout.NORTH);
    plRole.add(paneRole, BorderLayout.CENTER);
    add(rolePanel, plRole, roleBag, 4, 0, 3, 4);

    tabPane.add(sdisrole, rolePanel);
  }

  private void initGroupPanel() {
    //设定panel,gridBag.add组件
    groupBag.fill = 10;
    groupBag.weightx = 10.0;
    groupBag.weighty = 10.0;
    btnAddGroup.addActionListener(this);
    add(groupPanel, btnAddGroup, groupBag, 3, 2, 1, 1);
    btnDelGroup.addActionListener(this);
    add(groupPanel, btnDelGroup, groupBag, 3, 3, 1, 1);

    //Scroll (可选群组)
    groupBag.fill = GridBagConstraints.BOTH;
    groupBag.weightx = 100.0;
    groupBag.weighty = 100.0;
    paneAllGroup.getViewport().setView(lstAllGroup);
    JLabel lb1 = new JLabel("可选" + sdisgroup + "：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plAllGroup.add(lb1, BorderLayout.NORTH);
    plAllGroup.add(paneAllGroup, BorderLayout.CENTER);

    add(groupPanel, plAllGroup, groupBag, 0, 0, 3, 4);
    //Scroll
    paneGroup.getViewport().setView(lstGroup);
    JLabel lb2 = new JLabel("已选" + sdisgroup + "：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plGroup.add(lb2, BorderLayout.NORTH);
    plGroup.add(paneGroup, BorderLayout.CENTER);
    add(groupPanel, plGroup, groupBag, 4, 0, 3, 4);

    tabPane.add(sdisgroup, groupPanel);
  }

  private void initTaskPoolPanel() {
    //设定panel,gridBag.add组件
    taskpoolBag.fill = 10;
    taskpoolBag.weightx = 10.0;
    taskpoolBag.weighty = 10.0;
    btnAddTaskPool.addActionListener(this);
    add(taskpoolPanel, btnAddTaskPool, taskpoolBag, 3, 2, 1, 1);
    btnDelTaskPool.addActionListener(this);
    add(taskpoolPanel, btnDelTaskPool, taskpoolBag, 3, 3, 1, 1);

    //Scroll (可选任务池)
    taskpoolBag.fill = GridBagConstraints.BOTH;
    taskpoolBag.weightx = 100.0;
    taskpoolBag.weighty = 100.0;
    paneAllTaskPool.getViewport().setView(lstAllTaskPool);
    JLabel lb1 = new JLabel("可选" + sdistaskpool + "：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plAllTaskPool.add(lb1, BorderLayout.NORTH);
    plAllTaskPool.add(paneAllTaskPool, BorderLayout.CENTER);

    add(taskpoolPanel, plAllTaskPool, taskpoolBag, 0, 0, 3, 4);
    //Scroll
    paneTaskPool.getViewport().setView(lstTaskPool);
    JLabel lb2 = new JLabel("已选" + sdistaskpool + "：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plTaskPool.add(lb2, BorderLayout.NORTH);
    plTaskPool.add(paneTaskPool, BorderLayout.CENTER);
    add(taskpoolPanel, plTaskPool, taskpoolBag, 4, 0, 3, 4);

    tabPane.add(sdistaskpool, taskpoolPanel);
  }

  private void initUserPanel() {
    JPanel plLeft = new JPanel(new BorderLayout());
    if (PropertyTable.mapVisibleSet.get("机构") != null) {
      if (PropertyTable.mapVisibleSet.get("机构").equals("true")) {
        jrbDept.setText(sdisdep);
        jrbDept.addActionListener(this);
        jcbDept.addActionListener(this);
        plQry1.add(jrbDept, BorderLayout.WEST);
        plQry1.add(jcbDept, BorderLayout.CENTER);
        plQry.add(plQry1, BorderLayout.NORTH);
        // The organization radio button starts selected. Both radio buttons join bg, so only one
        // is on at a time, and actionPerformed enables the combo box that matches it.
        jrbDept.setSelected(true);
        bg.add(jrbDept);
      }
    }

    if (PropertyTable.mapVisibleSet.get("角色") != null) {
      if (PropertyTable.mapVisibleSet.get("角色").equals("true")) {

        jrbRole.setText(sdisrole);
        jrbRole.addActionListener(this);
        jcbRole.addActionListener(this);
        plQry2.add(jrbRole, BorderLayout.WEST);
        plQry2.add(jcbRole, BorderLayout.CENTER);
        plQry.add(plQry2, BorderLayout.CENTER);
        bg.add(jrbRole);
      }

    }
    paneQryUser.getViewport().setView(lstQryUser);
    JLabel lb1 = new JLabel("可选" + sdisuser + "：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plQryUser.add(lb1, BorderLayout.NORTH);

    plQryUser.add(paneQryUser, BorderLayout.CENTER);
    plLeft.add(plQry, BorderLayout.NORTH);
    plLeft.add(plQryUser, BorderLayout.CENTER);
    btnAddUser.addActionListener(this);
    btnDelUser.addActionListener(this);
    plBtn.add(new JLabel(" "), BorderLayout.NORTH);
    plBtn.add(new JLabel(" "), BorderLayout.NORTH);
    plBtn.add(new JLabel(" "), BorderLayout.NORTH);
    plBtn.add(btnAddUser, BorderLayout.CENTER);
    plBtn.add(btnDelUser, BorderLayout.SOUTH);
    paneUser.getViewport().setView(lstUser);
    JLabel lb2 = new JLabel("已选" + sdisuser + "：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plUser.add(lb2, BorderLayout.NORTH);
    plUser.add(paneUser, BorderLayout.CENTER);

    userBag.fill = 10;
    userBag.weightx = 10.0;
    userBag.weighty = 10.0;
    // plBtn holds the add and delete buttons in column 3, between the query side in columns 0 to 2
    // and the selected users in columns 4 to 6.
    add(userPanel, plBtn, userBag, 3, 2, 1, 1);
    userBag.fill = GridBagConstraints.BOTH;
    userBag.weightx = 50.0;
    userBag.weighty = 50.0;
    add(userPanel, plUser, userBag, 4, 0, 3, 4);
    add(userPanel, plLeft, userBag, 0, 0, 3, 4);
    tabPane.add(sdisuser, userPanel);
  }

  //按钮面板
  private void initButtonPanel() {
    // All three buttons route to actionPerformed, which hides and disposes the dialog for each of
    // them.
    btnOK.addActionListener(this);
    panel1.add(btnOK);
    btnAll.addActionListener(this);
    panel1.add(btnAll);

    btnCancel.addActionListener(this);
    panel1.add(btnCancel);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    Object src = event.getSource();
    com.obmerex.echain.workflow.studio.model.ItemNode node;
    // Enter in the role search field rebuilds the available roles; the view is set again so the
    // scroll pane shows lstAllRole.
    if (src == selRole) {
      String selRoleText = selRole.getText();
      initSelRoleTab("", selRoleText);
      paneAllRole.getViewport().setView(lstAllRole);
    } else if (src == btnAll) {
      isSelectAll = true;
    } else if (src == btnOK) {
      isSelect = true;
    }
    // Closing is handled before the add and remove branches, which never match these sources. The
    // caller tells the closing buttons apart only through isSelect and isSelectAll.
    if (src == btnOK || src == btnAll || src == btnCancel || src == closeWinJB) {
      setVisible(false);
      dispose();
    }
    if (src == btnAddDept) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) deptTree.getLastSelectedPathComponent();
      // Tree nodes and preselected entries are separate objects, because setItem creates new
      // ItemNodes, so duplicates are found by comparing keys while ignoring case; the identity
      // check in setItemValue would miss them. With no tree selection the loop is skipped and
      // setItemValue returns at once.
      for (int i = 0; node != null && i < itemDept.length; i++) {
        if (itemDept[i] != null &&
            itemDept[i].getNodePK().equalsIgnoreCase(node.getNodePK())) {
          return;
        }
      }
      setItemValue(itemDept, node);
      lstDept.setListData(itemDept);
    }

    if (src == btnDelDept) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstDept.getSelectedValue();
      if (node == null) {
        return;
      }
      // The object shown in lstDept is the one stored in itemDept, so removal by identity finds
      // it.
      removeItemValue(itemDept, node);
      lstDept.setListData(itemDept);
    }

    // Adding moves the object: its slot in itemAllRole becomes null and it goes into the first
    // free slot of itemRole. Both lists are reset so they redraw from the changed arrays.
    if (src == btnAddRole) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstAllRole.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemAllRole, node);
      lstAllRole.setListData(itemAllRole);
      setItemValue(itemRole, node);
      lstRole.setListData(itemRole);
    }
    // Deleting reverses the move. Example: roles a, b and c with R.b preselected give itemAllRole
    // {a, null, c}; deleting b from the selected list puts it back into slot 1, the first null.
    if (src == btnDelRole) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstRole.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemRole, node);
      lstRole.setListData(itemRole);
      setItemValue(itemAllRole, node);
      lstAllRole.setListData(itemAllRole);
    }
    // Same move between the available and selected arrays as for roles, on the group arrays.
    if (src == btnAddGroup) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstAllGroup.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemAllGroup, node);
      lstAllGroup.setListData(itemAllGroup);
      setItemValue(itemGroup, node);
      lstGroup.setListData(itemGroup);
    }
    if (src == btnDelGroup) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstGroup.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemGroup, node);
      lstGroup.setListData(itemGroup);
      setItemValue(itemAllGroup, node);
      lstAllGroup.setListData(itemAllGroup);
    }
    // Same move as for roles, on the task pool arrays.
    if (src == btnAddTaskPool) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstAllTaskPool.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemAllTaskPool, node);
      lstAllTaskPool.setListData(itemAllTaskPool);
      setItemValue(itemTaskPool, node);
      lstTaskPool.setListData(itemTaskPool);
    }
    if (src == btnDelTaskPool) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstTaskPool.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemTaskPool, node);
      lstTaskPool.setListData(itemTaskPool);
      setItemValue(itemAllTaskPool, node);
      lstAllTaskPool.setListData(itemAllTaskPool);
    }

    // Component.disable and enable switch which combo box can drive the user query.
    if (src == jrbDept) {
      jcbRole.disable();
      jcbDept.enable();
    }
    if (src == jrbRole) {
      jcbRole.enable();
      jcbDept.disable();
    }
    // JComboBox sends the action command "comboBoxChanged" when its selection changes. The
    // selected index becomes the mapDept key that gives the organization id; selecting the third
    // entry, for example, looks up "2".
    if (src == jcbDept &&
        event.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
      queryUserbyDept((String) mapDept.get(Integer.toString(jcbDept.
          getSelectedIndex())));
    }
    if (src == jcbRole &&
        event.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
      // The role combo index is looked up in mapRole, whose keys follow the order roles were added
      // in initRoleTab.
      queryUserbyRole((String) mapRole.get(Integer.toString(jcbRole.
          getSelectedIndex())));
    }
    if (src == btnAddUser) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstQryUser.getSelectedValue();
      if (node == null)
        return;
      // itemAllUser is rebuilt with new ItemNode objects on every query, so a user already chosen
      // from an earlier query is recognized only by key, compared while ignoring case.
      for (int i = 0; i < itemUser.length; i++) {
        if ( (itemUser[i] != null) &&
            (itemUser[i].getNodePK().equalsIgnoreCase(node.getNodePK()))
            ) {
          return;
        }

      }
      setItemValue(itemUser, node);
      lstUser.setListData(itemUser);
    }

    if (src == btnDelUser) {
      node = (com.obmerex.echain.workflow.studio.model.ItemNode) lstUser.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemUser, node);
      lstUser.setListData(itemUser);
    }
    // Codes 10 and 11 need a node id or a form field name, so the text field is shown with a
    // matching tooltip. Any other choice hides it; its text stays, but getOperatorList does not
    // write it out.
    if (src == jcbRational) {
      if (((String)jcbRational.getSelectedItem()).startsWith("10.")){
        ExtendNodeID.setToolTipText("这里输入所要继承的节点ID号(节点ID号可以点击相应的节点在任务栏中查看)");
        ExtendNodeID.setVisible(true);
      }else if (((String)jcbRational.getSelectedItem()).startsWith("11.")){
        ExtendNodeID.setToolTipText("这里输入所要读取的表单字段名称");
        ExtendNodeID.setVisible(true);
      }else
        ExtendNodeID.setVisible(false);
    }

  }

  /**
   * Builds only the title bar and fonts: no tabs are added and none of the item arrays are
   * created.
   */
  public OperatorDlg() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    getContentPane().setBackground(new Color(235, 235, 235));
    // With no native frame, panelMain supplies the title bar, and the two mouse adapters on
    // titlebarlabel let the user drag the window.
    setUndecorated(true);
    setResizable(false);
    panelMain.setLayout(new XYLayout());
    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/titleBarL.gif")));
    titlebarlabel.setText("");
    titlebarlabel.addMouseListener(new OperatorDlg_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new OperatorDlg_titlebarlabel_mouseMotionAdapter(this));
    logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
    logolabel.setText(this.getTitle());
    closeWinJB.setBorder(null);
    closeWinJB.setPreferredSize(new Dimension(19, 17));
    closeWinJB.setToolTipText("退出");
    closeWinJB.setBorderPainted(false);
    closeWinJB.setContentAreaFilled(false);
    closeWinJB.setFocusPainted(false);
    closeWinJB.setIcon(new ImageIcon(getClass().getResource("/images/closeWin.gif")));
    closeWinJB.setMargin(new Insets(0, 0, 0, 0));
    closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
    closeWinJB.setText("");
    closeWinJB.addActionListener(this);
    closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnCancel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnCancel.setActionCommand("");
    btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabelTitle.setForeground(Color.gray);
    jLabelTitle.setRequestFocusEnabled(true);
    jLabelTitle.setToolTipText("");
    jLabelTitle.setText("人员设置");
    btnOK.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnOK.setActionCommand("");
    btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnAll.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAll.setActionCommand("");
    btnAll.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // XYLayout places the title bar parts at fixed pixel positions; the close button's x of 545
    // puts it near the right edge of the 576-pixel-wide dialog set in the constructor.
    panelMain.add(closeWinJB, new XYConstraints(545, 4, -1, -1));
    panelMain.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panelMain.add(jLabelTitle, new XYConstraints(28, 5, 80, 17));
    panelMain.add(titlebarlabel, new XYConstraints( -5, -1, 580, -1));
    ExtendNodeID.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    ExtendNodeID.setText("");
    ExtendNodeID.setToolTipText("这里输入所要继承的节点ID号(节点ID号可以点击相应的节点在任务栏中查看)");
    ExtendNodeID.setVisible(false);
    panel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    panel1.setBackground(new Color(235, 235, 235));
    deptPanel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    tabPane.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelUser.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAddUser.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    urlField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstUser.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstQryUser.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jrbRole.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jrbDept.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jcbRole.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jcbDept.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelRole.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelRole.setFocusPainted(true);
    btnAddRole.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstRole.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAllRole.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelGroup.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAddGroup.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstGroup.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAllGroup.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelTaskPool.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAddTaskPool.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstTaskPool.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAllTaskPool.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelDept.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAddDept.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstDept.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
  }

  /**
   * 按类型前缀从操作者字符串中取出该类操作者的ID
   */
  private String[] getOperator(char cType, String sContent) {
    String str = "";
    String[] s = null;

    // Null or empty content gives null, which setItem treats as no preselection.
    if (sContent == null || sContent.length() == 0)
      return s;

    // When the type is not at the start, everything before its first occurrence is dropped and a
    // ';' is put in front, so the first entry also matches the split token. If the type never
    // appears, str is empty and the split gives a single empty piece, so no IDs.
    if (!sContent.startsWith(cType + ".")) {
      int i = sContent.indexOf(cType + ".");
      if (i != -1) {
        str = sContent.substring(i);
        str = ";" + str;
      } else {
        str = "";
      }
    } else {
      str = ";" + sContent;
    }
    //找出各种操作者
    String sToken = ";" + cType + ".";
    // The text is split on ";" + type + ".", so every piece after the first is one ID. For 'R'
    // with "U.a;R.b;R.c", str is ";R.b;R.c" and s is {"", "b", "c"}. Piece 0 is always empty, and
    // an ID's position in s, less one, is the slot setItem and initUserTab use.
    s = str.split(sToken);
    for (int i = 0; i < s.length; i++) {
      s[i] = Utilities.getStringBeforeChar(s[i], ';');
    }
    return s;
  }

  /**
   * This marks a preselected operator. The slot index is the key's position in sList less one, so with {"",
   * "b", "c"} the key "c" lands in item[1]. Keys are matched ignoring case. A true result tells
   * the caller to keep that entry out of the "available" list.
   */
  private boolean setItem(String[] sList, String sKey, String sName,
                          com.obmerex.echain.workflow.studio.model.ItemNode[] item) {
    if (sList == null) {
      return false;
    }
    for (int i = 1; i < sList.length; i++) {
      if (sList[i].equalsIgnoreCase(sKey)) {
        item[i - 1] = new com.obmerex.echain.workflow.studio.model.ItemNode(sName);
        item[i - 1].setNodeKey(sKey);
        return true;
      }
    }
    return false;
  }

  /**
   * 把对应节点添加到对应数据组中，用于存放当前的操作者
   */
  private void setItemValue(com.obmerex.echain.workflow.studio.model.ItemNode[] item,
                            com.obmerex.echain.workflow.studio.model.ItemNode value) {
    if (value == null) {
      return;
    }

    int i = 0;
    // The identity check comes first, so the same object is never stored twice. The value then
    // takes the first null slot; example: {A, null, C} plus D gives {A, D, C}. When every slot is
    // full the call does nothing.
    for (i = 0; i < item.length; i++) {
      if (item[i] == value) {
        return;
      }
    }

    for (i = 0; i < item.length; i++) {
      if (item[i] == null) {
        item[i] = value;
        return;
      }
    }
  }

  /**
   * Matches keys while ignoring case and skipping null slots; initSelRoleTab uses it to keep roles
   * that are already selected out of a new search result.
   */
  private boolean hasKey(com.obmerex.echain.workflow.studio.model.ItemNode[] item, String sKey) {
    for (int i = 0; i < item.length; i++) {
      if (item[i] != null && item[i].getNodePK().equalsIgnoreCase(sKey)) {
        return true;
      }
    }
    return false;
  }

  private void removeItemValue(com.obmerex.echain.workflow.studio.model.ItemNode[] item,
                               com.obmerex.echain.workflow.studio.model.ItemNode value) {
    if (value == null) {
      return;
    }

    // Every slot holding this exact object is cleared, leaving a null gap instead of shifting the
    // rest; setItemValue later fills such gaps.
    for (int i = 0; i < item.length; i++) {
      if (item[i] == value) {
        item[i] = null;
      }
    }
  }

  private void initTree(String sContent) {
    com.obmerex.echain.workflow.studio.model.ItemNode root = null;
    List list = null;

    // 'O' entries are the preselected organizations.
    String[] s = getOperator('O', sContent);

    itemDept = new com.obmerex.echain.workflow.studio.model.ItemNode[MAX_SELECT_DEPT];
    try {
      list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
          "?method=getAllOrgs&");
    } catch (Exception e) {
    }
    if (list == null) {
      list = new ArrayList();
    }
    root = new com.obmerex.echain.workflow.studio.model.ItemNode(sdisdep + "列表");
    nCount = 0;
    createNodes(root, null, list, s); //按机构上下级关系构建目录树
    deptTree = new JTree(root);
    deptTree.setRootVisible(false);
    deptTree.setShowsRootHandles(true);
    deptTree.setMaximumSize(new Dimension(74, 64));
    deptTree.setMinimumSize(new Dimension(74, 64));
    deptTree.setSize(74, 64);
    deptTree.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    // lstDept starts with the preselected organizations that setItem placed while createNodes ran.
    lstDept.setListData(itemDept);
  }

  private void createNodes(com.obmerex.echain.workflow.studio.model.ItemNode top, String sParent,
                           List list, String[] s) {
    com.obmerex.echain.workflow.studio.model.ItemNode node;
    OrgModel model = null;
    // Builds the tree depth-first. With sParent null, only organizations without a superior become
    // roots; otherwise those whose superior matches sParent, ignoring case, become children, and
    // each new node recurses at once. Every call scans the whole list. Example: A as root, B under
    // A and C under B give A>B>C and combo entries 0:A, 1:B, 2:C. An organization whose chain of
    // superiors never reaches a root is not added.
    for (int i = 0; i < list.size(); i++) {
      model = (OrgModel) list.get(i);

      if (sParent == null) {
        if (model.getSuporgid() == null) {
          node = new com.obmerex.echain.workflow.studio.model.ItemNode(model.getOrgname());
          node.setNodeKey(model.getOrgid());

          top.add(node);
          jcbDept.addItem(model.getOrgid() + "." + model.getOrgname());
          // The combo index and the mapDept key advance together, so index n always maps to the
          // nth organization in this order.
          mapDept.put(Integer.toString(nCount), model.getOrgid());
          nCount++;
          // The result of setItem is ignored, so preselected organizations stay in the tree and
          // also appear in lstDept.
          setItem(s, model.getOrgid(), model.getOrgname(), itemDept);
          createNodes(node, model.getOrgid(), list, s);
        }
      } else if (model.getSuporgid() != null &&
                 model.getSuporgid().
                 equalsIgnoreCase(sParent)) {
        node = new com.obmerex.echain.workflow.studio.model.ItemNode(model.getOrgname());
        node.setNodeKey(model.getOrgid());
        top.add(node);
        jcbDept.addItem(model.getOrgid() + "." + model.getOrgname());
        mapDept.put(Integer.toString(nCount), model.getOrgid());
        nCount++;
        setItem(s, model.getOrgid(), model.getOrgname(), itemDept);
        createNodes(node, model.getOrgid(), list, s);
      }

    }

  }

  /**
   * 按角色名称查询可选角色，名称为空时取全部角色
   *
   * @param sContent String
   * @param roleName String
   */
  private void initSelRoleTab(String sContent, String roleName) {
    List list = new ArrayList();
    try {
      if (roleName != null && roleName.trim().length() > 0) {
        // The name is URL-encoded as UTF-8 so that non-ASCII role names survive in the query
        // string.
        roleName = URLEncoder.encode(roleName.trim(), "UTF-8");
        list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
            "?method=getRolesByName&param=" +
            Studio.mainFrame.orgid +
            "&roleName=" + roleName);
      } else {
        list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
            "?method=getAllRoles&param=" +
            Studio.mainFrame.orgid);
      }

      // The available list is rebuilt from the search result. The content is "", so setItem marks
      // nothing, and roles already in itemRole are kept out of the available list.
      itemAllRole = new com.obmerex.echain.workflow.studio.model.ItemNode[list.size()];

      String[] s = getOperator('R', sContent);
      // The combo box is filled only while empty, so repeated searches add no duplicate entries
      // and mapRole keeps the indices that initRoleTab set.
      boolean fillCombo = jcbRole.getItemCount() == 0;

      RoleModel model;
      for (int i = 0; i < list.size(); i++) {
        model = (RoleModel) list.get(i);

        if (!setItem(s, model.getRoleid(), model.getRolename(), itemRole) &&
            !hasKey(itemRole, model.getRoleid())) {
          itemAllRole[i] = new com.obmerex.echain.workflow.studio.model.ItemNode(model.
              getRolename());
          itemAllRole[i].setNodeKey(model.getRoleid());
        }
        if (fillCombo) {
          mapRole.put(Integer.toString(i), model.getRoleid());
          jcbRole.addItem(model.getRolename());
        }
      }
      lstAllRole.setListData(itemAllRole);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void initRoleTab(String sContent) {
    itemRole = new com.obmerex.echain.workflow.studio.model.ItemNode[MAX_SELECT_ROLE];
    try {
      List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
          "?method=getAllRoles&param=" +
          Studio.mainFrame.orgid);
      itemAllRole = new com.obmerex.echain.workflow.studio.model.ItemNode[list.size()];

      String[] s = getOperator('R', sContent);

      RoleModel model;
      for (int i = 0; i < list.size(); i++) {
        model = (RoleModel) list.get(i);

        // A preselected role goes into itemRole and leaves null in itemAllRole at the same index
        // i. Every role still enters jcbRole, and mapRole key i matches its combo position.
        if (!setItem(s, model.getRoleid(), model.getRolename(), itemRole)) {
          itemAllRole[i] = new com.obmerex.echain.workflow.studio.model.ItemNode(model.
              getRolename());
          itemAllRole[i].setNodeKey(model.getRoleid());
        }
        jcbRole.addItem(model.getRolename());
        mapRole.put(Integer.toString(i), model.getRoleid());
      }

      lstAllRole.setListData(itemAllRole);
      lstRole.setListData(itemRole);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initGroupTab(String sContent) {
    try {
      List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
          "?method=getAllGroups&param=" +
          Studio.mainFrame.orgid);
      itemAllGroup = new com.obmerex.echain.workflow.studio.model.ItemNode[list.size()];
      itemGroup = new com.obmerex.echain.workflow.studio.model.ItemNode[MAX_SELECT_Group];

      String[] s = getOperator('G', sContent);

      GroupModel model;
      for (int i = 0; i < list.size(); i++) {
        model = (GroupModel) list.get(i);

        // Same split as for roles: preselected groups fill itemGroup and leave a gap in
        // itemAllGroup, while every group enters jcbGroup under index key i.
        if (!setItem(s, model.getGroupid(), model.getGroupname(), itemGroup)) {
          itemAllGroup[i] = new com.obmerex.echain.workflow.studio.model.ItemNode(model.
              getGroupname());
          itemAllGroup[i].setNodeKey(model.getGroupid());
        }
        jcbGroup.addItem(model.getGroupname());
        mapGroup.put(Integer.toString(i), model.getGroupid());
      }

      lstAllGroup.setListData(itemAllGroup);
      lstGroup.setListData(itemGroup);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initTaskPoolTab(String sContent) {
    try {
      Map hm = (Map) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
          "?method=getAllTaskPools&param=" +
          Studio.mainFrame.sysid);
      itemAllTaskPool = new com.obmerex.echain.workflow.studio.model.ItemNode[hm.
          size()];
      itemTaskPool = new com.obmerex.echain.workflow.studio.model.ItemNode[MAX_SELECT_TaskPool];

      String[] s = getOperator('T', sContent);
      Iterator it = hm.keySet().iterator();
      // The server returns id-to-name pairs in a map. i follows its iteration order and is both
      // the index in the available array and the position in jcbTaskPool and mapTaskPool. This
      // request passes sysid, not orgid.
      int i = 0;
      while (it.hasNext()) {
        String tpid = (String) it.next();
        String tpname = (String) hm.get(tpid);

        if (!setItem(s, tpid, tpname, itemTaskPool)) {
          itemAllTaskPool[i] = new com.obmerex.echain.workflow.studio.model.ItemNode(tpname);
          itemAllTaskPool[i].setNodeKey(tpid);
        }
        jcbTaskPool.addItem(tpname);
        mapTaskPool.put(Integer.toString(i), tpid);
        i++;
      }

      lstAllTaskPool.setListData(itemAllTaskPool);
      lstTaskPool.setListData(itemTaskPool);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void initUserTab(String sContent) {
    try {
      // No available users are loaded here; the query list fills only when a combo selection
      // changes.
      String orgid = Studio.mainFrame.orgid;
      itemUser = new com.obmerex.echain.workflow.studio.model.ItemNode[MAX_SELECT_USER];
      String[] s = getOperator('U', sContent);
      if (s != null) {
        // Slot i - 1 follows the ID's position in the parsed list, since piece 0 is always empty. Each ID
        // costs one server call to fetch the display name.
        for (int i = 0; i < s.length; i++)
          if (s[i] != null && !s[i].equals("")) {
            itemUser[i - 1] = new com.obmerex.echain.workflow.studio.model.ItemNode(Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
                "?method=getUserNameByID&param=" +
                orgid + "&param2=" + s[i]));
            itemUser[i - 1].setNodeKey(s[i]);
          }
      }

      lstUser.setListData(itemUser);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void initRationalTab(String sContent) {
    String[] s = getOperator('A', sContent);
    //取值形如：01；10.[节点ID]；11.表单字段名
     if (s == null)return;
     if (s.length <2)return;
     if (s[1].trim().equals(""))return;
     // Example: "A.10.N5" gives s[1] as "10.N5", substring(3) puts "N5" in ExtendNodeID and the
     // index becomes 10. A plain code such as "03" selects index 3 directly.
     if (s[1].trim().startsWith("10")){
       ExtendNodeID.setText(s[1].substring(3));
       s[1]="10";
     }else if (s[1].trim().startsWith("11")){
       ExtendNodeID.setText(s[1].substring(3));
       s[1]="11";
     }
     // The listener is already attached, so this selection runs actionPerformed, which shows
     // ExtendNodeID for codes 10 and 11.
     jcbRational.setSelectedIndex(Integer.parseInt(s[1]));

  }
 private void initExtTab(String sContent) {
   // Only the first 'X' entry is used, trimmed, as the class name.
   String[] s = getOperator('X', sContent);
    if (s == null)
      return;
    if (s.length < 2)
      return;
    if (s[1].trim().equals(""))
      return;
    ExtClassName.setText(s[1].trim());
  }

  private void queryUserbyDept(String sID) {
    try {
      UserModel model = null;
      List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
          "?method=getAllUsersByOrg&param=" + sID);
      // An empty result becomes a one-slot array holding null, which clears the previous query and
      // shows one blank row.
      if (list.size() == 0) {
        itemAllUser = new com.obmerex.echain.workflow.studio.model.ItemNode[1];
        lstQryUser.setListData(itemAllUser);
        return;
      }
      itemAllUser = new com.obmerex.echain.workflow.studio.model.ItemNode[list.size()];
      for (int i = 0; i < list.size(); i++) {
        model = (UserModel) list.get(i);
        com.obmerex.echain.workflow.studio.model.ItemNode node = new com.obmerex.echain.workflow.studio.model.ItemNode(model.
            getUsername());
        node.setNodeKey(model.getUserid());
        itemAllUser[i] = node;
      }
      lstQryUser.setListData(itemAllUser);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void queryUserbyRole(String sID) {
    try {
      // Same as queryUserbyDept but queries by role id, scoped to Studio.mainFrame.orgid.
      List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
          "?method=getUsersByRole&param=" +
          Studio.mainFrame.orgid +
          "&param2=" + sID);

      if (list.size() == 0) {
        itemAllUser = new com.obmerex.echain.workflow.studio.model.ItemNode[1];
        lstQryUser.setListData(itemAllUser);
        return;
      }
      itemAllUser = new com.obmerex.echain.workflow.studio.model.ItemNode[list.size()];
      for (int i = 0; i < list.size(); i++) {
        UserModel model = (UserModel) list.get(i);
        com.obmerex.echain.workflow.studio.model.ItemNode node = new com.obmerex.echain.workflow.studio.model.ItemNode(model.
            getUsername());
        node.setNodeKey(model.getUserid());
        itemAllUser[i] = node;
      }
      lstQryUser.setListData(itemAllUser);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取已经选择的操作者
   * @return String：返回参与者列表字符串，格式为：U.XXX;U.YYY;R.ZZZ
   */
  public String getOperatorList() {
    com.obmerex.echain.workflow.studio.model.ItemNode node;
    // Types are written in a fixed order (O, R, G, U, T, then A and X), each only when its tab is
    // visible, joined by ';'. Example: itemDept {null, d1} and itemRole {r1} give "O.d1;R.r1".
    String sRet = "";

    if (PropertyTable.mapVisibleSet.get("机构") != null) {
      if (PropertyTable.mapVisibleSet.get("机构").equals("true"))
        for (int i = 0; i < MAX_SELECT_DEPT; i++) {
          node = itemDept[i];
          if (node != null) {
            if (sRet.length() > 0) {
              sRet += ";";
            }
            sRet += "O." + node.getNodePK();
          }
        }
    }
    if (PropertyTable.mapVisibleSet.get("角色") != null) {
      if (PropertyTable.mapVisibleSet.get("角色").equals("true"))
        for (int i = 0; i < MAX_SELECT_ROLE; i++) {
          node = itemRole[i];
          if (node != null) {
            if (sRet.length() > 0) {
              sRet += ";";
            }
            sRet += "R." + node.getNodePK();
          }
        }
    }
    if (PropertyTable.mapVisibleSet.get("群组") != null) {
      if (PropertyTable.mapVisibleSet.get("群组").equals("true"))
        for (int i = 0; i < MAX_SELECT_Group; i++) {
          node = itemGroup[i];
          if (node != null) {
            if (sRet.length() > 0) {
              sRet += ";";
            }
            sRet += "G." + node.getNodePK();
          }
        }
    }
    if (PropertyTable.mapVisibleSet.get("用户") != null) {
      if (PropertyTable.mapVisibleSet.get("用户").equals("true"))
        for (int i = 0; i < MAX_SELECT_USER; i++) {
          node = itemUser[i];
          if (node != null) {
            if (sRet.length() > 0) {
              sRet += ";";
            }
            sRet += "U." + node.getNodePK();
          }
        }
    }
    if (PropertyTable.mapVisibleSet.get("任务池") != null) {
      if (PropertyTable.mapVisibleSet.get("任务池").equals("true"))
        for (int i = 0; i < MAX_SELECT_TaskPool; i++) {
          node = itemTaskPool[i];
          if (node != null) {
            if (sRet.length() > 0) {
              sRet += ";";
            }
            sRet += "T." + node.getNodePK();
          }
        }
    }
    if (PropertyTable.mapVisibleSet.get("关系") != null) {
      if (PropertyTable.mapVisibleSet.get("关系").equals("true"))
        if (jcbRational.getSelectedIndex() > 0) {
          if (sRet.length() > 0){
            sRet +=";";
          }
          String s;
          if (jcbRational.getSelectedItem().toString().startsWith("10.")) {
            s = "10." + ExtendNodeID.getText();
          } else if (jcbRational.getSelectedItem().toString().startsWith("11.")) {
            s = "11." + ExtendNodeID.getText();
          } else
            s = jcbRational.getSelectedItem().toString().subSequence(0, 2).toString();

          sRet += "A."+s;
        }
    }
    if (PropertyTable.mapVisibleSet.get("自定义扩展") != null) {
      if (PropertyTable.mapVisibleSet.get("自定义扩展").equals("true"))
        if (ExtClassName.getText().length() >0) {
          if (sRet.length() > 0){
            sRet +=";";
          }
          sRet += "X."+ExtClassName.getText();
        }
    }
    return sRet;
  }

  void titlebarlabel_mouseDragged(MouseEvent e) {
    Point frameP = getLocation();
    // The label moves with the dialog, so each drag position's offset from origin is the step to
    // move by. Example: a press at (50,10) and a drag reported at (60,15) move the dialog by
    // (10,5).
    setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
  }

  void titlebarlabel_mousePressed(MouseEvent e) {
    origin.x = e.getX();
    origin.y = e.getY();
  }

}


/**
 * Forwards drags on the title bar label to the dialog so it can be moved without a native frame.
 */
class OperatorDlg_titlebarlabel_mouseMotionAdapter extends java.awt.event.MouseMotionAdapter {
  OperatorDlg adaptee;

  OperatorDlg_titlebarlabel_mouseMotionAdapter(OperatorDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}


/**
 * Forwards presses so the drag start point is recorded before any drag arrives.
 */
class OperatorDlg_titlebarlabel_mouseAdapter extends java.awt.event.MouseAdapter {
  OperatorDlg adaptee;

  OperatorDlg_titlebarlabel_mouseAdapter(OperatorDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
