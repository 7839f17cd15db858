/*
 * Main window of a Swing workflow designer. It lays out a flow tree, a JGraph canvas with property
 * tabs, and side panels for variables, change history, simulation, versions, external resources,
 * scripts and extensions, then logs the user in and lists the flows held on a server. Server
 * exchanges made here are HTTP requests whose replies are read as Java-serialized objects, either
 * through invokeServlet or through an inline URLConnection post when an object must be sent.
 * Picking a flow in the tree goes through setCurrentFlow, which loads it into the single shared
 * graph and copies its variables into the tables. graphChanged and keyPressed then allow editing
 * only for a flow in the editing group ("E") and a workflow admin. The constructor works in a
 * fixed order: MenuAndTool before jbInit builds the bars, mainFrame before any listener fires, and
 * login before createNodes, which needs the user.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.monitor.ShowAppletDlg;
import com.obmerex.echain.workflow.studio.dialog.ChangeWFNameDlg;
import com.obmerex.echain.workflow.studio.dialog.CheckDlg;
import com.obmerex.echain.workflow.studio.dialog.EditNodePropertyDlg;
import com.obmerex.echain.workflow.studio.dialog.HelpDlg;
import com.obmerex.echain.workflow.studio.dialog.LoginDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowConfirmDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowErrorDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowTestFXDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowWFVersion;
import com.obmerex.echain.workflow.studio.dialog.SynchronizationServerDlg;
import com.obmerex.echain.workflow.studio.dialog.SyntaxDlg;
import com.obmerex.echain.workflow.studio.dialog.WaitDlg;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.model.CellProperty;
import com.obmerex.echain.workflow.studio.model.ItemNode;
import com.obmerex.echain.workflow.studio.ui.EEditor;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphUndoManager;

/**
 * 功能：画图表编辑器
 */
public class Studio extends JFrame implements GraphSelectionListener, GraphModelListener, KeyListener, Printable, ActionListener {
	/**
	 * Single canvas shared by every flow: switching flows clears its model and refills it, and
	 * MenuAndTool and FlowDataHandler are both built over this same instance.
	 */
	public GraphEx graph = new GraphEx();
	public String wfsort = null;
	/**
	 * The folder key is sent as param4 by createNodes, and the open-folder menu items replace both
	 * the key and the name shown in the tree root. scondition is an extra filter sent as param5,
	 * with null or empty sent as "1=1"; any other value hides the New Flow menu item.
	 */
	public String wffolder = "default", wffolderName = "缺省", scondition = null;
	public String orgid = "", sysid = ""; //分支机构编号,标识流程所属的子应用程序模块,缺省为空
	/**
	 * Created in initSys over the same graph; the tree menu uses it to read, save, release, check
	 * in, check out, delete and re-edit flows.
	 */
	FlowDataHandler flowHandler ; //方法工具类
	/**
	 * Built in the constructor before jbInit, because jbInit asks it for the menu bar, tool bar
	 * and status bar; graphChanged and valueChanged then toggle its buttons.
	 */
	MenuAndTool mat;

	public Map mapWFVar = new LinkedHashMap(); //主程序的流程变量
	public UserModel um ; //用户基本信息
	/**
	 * Set in the constructor when PropertyTable.mapWFAdmin holds the user's id or the key
	 * "${ALL}"; it gates editing, deleting cells and flows, new flows, new folders and folder
	 * moves.
	 */
	public boolean isWFAdmin = false;  //是否是流程管理员

	/**
	 * Registered on the graph model in initGraph; Ctrl+Z and Ctrl+R in keyPressed undo and redo
	 * through it against the graph's layout cache.
	 */
	protected GraphUndoManager undoManager;
	/**
	 * Set in the constructor before jbInit, so the anonymous listeners, which reach the frame
	 * through this static, find it; constructing a second frame would replace it.
	 */
	public static Studio mainFrame; //ST主窗口
	public static String studioVer = "V2.1.20080702"; //ST版本号（年月日）
	public static int screenWidth = 1024, screenHeight = 768; //屏幕分辨率
	public String ejburl = "127.0.0.1"; //WF服务地址
	public String ejbfactory = "org.jnp.interfaces.NamingContextFactory"; //中间件ejb厂家
	public String dbtype;  //数据库类型

	/**
	 * Set true by graphChanged on any model change, and therefore also by refreshFlowTree, which
	 * calls graphChanged; reset to false when a flow has loaded.
	 */
	public boolean bModified; //是否曾经修改过
	/**
	 * m_strFlowPK is the key of the flow on the canvas, empty after initSys; setCurrentFlow and
	 * the version menus replace it, and many server calls in the tree menu send it. InstanceID
	 * holds the last simulation instance and is cleared by graphChanged.
	 */
	String m_strFlowPK, wfsign, InstanceID;
	/**
	 * Analysis data returned by the last simulation run; the analysis button refuses to open while
	 * it is null or empty, and graphChanged and the delete-test button clear it.
	 */
	List fxList;
	/**
	 * When true, setCurrentFlow treats a re-selection of the current flow as a new flow: it clears
	 * the canvas and reinitialises the flow properties instead of fetching the server version.
	 */
	boolean bIsNew = false;
	Color treeColor = new Color(244, 244, 244);
	/**
	 * Tree node of the flow on the canvas. Its data object is "E", "S" or "R" as set by
	 * createNodes for the editing, unreleased and released groups, and the edit, delete and
	 * simulation checks test that tag.
	 */
	ItemNode selectTree;
	/**
	 * Built in initSys; it accepts names ending in .ecs and any name containing no dot.
	 */
	FileFilter filter; //过滤

	ImageIcon imageMain = new ImageIcon(getClass().getResource("/images/logo.gif"));
	ImageIcon imageselectsign = new ImageIcon(getClass().getResource("/images/ok.gif"));

	//内容面板
	JPanel contentPane;
	//主面板
	JPanel jPanelContainer = new JPanel();
	//左右分离面板
	JSplitPane jSplitPane1 = new JSplitPane();
	//左边面板上下分离
	JSplitPane jSplitPane2 = new JSplitPane();
	//右边的上部
	JSplitPane jSplitPaneFlow = new JSplitPane();
	//节点属性编辑区
	JSplitPane jSplitPaneNode = new JSplitPane();
	//左边面板
	JPanel jPanelLeft = new JPanel();
	//右边面板
	JPanel jPanelRight = new JPanel();
	//流程展现面板
	JScrollPane jScrollRightGraph = new JScrollPane(graph);
	//流程说明面板
	JScrollPane jScrollRightBottom = new JScrollPane();
	//流程图展现面板
	JSplitPane jSplitRight = new JSplitPane();
	JPanel jPanelTop = new JPanel();
	JPanel jPanelBottom = new JPanel();

	//流程树相关定义
	JTextArea txtMemo = new JTextArea();
	/**
	 * Root of the flow tree; its label shows the folder name and is rewritten by refreshFlowTree.
	 * The three group nodes are added beneath it in jbInit, so with the root expanded and the
	 * groups collapsed they occupy rows 1 to 3.
	 */
	DefaultMutableTreeNode root = new DefaultMutableTreeNode("流程列表【缺省】");
	DefaultMutableTreeNode nodeEdit = new DefaultMutableTreeNode("编辑中流程");
	DefaultMutableTreeNode nodeUnrelease = new DefaultMutableTreeNode("未发布流程");
	DefaultMutableTreeNode nodeRelease = new DefaultMutableTreeNode("已发布流程");
	JTree jTree;

	//节点属性
	JPanel jPanelAttributes = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTabbedPane jTabbedPane = new JTabbedPane();
	JScrollPane jScrollAttr1 = new JScrollPane();
	JScrollPane jScrollAttr2 = new JScrollPane();
	JScrollPane jScrollAttr3 = new JScrollPane();
	/**
	 * Property tables for the whole flow, the selected node and the selected route, each in its
	 * own scroll pane inside jTabbedPane.
	 */
	public PropertyTable tabFlow;
	public PropertyTable tabNode;
	public PropertyTable tabRoute;

	//流程属性
	JPanel jPanelWF = new JPanel();
	/**
	 * Tabs are added only when PropertyTable.mapVisibleSet marks them "true", so their indices
	 * shift with the configuration; the change listener therefore matches tabs by title.
	 */
	JTabbedPane jTabbedPaneWF = new JTabbedPane(JTabbedPane.BOTTOM);
	//流程变量
	JPanel jPanelAttrVariable = new JPanel();
	//流程图
	JPanel jPanelAttrFlow = new JPanel();
	//变更历史
	JPanel jPanelAttrModify = new JPanel();

	//流程仿真
	JPanel jPanelAttrTest= new JPanel();

	//版本管理
	JPanel jPanelAttrVersion = new JPanel();
	//外部资源
	JPanel jPanelAttrResource = new JPanel();
	//流程输入
	JPanel jPanelAttrIn = new JPanel();
	//流程输出
	JPanel jPanelAttrOut = new JPanel();
	//应用扩展
	JPanel jPanelAttrExt = new JPanel();

	//变更历史
	JScrollPane jScrollPanelModify = new JScrollPane();
	/**
	 * Filled from graph.listModify each time the change-history tab is selected, so it shows the
	 * list as it was at that moment.
	 */
	JList jListModify = new JList();

	//流程变量
	public DefaultTableModel dataModel = new DefaultTableModel(new Object[]{"变量ID", "变量名","类型","缺省值","EMPContext映射"}, 0);
	/**
	 * Table of flow variables with five columns; rows come from graph.vectWFVar when a flow loads,
	 * from the add button with placeholder values, or from the import button with form fields.
	 */
	JTable tableVariable = new JTable(dataModel);
	/**
	 * Version history rows of flow id, version, release time and releaser; rebuilt from
	 * graph.listVer on each selection of the version tab, and the show and get-back buttons read
	 * column 0 of the selected row.
	 */
	DefaultTableModel dataModelVer = new DefaultTableModel(new Object[]{"流程ID","版本号","发布时间","发布人"}, 0);
	JTable tableVer = new JTable(dataModelVer);
	/**
	 * Two-column name and value view of the selected external resource, filled by the left-click
	 * handler of jTreeOS.
	 */
	DefaultTableModel dataModelOS = new DefaultTableModel(new Object[]{"名称","属性值"}, 0);
	JTable tableOS = new JTable(dataModelOS);
	JScrollPane jScrollPanelVariable = new JScrollPane(tableVariable);
	JScrollPane jScrollPanelVer = new JScrollPane(tableVer);
	EEditor editorIn = new EEditor();
	JTextPane txtIn = editorIn.getTextPane();
	EEditor editorOut = new EEditor();
	JTextPane txtOut = editorOut.getTextPane();
	JButton helpJBVariable = new JButton();
	JButton helpJBVer = new JButton();
	JButton helpJBIn = new JButton();
	JButton helpJBOut = new JButton();
	JButton syntaxJBIn = new JButton();
	JButton syntaxJBOut = new JButton();
	JButton showButton = new JButton("查看");
	JButton getreturnButton = new JButton("取回");
	JButton addButton = new JButton("新增");
	JButton delButton = new JButton("删除");
	JButton impVarButton = new JButton("导入");

	//仿真数据表
	public DefaultTableModel dataModelTest = new DefaultTableModel(new Object[]{"变量ID", "变量名","类型","缺省值","EMPContext映射"}, 0);
	/**
	 * Simulation variables: setCurrentFlow fills this table from graph.vectWFVar, and the run
	 * button sends column 0 as the key and column 3 as the value.
	 */
	JTable tableTest = new JTable(dataModelTest);
	JScrollPane jScrollPanelTest = new JScrollPane(tableTest);

	//仿真参数表
	public DefaultTableModel dataModelTest2 = new DefaultTableModel(new Object[]{"节点ID","节点名称","办理人","节点平均办理时间(分钟)","节点人员在岗时间(小时)","节点人员成本(元/小时)"}, 0);
	/**
	 * Per-node simulation parameters; the rows are rebuilt each time the simulation tab is
	 * selected, and the run button sends each whole row keyed by its first column.
	 */
	JTable tableTest2 = new JTable(dataModelTest2);
	JScrollPane jScrollPanelTest2 = new JScrollPane(tableTest2);

	//仿真操作按钮
	JButton runTestButton = new JButton("开始仿真");
	JButton showMonitorButton = new JButton("仿真结果");
	JButton fxButton = new JButton("仿真分析");
	JButton delInstanceTestButton = new JButton("删除仿真数据");

	//仿真数据及操作面板
	JTabbedPane jTabbedPaneTest = new JTabbedPane();

	//外部资源
	JSplitPane JSPOS = new JSplitPane();
	/**
	 * External-resource tree: the 资源 branch gets one ItemNode per map returned by
	 * getExternalResources, while the 编录 branch gets no children here.
	 */
	DefaultMutableTreeNode DMTNOS = new DefaultMutableTreeNode("外部资源");
	DefaultMutableTreeNode DMTNS = new DefaultMutableTreeNode(" 资 源");
	DefaultMutableTreeNode DMTNC = new DefaultMutableTreeNode(" 编 录");
	JTree jTreeOS;
	JScrollPane jSPOSLeft = new JScrollPane();
	JScrollPane jSPOSRight = new JScrollPane();

	//应用扩展
	JSplitPane JSPExt = new JSplitPane();
	JTree jTreeExt;
	JScrollPane jSPExtLeft = new JScrollPane();
	JScrollPane jSPExtRight = new JScrollPane();
	/**
	 * Extension tree root; the jTreeExt click handler matches each ItemNode below by identity to
	 * the EEditor declared next to it.
	 */
	DefaultMutableTreeNode DMTNExt = new DefaultMutableTreeNode("应用扩展");
	ItemNode DMTNsave = new ItemNode("保 存");
	ItemNode DMTNsubmit = new ItemNode("提 交");
	ItemNode DMTNcallback = new ItemNode("打 回");
	ItemNode DMTNreturnback = new ItemNode("退 回");
	ItemNode DMTNrequestback = new ItemNode("拿 回");
	ItemNode DMTNcancel = new ItemNode("撤 办");
	ItemNode DMTNchange = new ItemNode("转 办");
	ItemNode DMTNjump = new ItemNode("跳 转");
	ItemNode DMTNurge = new ItemNode("催 办");
	ItemNode DMTNhang = new ItemNode("挂 起");
	ItemNode DMTNwake = new ItemNode("唤 醒");
	ItemNode DMTNdelete = new ItemNode("删 除");
	ItemNode DMTNjobname = new ItemNode("任务标题");
	ItemNode DMTNwlitem = new ItemNode("工作项列表");
	EEditor editorsave = new EEditor();
	JTextPane txtExtsave = editorsave.getTextPane();
	EEditor editorsubmit = new EEditor();
	JTextPane txtExtsubmit = editorsubmit.getTextPane();
	EEditor editorcallback = new EEditor();
	JTextPane txtExtcallback = editorcallback.getTextPane();
	EEditor editorreturnback = new EEditor();
	JTextPane txtExtreturnback = editorreturnback.getTextPane();
	EEditor editorrequestback = new EEditor();
	JTextPane txtExtrequestback = editorrequestback.getTextPane();
	EEditor editorcancel = new EEditor();
	JTextPane txtExtcancel = editorcancel.getTextPane();
	EEditor editorchange = new EEditor();
	JTextPane txtExtchange = editorchange.getTextPane();
	EEditor editorjump = new EEditor();
	JTextPane txtExtjump = editorjump.getTextPane();
	EEditor editorurge = new EEditor();
	JTextPane txtExturge = editorurge.getTextPane();
	EEditor editorhang = new EEditor();
	JTextPane txtExthang = editorhang.getTextPane();
	EEditor editorwake = new EEditor();
	JTextPane txtExtwake = editorwake.getTextPane();
	EEditor editordelete = new EEditor();
	JTextPane txtExtdelete = editordelete.getTextPane();
	EEditor editorjobname = new EEditor();
	JTextPane txtExtjobname = editorjobname.getTextPane();
	EEditor editorwlitem = new EEditor();
	JTextPane txtExtwlitem = editorwlitem.getTextPane();

	/**
	 * 建立
	 */
	public Studio(String[] args) {
		// Needs at least four arguments: factory, server URL, orgid and userid; fewer throws
		// ArrayIndexOutOfBoundsException before the window exists. Arguments 4 to 7 are optional.
		ejbfactory = args[0];
		ejburl = args[1];
		String orgid = args[2];
		this.orgid = orgid;
		String userid = args[3];

		// An absent or empty fifth argument leaves dbtype null.
		this.dbtype = args.length < 5 ? null : ((args[4] == null || args[4].equals("")) ? null : args[4]);

		// The sixth argument becomes null when it is absent, empty or the literal string "null";
		// createNodes then sends "${ALL}" in its place.
		wfsort = args.length < 6 ? null : ((args[5] == null || args[5].equals("null") || args[5].equals("")) ? null : args[5]);
		if( args.length>6 && args[6] !=null && args[6].length() >0 )  scondition = args[6];
		if( args.length>7 && args[7] !=null && args[7].length() >0 )  sysid = args[7];

		System.out.println("ejbfactory===" + ejbfactory);
		System.out.println("ejburl===" + ejburl);
		System.out.println("orgid===" + orgid);
		System.out.println("userid===" + userid);
		System.out.println("dbtype===" + this.dbtype);
		System.out.println("wfsort===" + wfsort);
		System.out.println("scondition===" + scondition);
		System.out.println("sysid===" + sysid);

		// Scroll bar colours go into UIManager before jbInit installs a BasicScrollBarUI on each
		// scroll bar, so those UIs are created with these colours.
		UIManager.put("ScrollBar.track",new Color(233,233,233));
		UIManager.put("ScrollBar.thumb",new Color(210,210,210));
		UIManager.put("ScrollBar.thumbHighlight",Color.white);
	    UIManager.put("ScrollBar.thumbShadow",new Color(210,210,210));
	    UIManager.put("ScrollBar.thumbDarkShadow",Color.white);

		// MenuAndTool must exist before jbInit builds the bars, and mainFrame must be set before
		// any listener fires. The property tables are created here because jbInit places them and
		// initSys initialises them.
		mat = new MenuAndTool(this, graph);
		mainFrame = this;
		tabFlow = new PropertyTable();
		tabNode = new PropertyTable();
		tabRoute = new PropertyTable();
		jbInit();
		validate();
		setLocation(0, 0);
		// The frame is shown before the login check because the login dialog is placed with
		// getLocationOnScreen, which throws for a component that is not showing.
		setVisible(true);

		//当前窗口已经登录了用户
		if (userid != null && !userid.equals("") && !userid.equals("%userid%")
			&& orgid != null && !orgid.equals("") && !orgid.equals("%orgid%")) {
			// A userid and orgid passed in, other than the unreplaced placeholders %userid% and
			// %orgid%, are checked against the server; the orgid tested here is the raw argument.
			// Any failure, including a reply of the wrong type, leaves um null, so the login
			// dialog appears.
			try {
				um = (UserModel) invokeServlet(ejburl + "?method=getUserWithPK&param="+orgid+"&param2="+ userid);
			} catch (Exception e) {
				System.out.println("校对已登录用户的信息失败！"+e.getMessage());
				um = null;
			}
		}
		//当前窗口尚未登录用户
		if (um == null) {
			// Modal login dialog, placed 170 and 105 pixels left of and above the frame centre. A
			// null userinfo after it closes ends the process with status -1. Otherwise the user,
			// sysid and orgid come from the dialog, and the user's own orgid is used when the
			// dialog gives none.
			LoginDlg dlg = new LoginDlg(this);
			Point p = getLocationOnScreen();
			dlg.setLocation(p.x + getWidth() / 2 - 170, p.y + getHeight() / 2 - 105);
			dlg.setModal(true);
			dlg.pack();
			dlg.setSize(320, 170);
			dlg.show();
			if (dlg.userinfo == null) {
				System.exit(-1);
				return;
			}
			um = dlg.userinfo;
	        sysid = dlg.sysid;
	        this.orgid = dlg.getOrgid();
	        if (this.orgid == null || this.orgid.equals("")) this.orgid = um.getOrgid();
		}

	    //设置抬头
	    String currentrole = "一般用户";
	    // The user is an admin if its id, or the wildcard key "${ALL}", is present in mapWFAdmin.
	    // The title then gains the user name and orgid in 【】 followed by 登录角色： and the role.
	    if(  PropertyTable.mapWFAdmin.get( um.getUserid()) != null  ||  PropertyTable.mapWFAdmin.get( "${ALL}") != null ){
	    	isWFAdmin = true;
	    	currentrole = "流程管理员";
	    }
	    setTitle( this.getTitle()+"【"+ um.getUsername() +"/"+ this.orgid +"】 登录角色："+ currentrole);

		//读取流程信息
	    WaitDlg waitdlg = new WaitDlg("读取流程信息.........");
		// The wait dialog stays up during the tree load. createNodes needs um, so this must follow
		// login, and initTree then selects and loads the first flow through
		// setCurrentTreeNode(null).
		waitdlg.show();
		createNodes(root);
	    initTree();
	    waitdlg.dispose();
	}

	/**
	 * 程序的主入口
	 */
    public static void main(String[] args) {
		// The screen size goes into the static fields before the frame is built.
		screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		new Studio(args);
    }

	/**
	 * 初始化对象
	 */
	private void jbInit() {
		// Builds the whole layout: bars from MenuAndTool, a left split of the flow tree over the
		// property tabs, and a right split of the flow tabs over the memo area. It ends by wiring
		// the graph listeners and resetting the flow state.
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(new Dimension(screenSize.width,screenSize.height));
		setExtendedState(JFrame.MAXIMIZED_BOTH);		
		setTitle("eChainStudio");
		this.addWindowListener(new Studio_this_windowAdapter(this));
		// With DO_NOTHING_ON_CLOSE the close button only notifies window listeners; disposing and
		// exiting happen in this_windowClosing.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setIconImage(imageMain.getImage());
		setJMenuBar(mat.createMenuBar()); //设置菜单动作
		contentPane.add(mat.createStatus(), BorderLayout.SOUTH); //设置状态
		contentPane.add(mat.createToolBar(), BorderLayout.NORTH); //设置工具栏
		Border border = new EmptyBorder(0,5,0,6);//边框的边界
		jPanelContainer.setLayout(new BorderLayout()); //主管理器
		jPanelContainer.setBorder(border);  //设置边界
		jPanelContainer.setBounds(0,50,1024,600);
		jPanelContainer.setBackground(new Color(223, 223, 223));
		contentPane.add(jPanelContainer,BorderLayout.CENTER);
		jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT); //添加分隔符
		jSplitPane1.setDoubleBuffered(false);
		jSplitPane1.setPreferredSize(new Dimension(29, 12));
		jSplitPane1.setToolTipText("");
		jSplitPane1.setUI(new BasicSplitPaneUI());
		jSplitPane1.setBackground(new Color(223, 223, 223));
		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setLastDividerLocation(200);
		jSplitPane1.setResizeWeight(0);//防止拉伸上面窗口
		jSplitPane1.setBorder(null); //设置不包含边带       
        jSplitPane1.setContinuousLayout(true);    
		jSplitPane1.add(jPanelLeft, "left");
		jSplitPane1.add(jPanelRight, "right");   
		jPanelLeft.setMinimumSize(new Dimension(100, 50));
		jPanelLeft.setLayout(new BorderLayout());
		jPanelRight.setMinimumSize(new Dimension(100, 50));
		jPanelRight.setLayout(new BorderLayout());
		jPanelContainer.add(jSplitPane1, BorderLayout.CENTER);

		//流程图编辑面板
		jSplitRight.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitRight.setRequestFocusEnabled(true);
		jSplitRight.setDividerSize(7);
		// Puts the divider 260 pixels above the screen height, for example at 508 on a 768-pixel
		// screen, which leaves the lower strip for the memo text.
		jSplitRight.setDividerLocation(screenSize.height-260); //设置底部位置
		jSplitRight.setLastDividerLocation(20);
		jSplitRight.setOneTouchExpandable(false);
		jSplitRight.setContinuousLayout(true);
		jSplitRight.setBorder(null);

		jScrollRightGraph.setBorder(null);
		jScrollRightGraph.setMinimumSize(new Dimension(100, 50));
		jScrollRightGraph.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollRightGraph.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
		jScrollRightBottom.setMinimumSize(new Dimension(100, 20));
		jScrollRightBottom.setBorder(null);
		jScrollRightBottom.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollRightBottom.getHorizontalScrollBar().setUI(new BasicScrollBarUI());		
		
		jPanelWF.setLayout(new BorderLayout());
		jPanelWF.setBackground(new Color(223, 223, 223));
		jPanelWF.add(jTabbedPaneWF, BorderLayout.CENTER);
		jTabbedPaneWF.setBackground(new Color(243, 243, 243));
		jTabbedPaneWF.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		// Each tab is added only when its mapVisibleSet entry equals "true"; a missing entry hides
		// the tab.
		if(PropertyTable.mapVisibleSet.get("流程变量")!=null && PropertyTable.mapVisibleSet.get("流程变量").equals("true")) jTabbedPaneWF.add("流程变量", jPanelAttrVariable);
		if(PropertyTable.mapVisibleSet.get("业务逻辑")!=null && PropertyTable.mapVisibleSet.get("业务逻辑").equals("true")) jTabbedPaneWF.add("业务逻辑", jPanelAttrFlow);
		if(PropertyTable.mapVisibleSet.get("变更历史")!=null && PropertyTable.mapVisibleSet.get("变更历史").equals("true")) jTabbedPaneWF.add("变更历史", jPanelAttrModify);
		if(PropertyTable.mapVisibleSet.get("流程仿真")!=null && PropertyTable.mapVisibleSet.get("流程仿真").equals("true")) jTabbedPaneWF.add("流程仿真", jPanelAttrTest);
		if(PropertyTable.mapVisibleSet.get("版本管理")!=null && PropertyTable.mapVisibleSet.get("版本管理").equals("true")) jTabbedPaneWF.add("版本管理", jPanelAttrVersion);
		if(PropertyTable.mapVisibleSet.get("外部资源")!=null && PropertyTable.mapVisibleSet.get("外部资源").equals("true")) jTabbedPaneWF.add("外部资源", jPanelAttrResource);
		if(PropertyTable.mapVisibleSet.get("输入")!=null && PropertyTable.mapVisibleSet.get("输入").equals("true")) jTabbedPaneWF.add("输入", jPanelAttrIn);
		if(PropertyTable.mapVisibleSet.get("输出")!=null && PropertyTable.mapVisibleSet.get("输出").equals("true")) jTabbedPaneWF.add("输出", jPanelAttrOut);
		if(PropertyTable.mapVisibleSet.get("应用扩展")!=null && PropertyTable.mapVisibleSet.get("应用扩展").equals("true")) jTabbedPaneWF.add("应用扩展", jPanelAttrExt);
		// setSelectedComponent throws IllegalArgumentException for a component the pane does not
		// hold, so the 业务逻辑 entry must be visible.
		jTabbedPaneWF.setSelectedComponent(jPanelAttrFlow);
		// Refreshes a tab's content when it is selected; tabs are matched by title, not index,
		// because hidden tabs shift the indices.
		ChangeListener changeListener = new ChangeListener() {  
			public void stateChanged(ChangeEvent changeEvent) {  
				JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();       
				String sTitle = sourceTabbedPane.getTitleAt(sourceTabbedPane.getSelectedIndex());
				if(  sTitle.equals("流程变量")){
					
				}else if( sTitle.equals("变更历史")){
					jListModify.setListData( graph.listModify.toArray());
				}else if( sTitle.equals("流程仿真")){
					while( dataModelTest2.getRowCount() > 0 ) dataModelTest2.removeRow(dataModelTest2.getRowCount() - 1);
					// Simulation is offered only for a released flow (tag "R"): the four buttons
					// are enabled and one parameter row is built per node whose nodetype is "A".
					// For any other flow the buttons are disabled and the table stays empty.
					if( mainFrame.selectTree != null &&  mainFrame.selectTree.getDataObject().equals("R")){
						mainFrame.runTestButton.setEnabled(true);
						mainFrame.showMonitorButton.setEnabled(true);
						mainFrame.fxButton.setEnabled(true);
						mainFrame.delInstanceTestButton.setEnabled(true);

						ImageCell[] nodes = graph.getNodes();
						for (int i = 0; i < nodes.length; i++) {
							UserObject obj = (UserObject) nodes[i].getUserObject();
					  		if( obj.getProperty("nodetype") != null && obj.getProperty("nodetype").equals("A") ){
					  			// The row id joins the flow key and the node id, so flow WF01 and
					  			// node 3 give WF01_3. The last three columns start at 10 minutes
					  			// of handling, 8 hours on duty and a cost of 30 per hour. Rows are
					  			// rebuilt on every selection of the tab, so edits made here are
					  			// lost when the user leaves the tab and comes back.
					  			dataModelTest2.addRow( new Object[]{mainFrame.m_strFlowPK +"_"+ obj.getProperty("id"),obj.getProperty("nodename"),obj.getProperty("nodeuserslist"),"10","8","30"});
					  		}
						}
					}else{
						mainFrame.runTestButton.setEnabled(false);
						mainFrame.showMonitorButton.setEnabled(false);
						mainFrame.fxButton.setEnabled(false);
						mainFrame.delInstanceTestButton.setEnabled(false);
					}
				}else if( sTitle.equals("版本管理")){
					while( dataModelVer.getRowCount() > 0 ) dataModelVer.removeRow( dataModelVer.getRowCount() - 1);
					// Rows are the Vectors stored in graph.listVer, each holding flow id, version,
					// time and user as the release menu adds them.
					for( int i=0; i < graph.listVer.size(); i++ ){ 
						dataModelVer.addRow((Vector)graph.listVer.get(i));
					}
				}else if( sTitle.equals("应用扩展")){
					
				}
			}
		};
		jTabbedPaneWF.addChangeListener(changeListener);
		
		//流程变量
		jPanelAttrVariable.setLayout(new BorderLayout());
		jPanelAttrFlow.setLayout(new BorderLayout());
		jPanelAttrModify.setLayout(new BorderLayout());
		jPanelAttrTest.setLayout(new BorderLayout());
		jPanelAttrVersion.setLayout(new BorderLayout());
		jPanelAttrResource.setLayout(new BorderLayout());
		jPanelAttrIn.setLayout(new BorderLayout());
		jPanelAttrOut.setLayout(new BorderLayout());
		jPanelAttrExt.setLayout(new BorderLayout());
		
		JLabel jlabelvariable = new JLabel(" 流程变量");
		jlabelvariable.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		helpJBVariable.setBorder(null);
		helpJBVariable.setPreferredSize(new Dimension(19, 17));
		helpJBVariable.setToolTipText("点击查看帮助");
		helpJBVariable.setBorderPainted(false);
		helpJBVariable.setContentAreaFilled(false);
		helpJBVariable.setFocusPainted(false);
		helpJBVariable.setIcon( new ImageIcon(getClass().getResource("/images/help.gif")));
		helpJBVariable.setMargin(new Insets(0, 0, 0, 0));
		helpJBVariable.setText("");
		helpJBVariable.addActionListener(this);
		helpJBVariable.setCursor(new Cursor(Cursor.HAND_CURSOR));
		JPanel jPanelVariable = new JPanel();
		// XYLayout places the label at x 0 and the help button at x 55 on the same row.
		jPanelVariable.setLayout(new XYLayout());
		jPanelVariable.add(jlabelvariable, new XYConstraints(0, 0, -1, -1));
		jPanelVariable.add(helpJBVariable, new XYConstraints(55, 0, -1, -1));
		jPanelAttrVariable.add(jPanelVariable, BorderLayout.NORTH);
		jPanelAttrVariable.add(jScrollPanelVariable, BorderLayout.CENTER);
		jScrollPanelVariable.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollPanelVariable.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
		tableVariable.setRowHeight(20);
		tableVariable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		//按钮
		addButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		addButton.setPreferredSize(new Dimension(60, 22));
		delButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		delButton.setPreferredSize(new Dimension(60, 22));
		impVarButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		impVarButton.setPreferredSize(new Dimension(60, 22));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(delButton);
		buttonPanel.add(impVarButton);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New variables start with id VarID, name VarName and type String, and are then
				// edited in place.
				dataModel.addRow(new Object[]{"VarID", "VarName", "String","",""});
			}
		});
		delButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The table allows single selection, so at most one row is removed; with no
				// selection a message is shown and nothing changes.
				if(tableVariable.getSelectedRowCount()==0){
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "您没有选择流程变量，请选择！");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				dataModel.removeRow(tableVariable.getSelectedRow());
			}
		});
		impVarButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ShowConfirmDlg dlg = new ShowConfirmDlg(mainFrame, "导入确认框", "该操作将导入缺省的表单字段为流程变量<br>您确定要导入流程变量吗？");
				Utilities.setWindow(mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				if(!dlg.isOK) return;

				// Import needs the main form id in wfmainformid. Each field of that form becomes a
				// String variable whose id also fills the mapping column. Existing rows are kept
				// and not checked, so importing twice adds the fields twice; an empty or null list
				// adds nothing.
				String formid = (String)graph.mapFlowProps.get("wfmainformid");
				if(formid==null || formid.length()==0){
					JOptionPane.showMessageDialog(mainFrame,"请先设置流程属性栏的流程主表单才能进行本项操作");
					return;
				}
				List list = (List)mainFrame.invokeServlet(mainFrame.ejburl + "?method=getFormWithField&param="+ formid);
				if(list==null || list.size()==0) return;
				for( int i=0; i< list.size(); i++ ){
					FormFieldModel ffm = (FormFieldModel)list.get( i );
					dataModel.addRow(new Object[]{ffm.getId(), ffm.getName(), "String","",ffm.getId()});					
				}
			}
		});
		jPanelAttrVariable.add(buttonPanel, BorderLayout.SOUTH);

		//流程图
		jPanelAttrFlow.add(jScrollRightGraph, BorderLayout.CENTER);
		//变更历史
		JLabel jlabelmodify = new JLabel(" 流程变更历史");
		jlabelmodify.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jPanelAttrModify.add(jlabelmodify, BorderLayout.NORTH);
		jPanelAttrModify.add(jScrollPanelModify, BorderLayout.CENTER);
		jScrollPanelModify.getViewport().add(jListModify);
		jScrollPanelModify.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollPanelModify.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
		jListModify.setBackground(new Color(244,244,244));
		jListModify.setSelectionBackground(new Color(255,255,255)); //选中渲染项
		jListModify.setBorder(new EmptyBorder(5,7,0,0)); //边框的边界
		jListModify.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		//流程测试
        jTabbedPaneTest.setBackground(new Color(243, 243, 243));
        jTabbedPaneTest.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jTabbedPaneTest.add("流程变量", jScrollPanelTest);
        jTabbedPaneTest.add("仿真参数", jScrollPanelTest2);
        
        jPanelAttrTest.add(jTabbedPaneTest, BorderLayout.CENTER);
        jScrollPanelTest.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jScrollPanelTest.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jScrollPanelTest2.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jScrollPanelTest2.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        
		tableTest.setRowHeight(20);
		tableTest.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		tableTest2.setRowHeight(20);
		tableTest2.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		//按钮
		runTestButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		showMonitorButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		fxButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		delInstanceTestButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		runTestButton.setPreferredSize(new Dimension(90, 22));
		showMonitorButton.setPreferredSize(new Dimension(90, 22));
		fxButton.setPreferredSize(new Dimension(90, 22));
		delInstanceTestButton.setPreferredSize(new Dimension(120, 22));
		JPanel buttonPanelTest = new JPanel();
		buttonPanelTest.add(runTestButton);
		buttonPanelTest.add(showMonitorButton);
		buttonPanelTest.add(fxButton);
		buttonPanelTest.add(delInstanceTestButton); 
		runTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Send Object
				Vector v = dataModelTest.getDataVector();
				// Request object: paramMap maps each variable id (column 0) to its value (column
				// 3), the user object maps each node row id to its full parameter row, and user,
				// org and flow key identify the run.
				EVO vo = new EVO( );
				if( v!=null && v.size()>0 ){ 
					for( int i=0; i< v.size(); i++ ){ 
						Vector v2 = (Vector)v.get( i ); 
						vo.paramMap.put( v2.get(0), v2.get(3));
					}
				}
				v = dataModelTest2.getDataVector();
				Map hm = new HashMap();
				if( v!=null && v.size()>0 ){ 
					for( int i=0; i< v.size(); i++ ){ 
						Vector v2 = (Vector)v.get( i ); 
						hm.put( v2.get(0), v2 );
					}
				}
				vo.setUserObject(hm);
				vo.setCurrentUserID( mainFrame.um.getUserid());
				vo.setOrgid( mainFrame.um.getOrgid());
				vo.setWFID( mainFrame.m_strFlowPK);
				WaitDlg waitdlg = new WaitDlg("正在执行仿真程序，请稍侯...");
				OutputStream out = null;
				InputStream in = null;
				try {
					waitdlg.show();
					// The EVO is posted serialized to doWFTest. The request body is written and
					// closed before the reply stream is opened, and the reply is read back as an
					// EVO.
					URL url = new URL(mainFrame.ejburl+"?method=doWFTest&param=" );
					URLConnection con = url.openConnection();
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);
					con.setRequestProperty("Content-Type", "application/octet-stream");
					out = con.getOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(out);
					oos.writeObject(vo);
					oos.flush();
					out.flush();
					oos.close();
					out.close();

					//Get Return Object
					in = con.getInputStream();
					ObjectInputStream ois = FlowObject.studioStream(in);
					vo = (EVO) ois.readObject();
					ois.close();
					in.close();
					waitdlg.dispose();
					// Keeps the instance id for the results button and, when the reply's user
					// object is a List, the analysis data for the analysis button; a reply without
					// a List leaves fxList as it was.
					InstanceID = vo.getInstanceID();
					if( vo.getUserObject() !=null && vo.getUserObject() instanceof List ){
						fxList = (List)vo.getUserObject();
					}
					//流程仿真结束
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "流程仿真完成，返回结果如下：<br>" + vo.getTip());
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
				} catch (Exception ex) {
					waitdlg.dispose();
					ex.printStackTrace();
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
				} finally {
					// On success the streams were already closed; closing again here covers the
					// failure path, and any error from it is ignored.
					try { if (out != null) out.close(); } catch (Exception ex) {}
					try { if (in != null) in.close(); } catch (Exception ex) {}
				}							
			}
		});
		showMonitorButton.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) {
				// Needs the instance id of a finished run. graphChanged and the delete button
				// clear it, so any change to the graph also hides old results.
				if( InstanceID == null || InstanceID.length()<1 ){
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "没有流程仿真数据");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				ShowAppletDlg dlg = new ShowAppletDlg(mainFrame,InstanceID);
				Utilities.setWindow(mainFrame, dlg, 1020, 600);
				dlg.show();				
			}
		});
		fxButton.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) {
				if( fxList == null || fxList.size()<1 ){
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "没有流程仿真数据");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				ShowTestFXDlg dlg = new ShowTestFXDlg(mainFrame, fxList);
				Utilities.setWindow(mainFrame, dlg, 675, 405);
				dlg.show();										
			}
		});
		delInstanceTestButton.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) {
				// Local results are cleared before the server call, so they are gone even when the
				// delete fails. Only a Boolean.TRUE reply counts as success; a RuntimeException
				// from invokeServlet leaves ret null and shows the failure message.
				InstanceID = null;
				fxList = null;
				Object ret = null;
				try {
					ret = invokeServlet(ejburl + "?method=DelInstanceTest&param=" + m_strFlowPK);
				} catch (RuntimeException ex) {
				}
				if (!Boolean.TRUE.equals(ret)) {
					JOptionPane.showMessageDialog(mainFrame, "删除仿真数据失败，请检查服务器的状态！");
					return;
				}
				ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "执行操作完成！");
				Utilities.setWindow(mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();									
			}
		});
		jPanelAttrTest.add(buttonPanelTest, BorderLayout.SOUTH);

		//版本管理
		JLabel jlabelver = new JLabel(" 流程版本管理");
		jlabelver.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		helpJBVer.setBorder(null);
		helpJBVer.setPreferredSize(new Dimension(19, 17));
		helpJBVer.setToolTipText("点击查看帮助");
		helpJBVer.setBorderPainted(false);
		helpJBVer.setContentAreaFilled(false);
		helpJBVer.setFocusPainted(false);
		helpJBVer.setIcon( new ImageIcon(getClass().getResource("/images/help.gif")));
		helpJBVer.setMargin(new Insets(0, 0, 0, 0));
		helpJBVer.setText("");
		helpJBVer.addActionListener(this);
		helpJBVer.setCursor(new Cursor(Cursor.HAND_CURSOR));
		JPanel jPanelVer= new JPanel();
		jPanelVer.setLayout(new XYLayout());
		jPanelVer.add(jlabelver, new XYConstraints(0, 0, -1, -1));
		jPanelVer.add(helpJBVer, new XYConstraints(78, 0, -1, -1));
		jPanelAttrVersion.add(jPanelVer, BorderLayout.NORTH);
		jPanelAttrVersion.add(jScrollPanelVer, BorderLayout.CENTER);
		jScrollPanelVer.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollPanelVer.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
		tableVer.setRowHeight(20);
		tableVer.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		//按钮
		showButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		getreturnButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		showButton.setPreferredSize(new Dimension(60, 22));
		getreturnButton.setPreferredSize(new Dimension(60, 22));
		JPanel buttonPanelVer = new JPanel();
		buttonPanelVer.add(showButton);
		buttonPanelVer.add(getreturnButton);
		showButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(tableVer.getSelectedRowCount()==0){
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "您没有选择版本记录，请选择！");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				// Column 0 holds the flow id of that version, which ShowWFVersion receives.
				String wfid = (String) dataModelVer.getValueAt(tableVer.getSelectedRow(), 0);
				ShowWFVersion dlg = new ShowWFVersion(mainFrame, wfid);
				Utilities.setWindow(mainFrame,dlg,925,600);
				dlg.show();
			}
		});
		getreturnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(tableVer.getSelectedRowCount()==0){
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "您没有选择版本记录，请选择！");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				ShowConfirmDlg dlg = new ShowConfirmDlg(mainFrame, "取回确认框", "该操作将把所选定的流程版本覆盖到当前版本<br>您确定要这么做吗？");
				Utilities.setWindow(mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				if(!dlg.isOK) return;

				String wfid = (String) dataModelVer.getValueAt(tableVer.getSelectedRow(), 0);
				// The canvas is cleared before loading, so if the read below fails it stays empty
				// and the error dialog names the .ecs file that could not be read.
				graph.getModel().remove(graph.getAll());
				try {
					Object o = flowHandler.readFlowDataFromServer( wfid );
					graph.setArchivedState(o, 'A',false);
					// The restored content keeps the current flow's id and the current version
					// from getWFVer, so it is treated as the current flow and not as the old
					// version.
					graph.mapFlowProps.put("wfid", m_strFlowPK);
					graph.mapFlowProps.put("wfver", invokeServlet(ejburl + "?method=getWFVer&param=" + m_strFlowPK));
					while( dataModel.getRowCount() > 0 ) dataModel.removeRow(dataModel.getRowCount() - 1);
					for( int i=0; i< graph.vectWFVar.size(); i++ ){ 
						dataModel.addRow((Vector)graph.vectWFVar.get(i));
					}
					// The flow is marked modified with save, undo and redo enabled, so the
					// restored version can be saved. The graph tab is then selected by index 1,
					// which is the 业务逻辑 tab only when 流程变量 is shown ahead of it.
					tabFlow.setFlowPropTab();
					
					bModified = true;
                    mat.jButtonSave.setEnabled(true); 
                    mat.jButtonUndo.setEnabled(true);
                    mat.jButtonRedo.setEnabled(true);
                    ShowMessageDlg dlg2 = new ShowMessageDlg(mainFrame, "已成功取回历史流程版本！");
					Utilities.setWindow(mainFrame, dlg2);
					dlg2.setSize(345, 150);
					dlg2.show();
					jTabbedPaneWF.setSelectedIndex(1);
				} catch (Exception ex) {
	                ShowErrorDlg dlg2 = new ShowErrorDlg(mainFrame, "无法取回历史版本<br>可能该版本文件已被删除<br>请检查服务器\\studio\\processes\\design\\文件夹<br>是否存在"+ wfid +".ecs文件");
					Utilities.setWindow(mainFrame, dlg2);
					dlg2.setSize(345, 150);
					dlg2.show();										
				}
			}
		});
		jPanelAttrVersion.add(buttonPanelVer, BorderLayout.SOUTH);
		
		//从服务器端获取流程变量Map (服务器不通时保留空Map，随后的登录框会提示)
		List list = null;
		try {
			// Two startup reads: the flow variables and the external resources. If either fails,
			// the rest is skipped, the resource list stays null and the 资源 branch stays empty.
			mapWFVar= (Map)invokeServlet(ejburl + "?method=getWFVar&");

			list = (List) invokeServlet(ejburl + "?method=getExternalResources&");
		} catch (RuntimeException e) {
		}
		if( list != null && list.size()>0 ){
			for( int i=0; i< list.size(); i++ ){
				Map hmtmp = (Map)list.get( i );
				// Each resource map needs a "name" entry for its label; the whole map is kept as
				// the node's data object for the property table.
				ItemNode itemnode = new ItemNode(hmtmp.get("name"));
				itemnode.setDataObject(hmtmp);
				DMTNS.add(itemnode);
			}
		}
		DMTNOS.add(DMTNS);
		DMTNOS.add(DMTNC);
		jTreeOS = new JTree(DMTNOS);
		jTreeOS.setCellRenderer(new DefaultTreeCellRenderer(){
			public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pIsSelected, boolean pIsExpanded, boolean pIsLeaf, int pRow, boolean pHasFocus) {
				super.getTreeCellRendererComponent(pTree, pValue, pIsSelected, pIsExpanded, pIsLeaf, pRow, pHasFocus);
				setBackgroundNonSelectionColor(Color.WHITE);
				setTextSelectionColor(Color.WHITE);
				setBackgroundSelectionColor(new Color(253, 205, 28));
				setBorderSelectionColor(Color.WHITE);
				return this;
			}
		});
		// A right click shows a menu chosen by the current selection, not by the clicked row: the
		// 资源 branch, the 编录 branch, or a resource node. A left click with exactly one resource
		// selected lists that resource's properties.
		jTreeOS.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e)){
					if ( ((JTree) e.getSource()).getSelectionPath().getLastPathComponent() == DMTNS ) {
						JPopupMenu pop = new Menu4OS().createOSMenu();
						pop.show(jTreeOS, e.getX(), e.getY());
					}else if ( ((JTree) e.getSource()).getSelectionPath().getLastPathComponent() == DMTNC ) {
						JPopupMenu pop = new JPopupMenu();
						JMenuItem mi = new JMenuItem("Add Catalog");
						mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
						mi.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								System.out.println("=====");
							}
						});
						pop.add(mi);
						pop.show(jTreeOS, e.getX(), e.getY());
					}else if ( ((JTree) e.getSource()).getSelectionPath().getLastPathComponent() instanceof ItemNode ) {
						JPopupMenu pop = new JPopupMenu();
						JMenuItem mi= new JMenuItem("删除");
						mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
						mi.setIcon(MenuIcon.menuicondelete2);
						mi.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								ShowConfirmDlg dlg = new ShowConfirmDlg(mainFrame, "您确定删除选定的资源吗？该操作无法还原！");
								Utilities.setWindow(mainFrame, dlg);
								dlg.setSize(345, 150);
								dlg.show();
								if(!dlg.isOK) return;
								
								ItemNode node = (ItemNode)jTreeOS.getSelectionPath().getLastPathComponent();
								Map hm = new HashMap();
								hm.put("name", node.getName() );
								try {
									// The delete request posts a map holding the name to
									// delExternalResources, with the name also URL-encoded as
									// UTF-8 in the query; the reply is read and discarded. The
									// node is removed from the tree only when no exception
									// occurred.
									URL url = new URL(ejburl+"?method=delExternalResources&param="+ URLEncoder.encode(String.valueOf(node.getName()), "UTF-8") );
									URLConnection con = url.openConnection();
									con.setDoOutput(true);
									con.setDoInput(true);
									con.setUseCaches(false);
									con.setRequestProperty("Content-Type", "application/octet-stream");
									OutputStream out = con.getOutputStream();
									ObjectOutputStream oos = new ObjectOutputStream(out);
									oos.writeObject(hm);
									oos.flush();
									out.flush();
									oos.close();
									out.close();
									//Get Return Object
									InputStream in = con.getInputStream();
									ObjectInputStream ois = FlowObject.studioStream(in);
									ois.readObject();
									ois.close();
									in.close();
								} catch (Exception ex) {
									ex.printStackTrace();
									JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
									return;
								}
								DMTNS.remove(node);
								jTreeOS.updateUI();
								// Rows are expanded from the highest index down, so expanding one
								// branch does not shift the rows still to be expanded: with two
								// branches, row 2 and then row 1. Row 1, the 资源 branch, is
								// selected afterwards.
								for (int i = DMTNOS.getChildCount(); i > 0; i--) {
									jTreeOS.expandRow(i);
								}
								jTreeOS.setSelectionRow(1);
							}
						});
						pop.add(mi);
						pop.show(jTreeOS, e.getX(), e.getY());
					}
				}else{
					if(jTreeOS.getSelectionCount()!= 1) return;
					if( jTreeOS.getSelectionPath().getLastPathComponent() instanceof ItemNode ){
						ItemNode node = (ItemNode)jTreeOS.getSelectionPath().getLastPathComponent();
						while( dataModelOS.getRowCount() > 0 ) dataModelOS.removeRow(dataModelOS.getRowCount() - 1);
						// name and type come first, then every other key in the map's iteration
						// order; each value is cast to String, so the map's values must be
						// Strings.
						Map hm = (Map)node.getDataObject();
						dataModelOS.addRow( new Object[]{"name", hm.get("name") });
						dataModelOS.addRow( new Object[]{"type", hm.get("type") });
						Iterator it = hm.keySet().iterator();
						String key = "", value = "";
						while (it.hasNext()) {
							key = (String) it.next();
							value = (String) hm.get(key);
							if( !key.equals("name")&& !key.equals("type")){
								dataModelOS.addRow( new Object[]{key,value});
							}
						}
					}
				}
			}
		});
		// Same bottom-up expansion as after a delete; row 1 is the 资源 branch and starts selected.
		for (int i = DMTNOS.getChildCount(); i > 0; i--) {
			jTreeOS.expandRow(i);
		}
		jTreeOS.setSelectionRow(1);

		jSPOSLeft.setBackground(Color.WHITE);
		jSPOSLeft.setBorder(new EmptyBorder(5,8,3,0)); 
		jSPOSLeft.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jSPOSLeft.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
		jSPOSLeft.getViewport().add(jTreeOS  , null);
		tableOS.setRowHeight(20);
		jSPOSRight.getViewport().add(tableOS, null);
		JSPOS.setOrientation(JSplitPane.HORIZONTAL_SPLIT); //添加分隔符
		JSPOS.setDoubleBuffered(false);
		JSPOS.setPreferredSize(new Dimension(29, 12));
		JSPOS.setToolTipText("");
		JSPOS.setDividerSize(7);
		JSPOS.setUI(new BasicSplitPaneUI());
		JSPOS.setBackground(new Color(223, 223, 223));
		// The resource tree gets 200 pixels on the left; resize weight 0 gives any extra width to
		// the table.
		JSPOS.setDividerLocation(200);
		JSPOS.setLastDividerLocation(200);
		JSPOS.setResizeWeight(0);//防止拉伸上面窗口
		JSPOS.setBorder(null); //设置不包含边带
		JSPOS.setContinuousLayout(true);
		JSPOS.add(jSPOSLeft, "left");
		JSPOS.add(jSPOSRight, "right");    
		jPanelAttrResource.add(JSPOS, BorderLayout.CENTER);
		
		//流程输入
		JLabel jlabelin = new JLabel(" 流程输入");
		jlabelin.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		helpJBIn.setBorder(null);
		helpJBIn.setPreferredSize(new Dimension(19, 17));
		helpJBIn.setToolTipText("点击查看帮助");
		helpJBIn.setBorderPainted(false);
		helpJBIn.setContentAreaFilled(false);
		helpJBIn.setFocusPainted(false);
		helpJBIn.setIcon( new ImageIcon(getClass().getResource("/images/help.gif")));
		helpJBIn.setMargin(new Insets(0, 0, 0, 0));
		helpJBIn.setText("");
		helpJBIn.addActionListener(this);
		helpJBIn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		syntaxJBIn.setBorder(null);
		syntaxJBIn.setPreferredSize(new Dimension(19, 17));
		syntaxJBIn.setToolTipText("脚本语法检查");
		syntaxJBIn.setBorderPainted(false);
		syntaxJBIn.setContentAreaFilled(false);
		syntaxJBIn.setFocusPainted(false);
		syntaxJBIn.setIcon( new ImageIcon(getClass().getResource("/images/menuicon/check.gif")));
		syntaxJBIn.setMargin(new Insets(0, 0, 0, 0));
		syntaxJBIn.setText("");
		syntaxJBIn.addActionListener(this);
		syntaxJBIn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		JPanel jPanelIn = new JPanel();
		jPanelIn.setLayout(new XYLayout());
		jPanelIn.add(jlabelin, new XYConstraints(0, 0, -1, -1));
		jPanelIn.add(helpJBIn, new XYConstraints(55, 0, -1, -1));
		jPanelIn.add(syntaxJBIn, new XYConstraints(78, 0, -1, -1));
		jPanelAttrIn.add(jPanelIn, BorderLayout.NORTH);
		jPanelAttrIn.add(editorIn, BorderLayout.CENTER);
		txtIn.setMargin(new Insets(0, 6, 0, 0));
		// A right click opens the script popup from Menu4Script, bound to this text pane.
		txtIn.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e)){
					JPopupMenu pop = new Menu4Script(txtIn).createScriptPopMenu();
					pop.show(txtIn, e.getX(), e.getY());
				}
			}
		});
		
		//流程输出
		JLabel jlabelout = new JLabel(" 流程输出");
		jlabelout.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		helpJBOut.setBorder(null);
		helpJBOut.setPreferredSize(new Dimension(19, 17));
		helpJBOut.setToolTipText("点击查看帮助");
		helpJBOut.setBorderPainted(false);
		helpJBOut.setContentAreaFilled(false);
		helpJBOut.setFocusPainted(false);
		helpJBOut.setIcon( new ImageIcon(getClass().getResource("/images/help.gif")));
		helpJBOut.setMargin(new Insets(0, 0, 0, 0));
		helpJBOut.setText("");
		helpJBOut.addActionListener(this);
		helpJBOut.setCursor(new Cursor(Cursor.HAND_CURSOR));
		syntaxJBOut.setBorder(null);
		syntaxJBOut.setPreferredSize(new Dimension(19, 17));
		syntaxJBOut.setToolTipText("脚本语法检查");
		syntaxJBOut.setBorderPainted(false);
		syntaxJBOut.setContentAreaFilled(false);
		syntaxJBOut.setFocusPainted(false);
		syntaxJBOut.setIcon( new ImageIcon(getClass().getResource("/images/menuicon/check.gif")));
		syntaxJBOut.setMargin(new Insets(0, 0, 0, 0));
		syntaxJBOut.setText("");
		syntaxJBOut.addActionListener(this);
		syntaxJBOut.setCursor(new Cursor(Cursor.HAND_CURSOR));
		JPanel jPanelOut = new JPanel();
		jPanelOut.setLayout(new XYLayout());
		jPanelOut.add(jlabelout, new XYConstraints(0, 0, -1, -1));
		jPanelOut.add(helpJBOut, new XYConstraints(55, 0, -1, -1));
		jPanelOut.add(syntaxJBOut, new XYConstraints(78, 0, -1, -1));
		jPanelAttrOut.add(jPanelOut, BorderLayout.NORTH);
		jPanelAttrOut.add(editorOut, BorderLayout.CENTER);
		txtOut.setMargin(new Insets(0, 6, 0, 0));
		txtOut.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e)){
					JPopupMenu pop = new Menu4Script(txtOut).createScriptPopMenu();
					pop.show(txtOut, e.getX(), e.getY());
				}
			}
		});

        //应用扩展
        txtExtsave.addMouseListener(new MouseAdapter(){
            // The twelve action editors share this right-click script menu; each listener builds a
            // fresh popup for its own pane.
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtsave).createScriptPopMenu();
                    pop.show(txtExtsave, e.getX(), e.getY());
                }
            }
        });
        txtExtsubmit.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtsubmit).createScriptPopMenu();
                    pop.show(txtExtsubmit, e.getX(), e.getY());
                }
            }
        });
        txtExtcallback.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtcallback).createScriptPopMenu();
                    pop.show(txtExtcallback, e.getX(), e.getY());
                }
            }
        });
        txtExtreturnback.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtreturnback).createScriptPopMenu();
                    pop.show(txtExtreturnback, e.getX(), e.getY());
                }
            }
        });
        txtExtrequestback.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtrequestback).createScriptPopMenu();
                    pop.show(txtExtrequestback, e.getX(), e.getY());
                }
            }
        });
        txtExtcancel.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtcancel).createScriptPopMenu();
                    pop.show(txtExtcancel, e.getX(), e.getY());
                }
            }
        });
        txtExtchange.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtchange).createScriptPopMenu();
                    pop.show(txtExtchange, e.getX(), e.getY());
                }
            }
        });
        txtExtjump.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtjump).createScriptPopMenu();
                    pop.show(txtExtjump, e.getX(), e.getY());
                }
            }
        });
        txtExturge.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExturge).createScriptPopMenu();
                    pop.show(txtExturge, e.getX(), e.getY());
                }
            }
        });
        txtExthang.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExthang).createScriptPopMenu();
                    pop.show(txtExthang, e.getX(), e.getY());
                }
            }
        });
        txtExtwake.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtwake).createScriptPopMenu();
                    pop.show(txtExtwake, e.getX(), e.getY());
                }
            }
        });
        txtExtdelete.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(SwingUtilities.isRightMouseButton(e)){
                    JPopupMenu pop = new Menu4Script(txtExtdelete).createScriptPopMenu();
                    pop.show(txtExtdelete, e.getX(), e.getY());
                }
            }
        });

		// The job-title and work-item editors get a help item instead of the script menu, opening
		// jobname.txt or wlitem.txt respectively.
		txtExtjobname.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e)){
					JPopupMenu pop = new JPopupMenu();
					JMenuItem mi= new JMenuItem("范例帮助");
					mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
					mi.setIcon(MenuIcon.menuiconhelp2);
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							HelpDlg dlgHelp = new HelpDlg(mainFrame,"jobname.txt");
							Utilities.setWindow(mainFrame, dlgHelp, 675, 455);
							dlgHelp.show();
						}
					});
					pop.add(mi);
					pop.show(txtExtjobname, e.getX(), e.getY());
				}
			}
		});

		txtExtwlitem.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e)){
					JPopupMenu pop = new JPopupMenu();
					JMenuItem mi= new JMenuItem("范例帮助");
					mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
					mi.setIcon(MenuIcon.menuiconhelp2);
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							HelpDlg dlgHelp = new HelpDlg(mainFrame,"wlitem.txt");
							Utilities.setWindow(mainFrame, dlgHelp, 675, 455);
							dlgHelp.show();
						}
					});
					pop.add(mi);
					pop.show(txtExtwlitem, e.getX(), e.getY());
				}
			}
		});

        // The children appear in the extension tree in the order they are added here.
        DMTNExt.add(DMTNsave);
        DMTNExt.add(DMTNsubmit);
        DMTNExt.add(DMTNcallback);
        DMTNExt.add(DMTNreturnback);
        DMTNExt.add(DMTNrequestback);
        DMTNExt.add(DMTNcancel);
        DMTNExt.add(DMTNchange);
        DMTNExt.add(DMTNjump);
        DMTNExt.add(DMTNurge);
        DMTNExt.add(DMTNhang);
        DMTNExt.add(DMTNwake);
        DMTNExt.add(DMTNdelete);
		//系统工作项数据
        DMTNExt.add(DMTNjobname);
        DMTNExt.add(DMTNwlitem);
        jTreeExt = new JTree(DMTNExt);
        jTreeExt.setCellRenderer(new DefaultTreeCellRenderer(){
			public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pIsSelected, boolean pIsExpanded, boolean pIsLeaf, int pRow, boolean pHasFocus) {
				super.getTreeCellRendererComponent(pTree, pValue, pIsSelected, pIsExpanded, pIsLeaf, pRow, pHasFocus);
				setBackgroundNonSelectionColor(Color.WHITE);
				setTextSelectionColor(Color.WHITE);
				setBackgroundSelectionColor(new Color(253, 205, 28));
				setBorderSelectionColor(Color.WHITE);
				return this;
			}
		});
        // Only a single ItemNode selection swaps the editor; the root or a multiple selection
        // leaves the right side as it is. The viewport is emptied first and then given the editor
        // matched by identity.
        jTreeExt.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(jTreeExt.getSelectionCount()!= 1) return;
                if( jTreeExt.getSelectionPath().getLastPathComponent() instanceof ItemNode ){
                    ItemNode node = (ItemNode)jTreeExt.getSelectionPath().getLastPathComponent();
                    jSPExtRight.getViewport().removeAll();
                    if( node == DMTNsave ){
                        jSPExtRight.getViewport().setView(editorsave);
                    }else if( node == DMTNsubmit ){
                        jSPExtRight.getViewport().setView(editorsubmit);
                    }else if( node == DMTNcallback ){
                        jSPExtRight.getViewport().setView(editorcallback);
                    }else if( node == DMTNreturnback ){
                        jSPExtRight.getViewport().setView(editorreturnback);
                    }else if( node == DMTNrequestback ){
                        jSPExtRight.getViewport().setView(editorrequestback);
                    }else if( node == DMTNcancel ){
                        jSPExtRight.getViewport().setView(editorcancel);
                    }else if( node == DMTNchange ){
                        jSPExtRight.getViewport().setView(editorchange);
                    }else if( node == DMTNjump ){
                        jSPExtRight.getViewport().setView(editorjump);
                    }else if( node == DMTNurge ){
                        jSPExtRight.getViewport().setView(editorurge);
                    }else if( node == DMTNhang ){
                        jSPExtRight.getViewport().setView(editorhang);
                    }else if( node == DMTNwake ){
                        jSPExtRight.getViewport().setView(editorwake);
                    }else if( node == DMTNdelete ){
                        jSPExtRight.getViewport().setView(editordelete);
                    }else if( node == DMTNjobname ){
                        jSPExtRight.getViewport().setView(editorjobname);
                    }else if( node == DMTNwlitem ){
                        jSPExtRight.getViewport().setView(editorwlitem);
                    }
                }
            }
        });
        // Row 0, the root, is selected afterwards, so no editor is shown until an action is
        // clicked.
        for (int i = DMTNExt.getChildCount(); i > 0; i--) {
            jTreeExt.expandRow(i);
        }
        jTreeExt.setSelectionRow(0);
        jSPExtLeft.setBackground(Color.WHITE);
        jSPExtLeft.setBorder(new EmptyBorder(5,8,3,0));
        jSPExtLeft.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jSPExtLeft.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jSPExtLeft.getViewport().add(jTreeExt  , null);
        JSPExt.setOrientation(JSplitPane.HORIZONTAL_SPLIT); //添加分隔符
        JSPExt.setDoubleBuffered(false);
        JSPExt.setPreferredSize(new Dimension(29, 12));
        JSPExt.setToolTipText("");
        JSPExt.setDividerSize(7);
        JSPExt.setUI(new BasicSplitPaneUI());
        JSPExt.setBackground(new Color(223, 223, 223));
        // The extension tree gets 130 pixels on the left, and resize weight 0 gives any extra
        // width to the editor.
        JSPExt.setDividerLocation(130);
        JSPExt.setLastDividerLocation(200);
        JSPExt.setResizeWeight(0);//防止拉伸上面窗口
        JSPExt.setBorder(null); //设置不包含边带
        JSPExt.setContinuousLayout(true);
        JSPExt.add(jSPExtLeft, "left");
        JSPExt.add(jSPExtRight, "right");
        jPanelAttrExt.add(JSPExt, BorderLayout.CENTER);

		// jPanelWF, holding the flow tabs, goes above the memo scroll pane in the right split.
		jSplitRight.add(jPanelWF, "top");
		jSplitRight.add(jScrollRightBottom, "bottom");
		jPanelRight.add(jSplitRight, BorderLayout.CENTER);
		txtMemo.setToolTipText("您可以在这里输入流程说明文字！");
		txtMemo.setMargin(new Insets(3,6,0,0)); //边框的边界    
		jScrollRightBottom.getViewport().add(txtMemo, null);
		
		//显示流程树目录
		jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane2.setRequestFocusEnabled(true);
		jSplitPane2.setDividerSize(7);
		jSplitPane2.setDividerLocation(200); //设置底部位置
		jSplitPane2.setLastDividerLocation(200);
		jSplitPane2.setOneTouchExpandable(true);
		jSplitPane2.setContinuousLayout(true);
		jSplitPane2.setBorder(null);
		jPanelTop.setLayout(new BorderLayout());
		jPanelBottom.setLayout(new BorderLayout());
		jPanelBottom.setMinimumSize(new Dimension(50, 35));
		jPanelBottom.setPreferredSize(new Dimension(300, 350));
		jPanelTop.setBorder(null);
		jPanelTop.setMinimumSize(new Dimension(300, 50));
		jPanelTop.setPreferredSize(new Dimension(300, 250));
		jPanelTop.add(jScrollPane1, BorderLayout.CENTER);
		jPanelBottom.add(jPanelAttributes, BorderLayout.CENTER);
		jSplitPane2.add(jPanelTop, "top");
		jSplitPane2.add(jPanelBottom, "bottom");
		jPanelLeft.add(jSplitPane2, BorderLayout.CENTER);
		// The groups are added in display order (editing, unreleased, released) before the JTree
		// is built; their children come later from createNodes.
		root.add(nodeEdit);
		root.add(nodeUnrelease);
		root.add(nodeRelease);
		jTree = new JTree(root);
		jTree.addMouseListener(new Studio_jTree_mouseAdapter(this));
		border = new EmptyBorder(5,8,3,0); //边框的边界
		jScrollPane1.setBorder(border);
		jScrollPane1.setBackground(treeColor);
		jScrollPane1.getViewport().add(jTree, null);
		jScrollPane1.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollPane1.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
		tabFlow.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		tabNode.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		tabRoute.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jScrollAttr3.getViewport().add(tabRoute, null);
		jScrollAttr2.getViewport().add(tabNode, null);
		jScrollAttr1.getViewport().add(tabFlow, null);
		jScrollAttr1.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollAttr2.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jScrollAttr3.getVerticalScrollBar().setUI(new BasicScrollBarUI());
		jPanelAttributes.setLayout(new BorderLayout());
		jPanelAttributes.setBackground(new Color(223, 223, 223));
		jPanelAttributes.add(jTabbedPane, BorderLayout.CENTER);
		jTabbedPane.setBackground(new Color(243, 243, 243));
		jTabbedPane.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jTabbedPane.add("流程", jScrollAttr1);
		jTabbedPane.add("节点", jScrollAttr2);
		jTabbedPane.add("路由", jScrollAttr3);
		// initGraph and initSys run last, after every component exists.
		initGraph();
		initSys();
	}
	
	/**
	 * 初始化主任务线程参数
	 */
	private void initSys() {
		// Fresh flow state: no flow key, not modified, nothing selected; the three property tables
		// are set up for Flow, Node and Route.
		flowHandler = new FlowDataHandler(graph);
		m_strFlowPK = "";
		bModified = false;
		selectTree = null;
		tabFlow.initPropTab("Flow");
		tabNode.initPropTab("Node");
		tabRoute.initPropTab("Route");

		//按扩展名过滤文件
		filter = new FileFilter() {
			public boolean accept(File file) {
				// For example process.ecs and a folder named design are accepted, while notes.txt
				// is not.
				return (file.getName().endsWith(".ecs") || file.getName().indexOf(".") == -1);
			}
			public String getDescription() {
				return "工作流程文件 (*.ecs)";
			}
		};
	}

	/**
	 * 初始化任务线程相应的GraphCanvas控件
	 */
	private void initGraph() {
		// The anonymous subclass only forwards to the superclass, so it behaves like a plain
		// GraphUndoManager; as a listener on the model it receives every undoable model edit.
		undoManager = new GraphUndoManager()
		{
			public void undoableEditHappened(UndoableEditEvent e) {
				super.undoableEditHappened(e);
			}
		};
		graph.getModel().addUndoableEditListener(undoManager);
		// The frame listens to the graph for selection changes (valueChanged), keys (keyPressed)
		// and model changes (graphChanged).
		graph.getSelectionModel().addGraphSelectionListener(this);
		graph.addKeyListener(this);
		graph.getModel().addGraphModelListener(this);
	}	

	/**
	 * 初始化任务线程树结构
	 */
	void initTree(){
		jTree.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Single selection and the grey tree colour; setCurrentTreeNode(null) then selects and
		// loads the first flow listed, if there is one.
		setTreeInitProp(jTree, treeColor, false);
		setCurrentTreeNode(null);
	}

	/**
	 * 监听事件
	 */
	public void actionPerformed(ActionEvent event){
		Object src = event.getSource();
        // Both script help buttons open script.txt, and each syntax button passes the current text
        // of its own script pane to SyntaxDlg.
        if (src == helpJBIn || src == helpJBOut) {
			HelpDlg dlgHelp = new HelpDlg(this,"script.txt");
			Utilities.setWindow(this, dlgHelp, 675, 455);
			dlgHelp.show();
		}else	if (src == syntaxJBIn) {
			SyntaxDlg dlg = new SyntaxDlg(this,txtIn.getText());
			Utilities.setWindow(this, dlg, 675, 455);
			dlg.show();
		}else	if (src == syntaxJBOut) {
			SyntaxDlg dlg = new SyntaxDlg(this,txtOut.getText());
			Utilities.setWindow(this, dlg, 675, 455);
			dlg.show();
		}
	}

	/**
	 * 窗口关闭的时候自动校验并隐出退出
	 */
	void this_windowClosing(WindowEvent e){
		// MenuAndTool checks for unsaved work before the window is disposed and the process exits
		// with status 0.
		mat.IsNeedSaveFlow();
		dispose();
		System.exit(0);
	}
    
    public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e) {}
	/**
	 * Ctrl+Z undoes and Ctrl+R redoes through the undo manager, and exceptions, such as an empty
	 * history, are ignored or printed. Delete removes the selected cells only for a flow in the
	 * editing group and an admin user; in every other case an error dialog appears and bModified
	 * is reset to false.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
              case KeyEvent.VK_Z :
			  		if (e.isControlDown()) {
		                 try {
		                       undoManager.undo(graph.getGraphLayoutCache());
		                 } catch (Exception ex) {}
					 }
                     break;
              case KeyEvent.VK_R :
			  		if (e.isControlDown()) {
			            try {
			                  undoManager.redo(graph.getGraphLayoutCache());
						} catch (Exception ex) {
							System.err.println(ex);
						}
					}break;
              case KeyEvent.VK_DELETE :
				if(selectTree!=null && selectTree.getDataObject().equals("E") ){
					if(!isWFAdmin) {
						ShowErrorDlg dlg = new ShowErrorDlg(this," 您没有权限删除流程要素！");
						Utilities.setWindow(mainFrame, dlg);
						dlg.setSize(345, 150);
						dlg.show();
						bModified = false;
						break;
					}

					if (!graph.isSelectionEmpty()) {
						Object[] cells = graph.getSelectionCells();
						//判断是否删除路由线，若是则清除父子关系
			  		    if( cells.length== 1 && graph.getSelectionCell() instanceof ImageCell ){
					    	// With a single node selected, its route links are removed first, by
					    	// node id, before the node itself goes.
					    	String nodeid =(String) ((UserObject)((ImageCell)graph.getSelectionCell()).getUserObject()).getProperty("id");
					    	graph.delRouteLinkToSelectedNode( nodeid );
						}
						// getDescendants adds the children of each selected cell, such as ports,
						// so the model removes them together with their parents.
						cells = graph.getDescendants(cells);
						graph.getModel().remove(cells);
					}
				}else{
					ShowErrorDlg dlg = new ShowErrorDlg(this," 不能删除非编辑状态中的流程！");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					bModified = false;
					break;
				}
                	break;
             default : break;
		}
	}

	/**
	 * 图改变模型事件处理
	 */
	public void graphChanged(GraphModelEvent e) {
		// Any model change marks the flow modified. Edit controls and graph editing are enabled
		// only when the selected flow has tag "E" and the user is an admin; a released flow tagged
		// "R", even opened by an admin, leaves the graph read-only with these buttons disabled.
		bModified = true;
		boolean b = ( selectTree!=null && selectTree.getDataObject().equals("E") && isWFAdmin );
		mat.jButtonSave.setEnabled( b);
		mat.jButtonOpen.setEnabled(  b );
		mat.jButtonUndo.setEnabled(  b );
		mat.jButtonRedo.setEnabled(  b );

		mat.jButtonStart.setEnabled(  b );
		mat.jButtonEnd.setEnabled(  b );
		mat.jButtonActivity.setEnabled(  b );
		mat.jButtonAuto.setEnabled(  b );
		mat.jButtonFullAuto.setEnabled(  b );
		mat.jButtonException.setEnabled(  b );
		mat.jButtonFill.setEnabled(  b );
		mat.jButtonNote.setEnabled(  b );
		mat.jButtonConnect.setEnabled(  b );
		mat.jButtonEdge.setEnabled(  b );
		mat.jButtonCheck.setEnabled(  b );
		getreturnButton.setEnabled(  b );
		addButton.setEnabled(  b );
		delButton.setEnabled(  b );
		impVarButton.setEnabled(  b );

		// Simulation results belong to the graph as it was, so any change discards them.
		InstanceID = null;
		fxList = null;
		graph.setEditable( b );
		graph.setMoveable( b );
    }

	/**
	 * 图选则模型事件处理
	 */
	public void valueChanged(GraphSelectionEvent e) {
		// Grouping needs two or more selected cells, ungrouping exactly one.
		mat.jButtonGroup.setEnabled(graph.getSelectionCount()>1);
	    mat.jButtonUnGroup.setEnabled(graph.getSelectionCount()==1);
		// A single node shows the 节点 tab with the check icon and fills it from the node; a single
		// edge shows the 路由 tab. A single cell of another kind changes nothing, and any other
		// count, including none, returns to the 流程 tab.
		if ( graph.getSelectionCount()==1 ){ //改变节点属性的页面和显示
			Object obj = graph.getSelectionCell();
			if( obj instanceof ImageCell ){
				jTabbedPane.setIconAt(0, null);
				jTabbedPane.setIconAt(1, imageselectsign);
				jTabbedPane.setIconAt(2, null);
				jTabbedPane.setSelectedComponent(jScrollAttr2);
				tabNode.setNodePropTab((ImageCell)obj);
				// The status bar shows the selected node's id property.
				mat.status_nodeid.setText( "[nodeid] " + ((UserObject)((ImageCell)obj).getUserObject()).getProperty("id"));
			}
			if( obj instanceof DefaultEdge ){
				jTabbedPane.setIconAt(0, null);
				jTabbedPane.setIconAt(1, null);
				jTabbedPane.setIconAt(2, imageselectsign);
				jTabbedPane.setSelectedComponent(jScrollAttr3);
				tabRoute.setRoutePropTab((DefaultEdge)obj);
			}
		} else {
			jTabbedPane.setIconAt(0, imageselectsign);
	        jTabbedPane.setIconAt(1, null);
			jTabbedPane.setIconAt(2, null);
			jTabbedPane.setSelectedComponent(jScrollAttr1);
		}
    }

	/**
	 * 刷新流程树结构
	 */
    public void refreshFlowTree(String sCurFlow) throws Exception {
		// Rebuilds and restyles the tree, then reselects sCurFlow, or the first flow when it is
		// null or empty; that reloads the canvas only if the chosen flow differs from the one
		// shown. The closing graphChanged(null) sets bModified to true and recomputes which edit
		// controls are enabled.
		root.setUserObject("流程列表【" + wffolderName + "】");
		createNodes(root);
		setTreeInitProp(jTree, treeColor, true);
		setCurrentTreeNode(sCurFlow);
		tabFlow.setFlowPropTab();
		// wfid is set again to the current key after reselection.
		GraphEx.mapFlowProps.put("wfid", m_strFlowPK);
	    graphChanged(null);
    }

	/**
	 * 创建流程树的结构
	 */
    private void createNodes(DefaultMutableTreeNode top) {
        // The three groups are emptied before the request, so a failed request leaves them empty.
        // The server answers with a List of three Lists of EVO: index 0 editing, 1 unreleased and
        // 2 released, tagged "E", "S" and "R".
        nodeEdit.removeAllChildren();
        nodeUnrelease.removeAllChildren();
        nodeRelease.removeAllChildren();
        try {
			EVO vo = null;
			ItemNode obj = null;
			// Defaults sent when unset: "${ALL}" for the sort and "1=1" for the condition, so an
			// empty scondition is also sent as "1=1".
			String wfsort = this.wfsort==null?"${ALL}":this.wfsort;
			String scondition = this.scondition==null?"1=1":( this.scondition.length()==0?"1=1":this.scondition );
			List alllist = (List)this.invokeServlet(ejburl + "?method=getWFNameList&sysid="+ sysid +"&param="+ orgid +"&param2="+ um.getUserid() +"&param3="+ wfsort +"&param4="+ wffolder +"&param5="+ scondition );
			List list = (List)alllist.get(0);
			for (int i = 0; i < list.size() ; i++) {
				vo =(EVO)list.get( i );
				obj =new ItemNode(vo.getWFName());
				obj.setNodeKey(vo.getWFID());
				obj.setDataObject("E");
				nodeEdit.add(obj);
            }
			list = (List)alllist.get(1);
			for (int i = 0; i < list.size() ; i++) {
				vo =(EVO)list.get( i );
				obj =new ItemNode(vo.getWFName());
				obj.setNodeKey(vo.getWFID());
				obj.setDataObject("S");
				nodeUnrelease.add(obj);
            }
			list = (List)alllist.get(2);
			for (int i = 0; i < list.size() ; i++) {
				vo =(EVO)list.get( i );
				obj =new ItemNode(vo.getWFName());
				obj.setNodeKey(vo.getWFID());
				obj.setDataObject("R");
				nodeRelease.add(obj);
            }
        } catch (Exception e) {
        	// Any failure, including a short or malformed answer, shows one message and leaves the
        	// tree with only the three group nodes.
        	e.printStackTrace();
			JOptionPane.showMessageDialog(this,"与服务器通讯失败，无法联机使用，你可以建立本地流程！");//Server Error
        }
    }

	/**
	 * 设置流程树的属性
	 */
	void setTreeInitProp(JTree tree, Color c, boolean bRefresh) {
		// On refresh, updateUI reinstalls the tree's UI so the rows are rebuilt for the new
		// children.
		if(bRefresh) tree.updateUI();
		tree.setBackground(c);
		tree.setOpaque(true);
		// The renderer creates its three icons again on every call; the colours match the other
		// trees, with the frame's treeColor as background.
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pIsSelected, boolean pIsExpanded, boolean pIsLeaf, int pRow, boolean pHasFocus) {
				super.getTreeCellRendererComponent(pTree, pValue, pIsSelected, pIsExpanded, pIsLeaf, pRow,pHasFocus);
				ImageIcon topopenIcon = new ImageIcon(getClass().getResource("/images/treetopopen.gif"));
				ImageIcon topcloseIcon = new ImageIcon(getClass().getResource("/images/treetopclose.gif"));
				ImageIcon leafIcon = new ImageIcon(getClass().getResource("/images/treenode.gif"));
				setOpenIcon(topopenIcon);
				setClosedIcon(topcloseIcon);
				setLeafIcon(leafIcon);
				setBackgroundNonSelectionColor(mainFrame.treeColor);
				setTextSelectionColor(Color.WHITE);
				setBackgroundSelectionColor(new Color(253, 205, 28));
				setBorderSelectionColor(Color.WHITE);
				return this;
			}
		});
	}

	/**
	 * 设置流程树选择的节点
	 */
	void setCurrentTreeNode( String strFlowPK ){
		// Rows 0 and 1 are the root and the editing group, so the search starts at row 2 and skips
		// rows that are not flows. With no key, the first flow row found is selected and loaded;
		// with a key, the row whose node key matches it, ignoring case. No match leaves the
		// selection unchanged and loads nothing.
		expandAll(jTree);
		int nRow = jTree.getRowCount();
		for (int i = 2; i < nRow; i++) {
			if( jTree.getPathForRow(i).getLastPathComponent() instanceof ItemNode ){
				ItemNode node =(ItemNode) jTree.getPathForRow(i).getLastPathComponent();
				if( strFlowPK ==null || strFlowPK.equals("") ){
					jTree.setSelectionRow(i);
					setCurrentFlow();
					return;
				}
				if (node.getNodePK().equalsIgnoreCase(strFlowPK)) {
					jTree.setSelectionRow(i);
					setCurrentFlow();
					return;
				}
			}
		}
	}
	
	/**
	 * 鼠标单击流程树
	 */
	void jTree_mouseClicked(MouseEvent e) {
		// A flow loads only on a single left-button selection; right clicks are handled on
		// release.
		if(jTree.getSelectionCount()!= 1) return;
		if( e !=null && SwingUtilities.isRightMouseButton(e)) return;
		setCurrentFlow();
	}

	/**
	 * 鼠标右键释放流程树
	 */
	void jTree_mouseReleased(MouseEvent e){
		if( !SwingUtilities.isRightMouseButton(e)) return;
		if( jTree.getSelectionCount()==0 )return;
		// The menu opens only when the release point falls inside the selected row's bounds, so a
		// right click elsewhere does nothing.
		Rectangle rect = jTree.getPathBounds(jTree.getSelectionPath());
		if(rect == null) return;
		if(!rect.contains(e.getPoint())) return;

		JPopupMenu pop = new JPopupMenu();
		JMenuItem mnReflesh = new JMenuItem("刷新流程列表");
		mnReflesh.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnReflesh.setIcon(MenuIcon.menuiconrefresh);
		JMenuItem mnNew= new JMenuItem("新建流程");
		mnNew.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnNew.setIcon(MenuIcon.menuiconadd);
		JMenuItem mnNewFolder= new JMenuItem("新建文件夹");
		mnNewFolder.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnNewFolder.setIcon(MenuIcon.menuiconfolderadd);
		JMenu mnOpenFolder = new JMenu("打开文件夹");
		mnOpenFolder.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnOpenFolder.setIcon(MenuIcon.menuiconfoldergo);
		JMenu mnChangeFolder = new JMenu("迁移至文件夹");
		mnChangeFolder.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnChangeFolder.setIcon(MenuIcon.menuiconfoldergo);
		JMenuItem mnRelease= new JMenuItem("发布流程");
		mnRelease.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnRelease.setIcon(MenuIcon.menuiconpublish);
		JMenu mnUpdate = new JMenu("修改流程");
		mnUpdate.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnUpdate.setIcon(MenuIcon.menuiconedit);
		JMenuItem mnUpdateOverWrite= new JMenuItem("覆盖原版本");
		mnUpdateOverWrite.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnUpdateOverWrite.setIcon(MenuIcon.wizardiconsc);
		JMenuItem mnUpdateNewVersion= new JMenuItem("生成新版本");
		mnUpdateNewVersion.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnUpdateNewVersion.setIcon(MenuIcon.wizardiconxz);
		mnUpdate.add(mnUpdateOverWrite);
		mnUpdate.add(mnUpdateNewVersion);
		JMenuItem mnDelete = new JMenuItem("删除流程");
		mnDelete.setFont(new Font("Dialog", Font.PLAIN, 12));
		mnDelete.setIcon(MenuIcon.menuicondelete2);
		JMenuItem mnChangeWFName = new JMenuItem("修改流程名称");
		mnChangeWFName.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnChangeWFName.setIcon(MenuIcon.menuiconabout);
		JMenuItem mnCheck = new JMenuItem("语法检查");
		mnCheck.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnCheck.setIcon(MenuIcon.menuiconbug);
		JMenu mnEditNodeProperty = new JMenu("修改节点属性");
		mnEditNodeProperty.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mnEditNodeProperty.setIcon(MenuIcon.menuiconedit);
        JMenuItem mnAssimilation = new JMenuItem("版本迁移");
        mnAssimilation.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        mnAssimilation.setIcon(MenuIcon.menuiconmove);
        JMenuItem mnSynchronization = new JMenuItem("同步到其他服务器");
        mnSynchronization.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        mnSynchronization.setIcon(MenuIcon.menuiconpublish);
        JMenuItem mnCheckIn= new JMenuItem("CheckIN");
        mnCheckIn.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        mnCheckIn.setIcon(MenuIcon.menuiconcheckin);
        JMenuItem mnCheckOut= new JMenuItem("CheckOut");
        mnCheckOut.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        mnCheckOut.setIcon(MenuIcon.menuiconcheckout);

		pop.add(mnReflesh);
		// New Flow is offered only to admins with no extra condition, that is null or "1=1".
		if( isWFAdmin && ( scondition ==null || scondition.equals("1=1")) ) pop.add(mnNew);
		// The menu depends on where the selection is: the root offers folders, a flow offers
		// actions by its group, and the three group nodes get only refresh and, for admins, New
		// Flow.
		if( jTree.getSelectionPath().getLastPathComponent() == root){ 
			pop.addSeparator();
			if(isWFAdmin) pop.add(mnNewFolder);
			pop.add(mnOpenFolder);

  			List list = null;
  			try {
  				// Folder list from getWFFolderList: each EVO gives the folder key, kept in the
  				// item's tooltip, and its display name. A failed call just leaves the submenu
  				// empty.
  				list = (List)this.invokeServlet(ejburl + "?method=getWFFolderList&sysid="+ sysid +"&param="+ orgid +"&param2="+ um.getUserid() +"&param3="+ wfsort );
  			} catch (RuntimeException e1) {
  			}
  			if( list != null && list.size() > 0 ){
		  		for( int i = 0; i < list.size() ; i++ ){
		  			EVO vo = (EVO)list.get( i );
					JMenuItem mi = new JMenuItem();
					mi.setToolTipText(vo.getAppID());
			        mi.setText(vo.getAppName());
			        mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			        mi.setIcon(MenuIcon.menuiconfolder);
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if( e.getSource() instanceof JMenuItem ){
								JMenuItem jmi =(JMenuItem)e.getSource();
								// Opening a folder resets everything tied to the current flow
								// (properties, canvas, history, versions, variables, simulation
								// rows, scripts and memo), then refreshes the tree, which loads
								// the folder's first flow.
								wffolder = jmi.getToolTipText();
								wffolderName = jmi.getText() ;
								try {
									GraphEx graph = mainFrame.graph;
									graph.mapFlowProps.clear();
									tabFlow.initPropContent( "Flow", null, null);
									graph.getModel().remove( graph.getAll() );                                
									graph.listModify.clear();
									graph.listVer.clear();
									graph.vectWFVar = new Vector();
									while( dataModel.getRowCount() > 0 ) dataModel.removeRow(dataModel.getRowCount() - 1);
									while( dataModelTest.getRowCount() > 0 ) dataModelTest.removeRow(dataModelTest.getRowCount() - 1);
									txtIn.setText("");
									txtOut.setText("");
									txtMemo.setText("");
									bModified = false;
									mainFrame.refreshFlowTree(null);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});
					mnOpenFolder.add(mi);         				
		  		}
  			}
		}else if( jTree.getSelectionPath().getLastPathComponent() instanceof ItemNode ){
			pop.addSeparator();
			if( jTree.getSelectionPath().getParentPath().getLastPathComponent() == nodeEdit){				
				pop.add(mnChangeWFName);
				pop.add(mnCheck);
				pop.add(mnEditNodeProperty);
		        CellProperty ce=null;
		        // Bulk-edit items are built for node properties from index 2 up, read from
		        // PropertyTable.mapTab as Node3, Node4 and so on; with m_nProps 5 that gives Node3
		        // to Node5. The property key travels in the item's tooltip.
		        for( int i=0; i< tabNode.m_nProps ; i++ ){
					if( i>=2 ){
				        ce= (CellProperty)PropertyTable.mapTab.get( "Node" + Integer.toString(i+1));
				        JMenuItem mi = new JMenuItem();
				        mi.setToolTipText(ce.sKey);
				        mi.setText(ce.sName);
				        mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
				        mi.setIcon(imageselectsign);
				        mi.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e){
						        if(e.getSource() instanceof JMenuItem){
									JMenuItem jmi = (JMenuItem)e.getSource();
									String sKey = jmi.getToolTipText();
									EditNodePropertyDlg dlg = new EditNodePropertyDlg(mainFrame,sKey, jmi.getText());
									Utilities.setWindow(mainFrame, dlg);
									dlg.setSize(345, 150);
									dlg.show();
									if(dlg.isSelect){
										String sValue = dlg.getSelectData();
										// setNodesProperty returns how many nodes it changed,
										// which the confirmation shows.
										int ret = graph.setNodesProperty( sKey, sValue);
										ShowMessageDlg sdlg = new ShowMessageDlg(mainFrame, "属性设置成功，共修改 "+ ret +" 个节点!");
										Utilities.setWindow(mainFrame, sdlg);
										sdlg.setSize(345, 150);
										sdlg.show();
									}
						        }
							}
						});
						mnEditNodeProperty.add(mi);
					}
		    	}
				pop.add(mnCheckIn);
				pop.add(mnRelease);
		       	// Deleting and moving flows are admin-only. The move sends the canvas flow key,
		       	// the user and the target folder key, then refreshes the tree at its first flow.
		       	if(isWFAdmin) {
		       		pop.add(mnDelete);
		       		pop.add(mnChangeFolder);
		  			List list = null;
		  			try {
		  				list = (List)this.invokeServlet(ejburl + "?method=getWFFolderList&sysid="+ sysid +"&param="+ orgid +"&param2="+ um.getUserid() +"&param3="+ wfsort );
		  			} catch (RuntimeException e1) {
		  			}
		  			if( list != null && list.size() > 0 ){
				  		for( int i = 0; i < list.size() ; i++ ){
				  			EVO vo = (EVO)list.get( i );
							JMenuItem mi = new JMenuItem();
							mi.setToolTipText(vo.getAppID());
					        mi.setText(vo.getAppName());
					        mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
					        mi.setIcon(MenuIcon.menuiconfolder);
							mi.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									if( e.getSource() instanceof JMenuItem ){
										JMenuItem jmi =(JMenuItem)e.getSource();
										mainFrame.invokeServlet(ejburl + "?method=doChangeFolder&param="+ m_strFlowPK +"&param2="+ um.getUserid() +"&param3="+ jmi.getToolTipText() );
										try {
                   							refreshFlowTree(null);
			   							} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							});
							mnChangeFolder.add(mi);         				
				  		}
		  			}		       		
		       	}
			}else if( jTree.getSelectionPath().getParentPath().getLastPathComponent() == nodeUnrelease){
				// Unreleased flows (tag "S") can be checked, checked out, released and, by admins,
				// deleted; the last branch covers released flows.
				pop.add(mnCheck);
				pop.add(mnCheckOut);
				pop.add(mnRelease);
		       	if(isWFAdmin) pop.add(mnDelete);
	        }else{
				pop.add(mnUpdate);
				// Version migration appears only when 版本同步迁移 is marked "true" in mapVisibleSet.
				if(  PropertyTable.mapVisibleSet.get("版本同步迁移")!=null && PropertyTable.mapVisibleSet.get("版本同步迁移").equals("true")) pop.add(mnAssimilation);
				pop.add(mnSynchronization);
	        }
		}		
		// Listeners are attached to every item, including items not added to this popup, but only
		// added items can fire; errors from the refresh are discarded.
		mnReflesh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
               	try {
               		refreshFlowTree(null);
				} catch (Exception ex) {
				}
			}
		});
		mnNew.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) {
				mat.jButtonNew_actionPerformed(e);
			}
		});
		mnNewFolder.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				mat.jButtonNewFolder_actionPerformed(e);
			}
		});
		mnDelete.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				ShowConfirmDlg dlg = new ShowConfirmDlg(mainFrame, "您确定删除选定的流程吗？该操作无法还原！");
				Utilities.setWindow(mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				if(!dlg.isOK) return;

				// Deletes the flow by the selected node's key, then reloads the tree at its first
				// flow.
				ItemNode node = (ItemNode) jTree.getSelectionPath().getLastPathComponent();
				try {
					flowHandler.deleteFlow(node.getNodePK());
					refreshFlowTree(null);
				} catch (Exception ex) {
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
					ex.printStackTrace();
				}
			}
		});
		// Renaming posts the new name as a serialized String to changeWFName for m_strFlowPK, then
		// stores wfname in the flow properties, saves the flow and reloads the tree with the same
		// flow selected; a failure at any step shows one message.
		mnChangeWFName.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				ShowConfirmDlg dlg1 = new ShowConfirmDlg(mainFrame, "修改流程名称确认框","修改流程名称将导致以下操作无法正常执行：<br>1、版本同步迁移；2、流称统计；<br>3、查看取回历史版本；<br>您确定要修改选定的流程名称吗？");
				Utilities.setWindow(mainFrame, dlg1);
				dlg1.setSize(345, 150);
				dlg1.show();
				if(!dlg1.isOK) return;

				ChangeWFNameDlg dlg = new ChangeWFNameDlg(mainFrame);
				Utilities.setWindow(mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				if( dlg.isOK ){
					String wfname = dlg.getReturnValue();
					try {
						URL url = new URL(mainFrame.ejburl+"?method=changeWFName&param="+ mainFrame.m_strFlowPK );
						URLConnection con = url.openConnection();
						con.setDoOutput(true);
						con.setDoInput(true);
						con.setUseCaches(false);
						con.setRequestProperty("Content-Type", "application/octet-stream");
						OutputStream out = con.getOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(out);
						oos.writeObject(wfname);
						oos.flush();
						out.flush();
						oos.close();
						out.close();
						//Get Return Object
						InputStream in = con.getInputStream();
						ObjectInputStream ois = FlowObject.studioStream(in);
						ois.readObject();
						ois.close();
						in.close();
						
						graph.mapFlowProps.put("wfname", wfname);
						flowHandler.saveFlowToServer();
						refreshFlowTree(m_strFlowPK);
					} catch (Exception ex) {
						ex.printStackTrace();
	 					JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
					}
				}                   					                        
			}
		});
		// An empty string from SyntaxCheck means no problems were found; otherwise release stops
		// and shows the report.
		mnCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sRet = graph.SyntaxCheck();
				CheckDlg dlg = new CheckDlg(mainFrame,sRet);
				Utilities.setWindow(mainFrame, dlg, 480, 380);
				dlg.show();
			}
		});
		mnRelease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sRet = graph.SyntaxCheck();
				if(!sRet.equalsIgnoreCase("")){ //先检查然后再发布
					CheckDlg dlg = new CheckDlg(mainFrame,sRet);
					Utilities.setWindow(mainFrame, dlg, 470, 370);
					dlg.show();
					return;
				}
				WaitDlg waitdlg = new WaitDlg("正在发布流程.........");
				// History and version entries are added before saving so they are stored with the
				// flow; on failure the same entries are removed again by equality, leaving both
				// lists as they were.
				String sModify = um.getUserid()+" 于 "+ new Date() +" 发布流程，流程版本号："+ graph.mapFlowProps.get("wfver");
				Vector vectVer = new Vector();
				try {
					waitdlg.show();
					graph.listModify.add( sModify );
					vectVer.add(m_strFlowPK);
					vectVer.add( graph.mapFlowProps.get("wfver"));
					vectVer.add( (new Date()).toString() );
					vectVer.add( um.getUsername());
                    graph.listVer.add( vectVer );
                    
					// The flow is saved before issueFlow runs; selectTree is then retagged "R" and
					// the tree reloads with this flow kept selected.
					flowHandler.saveFlowToServer();
					flowHandler.issueFlow();
					selectTree.setDataObject("R");
					refreshFlowTree(m_strFlowPK);
					waitdlg.dispose();
					ShowMessageDlg dlg = new ShowMessageDlg(mainFrame, "流程发布成功");
					Utilities.setWindow(mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
				} catch (Exception ex) {
					waitdlg.dispose();
					graph.listModify.remove( sModify );
					graph.listVer.remove( vectVer );
					ex.printStackTrace();
					System.out.println("发布流程错误");
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
				}
			}
		});
		mnUpdateOverWrite.addActionListener( new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				try {
					// Next version number for the history text: the digits after V plus one,
					// padded to four, so V0009 gives V0010. Only the last four digits are kept, so
					// V9999 gives V0000. A wfver that is missing or not V followed by digits
					// throws and shows the server error message.
					String WFVer= (String) graph.mapFlowProps.get("wfver");
					int  wfv = Integer.parseInt( WFVer.substring(1))+1;
					String WFVer2 = "0000" + String.valueOf(wfv);
					WFVer2 = "V" + WFVer2.substring(WFVer2.length()-4,WFVer2.length());
					// The overwrite item passes "1" and the new-version item passes "0". The
					// returned key replaces m_strFlowPK before the tree reloads, and the history
					// entry is then saved under that key.
					m_strFlowPK =flowHandler.setFlowEditing(m_strFlowPK,um.getUserid(),"1");
					mainFrame.selectTree.setDataObject("E");
					refreshFlowTree(m_strFlowPK);

					//设置变更历史
					graph.listModify.add( um.getUserid()+" 于 "+ new Date() +" 进行了版本修改，流程版本号："+ WFVer +"--->"+WFVer2 );
					flowHandler.saveFlowToServer();
				} catch (Exception ex) {
					ex.printStackTrace();
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
	 				System.out.println("修改已发布的流程错误.");
				}
			}
		});
		mnUpdateNewVersion.addActionListener( new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				try {
					String WFVer= (String) graph.mapFlowProps.get("wfver");
					int  wfv = Integer.parseInt( WFVer.substring(1))+1;
					String WFVer2 = "0000" + String.valueOf(wfv);
					WFVer2 = "V" + WFVer2.substring(WFVer2.length()-4,WFVer2.length());
					// Same steps as the overwrite item, with "0" as the last argument.
					m_strFlowPK =flowHandler.setFlowEditing(m_strFlowPK,um.getUserid(),"0");
					mainFrame.selectTree.setDataObject("E");
					refreshFlowTree(m_strFlowPK);

					//设置变更历史
					graph.listModify.add( um.getUserid()+" 于 "+ new Date() +" 进行了版本修改，流程版本号："+ WFVer +"--->"+WFVer2 );
					flowHandler.saveFlowToServer();
				} catch (Exception ex) {
					ex.printStackTrace();
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
					System.out.println("修改已发布的流程错误.");
				}
			}
		});
		mnCheckIn.addActionListener( new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				try {
					// Check-in and check-out each add a history line after the tree reload and
					// then save the flow.
					flowHandler.checkINFlow(m_strFlowPK, um.getUserid()); 
                    refreshFlowTree(m_strFlowPK);
                    graph.listModify.add( um.getUserid()+" 于 "+ new Date() +" 进行了流程CheckIN操作");
                    flowHandler.saveFlowToServer();
				} catch (Exception ex) {
					ex.printStackTrace();
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
					System.out.println("流程CheckIN错误.");
				}
			}
		});
		mnCheckOut.addActionListener( new ActionListener(){ 
			public void actionPerformed(ActionEvent e) { 
				try {
					flowHandler.checkOutFlow(m_strFlowPK, um.getUserid()); 
                    refreshFlowTree(m_strFlowPK);
                    graph.listModify.add( um.getUserid()+" 于 "+ new Date() +" 进行了流程CheckOut操作");
                    flowHandler.saveFlowToServer();
				} catch (Exception ex) {
					ex.printStackTrace();
	 				JOptionPane.showMessageDialog(mainFrame, "与服务器通讯时出现错误，请检查服务器的状态！");
					System.out.println("流程CheckOut错误.");
				}
			}
		});
        mnAssimilation.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		          Object ret = null;
		          try {
		              ret = invokeServlet(ejburl + "?method=Assimilation&param=" + m_strFlowPK);
		          } catch (RuntimeException ex) {
		          }
		          // Only a Boolean true reply counts as success; a failed call leaves ret null.
		          if (ret instanceof Boolean && ((Boolean)ret).booleanValue()) {
		              JOptionPane.showMessageDialog(mainFrame, "流程版本同步迁移成功！");
		          } else {
		              JOptionPane.showMessageDialog(mainFrame, "流程版本同步迁移失败，请查看后台错误信息！");
		          }
		      }
		  });
		mnSynchronization.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
  				SynchronizationServerDlg dlg = new SynchronizationServerDlg(mainFrame);
				Point p = mainFrame.getLocationOnScreen();
				dlg.setLocation(p.x + mainFrame.getWidth() / 2 - 200, p.y + mainFrame.getHeight() / 2 - 100);
				dlg.setModal(true);
				dlg.pack();
		    	dlg.setSize(346, 175);
				dlg.show();
				// The target servlet URL typed in the dialog is passed to SynExecute4Client with
				// the user and the flow key; a reply starting with "ok" is success, and otherwise
				// the reply or the exception message becomes the error text.
				if(dlg.bOK){
					String servletUrl = dlg.jTextURL.getText().trim();
					String rets;
					try {
						// A reply that is not a String makes the cast throw ClassCastException, a
						// RuntimeException, which is handled like a failed call.
						rets = (String)invokeServlet(ejburl + "?method=SynExecute4Client&param1=" + servletUrl + "&param2="+ um.getUserid()+ "&param3=" + m_strFlowPK );
					} catch (RuntimeException ex) {
						rets = ex.getMessage();
					}
					if(rets != null && rets.startsWith("ok")){
	                    ShowMessageDlg tipdlg = new ShowMessageDlg(mainFrame, "流程同步到服务器成功！<br>同步地址："+servletUrl);
	                    Utilities.setWindow(mainFrame, tipdlg);
	                    tipdlg.setSize(345, 150);
	                    tipdlg.show();
					}else{
	                    ShowErrorDlg tipdlg = new ShowErrorDlg(mainFrame, "流程同步到服务器失败！<br>错误信息："+rets);
	                    Utilities.setWindow(mainFrame, tipdlg);
	                    tipdlg.setSize(345, 150);
	                    tipdlg.show();
					}
				}
			}
		});
		pop.show(jTree, e.getX(), e.getY());
    }
    
	private void expandAll(JTree tree) {
		// With three groups this expands rows 3, 2 and 1 in that order; going bottom-up keeps the
		// lower row numbers valid, since expanding a group only pushes down the rows below it.
		for (int i = root.getChildCount(); i > 0; i--) {
			tree.expandRow(i);
		}
	}

	/**
	 * 设置当前选择的流程或者流程图面板
	 */
	private void setCurrentFlow(){
		// Selecting the root or a group node changes nothing.
		if( jTree.getSelectionPath().getLastPathComponent() instanceof ItemNode ){
			ItemNode node =(ItemNode) jTree.getSelectionPath().getLastPathComponent();
			jTabbedPaneWF.setSelectedComponent(jPanelAttrFlow);
			// Re-selecting the canvas flow (keys compared ignoring case) does not reload it. With
			// bIsNew the canvas and properties are reset and the version is V0001; otherwise only
			// the version is fetched again. Either way wfid, wfver and the status bar are
			// refreshed.
			if (m_strFlowPK != null && m_strFlowPK.equalsIgnoreCase(node.getNodePK())) { //是否是同一个流程，但并不新建树的选择流程
				selectTree = node ;
		        String wfname=selectTree.getName().toString();
	 			String ver= "V0001";
	 			if( bIsNew ){ //新建流程并初始化属性参数
					graph.getModel().remove(graph.getAll());
					m_strFlowPK = selectTree.getNodePK();
					try {
						tabFlow.setFlowPropTab();
						bModified = false;
				        mat.jButtonSave.setEnabled(false);
			            mat.jButtonUndo.setEnabled(false);
			            mat.jButtonRedo.setEnabled(false);
					} catch (Exception ex) {
	 					JOptionPane.showMessageDialog(this, "与服务器通讯时出现错误，请检查服务器的状态！");
						ex.printStackTrace();
					}			    
	            }else{
					ver= (String)invokeServlet(ejburl + "?method=getWFVer&param=" + m_strFlowPK);
	            }
		        graph.mapFlowProps.put("wfid",m_strFlowPK);
		        graph.mapFlowProps.put("wfver",ver);
		        mat.status_nodeid.setText("");
		        mat.status_wfinfo.setText( "  [wfid] "+ m_strFlowPK + "  [wfname] "+ wfname +"  [wfver] "+ ver);
        		return;
			}
			// Switching flows: unsaved work is checked first, then the canvas is cleared and the
			// new key set before reading, so a failed read leaves an empty canvas under the new
			// selection.
			mat.IsNeedSaveFlow();
			selectTree = node ;
			graph.getModel().remove( graph.getAll() );
			m_strFlowPK = selectTree.getNodePK();
	        String wfname=selectTree.getName().toString();

			try {
				Object o =flowHandler.readFlowDataFromServer(selectTree.getNodePK());
 				graph.setArchivedState(o, 'A',false);        
 				wfsign= (String)graph.mapFlowProps.get("wfsign");

	  			while( dataModel.getRowCount() > 0 ) dataModel.removeRow(dataModel.getRowCount() - 1);
	  			while( dataModelTest.getRowCount() > 0 ) dataModelTest.removeRow(dataModelTest.getRowCount() - 1);
				// Each stored variable row goes into both the variable table and the simulation
				// table, after both have been emptied.
				for( int i=0; i< graph.vectWFVar.size(); i++ ){ 
					dataModel.addRow((Vector)graph.vectWFVar.get(i));
					dataModelTest.addRow((Vector)graph.vectWFVar.get(i));
				}
				tabFlow.setFlowPropTab();
				graph.mapFlowProps.put("wfid",m_strFlowPK);
				String ver= (String)invokeServlet(ejburl + "?method=getWFVer&param=" + m_strFlowPK);
		        graph.mapFlowProps.put("wfver",ver);
				// Reset after the load and the version fetch, so the new flow starts unmodified
				// with save, undo and redo disabled.
				bModified = false;
				mat.jButtonSave.setEnabled(false);
				mat.jButtonUndo.setEnabled(false);
				mat.jButtonRedo.setEnabled(false);
				mat.status_nodeid.setText("");
		        mat.status_wfinfo.setText( "  [wfid] "+ m_strFlowPK + "  [wfname] "+ wfname +"  [wfver] "+ ver);

			} catch (InvalidClassException ex) { //客户JRE版本问题
	 			// InvalidClassException means the stored classes do not match the local ones; it
	 			// is caught before the general handler so it can show the JRE message.
	 			JOptionPane.showMessageDialog(this, "JRE版本不一致(要求1.4版本)，无法读取流程图信息！");
				ex.printStackTrace();
	 		} catch (Exception ex) {
	 			JOptionPane.showMessageDialog(this, "与服务器通讯时出现错误，请检查服务器的状态！");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 实现打印工作逻辑
	 */
	public int print(Graphics g, PageFormat pF, int page) {
  		// Always prints landscape on one page. With one column and one row, page 0 is drawn and
  		// any higher index returns NO_SUCH_PAGE. For page 0 the translate offsets are 0, so the
  		// graph is painted at the origin, clipped to the imageable width and height.
  		pF.setOrientation(PageFormat.LANDSCAPE);
  		int pw = (int)pF.getImageableWidth();
  		int ph = (int)pF.getImageableHeight();
  		int cols = 1;
  		int rows = 1;
  		int pageCount = cols * rows;
  		if(page>=pageCount) return Printable.NO_SUCH_PAGE;

  		int col = page % cols;
  		int row = page % rows;
  		g.translate(-col*pw, -row*ph);
  		g.setClip(col*pw,row*ph,pw,ph);
  		graph.paint(g);
  		g.translate(col*pw, row*ph);
	    return Printable.PAGE_EXISTS;
	}

	/**
	 * 同服务器交互数据; a call that fails (no connection, or no answer from the server) throws
	 */ 
    public Object invokeServlet(String urlpath)
    {
		// Same request with no body.
		return invokeServlet(urlpath, null);
    }

	/**
	 * 同服务器交互数据; form (name=value pairs URL-encoded as UTF-8), when given, is posted as the
	 * request body, out of the URL that logs and proxies record
	 */ 
    public Object invokeServlet(String urlpath, String form)
    {
		InputStream in = null;
		try {
			// With a form, output is enabled and the UTF-8 bytes are written, which makes the HTTP
			// request a POST; without one it is a GET. The reply must be one serialized object
			// read through FlowObject.studioStream. Any exception, including a class mismatch, is
			// printed and rethrown wrapped in a RuntimeException, which is why callers catch
			// RuntimeException.
			URL url = new URL(urlpath);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				con.getOutputStream().write(form.getBytes("UTF-8"));
			}
			in = con.getInputStream();
			ObjectInputStream ois = FlowObject.studioStream(in);
			Object obj = ois.readObject();
			in.close();
			ois.close();
			return obj;
	    } catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
	    } finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
	    }
    }
}
