/*
 * Builds the Swing status bar, menu bar and toolbar of the workflow studio, and sends every menu
 * and toolbar action through one ActionListener, actionPerformed. That method matches the
 * action-command string and then either changes GraphEx's drawing mode and scale or calls a
 * handler method. A menu item and a toolbar button that share a command string run the same
 * branch. The handlers create flows and folders, save to the server through FlowDataHandler or to
 * local files, import templates, export PNG, XML and Word reports, and move icon and jar files
 * between server and client. Server requests post one serialized EVO over a URLConnection and read
 * one back through FlowObject streams; imported flows arrive as Base64 text that is decoded and
 * deserialized before being loaded into the graph. All handlers share the Studio and GraphEx given
 * to the constructor, and mouse enter and exit events swap toolbar icons between a plain and a
 * highlighted image.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.studio.dialog.AboutDlg;
import com.obmerex.echain.workflow.studio.dialog.CheckDlg;
import com.obmerex.echain.workflow.studio.dialog.ImportWFModelDlg;
import com.obmerex.echain.workflow.studio.dialog.NewDialog;
import com.obmerex.echain.workflow.studio.dialog.NewFolderDialog;
import com.obmerex.echain.workflow.studio.dialog.SaveAsModelDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowConfirmDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowErrorDlg;
import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.dialog.SystemSetDlg;
import com.obmerex.echain.workflow.studio.dialog.help.Help;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.FileUpDownLoad;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;
import com.obmerex.ide.document.word.MSWord;
import com.obmerex.ide.document.word.WordDocument;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileFilter;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

import java.util.Base64;

/**
 * 功能: 构建菜单、工具栏
 */
public class MenuAndTool implements ActionListener, java.awt.event.MouseListener {
  /**
   * Host window shared by every handler: they read its tree selection, user info and server
   * settings, and reset its bModified and bIsNew flags, its variable tables and its text areas.
   */
  Studio studio;
  /**
   * Canvas the actions drive: actionPerformed writes its drawCommand and drawObject fields and its
   * scale, and the new, open and import handlers clear and refill its model and its flow-level
   * maps.
   */
  GraphEx graph;
  /**
   * Used by the server save and by the unsaved-changes prompt through saveFlowToServer, and by the
   * local .ecs save through writeFlowToFile.
   */
  FlowDataHandler flowHandler; 
  /**
   * These three status labels are assigned only inside createStatus, so they stay null until that
   * method has run.
   */
  JLabel status_wfinfo;
  JLabel status_nodeid;
  JLabel status_position;
  // 工具栏上的按钮们
  JToggleButton jButtonSelect = new JToggleButton();
  /**
   * Group and ungroup are fields so that createToolBar can start them disabled; their clicks run
   * the jButtonGroup and jButtonUnGroup branches of actionPerformed.
   */
  JButton jButtonGroup = new JButton();
  JButton jButtonUnGroup = new JButton();
  /**
   * Kept as a field because the server-save handler disables it after each successful save.
   */
  JButton jButtonSave = new JButton();
  JButton jButtonOpen = new JButton();
  JButton jButtonRedo = new JButton();
  JButton jButtonUndo = new JButton();
  /**
   * The drawing toggles are fields so that the same instance is both placed on the panel and added
   * to the ButtonGroup; each click sets graph's drawing mode in actionPerformed.
   */
  JToggleButton jButtonStart = new JToggleButton();
  JToggleButton jButtonEnd = new JToggleButton();
  JToggleButton jButtonActivity = new JToggleButton();
  JToggleButton jButtonAuto = new JToggleButton();
  JToggleButton jButtonFullAuto = new JToggleButton();
  JToggleButton jButtonException = new JToggleButton();
  JToggleButton jButtonFill = new JToggleButton();
  JToggleButton jButtonWait = new JToggleButton ();
  JToggleButton jButtonNote = new JToggleButton ();
  JToggleButton jButtonEdge = new JToggleButton();
  JToggleButton jButtonConnect = new JToggleButton();
  /**
   * A plain button that issues the syntax-check command, the same one the Tool menu item uses.
   */
  JButton jButtonCheck = new JButton();

  /**
   * Only stores the shared references and builds the FlowDataHandler; none of the bars exist until
   * createStatus, createMenuBar and createToolBar are called.
   */
  public MenuAndTool(Studio Studio, GraphEx Graph) {
    studio = Studio;
    graph = Graph;
    // The handler is built over the same graph instance, so it saves exactly what the canvas
    // shows.
    flowHandler = new FlowDataHandler(graph);
  }
  /** 构建状态栏 */
  public JPanel createStatus() {
    // The panel uses XYLayout, so each child sits at fixed coordinates rather than flowing, and
    // neighbours are not pushed aside when a label's text grows.
    JPanel jpanel = new JPanel();
    // Lowered soft bevel around the whole bar, with black and light grey (211) edges and white
    // between them.
    SoftBevelBorder border = new SoftBevelBorder(BevelBorder.LOWERED,
                                                 Color.black,
                                                 new Color(211, 211, 211),
                                                 Color.WHITE,
                                                 new Color(211, 211, 211));

    jpanel.setBorder(border);
    jpanel.setLayout(new XYLayout());
    JLabel statusBar = new JLabel();
    statusBar.setText("examplesoft2011©版权所有  eChain Studio V2.2");
    statusBar.setFont(new Font("Dialog", Font.PLAIN, 12));
    statusBar.setForeground(Color.DARK_GRAY);
    // wfinfo starts with bracketed placeholder text; nothing in this class rewrites it after this
    // point.
    status_wfinfo=new JLabel();
    status_wfinfo.setText("[wfid][wfname][wfver]");
    status_wfinfo.setFont(new Font("Dialog", Font.PLAIN, 12));
    status_wfinfo.setForeground(Color.DARK_GRAY);
    status_nodeid=new JLabel();
    status_nodeid.setText("");
    status_nodeid.setFont(new Font("Dialog", Font.PLAIN, 12));
    status_nodeid.setForeground(Color.DARK_GRAY);
    status_position = new JLabel();
    status_position.setText("    ");
    status_position.setFont(new Font("Dialog", Font.PLAIN, 12));
    status_position.setForeground(Color.DARK_GRAY);
    // The clock text is formatted once, when the panel is built, as yyyy-MM-dd HH:mm:ss; nothing
    // here updates it afterwards.
    JLabel currenttime=new JLabel();
    Date date = new Date();
    java.text.SimpleDateFormat formattxt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    currenttime.setText("     " + formattxt.format(date));
    currenttime.setFont(new Font("Dialog", Font.PLAIN, 12));
    JSeparator sepv1=new JSeparator();
    sepv1.setOrientation(JSeparator.VERTICAL);
    JSeparator sepv2=new JSeparator();
    sepv2.setOrientation(JSeparator.VERTICAL);
    JSeparator sepv3=new JSeparator();
    sepv3.setOrientation(JSeparator.VERTICAL);
    // All segments sit at y 3 with height 20. The x values 5, 265, 270, 710, 780, 790 and 870 run
    // left to right, and the clock shares x 870 with the last separator.
    jpanel.add(statusBar,    new XYConstraints(5, 3, -1, 20));
    jpanel.add(sepv1,        new XYConstraints(265, 3, -1, 20));
    jpanel.add(status_wfinfo,    new XYConstraints(270, 3, -1, 20));
    jpanel.add(status_nodeid, new XYConstraints(710, 3, -1, 20));
    jpanel.add(sepv2,        new XYConstraints(780, 3, -1, 20));
    jpanel.add(status_position, new XYConstraints(790, 3, -1, 20));
    jpanel.add(sepv3,        new XYConstraints(870, 3, -1, 20));
    jpanel.add(currenttime,  new XYConstraints(870, 3, -1, 20));
    // The background image label is added after every other child; Swing paints earlier-added
    // children on top, so the labels show over this image.
    JLabel bg=new JLabel();
    bg.setIcon(MenuIcon.imagestatusbg);
    jpanel.add(bg,   new XYConstraints(0, 0, -1, -1));
    return jpanel;
  }

  //构建菜单栏
  public JMenuBar createMenuBar() {
    // Builds six menus (File, Edit, View, Option, Tool, Help). Each item carries an action command
    // that actionPerformed matches; the items are local and are not kept as fields.
    JMenuBar menubar = new JMenuBar();
    JMenu jMenuFile=new JMenu();
    JMenu jMenuHelp=new JMenu();
    JMenu jMenuEdit=new JMenu();
    JMenu jMenuView=new JMenu();
    JMenu jMenuOption=new JMenu();
    JMenu jMenuTool=new JMenu();
    JMenuItem jMenuItemNew=new JMenuItem();
    JMenuItem jMenuItemOpen=new JMenuItem();
    JMenuItem jMenuItemExit=new JMenuItem();
    JMenuItem jMenuItemSave=new JMenuItem();
    JMenuItem jMenuItemSaveAs=new JMenuItem();
    JMenu jMenuWFModel=new JMenu();
    JMenuItem jMenuItemSaveAsModel=new JMenuItem();
    JMenuItem jMenuItemImportModel=new JMenuItem();
    JMenuItem jMenuItemUndo=new JMenuItem();
    JMenuItem jMenuItemRedo=new JMenuItem();
    JMenuItem jMenuItemDelete=new JMenuItem();
    JMenuItem jMenuItemCut=new JMenuItem();
    JMenuItem jMenuItemCopy=new JMenuItem();
    JMenuItem jMenuItemPaste=new JMenuItem();
    JMenuItem jMenuItemConfig=new JMenuItem();
    JMenuItem jMenuHelpAbout=new JMenuItem();
    JMenuItem jMenuItemSyntaxCheck=new JMenuItem();
    JMenuItem jMenuItemExportImage=new JMenuItem();
    JMenuItem jMenuItemExportXML=new JMenuItem();
    JMenuItem jMenuItemSysConfig=new JMenuItem();
    JMenuItem jMenuItemManual=new JMenuItem();
    JMenuItem jMenuPrint=new JMenuItem();
    JMenu jMenuItemWord=new JMenu();
    JMenuItem jMenuItemDownLoadWordTemplete=new JMenuItem();
    JMenuItem jMenuItemExportWord=new JMenuItem();
    JMenu jMenuIcon=new JMenu();
    JMenuItem jMenuItemUpLoadNodeIcon = new JMenuItem();
    JMenuItem jMenuItemDownLoadNodeIcon = new JMenuItem();
    JMenuItem jMenuItemDownLoadJar = new JMenuItem();
    JMenuItem jMenuItemActualSize = new JMenuItem();
    JMenuItem jMenuItemZoomIn = new JMenuItem();
    JMenuItem jMenuItemZoomOut = new JMenuItem();

    // Every item and submenu gets the same light grey (247, 247, 247) background, so a new item
    // needs the same call to match.
    jMenuItemWord.setBackground(new Color(247, 247, 247));
    jMenuIcon.setBackground(new Color(247, 247, 247));
    jMenuItemExportWord.setBackground(new Color(247, 247, 247));
    jMenuItemDownLoadWordTemplete.setBackground(new Color(247, 247, 247));
    jMenuItemUpLoadNodeIcon.setBackground(new Color(247, 247, 247));
    jMenuItemDownLoadNodeIcon.setBackground(new Color(247, 247, 247));
    jMenuItemDownLoadJar.setBackground(new Color(247, 247, 247));
    jMenuItemNew.setBackground(new Color(247, 247, 247));
    jMenuItemOpen.setBackground(new Color(247, 247, 247));
    jMenuItemExit.setBackground(new Color(247, 247, 247));
    jMenuItemSave.setBackground(new Color(247, 247, 247));
    jMenuItemSaveAs.setBackground(new Color(247, 247, 247));
    jMenuWFModel.setBackground(new Color(247, 247, 247));
    jMenuItemSaveAsModel.setBackground(new Color(247, 247, 247));
    jMenuItemImportModel.setBackground(new Color(247, 247, 247));
    jMenuItemUndo.setBackground(new Color(247, 247, 247));
    jMenuItemRedo.setBackground(new Color(247, 247, 247));
    jMenuItemDelete.setBackground(new Color(247, 247, 247));
    jMenuItemCut.setBackground(new Color(247, 247, 247));
    jMenuItemCopy.setBackground(new Color(247, 247, 247));
    jMenuItemPaste.setBackground(new Color(247, 247, 247));
    jMenuItemConfig.setBackground(new Color(247, 247, 247));
    jMenuHelpAbout.setBackground(new Color(247, 247, 247));
    jMenuItemSyntaxCheck.setBackground(new Color(247, 247, 247));
    jMenuItemExportImage.setBackground(new Color(247, 247, 247));
    jMenuItemExportXML.setBackground(new Color(247, 247, 247));
    jMenuItemSysConfig.setBackground(new Color(247, 247, 247));
    jMenuItemManual.setBackground(new Color(247, 247, 247));
    jMenuPrint.setBackground(new Color(247, 247, 247));
    jMenuItemActualSize.setBackground(new Color(247, 247, 247));
    jMenuItemZoomIn.setBackground(new Color(247, 247, 247));
    jMenuItemZoomOut.setBackground(new Color(247, 247, 247));

/** File Menu, action, and accelerator */
    jMenuFile.setInputVerifier(null);
    // Menus themselves use Alt mnemonics only; the Ctrl accelerators are set on the items.
    jMenuFile.setMnemonic('F');
    jMenuFile.setText("流程(F)");
    jMenuFile.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuHelp.setIcon(null);
    jMenuHelp.setMnemonic('H');
    jMenuHelp.setText("帮助(H)");
    jMenuHelp.setFont(new Font("Dialog", Font.PLAIN, 12));

/** Tool Menu, action, and accelerator */
    jMenuTool.setIcon(null);
    jMenuTool.setMnemonic('T');
    jMenuTool.setText("工具(T)");
    jMenuTool.setFont(new Font("Dialog", Font.PLAIN, 12));

/** Help Menu, action, and accelerator */
    jMenuHelpAbout.setIcon(MenuIcon.menuiconabout);
    jMenuHelpAbout.setMnemonic('B');
    jMenuHelpAbout.setText("关于   ");
    jMenuHelpAbout.setFont(new Font("Dialog", Font.PLAIN, 12));
    // The command string, not the label, selects the branch in actionPerformed, so it must stay
    // equal to the string tested there.
    jMenuHelpAbout.setActionCommand("jMenuHelpAbout");
    // Ctrl+B opens the About dialog.
    jMenuHelpAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK, false));
    jMenuHelpAbout.addActionListener(this);

/** New flow Menu, action, and accelerator */
    jMenuItemNew.setHorizontalTextPosition(SwingConstants.TRAILING);
    jMenuItemNew.setIcon(MenuIcon.menuiconnew);
    jMenuItemNew.setMnemonic('N');
    jMenuItemNew.setText("新建流程(N)   ");
    jMenuItemNew.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemNew.setActionCommand("jMenuItemNew");
    // Ctrl+N and the toolbar New button share the jMenuItemNew command, so both go through the
    // unsaved-changes check and NewDialog.
    jMenuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
    jMenuItemNew.addActionListener(this);

/** Open flow Menu, action, and accelerator */
    jMenuItemOpen.setDebugGraphicsOptions(0);
    jMenuItemOpen.setIcon(MenuIcon.menuiconopen);
    jMenuItemOpen.setMnemonic('O');
    jMenuItemOpen.setText("导入(O)   ");
    jMenuItemOpen.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemOpen.setActionCommand("jMenuItemOpen");
    // Ctrl+O replaces the current canvas from a local file after a confirmation dialog.
    jMenuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK, false));
    jMenuItemOpen.addActionListener(this);

/** Exit flow Menu, action, and accelerator */
    jMenuItemExit.setIcon(MenuIcon.menuiconexit);
    jMenuItemExit.setMnemonic('Q');
    jMenuItemExit.setText("退出(Q)   ");
    jMenuItemExit.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemExit.setActionCommand("jMenuItemExit");
    // Ctrl+Q reaches System.exit directly, with no unsaved-changes prompt.
    jMenuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK, false));
    jMenuItemExit.addActionListener(this);

/** Save flow Menu, action, and accelerator */
    jMenuItemSave.setToolTipText("");
    jMenuItemSave.setIcon(MenuIcon.menuiconsavef);
    jMenuItemSave.setMnemonic('S');
    jMenuItemSave.setText("保存到服务器(S)   ");
    jMenuItemSave.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemSave.setActionCommand("jMenuItemSave");
    // Ctrl+S saves to the server; it succeeds only while the selected tree node carries the
    // editing mark "E".
    jMenuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
    jMenuItemSave.addActionListener(this);

/** Save As flow Menu, action, and accelerator */
    jMenuItemSaveAs.setActionCommand("");
    jMenuItemSaveAs.setIcon(MenuIcon.menuiconsaveb);
    jMenuItemSaveAs.setMnemonic('A');
    jMenuItemSaveAs.setText("保存到本地(A)  ");
    jMenuItemSaveAs.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemSaveAs.setActionCommand("jMenuItemSaveAs");
    // Ctrl+Alt+S writes a local .ecs file, while plain Ctrl+S saves to the server.
    jMenuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));
    jMenuItemSaveAs.addActionListener(this);

//-----------------------------流程模板  
    jMenuWFModel.setIcon (MenuIcon.menuiconexit);   
    jMenuWFModel.setText ("流程模板  ");
    jMenuWFModel.setFont (new java.awt.Font ("Dialog", 0, 12));

    jMenuItemSaveAsModel.setActionCommand ("");
    jMenuItemSaveAsModel.setIcon (MenuIcon.menuiconsaveb);
    jMenuItemSaveAsModel.setMnemonic ('M');
    jMenuItemSaveAsModel.setText ("存为模板(M)  ");
    jMenuItemSaveAsModel.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemSaveAsModel.setActionCommand ("jMenuItemSaveAsModel");
    // Ctrl+Alt+M opens SaveAsModelDlg, which does all of the template saving itself.
    jMenuItemSaveAsModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));
    jMenuItemSaveAsModel.addActionListener (this);

    jMenuItemImportModel.setActionCommand ("");
    jMenuItemImportModel.setIcon (MenuIcon.menuiconopen);
    jMenuItemImportModel.setMnemonic ('M');
    jMenuItemImportModel.setText ("导入模板(I)  ");
    jMenuItemImportModel.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemImportModel.setActionCommand ("jMenuItemImportModel");
    jMenuItemImportModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));
    jMenuItemImportModel.addActionListener (this);
//-------------------------------------------

//**Edit**
    jMenuEdit.setMnemonic('E');
    jMenuEdit.setText("编辑(E)");
    jMenuEdit.setFont(new Font("Dialog", Font.PLAIN, 12));


/** View Menu, action, and accelerator */
    jMenuView.setInputVerifier(null);
    jMenuView.setMnemonic('V');
    jMenuView.setText("视图(V)");
    jMenuView.setFont(new Font("Dialog", Font.PLAIN, 12));
/** Undo Menu, action, and accelerator */
    jMenuItemUndo.setHorizontalTextPosition(SwingConstants.TRAILING);
    jMenuItemUndo.setIcon(MenuIcon.menuiconundo);
    jMenuItemUndo.setMnemonic('U');
    jMenuItemUndo.setText("撤销(U)   ");
    jMenuItemUndo.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemUndo.setActionCommand("jMenuItemUndo");
    // Ctrl+U undoes; Ctrl+Alt+U belongs to the syntax check.
    jMenuItemUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK, false));
    jMenuItemUndo.addActionListener(this);
/** Redo Menu, icon, action, and accelerator */
    jMenuItemRedo.setIcon(MenuIcon.menuiconredo);
    jMenuItemRedo.setMnemonic('R');
    jMenuItemRedo.setText("重做(R)   ");
    jMenuItemRedo.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemRedo.setActionCommand("jMenuItemRedo");
    // Ctrl+R redoes through the same undo manager and layout cache that undo uses.
    jMenuItemRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK, false));
    jMenuItemRedo.addActionListener(this);
//**Option**
    jMenuOption.setMnemonic('O');
    jMenuOption.setText("选项(O)");
    jMenuOption.setFont(new Font("Dialog", Font.PLAIN, 12));
/** Configure Menu, action, and accelerator */
    jMenuItemConfig.setActionCommand("");
    jMenuItemConfig.setIcon(MenuIcon.menuiconcolor);
    jMenuItemConfig.setMnemonic('E');
    jMenuItemConfig.setText("改变屏幕颜色(I)");
    jMenuItemConfig.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemConfig.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, false));
    jMenuItemConfig.setActionCommand("jMenuItemConfig");
    jMenuItemConfig.addActionListener(this);

   //Cut
    jMenuItemCut.setIcon(MenuIcon.menuiconcut);
    jMenuItemCut.setMnemonic('T');
    jMenuItemCut.setText("剪切(T)   ");
    jMenuItemCut.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemCut.setActionCommand("jMenuItemCut");
    jMenuItemCut.addActionListener(this);
    // Cut, copy and paste use the usual Ctrl+X, C and V keys; their branches re-send the event
    // with graph as its source so that the Swing TransferHandler acts on the canvas.
    jMenuItemCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false));
   //Copy
    jMenuItemCopy.setToolTipText("");
    jMenuItemCopy.setIcon(MenuIcon.menuiconcopy);
    jMenuItemCopy.setMnemonic('C');
    jMenuItemCopy.setText("复制(C)   ");
    jMenuItemCopy.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemCopy.setActionCommand("jMenuItemCopy");
    jMenuItemCopy.addActionListener(this);
    jMenuItemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
   //Paste
    jMenuItemPaste.setIcon(MenuIcon.menuiconpaste);
    jMenuItemPaste.setMnemonic('P');
    jMenuItemPaste.setText("粘贴(P)   ");
    jMenuItemPaste.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemPaste.setActionCommand("jMenuItemPaste");
    jMenuItemPaste.addActionListener(this);
    jMenuItemPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false));
    //Delete
    jMenuItemDelete.setIcon(MenuIcon.menuicondelete);
    jMenuItemDelete.setMnemonic('D');
    jMenuItemDelete.setText("删除(D)   ");
    jMenuItemDelete.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemDelete.setActionCommand("jMenuItemDelete");
    jMenuItemDelete.addActionListener(this);
    // Ctrl+D deletes the selection together with every descendant of any selected group.
    jMenuItemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, false));
    //Export PNG
    jMenuItemExportImage.setIcon(MenuIcon.menuiconexportimg);
    jMenuItemExportImage.setText("导出PNG图片  ");
    jMenuItemExportImage.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemExportImage.setActionCommand("jMenuItemExportImage");
    jMenuItemExportImage.addActionListener(this);
    // PNG export has no shortcut; it is reached from the menu or from the toolbar export button.
    jMenuItemExportImage.setAccelerator(null);
    //Export XML
    jMenuItemExportXML.setIcon(MenuIcon.menuiconexportxml);
    jMenuItemExportXML.setText("导出XML  ");
    jMenuItemExportXML.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemExportXML.setActionCommand("jMenuItemExportXML");
    jMenuItemExportXML.addActionListener(this);
    // Ctrl+Alt+X exports XML, distinct from Ctrl+X for cut.
    jMenuItemExportXML.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));
    //jMenuItemWord
	jMenuItemWord.setIcon (MenuIcon.menuiconabout);
    // The Word submenu holds two steps that must run in order: first download the template files,
    // then export; the export refuses to run while either file is missing.
    jMenuItemWord.setText ("WORD报告  ");
    jMenuItemWord.setFont (new java.awt.Font ("Dialog", 0, 12));
    
    //jMenuItemDownLoadWordTemplete
	jMenuItemDownLoadWordTemplete.setIcon (MenuIcon.menuiconabout);
    jMenuItemDownLoadWordTemplete.setText ("下载WORD模板  ");
    jMenuItemDownLoadWordTemplete.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemDownLoadWordTemplete.setActionCommand("jMenuItemDownLoadWordTemplete");
    jMenuItemDownLoadWordTemplete.addActionListener(this);
    // Ctrl+Alt+W downloads the DLL and the .dot template into the runtime's bin folder.
    jMenuItemDownLoadWordTemplete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));
    
    //jMenuItemExportWord
    jMenuItemExportWord.setIcon (MenuIcon.menuiconexportxml);
    jMenuItemExportWord.setText ("导出WORD报告  ");
    jMenuItemExportWord.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemExportWord.setActionCommand("jMenuItemExportWord");
    jMenuItemExportWord.addActionListener(this);
    // Ctrl+W builds the report; it checks for both downloaded files before it asks for a target
    // file.
    jMenuItemExportWord.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));

    //jMenuIcon
    jMenuIcon.setIcon (MenuIcon.menuiconexportimg);
    // Icon submenu: upload sends one chosen image to the server and copies it locally, while
    // download fetches every icon on the server's list.
    jMenuIcon.setText ("图标文件  ");
    jMenuIcon.setFont (new java.awt.Font ("Dialog", 0, 12));
    
    //jMenuItemUpLoadNodeIcon
    jMenuItemUpLoadNodeIcon.setIcon (MenuIcon.menuiconsavef);
    jMenuItemUpLoadNodeIcon.setText ("上传图标文件  ");
    jMenuItemUpLoadNodeIcon.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemUpLoadNodeIcon.setActionCommand("jMenuItemUpLoadNodeIcon");
    jMenuItemUpLoadNodeIcon.addActionListener(this);
    jMenuItemUpLoadNodeIcon.setAccelerator(null);

    //jMenuItemDownLoadNodeIcon
    jMenuItemDownLoadNodeIcon.setIcon (MenuIcon.menuiconopen);
    jMenuItemDownLoadNodeIcon.setText ("下载图标文件  ");
    jMenuItemDownLoadNodeIcon.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemDownLoadNodeIcon.setActionCommand("jMenuItemDownLoadNodeIcon");
    jMenuItemDownLoadNodeIcon.addActionListener(this);
    jMenuItemDownLoadNodeIcon.setAccelerator(null);
    
    //jMenuItemDownLoadJar
    jMenuItemDownLoadJar.setIcon (MenuIcon.menuiconexit);
    jMenuItemDownLoadJar.setText ("下载扩展Jar包  ");
    jMenuItemDownLoadJar.setFont (new java.awt.Font ("Dialog", 0, 12));
    jMenuItemDownLoadJar.setActionCommand("jMenuItemDownLoadJar");
    jMenuItemDownLoadJar.addActionListener(this);
    // Ctrl+Alt+J fetches the server's extension jars into the first runtime extension directory.
    jMenuItemDownLoadJar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));

    //Tool->Syntax Check
    jMenuItemSyntaxCheck.setIcon(MenuIcon.menuiconcheck);
    jMenuItemSyntaxCheck.setText("语法检查(U)   ");
    jMenuItemSyntaxCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemSyntaxCheck.setActionCommand("jMenuItemSyntaxCheck");
    // Ctrl+Alt+U runs graph.SyntaxCheck and shows its text in CheckDlg; the toolbar check button
    // shares this command.
    jMenuItemSyntaxCheck.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK, false));
    jMenuItemSyntaxCheck.addActionListener(this);
    //Option->System configure
    jMenuItemSysConfig.setIcon(MenuIcon.menuiconsysconfig);
    jMenuItemSysConfig.setMnemonic('R');
    jMenuItemSysConfig.setText("系统参数(P) ");
    jMenuItemSysConfig.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemSysConfig.setActionCommand("jMenuItemSysConfig");
    // System parameters have no shortcut.
    jMenuItemSysConfig.setAccelerator(null);
    jMenuItemSysConfig.addActionListener(this);
    //Help->Help
    jMenuItemManual.setHorizontalTextPosition(SwingConstants.TRAILING);
    jMenuItemManual.setIcon(MenuIcon.menuiconhelp);
    jMenuItemManual.setMnemonic('M');
    jMenuItemManual.setText("帮助(M)");
    jMenuItemManual.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuItemManual.setActionCommand("jMenuItemManual");
    // Ctrl+H opens Help.
    jMenuItemManual.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK, false));
    jMenuItemManual.addActionListener(this);

    // jMenuPrint
    jMenuPrint.setIcon(MenuIcon.menuiconprint);
    jMenuPrint.setText("打印流程(P)");
    jMenuPrint.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuPrint.setActionCommand("jMenuPrint");
    jMenuPrint.addActionListener(this);
    // Ctrl+P prints the studio window after resetting the canvas scale to 1.0.
    jMenuPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK, false));

    // jMenuItemActSize
    jMenuItemActualSize.setHorizontalTextPosition(SwingConstants.TRAILING);
    jMenuItemActualSize.setIcon(MenuIcon.menuiconzoom);
    jMenuItemActualSize.setText("正常比例  ");
    jMenuItemActualSize.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    // The View items reuse the toolbar command strings jButtonActSize, jButtonZoomIn and
    // jButtonZoomOut, so menu zoom and toolbar zoom run the same scale branches.
    jMenuItemActualSize.setActionCommand("jButtonActSize");
    jMenuItemActualSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, ActionEvent.CTRL_MASK, false));
    jMenuItemActualSize.addActionListener(this);
    
    // jMenuItemZoomIn
    jMenuItemZoomIn.setHorizontalTextPosition(SwingConstants.TRAILING);
    jMenuItemZoomIn.setIcon(MenuIcon.menuiconzoomin);
    jMenuItemZoomIn.setText("放大  ");
    jMenuItemZoomIn.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    // jButtonZoomIn multiplies the scale by 1.2: pressing Ctrl+F6 twice from 1.0 gives 1.2 and
    // then 1.44.
    jMenuItemZoomIn.setActionCommand("jButtonZoomIn");
    jMenuItemZoomIn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, ActionEvent.CTRL_MASK, false));
    jMenuItemZoomIn.addActionListener(this);
    
    // jMenuItemZoomOut
    jMenuItemZoomOut.setHorizontalTextPosition(SwingConstants.TRAILING);
    jMenuItemZoomOut.setIcon(MenuIcon.menuiconzoomout);
    jMenuItemZoomOut.setText("缩小  ");
    jMenuItemZoomOut.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    // jButtonZoomOut divides by 1.2, so Ctrl+F7 after one Ctrl+F6 takes 1.2 back to 1.0; Ctrl+F5
    // sets 1.0 outright.
    jMenuItemZoomOut.setActionCommand("jButtonZoomOut");
    jMenuItemZoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, ActionEvent.CTRL_MASK, false));
    jMenuItemZoomOut.addActionListener(this);

    //组装菜单
    jMenuFile.add(jMenuItemNew);
    // File menu order: new, server save, local save, template submenu, separator, import, the two
    // exports, print, separator, exit.
    jMenuFile.add(jMenuItemSave);
    jMenuFile.add(jMenuItemSaveAs);
	jMenuFile.add(jMenuWFModel); 
    jMenuWFModel.add(jMenuItemSaveAsModel); 
    jMenuWFModel.add(jMenuItemImportModel);    
    JSeparator sepv1=new JSeparator();
    sepv1.setOrientation(JSeparator.HORIZONTAL);
    jMenuFile.add(sepv1);
    jMenuFile.add(jMenuItemOpen);
    jMenuFile.add(jMenuItemExportImage);
    jMenuFile.add(jMenuItemExportXML);
    jMenuFile.add(jMenuPrint);
    JSeparator sepv2=new JSeparator();
    sepv2.setOrientation(JSeparator.HORIZONTAL);
    jMenuFile.add(sepv2);
    jMenuFile.add(jMenuItemExit);
    jMenuEdit.add(jMenuItemUndo);
    jMenuEdit.add(jMenuItemRedo);
    JSeparator sepv3=new JSeparator();
    sepv3.setOrientation(JSeparator.HORIZONTAL);
    jMenuEdit.add(sepv3);
    jMenuEdit.add(jMenuItemCut);
    jMenuEdit.add(jMenuItemCopy);
    jMenuEdit.add(jMenuItemPaste);
    jMenuEdit.add(jMenuItemDelete);

    jMenuOption.add(jMenuItemConfig);
    jMenuOption.add(jMenuItemSysConfig);
    jMenuHelp.add(jMenuItemManual);
    // This separator is created beside the Help items but is added to the Tool menu, between the
    // downloads and the syntax check.
    JSeparator sepv4=new JSeparator();
    sepv4.setOrientation(JSeparator.HORIZONTAL);
    jMenuItemWord.add(jMenuItemDownLoadWordTemplete);
    jMenuItemWord.add(jMenuItemExportWord);
    jMenuTool.add(jMenuItemWord);
    jMenuIcon.add(jMenuItemUpLoadNodeIcon);
    jMenuIcon.add(jMenuItemDownLoadNodeIcon);
    jMenuTool.add(jMenuIcon);
    jMenuTool.add(jMenuItemDownLoadJar);
    jMenuTool.add(sepv4);
    jMenuTool.add(jMenuItemSyntaxCheck);
    JSeparator sepv5=new JSeparator();
    sepv5.setOrientation(JSeparator.HORIZONTAL);
    jMenuHelp.add(sepv5);
    jMenuHelp.add(jMenuHelpAbout);
    
    jMenuView.add(jMenuItemActualSize);
    jMenuView.add(jMenuItemZoomIn);
    jMenuView.add(jMenuItemZoomOut);

    // Menus appear left to right in the order added: File, Edit, View, Option, Tool, Help.
    menubar.add(jMenuFile);
    menubar.add(jMenuEdit);
    menubar.add(jMenuView);
    menubar.add(jMenuOption);
    menubar.add(jMenuTool);
    menubar.add(jMenuHelp);
    menubar.setFont(new Font("Dialog", Font.PLAIN, 12));
    return menubar;
  }

  /** 构建工具栏 */
  public JPanel createToolBar() {
    // The buttons created here as locals (new, the exports, zoom) are reached only through their
    // action commands; the others are the fields declared above.
    JPanel jPanelTool = new JPanel();
    jPanelTool.setBorder(null);
    JButton jButtonZoomOut = new JButton();
    JButton jButtonActSize = new JButton();
    JButton jButtonNew = new JButton();
    JButton jButtonExportImg = new JButton();
    JButton jButtonExportXML = new JButton();
    JButton jButtonZoomIn = new JButton();
    // The ButtonGroup makes the drawing toggles mutually exclusive, so choosing a node or line
    // tool deselects Select.
    ButtonGroup btnGroup = new ButtonGroup();

/** New flow button (Flow), icon */
    jButtonNew.setIcon(MenuIcon.imageNew);
    jButtonNew.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonNew.setToolTipText("新建流程");
    jButtonNew.setBorder(null);
    // Toolbar buttons reuse menu command strings, so each button and its menu item run one shared
    // branch.
    jButtonNew.setActionCommand("jMenuItemNew");
    jButtonNew.addActionListener(this);
    // Registering the mouse listener gives the button the hover icon swap done in mouseEntered and
    // mouseExited.
    jButtonNew.addMouseListener(this);
    jButtonNew.setCursor(new Cursor(Cursor.HAND_CURSOR));

/** Open flow button (Flow), icon */
    jButtonOpen.setIcon(MenuIcon.imageOpen);
    jButtonOpen.setDisabledIcon(MenuIcon.imageOpenC);
    jButtonOpen.setBorder(null);
    jButtonOpen.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonOpen.setToolTipText("导入流程");
    jButtonOpen.setActionCommand("jMenuItemOpen");
    jButtonOpen.addActionListener(this);
    jButtonOpen.addMouseListener(this);
    jButtonOpen.setCursor(new Cursor(Cursor.HAND_CURSOR));

/** Save flow button (Flow), icon */
    jButtonSave.setIcon(MenuIcon.imageSave);
    jButtonSave.setDisabledIcon(MenuIcon.imageSaveC);
    jButtonSave.setBorder(null);
    jButtonSave.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonSave.setToolTipText("保存流程到服务器");
    jButtonSave.setActionCommand("jMenuItemSave");
    // Save starts disabled; the server-save handler disables it again after each success, and no
    // code in this class enables it.
    jButtonSave.setEnabled(false);
    jButtonSave.addActionListener(this);
    jButtonSave.addMouseListener(this);
    jButtonSave.setCursor(new Cursor(Cursor.HAND_CURSOR));

/** Export image button (Tool), icon */
    jButtonExportImg.setIcon(MenuIcon.imageExpImg);
    jButtonExportImg.setBorder(null);
    jButtonExportImg.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonExportImg.setToolTipText("导出图片");
    jButtonExportImg.setActionCommand("jMenuItemExportImage");
    jButtonExportImg.addActionListener(this);
    jButtonExportImg.addMouseListener(this);
    jButtonExportImg.setCursor(new Cursor(Cursor.HAND_CURSOR));
    
/** Export XML button (Tool), icon */
    jButtonExportXML.setIcon(MenuIcon.imageExpXML);
    jButtonExportXML.setBorder(null);
    jButtonExportXML.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonExportXML.setToolTipText("导出XML");
    jButtonExportXML.setActionCommand("jMenuItemExportXML");
    jButtonExportXML.addActionListener(this);
    jButtonExportXML.addMouseListener(this);
    jButtonExportXML.setCursor(new Cursor(Cursor.HAND_CURSOR));

/** Zoom in button (graphic), icon */
    jButtonZoomOut.setIcon(MenuIcon.imageZoomOut);
    // This local is named jButtonZoomOut, yet its tooltip reads enlarge and its command
    // jButtonZoomIn multiplies the scale by 1.2.
    jButtonZoomOut.setBorder(null);
    jButtonZoomOut.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonZoomOut.setToolTipText("放大");
    jButtonZoomOut.setActionCommand("jButtonZoomIn");
    jButtonZoomOut.addActionListener(this);
    jButtonZoomOut.addMouseListener(this);
    jButtonZoomOut.setCursor(new Cursor(Cursor.HAND_CURSOR));
/** Zoom x button (graphic), icon */
    jButtonActSize.setIcon(MenuIcon.imageActSize);
    jButtonActSize.setBorder(null);
    jButtonActSize.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonActSize.setToolTipText("正常");
    jButtonActSize.setActionCommand("jButtonActSize");
    jButtonActSize.addActionListener(this);
    jButtonActSize.addMouseListener(this);
    jButtonActSize.setCursor(new Cursor(Cursor.HAND_CURSOR));
    
/** Zoom out button (graphic), icon */
    jButtonZoomIn.setBorder(null);
    // In the same way, this jButtonZoomIn local shows the shrink tooltip and sends jButtonZoomOut,
    // which divides the scale by 1.2.
    jButtonZoomIn.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonZoomIn.setToolTipText("缩小");
    jButtonZoomIn.setIcon(MenuIcon.imageZoomIn);
    jButtonZoomIn.setActionCommand("jButtonZoomOut");
    jButtonZoomIn.addActionListener(this);
    jButtonZoomIn.addMouseListener(this);
    jButtonZoomIn.setCursor(new Cursor(Cursor.HAND_CURSOR));
    
/** Redo button (graphic), icon */
    jButtonRedo.setIcon(MenuIcon.imageRedo);
    jButtonRedo.setDisabledIcon(MenuIcon.imageRedoC);
    jButtonRedo.setBorder(null);
    jButtonRedo.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonRedo.setAlignmentX((float) 0.0);
    jButtonRedo.setToolTipText("重做");
    jButtonRedo.setActionCommand("jMenuItemRedo");
    jButtonRedo.addActionListener(this);
    jButtonRedo.addMouseListener(this);
    jButtonRedo.setCursor(new Cursor(Cursor.HAND_CURSOR));

/** Undo button (graphic), icon */
    jButtonUndo.setIcon(MenuIcon.imageUndo);
    jButtonUndo.setDisabledIcon(MenuIcon.imageUndoC);
    jButtonUndo.setBorder(null);
    jButtonUndo.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonUndo.setToolTipText("撤消");
    jButtonUndo.setActionCommand("jMenuItemUndo");
    jButtonUndo.addActionListener(this);
    jButtonUndo.addMouseListener(this);
    jButtonUndo.setCursor(new Cursor(Cursor.HAND_CURSOR));

/** Activity button (graphic), icon */
    jButtonActivity.setFont(new Font("Dialog", Font.PLAIN, 12));
    // Node toggles carry three icons: normal, selected (the D variant) and disabled (the C
    // variant). Unlike the plain buttons, they get no hand cursor.
    jButtonActivity.setToolTipText("人工活动");
    jButtonActivity.setIcon(MenuIcon.imageActivity);
    jButtonActivity.setDisabledIcon(MenuIcon.imageActivityC);
    jButtonActivity.setText("");
    jButtonActivity.setBorder(null);
    jButtonActivity.setSelectedIcon(MenuIcon.imageActivityD);
    jButtonActivity.setActionCommand("jButtonActivity");
    jButtonActivity.addActionListener(this);
    jButtonActivity.addMouseListener(this);
/** Control button (graphic), icon */
    jButtonAuto.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonAuto.setToolTipText("自动活动");
    jButtonAuto.setIcon(MenuIcon.imageControl);
    jButtonAuto.setSelectedIcon(MenuIcon.imageControlD);
    jButtonAuto.setDisabledIcon(MenuIcon.imageControlC);
    jButtonAuto.setBorder(null);
    jButtonAuto.setActionCommand("jButtonAuto");
    jButtonAuto.addActionListener(this);
    jButtonAuto.addMouseListener(this);
/** FullAuto button (graphic), icon */
    jButtonFullAuto.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonFullAuto.setToolTipText("全局自动活动");
    jButtonFullAuto.setIcon(MenuIcon.imageFullAuto);
    jButtonFullAuto.setSelectedIcon(MenuIcon.imageFullAutoD);
    jButtonFullAuto.setDisabledIcon(MenuIcon.imageFullAutoC);
    jButtonFullAuto.setBorder(null);
    jButtonFullAuto.setActionCommand("jButtonFullAuto");
    jButtonFullAuto.addActionListener(this);
    jButtonFullAuto.addMouseListener(this);
/** Exception button (graphic), icon */
    jButtonException.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonException.setToolTipText("异常处理活动");
    jButtonException.setIcon(MenuIcon.imageException);
    jButtonException.setSelectedIcon(MenuIcon.imageExceptionD);
    jButtonException.setDisabledIcon(MenuIcon.imageExceptionC);
    jButtonException.setBorder(null);
    jButtonException.setActionCommand("jButtonException");
    jButtonException.addActionListener(this);
    jButtonException.addMouseListener(this);
/** Fill button (graphic), icon */
    jButtonFill.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonFill.setToolTipText("补偿处理活动");
    jButtonFill.setIcon(MenuIcon.imageFill);
    jButtonFill.setSelectedIcon(MenuIcon.imageFillD);
    jButtonFill.setDisabledIcon(MenuIcon.imageFillC);
    jButtonFill.setBorder(null);
    jButtonFill.setActionCommand("jButtonFill");
    jButtonFill.addActionListener(this);
    jButtonFill.addMouseListener(this);
/** Wait button (graphic), icon */
	jButtonWait.setFont (new java.awt.Font ("Dialog", 0, 12));
	jButtonWait.setToolTipText("等待节点");
	jButtonWait.setIcon (MenuIcon.imageWait);
	jButtonWait.setSelectedIcon (MenuIcon.imageWaitD);
    jButtonWait.setDisabledIcon (MenuIcon.imageWaitC);
	jButtonWait.setBorder(null);
	jButtonWait.setActionCommand("jButtonWait");
	jButtonWait.addActionListener(this);
    jButtonWait.addMouseListener(this);
/** Note button (graphic), icon */
	jButtonNote.setFont (new java.awt.Font ("Dialog", 0, 12));
	jButtonNote.setToolTipText("注释");
	jButtonNote.setIcon (MenuIcon.imageNote);
	jButtonNote.setSelectedIcon (MenuIcon.imageNoteD);
    jButtonNote.setDisabledIcon (MenuIcon.imageNoteC);
	jButtonNote.setBorder(null);
	jButtonNote.setActionCommand("jButtonNote");
	jButtonNote.addActionListener(this);
    jButtonNote.addMouseListener(this);
/** Select button (graphic), icon, also the default checked toggle button */
    jButtonSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonSelect.setToolTipText("选择");
    jButtonSelect.setBorder(null);
    jButtonSelect.setIcon(MenuIcon.imageSelect);
    jButtonSelect.setMargin(new Insets(2, 14, 2, 14));
    jButtonSelect.setRolloverEnabled(true);
    // Select starts selected so the group opens in select mode; this only sets the button state
    // and does not itself write graph.drawCommand.
    jButtonSelect.setSelected(true);
    jButtonSelect.setSelectedIcon(MenuIcon.imageSelectD);
    jButtonSelect.setActionCommand("jButtonSelect");
    jButtonSelect.addActionListener(this);
    jButtonSelect.addMouseListener(this);
/** Edge button (graphic), icon */
    jButtonEdge.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonEdge.setToolTipText("曲线路由");
    jButtonEdge.setIcon(MenuIcon.imageEdgeLine);
    jButtonEdge.setSelectedIcon(MenuIcon.imageEdgeLineD);
    jButtonEdge.setDisabledIcon(MenuIcon.imageEdgeLineC);
    jButtonEdge.setBorder(null);
    jButtonEdge.setActionCommand("jButtonEdge");
    jButtonEdge.addActionListener(this);
    jButtonEdge.addMouseListener(this);
//Syntax check button
    jButtonCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonCheck.setToolTipText("语法检查");
    jButtonCheck.setIcon(MenuIcon.imageCheck);
    jButtonCheck.setDisabledIcon(MenuIcon.imageCheckC);
    jButtonCheck.setBorder(null);
    // Check uses the menu's syntax-check command and is also added to the ButtonGroup below.
    jButtonCheck.setActionCommand("jMenuItemSyntaxCheck");
    jButtonCheck.addActionListener(this);
    jButtonCheck.addMouseListener(this);
    jButtonCheck.setCursor(new Cursor(Cursor.HAND_CURSOR));
/** Connect button (graphic), icon */
    jButtonConnect.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonConnect.setToolTipText("直线路由");
    jButtonConnect.setIcon(MenuIcon.imageLine);
    jButtonConnect.setSelectedIcon(MenuIcon.imageLineD);
    jButtonConnect.setDisabledIcon(MenuIcon.imageLineC);
    jButtonConnect.setBorder(null);
    jButtonConnect.setActionCommand("jButtonConnect");
    jButtonConnect.addActionListener(this);
    jButtonConnect.addMouseListener(this);
/** Start button (graphic), icon */
    jButtonStart.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonStart.setToolTipText("开始节点");
    jButtonStart.setActionCommand("");
    jButtonStart.setIcon(MenuIcon.imageStart);
    jButtonStart.setSelectedIcon(MenuIcon.imageStartD);
    jButtonStart.setDisabledIcon(MenuIcon.imageStartC);
    jButtonStart.setBorder(null);
    jButtonStart.setActionCommand("jButtonStart");
    jButtonStart.addActionListener(this);
    jButtonStart.addMouseListener(this);    
/** End button (graphic), icon */
    jButtonEnd.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonEnd.setToolTipText("结束节点");
    jButtonEnd.setIcon(MenuIcon.imageEnd);
    jButtonEnd.setSelectedIcon(MenuIcon.imageEndD);
    jButtonEnd.setDisabledIcon(MenuIcon.imageEndC);
    jButtonEnd.setBorder(null);
    jButtonEnd.setActionCommand("jButtonEnd");
    jButtonEnd.addActionListener(this);
    jButtonEnd.addMouseListener(this);
/** Group button (graphic), icon */
    jButtonGroup.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonGroup.setToolTipText("组合");
    jButtonGroup.setIcon(MenuIcon.imageGroup);
    jButtonGroup.setDisabledIcon(MenuIcon.imageGroupC);
    jButtonGroup.setEnabled(false);
    jButtonGroup.setBorder(null);
    jButtonGroup.setActionCommand("jButtonGroup");
    jButtonGroup.addActionListener(this);
    jButtonGroup.addMouseListener(this);
    jButtonGroup.setCursor(new Cursor(Cursor.HAND_CURSOR));
/** Ungroup button (graphic), icon */
    jButtonUnGroup.setFont(new Font("Dialog", Font.PLAIN, 12));
    jButtonUnGroup.setToolTipText("取消组合");
    jButtonUnGroup.setIcon(MenuIcon.imageUnGroup);
    jButtonUnGroup.setDisabledIcon(MenuIcon.imageUnGroupC);
    jButtonUnGroup.setEnabled(false);
    jButtonUnGroup.setBorder(null);
    jButtonUnGroup.setOpaque(true);
    jButtonUnGroup.setActionCommand("jButtonUnGroup");
    jButtonUnGroup.addActionListener(this);
    jButtonUnGroup.addMouseListener(this);
    jButtonUnGroup.setCursor(new Cursor(Cursor.HAND_CURSOR));

    // Only the buttons listed here exclude one another; Group, UnGroup and the other plain buttons
    // stay independent.
    btnGroup.add(jButtonSelect);
    btnGroup.add(jButtonActivity);
    btnGroup.add(jButtonConnect);
    btnGroup.add(jButtonEdge);
    btnGroup.add(jButtonCheck);
    btnGroup.add(jButtonStart);
    btnGroup.add(jButtonEnd);
    btnGroup.add(jButtonAuto);
    btnGroup.add(jButtonFullAuto);
    btnGroup.add(jButtonException);
    btnGroup.add(jButtonFill);
    btnGroup.add(jButtonWait);
    btnGroup.add(jButtonNote);

    jPanelTool.setLayout(new XYLayout());
    // The bar is as wide as Studio.screenWidth and 42 pixels high.
    jPanelTool.setBounds(0,0,Studio.screenWidth,42);
    JLabel titleBarJL = new JLabel();
    // The wider background image is used above 1024 pixels of screen width, and the narrower one
    // otherwise.
    if (Studio.screenWidth>1024){
      titleBarJL.setIcon(new ImageIcon(this.getClass().getResource("/images/gongjutiao2.gif")));//背景图片
    } 
    else{
      titleBarJL.setIcon(new ImageIcon(this.getClass().getResource("/images/gongjutiao.gif")));//背景图片
    }
    // p is the running x position and advances 39 per button: New 0, Open 39, Save 78, ExportImg
    // 117, ExportXML 156, Undo 195, Redo 234; then the separator sits at 278 and the first zoom
    // button at 283.
    int x=39;//工具栏按钮距离
    int p=0;//按钮位置值
    int y=0;
    jPanelTool.add(jButtonNew,    new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonOpen,   new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonSave,   new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonExportImg,  new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonExportXML,  new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonUndo,   new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonRedo,   new XYConstraints(p, y, -1, -1));
    p+=x+5;
    JSeparator sepv1=new JSeparator();
    sepv1.setOrientation(JSeparator.VERTICAL);
    jPanelTool.add(sepv1, new XYConstraints(p, 7, 10, 37));
    p+=5;
    jPanelTool.add(jButtonZoomOut,    new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonActSize, new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonZoomIn,   new XYConstraints(p, y, -1, -1));
    p+=x+5;
    // The divider image sits at 405 after the three zoom buttons; 20 more puts Select at 425,
    // Start at 464 and End at 503.
    JLabel fengelan=new JLabel();
    fengelan.setIcon(MenuIcon.imagefengelan);//分隔栏图片
    jPanelTool.add(fengelan,    new XYConstraints(p, y, 10, 50));
    p+=20;
    jPanelTool.add(jButtonSelect, new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonStart,new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonEnd,new XYConstraints(p, y, -1, -1));
    p+=x;
    // Each optional node button is shown only when PropertyTable.mapVisibleSet holds the exact
    // string "true" for its key. A hidden button does not advance p, so later buttons close the
    // gap: with all five shown Wait lands at 737, with none shown at 542. Hidden buttons stay in
    // the ButtonGroup and keep their listeners but are not on the panel.
    if (PropertyTable.mapVisibleSet.get("人工节点")!=null && PropertyTable.mapVisibleSet.get("人工节点").equals("true")){
      jPanelTool.add(jButtonActivity,new XYConstraints(p, y, -1, -1));
      p+=x;
    }
    if (PropertyTable.mapVisibleSet.get("自动节点")!=null && PropertyTable.mapVisibleSet.get("自动节点").equals("true")){
      jPanelTool.add(jButtonAuto,new XYConstraints(p, y, -1, -1));
      p+=x;
    }
    if (PropertyTable.mapVisibleSet.get("全局自动")!=null && PropertyTable.mapVisibleSet.get("全局自动").equals("true")){
      jPanelTool.add(jButtonFullAuto,new XYConstraints(p, y, -1, -1));
      p+=x;
    }
    if (PropertyTable.mapVisibleSet.get("异常处理")!=null && PropertyTable.mapVisibleSet.get("异常处理").equals("true")){
      jPanelTool.add(jButtonException,new XYConstraints(p, y, -1, -1));
      p+=x;
    }
    if (PropertyTable.mapVisibleSet.get("补偿处理")!=null && PropertyTable.mapVisibleSet.get("补偿处理").equals("true")){
      jPanelTool.add(jButtonFill,new XYConstraints(p, y, -1, -1));
      p+=x;
    }
    // Wait, Note and both line tools are always shown.
    jPanelTool.add(jButtonWait,new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonNote,new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonConnect,new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonEdge,new XYConstraints(p, y, -1, -1));
    p+=x+5;
    JSeparator sepv2=new JSeparator();
    sepv2.setOrientation(JSeparator.VERTICAL);
    jPanelTool.add(sepv2, new XYConstraints(p, 7, 10, 37));
    p+=5;
    jPanelTool.add(jButtonCheck,    new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonGroup,    new XYConstraints(p, y, -1, -1));
    p+=x;
    jPanelTool.add(jButtonUnGroup,    new XYConstraints(p, y, -1, -1));
    // The background label goes in last so that it paints beneath the buttons.
    jPanelTool.add(titleBarJL, new XYConstraints(0, 0, -1, -1));
    return jPanelTool;
  }

  /** actionPerformed - Implementation of ActionListener Interface */
  public void actionPerformed(ActionEvent e) {
  	// Dispatches purely on the action command, with one equals test per branch. Sources that share
  	// a string share the branch, and a non-empty command that matches nothing is only printed to
  	// the console.
  	String actionCommand = e.getActionCommand();
    // System.exit ends the JVM at once; bModified is not checked and no save prompt is shown.
    if (actionCommand != null && actionCommand.equals("jMenuItemExit")) {
      System.exit(0);
    } 
    else if (actionCommand != null && actionCommand.equals("jMenuItemNew")) {
      jButtonNew_actionPerformed(e);
    }
    else if (actionCommand != null && actionCommand.equals("jMenuItemOpen")) {
      jMenuItemOpen_actionPerformed(e);
    } 
    else if (actionCommand != null && actionCommand.equals("jMenuItemSave")) {
      jMenuItemSave_actionPerformed(e);
    }
    else if (actionCommand != null && actionCommand.equals("jMenuItemSaveAs")) {
      jMenuItemSaveAs_actionPerformed(e);
    }
	else if (actionCommand != null && actionCommand.equals("jMenuItemSaveAsModel")) {
      jMenuItemSaveAsModel_actionPerformed(e);
    } 
	else if (actionCommand != null && actionCommand.equals("jMenuItemImportModel")) {
      jMenuItemImportModel_actionPerformed(e);
    } 
    else if (actionCommand != null && actionCommand.equals("jMenuItemExportImage")) {
      exportGraphAsImage();
    }
    else if (actionCommand != null && actionCommand.equals("jMenuItemExportXML")) {
      exportGraphAsXML();
    }
    else if (actionCommand != null && actionCommand.equals("jMenuItemUndo")) {
      try {
        // Undo and redo act on the graph's layout cache through the studio's undo manager; any
        // exception is caught and dropped, so a failed undo shows no message.
        studio.undoManager.undo(graph.getGraphLayoutCache());
      }
      catch (Exception ex) {
      }
    }
    else if (actionCommand != null && actionCommand.equals("jMenuItemRedo")) {
      try {
        studio.undoManager.redo(graph.getGraphLayoutCache());
      }
      catch (Exception ex) {
      }
    }
    else if (actionCommand != null && actionCommand.equals("jButtonZoomIn")) {
      // Zoom is relative: each press multiplies or divides the current scale by 1.2, so three
      // zoom-ins from 1.0 give about 1.728.
      graph.setScale(graph.getScale()*1.2);
    }
    else if (actionCommand != null && actionCommand.equals("jButtonActSize")) {
      graph.setScale(1.0);
    }
    else if (actionCommand != null && actionCommand.equals("jButtonZoomOut")) {
      graph.setScale(graph.getScale()/1.2);
    }
    else if (actionCommand != null && actionCommand.equals("jButtonSelect")) {
      // Mode 0 is selection; the drawObject chosen earlier is left as it was.
      graph.drawCommand=0;
    }
    else if (actionCommand != null && actionCommand.equals("jButtonStart")) {
      // The node tools share drawCommand 3 and differ by drawObject: Start 0, End 1, Activity 2,
      // Auto 3, FullAuto 4, Exception 5, Fill 6, Wait 8.
      graph.drawCommand=3;
      graph.drawObject=0;
    }
    else if (actionCommand != null && actionCommand.equals("jButtonActivity")) {
      graph.drawCommand=3;
      graph.drawObject=2;
    }
    else if (actionCommand != null && actionCommand.equals("jButtonAuto")) {
      graph.drawCommand=3;
      graph.drawObject=3;
    }
    else if (actionCommand != null && actionCommand.equals("jButtonFullAuto")) {
      graph.drawCommand=3;
      graph.drawObject=4;
    }
	else if (actionCommand != null && actionCommand.equals("jButtonException")) {
	  graph.drawCommand=3;
      graph.drawObject=5;
	}
	else if (actionCommand != null && actionCommand.equals("jButtonFill")) {
  	  graph.drawCommand=3;
      graph.drawObject=6;
	}
	else if (actionCommand != null && actionCommand.equals("jButtonWait")) {
  	  graph.drawCommand=3;
      graph.drawObject=8;
	}
	else if (actionCommand != null && actionCommand.equals("jButtonNote")) {
  	  // Note is the one tool that sets both fields to 7.
  	  graph.drawCommand=7;
      graph.drawObject=7;
	}
	else if (actionCommand != null && actionCommand.equals("jButtonEnd")) {
  	  graph.drawCommand=3;
      graph.drawObject=1;
	}
    else if (actionCommand != null && actionCommand.equals("jButtonConnect")) {
      // The line tools set drawCommand to 4 (Connect) or 5 (Edge) and leave drawObject unchanged.
      graph.drawCommand=4;
    }
    else if (actionCommand != null && actionCommand.equals("jButtonEdge")) {
      graph.drawCommand=5;
    }
    else if (actionCommand != null && actionCommand.equals("jMenuItemSyntaxCheck")) {
      // SyntaxCheck returns the report text, which CheckDlg shows in a 470 by 370 window.
      String sRet=graph.SyntaxCheck();
      CheckDlg dlg = new CheckDlg(Studio.mainFrame,sRet);
      Utilities.setWindow(studio, dlg, 470, 370);
      dlg.show();
    }
    else if (actionCommand != null && actionCommand.equals("jButtonGroup")) {
      // The selected cells are put in the graph's order, and a new empty cell whose bounds equal
      // their combined bounds is inserted as their group parent; with nothing selected nothing
      // happens.
      Object[] cells = graph.order(graph.getSelectionCells());
	    if (cells != null	&& cells.length > 0) {
	       DefaultGraphCell group = new DefaultGraphCell();
	       Rectangle2D childBounds = graph.getCellBounds(cells);
	       GraphConstants.setBounds(group.getAttributes(), childBounds);
	       graph.getGraphLayoutCache().insertGroup(group, cells);
	    }
    }
    else if (actionCommand != null && actionCommand.equals("jButtonUnGroup")) {
      // Ungroup receives the whole selection as it is.
      graph.getGraphLayoutCache().ungroup(graph.getSelectionCells());
    }
	  /**关于dialog*/
    else if (actionCommand != null && actionCommand.equals("jMenuHelpAbout")) {
  	  AboutDlg dlg = new AboutDlg(studio);
      Point p = studio.getLocationOnScreen();
      // The dialog's top-left corner is set 200 pixels left of and 150 above the studio's centre
      // before it is resized to 390 by 250; for a studio at 0,0 sized 1000 by 800 it opens at
      // 300,250.
      dlg.setLocation(p.x + studio.getWidth()/2 - 200, p.y + studio.getHeight()/2 - 150);
      dlg.setModal(true);
      dlg.pack();
      dlg.setSize(390, 250);
      dlg.show();
    }
	  /**帮助 dialog*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemManual")) {
      new Help().show();
    }
    /**改变背景颜色*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemConfig")) {
      // Cancelling the chooser returns null, which leaves the background unchanged; white is only
      // the chooser's starting colour.
      Color color=JColorChooser.showDialog(studio,"背景颜色选取",Color.WHITE);
      if (color != null)
        graph.setBackground(color);
    }
    /**删除*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemDelete")) {
      if (!graph.isSelectionEmpty()) {
        Object[] cells = graph.getSelectionCells();
        // getDescendants widens the selection to every nested cell, so removing a group also
        // removes its children in the same model call.
        cells = graph.getDescendants(cells);
        graph.getModel().remove(cells);
      }
    }
    /**复制*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemCopy")) {
      // The event is rebuilt with graph as its source because the TransferHandler actions work on
      // the component that fired the event, which would otherwise be the menu item.
      TransferHandler.getCopyAction().actionPerformed(new ActionEvent(
              graph, e.getID(), e.getActionCommand()));
    }
    /**剪切*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemCut")) {
      TransferHandler.getCutAction().actionPerformed(new ActionEvent(
              graph, e.getID(), e.getActionCommand()));
    }
    /**粘贴*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemPaste")) {
      TransferHandler.getPasteAction().actionPerformed(new ActionEvent(
              graph, e.getID(), e.getActionCommand()));
    }
    /**打印*/
    else if (actionCommand != null && actionCommand.equals("jMenuPrint")) {
      PrinterJob printJob = PrinterJob.getPrinterJob ();
      // The whole studio window is the Printable; the scale is reset to 1.0 just before printing
      // and is not restored afterwards.
      printJob.setPrintable (studio) ;
      // Printing starts only if the user confirms the print dialog; a failure is printed and
      // reported in a message box.
      if (printJob.printDialog()) {
        try {
          graph.setScale(1.0);
          printJob.print ();
          JOptionPane.showMessageDialog(studio,"打印流程图完成！");
        } 
        catch (Exception printException) {
          System.out.println("打印流程图失败>>>");
          JOptionPane.showMessageDialog(studio,"打印流程图失败，请检查打印机设置以及网络连接！");
          printException.printStackTrace();          
        }
      }
    }
    /**参数设置*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemSysConfig")) {
      // Modal parameter dialog of 340 by 148 pixels, owned by the main frame.
      SystemSetDlg dlg=new SystemSetDlg(Studio.mainFrame,"参数设置",true);
      dlg.setSize(340,148);
      dlg.show();
    }
  	/**下载Word模板*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemDownLoadWordTemplete")) {
  		downloadWordTemplete();
  	}
 	/**导出WORD报告*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemExportWord")) {
  		exportGraphAsWord();
    }
    /**上传图标文件*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemUpLoadNodeIcon")) {
      uploadNodeIcon();
    }
    /**下载图标文件*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemDownLoadNodeIcon")) {
      downloadNodeIcon();
    }
    /**下载扩展Jar包*/
    else if (actionCommand != null && actionCommand.equals("jMenuItemDownLoadJar")){
      downloadJar();
    }    
    else if (actionCommand != null && actionCommand.equals("")) {
      //空命令不处理
    } 
    else {
        // Reached by any non-empty command not matched above.
        System.out.println("无法识别的操作类型");
    }
  }

  //提交流程之前的检查工作
  void IsNeedSaveFlow(){
    //如果流程被修改过，则需要提醒用户保存
    studio.bIsNew=false;
    //没有被修改过则不用检查
    if (!studio.bModified) return;
    // bIsNew is cleared before the modified check, so it is false after every call. An unmodified
    // flow returns at once. A modified flow whose tree node is marked "E" asks the user and saves
    // to the server on confirmation; a modified flow anywhere else has bModified cleared without a
    // prompt.
    if (studio.selectTree != null && studio.selectTree.getDataObject().equals("E")){
      ShowConfirmDlg dlg = new ShowConfirmDlg(Studio.mainFrame,"保存提示框", "流程没有保存，你要保存已经进行的工作吗？");
      Utilities.setWindow(Studio.mainFrame, dlg);      
      dlg.setSize(345,150);
      dlg.show();
      // Declining returns with bModified still true, so the next New or New Folder asks again.
      if (!dlg.isOK) return;
      try{
        // A failed save is reported but does not stop the caller; New continues to its own dialog
        // either way.
        flowHandler.saveFlowToServer();
      }
      catch(Exception ex){
        JOptionPane.showMessageDialog(studio,"与服务器通讯时出现错误，请检查服务器的状态！");
        ex.printStackTrace();
      }
    }
    //is not editing then not care
    else{
      studio.bModified=false;
    }
  }

  /** 新建流程 */
  void jButtonNew_actionPerformed(ActionEvent e) {
    // The EVO is filled from the dialog and the studio and posted to the server, and the WFID in
    // the reply becomes the new flow's id.
    EVO vo = new EVO();
    String wfid="e-Chain-test-001";
    //如果有修改的过程，则提示修改的信息
    IsNeedSaveFlow();
    //显示新建流程界面
  	NewDialog dlg = new NewDialog(studio);
    // The save prompt runs before NewDialog, so a pending save happens even if the user then
    // cancels creation. The dialog's top-left corner is 200 pixels left of and 100 above the
    // studio's centre.
    Point p = studio.getLocationOnScreen();
    dlg.setLocation(p.x + studio.getWidth()/2 - 200, p.y + studio.getHeight()/2 - 100);
    dlg.setModal(true);
    dlg.pack();
    dlg.setSize(346, 175);
    dlg.show();
    // bNew is true only when the dialog was confirmed; otherwise the current flow stays untouched.
    if (dlg.bNew){
      try{
        //与服务器端通讯
        vo.setWFName(dlg.jTextName.getText().trim());
        vo.setWFSign(dlg.jTextWFSign.getText().trim());
        vo.setOrgid(studio.orgid);
        vo.setSysid(studio.sysid);
        vo.setCurrentUserID(studio.um.getUserid());
        String wfsort = studio.wfsort;
        // A null sort is sent as ${ALL}.
        if (wfsort==null) wfsort="${ALL}";
        vo.setClientSign(wfsort);
        vo.setTip(studio.wffolder);
        // Request to the doNewWF method: one serialized EVO is written as an octet stream, and one
        // EVO is read back through FlowObject.studioStream.
        URL url = new URL(Studio.mainFrame.ejburl+"?method=doNewWF&");
        URLConnection con = url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = con.getOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out) ;
        oos.writeObject(vo);
        oos.flush();
        out.flush();
        // The body is fully written and closed before getInputStream is called, since the
        // connection sends the request when the reply is first read.
        oos.close();
        out.close();
        InputStream in = con.getInputStream();
        ObjectInputStream ois=FlowObject.studioStream(in);
        EVO obj=(EVO)ois.readObject();
        ois.close();
        in.close();
        wfid=obj.getWFID();
        //如果没有获得流程ID
        if (wfid==null || wfid.equals("")){
          // A null or empty id means the server refused; its tip is shown, and the canvas, tables
          // and flags stay as they were.
          JOptionPane.showMessageDialog(studio,obj.getTip());
          return;
        }
      }
      catch(Exception ex){
        ex.printStackTrace();
        // Any transport or deserialization error also returns before anything local is reset.
        JOptionPane.showMessageDialog(studio,"与服务器通讯时出现错误，请检查服务器的状态！");
        return;
      }
      //准备和流程相关的变量、参数
      //清空属性列表
      graph.mapFlowProps.clear();
      // From here the local state is reset: property panel, memo, bIsNew, identity properties,
      // canvas, change and version lists, workflow variables and both variable tables.
      studio.tabFlow.initPropContent("Flow",null,null);
      //形式化流程基本信息相关参数
      studio.txtMemo.setText("这是流程【"+dlg.jTextName.getText().trim()+"】，由 "+studio.um.getUsername()+" 于 "+new Date()+" 创建！");
      studio.bIsNew = true;
      //设置基本属性参数
      HashMap map = graph.mapFlowProps;
      map.put("wfname",dlg.jTextName.getText().trim());
      map.put("wfsign",dlg.jTextWFSign.getText().trim());
      map.put("wfdescription",dlg.jTextDesc.getText().trim());
      // Every new flow starts at version V0001.
      map.put("wfver","V0001");
      map.put("wfid", wfid);
      //清空画板
      graph.getModel().remove(graph.getAll());
      // listModify collects the change-log lines that later saves add to, so clearing it starts a
      // fresh history.
      graph.listModify.clear();
      graph.listVer.clear();
      graph.vectWFVar = new Vector();
      //清空局部变量、测试数据、流程字段变量、拦截变量
      while (studio.dataModel.getRowCount() > 0)
        studio.dataModel.removeRow(studio.dataModel.getRowCount()-1);
      //流程定义测试的参数、结果初始化
      while (studio.dataModelTest.getRowCount() > 0)
        studio.dataModelTest.removeRow(studio.dataModelTest.getRowCount()-1);
      studio.txtIn.setText("");
      studio.txtOut.setText("");
      // bModified is set so that this new, not yet saved flow triggers the save prompt on the next
      // New.
      studio.bModified = true;

      try{
        //刷新流程树
        studio.m_strFlowPK = wfid;
        // m_strFlowPK has just been given the new id, and the tree refresh receives the same
        // value.
        studio.refreshFlowTree(studio.m_strFlowPK);
        //设置当前的流程树的图标
        if (studio.selectTree != null)
          studio.selectTree.setDataObject("E");

        //记录流程创建信息
        graph.listModify.add(studio.um.getUserid() + " 于 " + new Date() + " 创建流程，流程版本号："+ (String) graph.mapFlowProps.get("wfver"));
        // A null selection or the blank-template choice builds default nodes locally; any other
        // name is fetched from the server.
        String wfmodel = (String) dlg.cbWFModel.getSelectedItem();
        //空白模板：清空扩展属性并生成默认节点
        if (wfmodel == null || wfmodel.equals("空白模板")){
          // Blank template: the extension map is replaced and the ten extension text fields are
          // emptied.
          graph.mapFlowExt = new HashMap();
          studio.txtExtsave.setText("");
          studio.txtExtreturnback.setText("");
          studio.txtExtrequestback.setText("");
          studio.txtExtcancel.setText("");
          studio.txtExtchange.setText("");
          studio.txtExtjump.setText("");
          studio.txtExturge.setText("");
          studio.txtExthang.setText("");
          studio.txtExtwake.setText("");
          studio.txtExtjobname.setText("");

          // VertexID restarts at 1 and is bumped after each of the five addVertex calls, ending at
          // 6. The start node goes to 60,30, the end node to 500,350, and three activities to x
          // 300 at y 50, 200 and 350.
          GraphEx.VertexID = 1;
          MarqueeHandlerEx mhe = new MarqueeHandlerEx(graph);
          mhe.addVertex(GraphModelProvider.CELL_VERTEX_IMAGE, NodeIcon.nodeStart, new Rectangle(60, 30, 0,0),null);
          GraphEx.VertexID++;
          mhe.addVertex(GraphModelProvider.CELL_VERTEX_IMAGE, NodeIcon.nodeEnd, new Rectangle(500,350,0,0),null);
          GraphEx.VertexID++;
          mhe.addVertex(GraphModelProvider.CELL_VERTEX_IMAGE, NodeIcon.nodeActivity, new Rectangle(300,50,0,0),null);
          GraphEx.VertexID++;
          mhe.addVertex(GraphModelProvider.CELL_VERTEX_IMAGE, NodeIcon.nodeActivity, new Rectangle(300,200,0,0),null);
          GraphEx.VertexID++;
          mhe.addVertex(GraphModelProvider.CELL_VERTEX_IMAGE, NodeIcon.nodeActivity, new Rectangle(300,350,0,0),null);
          GraphEx.VertexID++;
          // Returning here skips the template download below.
          return;
        }
        //通过模板创建流程，取得流程模板信息
        String urlpath = Studio.mainFrame.ejburl.replaceAll("definitionservlet","echain");
        urlpath += "/studio/processes/model/"+wfmodel;
        URL url = new URL(urlpath);
        InputStream inStream = url.openStream();
        // The reply is one serialized String holding Base64 text; an empty one returns and leaves
        // a cleared canvas with no nodes.
        ObjectInputStream ois = FlowObject.stringStream(inStream);
        String buf = (String) ois.readObject();
        ois.close();
        inStream.close();
        if (buf == null || buf.length() == 0)
          return;

        // 反解模板
        Base64.Decoder decode = Base64.getMimeDecoder();
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped text still decodes.
        ByteArrayInputStream byteIn = new ByteArrayInputStream(decode.decode(buf));
        ObjectInputStream oIn = FlowObject.studioStream(byteIn);
        Object archivedState = oIn.readObject();
        byteIn.close();
        oIn.close();
        // The decoded object is a Vector read by position: 1 vertex counter, 2 line counter, 3
        // flow properties, 4 cells, 5 cell attributes, 8 and 9 the in and out texts, 11 workflow
        // variables, 12 extension map.
        Vector v = (Vector) archivedState;

        // 图形实体参数信息读取
        Object VID = v.get(1); //vertexid
        Object lineID = v.get(2); //lineid
        Object objFlow = v.get(3); //mapFlowProps属性集合
        // Variables are read only when the vector has more than 11 entries; each variable row is
        // added to both the local table and the test table.
        if (v.size() > 11){
          graph.vectWFVar = (Vector) v.get(11); //流程变量
          for (int i=0; i<graph.vectWFVar.size(); i++){
            studio.dataModel.addRow((Vector) graph.vectWFVar.get(i));
            studio.dataModelTest.addRow((Vector) graph.vectWFVar.get(i));
          }
        }
        else
          graph.vectWFVar = new Vector();

        // 读取参数
        if (VID instanceof Integer)
          GraphEx.VertexID = ((Integer)VID).intValue();
        // A counter that is not an Integer leaves the current static value in place.
        if (lineID instanceof Integer)
          GraphEx.LineID = ((Integer)lineID).intValue();
        // After Utilities.HashEvaluate takes the template's map into mapFlowProps, the five
        // identity keys are written again. The new flow thus keeps the dialog's name, sign and
        // description, version V0001 and the server-issued id.
        if (objFlow instanceof HashMap){
          Utilities.HashEvaluate((HashMap)objFlow,graph.mapFlowProps);
          graph.mapFlowProps.put("wfname",dlg.jTextName.getText().trim());
          graph.mapFlowProps.put("wfsign",dlg.jTextWFSign.getText().trim());
          graph.mapFlowProps.put("wfdescription",dlg.jTextDesc.getText().trim());
          graph.mapFlowProps.put("wfver","V0001");
          graph.mapFlowProps.put("wfid", wfid);
        }

        // 读取画布上节点、连接线序列
        Object[] cells = (Object[])v.get(4);
        Map     attrib = (Map   )v.get(5);
        // Cells and their attribute map go into the layout cache in a single insert.
        graph.getGraphLayoutCache().insert(cells, attrib, null, null, null);

        //读取拦截参数和入口参数
        if (v.size() > 8){
          studio.txtIn.setText((String)v.get(8));
          studio.txtOut.setText((String)v.get(9));
        }
        //读取扩展事件属性
        if (v.size() > 12)
          graph.mapFlowExt = (HashMap) v.get(12);
        else
          graph.mapFlowExt = new HashMap();

        // Missing extension keys become empty text.
        studio.txtExtsave.setText(graph.mapFlowExt.get("txtExtsave") == null ? "" : (String) graph.mapFlowExt.get("txtExtsave"));
        studio.txtExtreturnback.setText(graph.mapFlowExt.get("txtExtreturnback") == null ? "" : (String) graph.mapFlowExt.get("txtExtreturnback"));
        studio.txtExtrequestback.setText(graph.mapFlowExt.get("txtExtrequestback") == null ? "" : (String) graph.mapFlowExt.get("txtExtrequestback"));
        studio.txtExtcancel.setText(graph.mapFlowExt.get("txtExtcancel") == null ? "" : (String) graph.mapFlowExt.get("txtExtcancel"));
        studio.txtExtchange.setText(graph.mapFlowExt.get("txtExtchange") == null ? "" : (String) graph.mapFlowExt.get("txtExtchange"));
        studio.txtExtjump.setText(graph.mapFlowExt.get("txtExtjump") == null ? "" : (String) graph.mapFlowExt.get("txtExtjump"));
        studio.txtExturge.setText(graph.mapFlowExt.get("txtExturge") == null ? "" : (String) graph.mapFlowExt.get("txtExturge"));
        studio.txtExthang.setText(graph.mapFlowExt.get("txtExthang") == null ? "" : (String) graph.mapFlowExt.get("txtExthang"));
        studio.txtExtwake.setText(graph.mapFlowExt.get("txtExtwake") == null ? "" : (String) graph.mapFlowExt.get("txtExtwake"));
        studio.txtExtjobname.setText(graph.mapFlowExt.get("txtExtjobname") == null ? "" : (String) graph.mapFlowExt.get("txtExtjobname"));

        studio.tabFlow.setFlowPropTab();
      } catch (Exception ex) {
        ex.printStackTrace();
        // An error at any point here is reported as a server error; whatever was applied before it
        // stays, including the refreshed tree.
        JOptionPane.showMessageDialog(studio,"与服务器通讯时出现错误，请检查服务器的状态！"); 
      }
    }
  }

  /** 新建流程目录 */
  void jButtonNewFolder_actionPerformed(ActionEvent e){
    //如果有修改的过程，则提示修改的信息
    IsNeedSaveFlow();
    //显示新建流程目录界面
    NewFolderDialog dlg = new NewFolderDialog(studio);
    // Positions the dialog as NewDialog is positioned, 200 pixels left of and 100 above the
    // studio's centre.
    Point p = studio.getLocationOnScreen();
    dlg.setLocation(p.x + studio.getWidth()/2 - 200, p.y + studio.getHeight()/2 - 100);
    dlg.setModal(true);
    dlg.pack();
    dlg.setSize(346, 175);
    dlg.show();
    // txt1 is taken as the folder id and txt2 as its name.
    if (dlg.bNew){
      String folderid = dlg.txt1.getText().trim();
      String foldername = dlg.txt2.getText().trim();
      try{
        //与服务器端通讯
        EVO vo = new EVO();
        vo.setAppID(folderid);
        vo.setAppName(foldername);
        vo.setOrgid(studio.orgid);
        vo.setCurrentUserID(studio.um.getUserid());
        vo.setSysid(studio.sysid);
        // Same one-EVO request and reply as flow creation, sent to doNewFolder. A reply sign of 1
        // means refusal: its tip is shown and local state is not touched.
        URL url = new URL(Studio.mainFrame.ejburl+"?method=doNewFolder&");
        URLConnection con = url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = con.getOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out) ;
        oos.writeObject(vo);
        oos.flush();
        out.flush();
        oos.close();
        out.close();
        InputStream in = con.getInputStream();
        ObjectInputStream ois=FlowObject.studioStream(in);
        EVO obj=(EVO)ois.readObject();
        ois.close();
        in.close();
        if (obj.getSign()==1){
          JOptionPane.showMessageDialog(studio,obj.getTip());
          return;
        }
      }
      catch(Exception ex){
        ex.printStackTrace();
        JOptionPane.showMessageDialog(studio,"与服务器通讯时出现错误，请检查服务器的状态！");
        return;
      }
      //准备和流程相关的变量、参数
      studio.wffolder = folderid;
      // Once the server accepts it, the new folder becomes the studio's current folder, and the
      // canvas, properties, variables and memo are cleared.
      studio.wffolderName = foldername;
      //清空属性列表
      graph.mapFlowProps.clear();
      studio.tabFlow.initPropContent("Flow",null,null);
      //清空画板
      graph.getModel().remove(graph.getAll());
      graph.listModify.clear();
      graph.listVer.clear();
      graph.vectWFVar = new Vector();
      //清空局部变量
      while (studio.dataModel.getRowCount() > 0)
        studio.dataModel.removeRow(studio.dataModel.getRowCount()-1);
      //流程定义测试的参数、结果初始化
      while (studio.dataModelTest.getRowCount() > 0)
        studio.dataModelTest.removeRow(studio.dataModelTest.getRowCount()-1);
      studio.txtIn.setText("");
      studio.txtOut.setText("");

      studio.txtMemo.setText("");
      // Unlike New, bModified ends false here, so the empty canvas does not prompt for saving.
      studio.bModified = false;
      try{
        //刷新流程树
        studio.refreshFlowTree(null);
      }
      catch (Exception e1){
        // A failed tree refresh is only printed; the folder state above is already set.
        e1.printStackTrace();
      }
    }
  }

  /** 保存到服务器 */
  void jMenuItemSave_actionPerformed(ActionEvent e){
    //如果是编辑状态，则保存到数据库
    if (studio.selectTree != null && studio.selectTree.getDataObject().equals("E")){
      try{
        //记录保存信息及版本号
        graph.listModify.add(studio.um.getUserid() + " 于 " + new Date() + " 保存流程，流程版本号："+ graph.mapFlowProps.get("wfver"));
        // listModify has just been given a line with the current version; if the save throws, that
        // line stays in the list.
        flowHandler.saveFlowToServer();
        studio.bIsNew = false;
        // Only a completed save clears bIsNew and disables the toolbar save button.
        jButtonSave.setEnabled(false);
      }catch (Exception ee){ee.printStackTrace();JOptionPane.showMessageDialog(studio,"与服务器通讯时出现错误，请检查服务器的状态！");}
    }
    else {
      // Outside the editing state the save is refused and bModified is cleared, so no later prompt
      // asks about these edits.
      ShowErrorDlg dlg = new ShowErrorDlg(studio," 不能保存非编辑状态中的流程！");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
      studio.bModified = false;
    }
  }

  /** 保存到本地 */
  void jMenuItemSaveAs_actionPerformed(ActionEvent e){
    //打开文件选择对话框
    JFileChooser fileDlg = new JFileChooser();
    // studio.filter decides which files the chooser lists.
    fileDlg.addChoosableFileFilter(studio.filter);
    fileDlg.setFileFilter(studio.filter);
    if (JFileChooser.APPROVE_OPTION!=fileDlg.showSaveDialog(null))
      return;
    // The extension check is case-sensitive: flow becomes flow.ecs, flow.ecs stays as it is, and
    // flow.ECS becomes flow.ECS.ecs.
    File f = fileDlg.getSelectedFile();
    //如果不是.ecs扩展名文件，则文件名称自加上.ecs
    if (!f.getPath().endsWith(".ecs"))
       f = new File(f.getPath()+".ecs");
    //对流程进行编码处理，并写入文件
    try{
      // FlowDataHandler does the encoding and writing; any error is shown in a message box.
      flowHandler.writeFlowToFile(f);
      System.out.println("保存流程到本地文件："+f.getAbsolutePath());      
    }
    catch (Exception ex){
      ex.printStackTrace(); 
      JOptionPane.showMessageDialog(studio,"将流程保存到本地时写文件错误，请检查后重试！");
    }
  }
  
  /** 存为模板 */
  void jMenuItemSaveAsModel_actionPerformed(ActionEvent e) {
    // SaveAsModelDlg does the whole job; nothing is read back from it here.
    SaveAsModelDlg dlg = new SaveAsModelDlg(studio);
    Utilities.setWindow(studio, dlg);
    dlg.setSize(345,150);
    dlg.show();
  }

  /** 导入模板 */
  void jMenuItemImportModel_actionPerformed(ActionEvent e) {
    ImportWFModelDlg dlg = new ImportWFModelDlg(studio);
    Utilities.setWindow(studio, dlg);
    dlg.setSize(345,150);
    dlg.show();
    // Only a confirmed dialog proceeds; the chosen template name goes unchanged into the ReadModel
    // query, which is built on studio.ejburl.
    if (dlg.bNew){
      try{
        String wfmodel = (String) dlg.cbWFModel.getSelectedItem();
        URL url = new URL(studio.ejburl + "?method=ReadModel&param=" + wfmodel);
        InputStream inStream = url.openStream();
        ObjectInputStream ois = FlowObject.stringStream(inStream);
        String buf = (String) ois.readObject();
        ois.close();
        inStream.close();
        // An empty reply returns before the canvas is cleared, so the current flow survives.
        if (buf == null || buf.length() == 0) return;
        // 反解
        Base64.Decoder decode = Base64.getMimeDecoder();
        ByteArrayInputStream byteIn = new ByteArrayInputStream(decode.decode(buf));
        ObjectInputStream oIn = FlowObject.studioStream(byteIn);
        Object o = oIn.readObject();
        byteIn.close();
        oIn.close();

        //清空画板
        graph.getModel().remove(graph.getAll());
        // setArchivedState loads the decoded object with the same 'A' and true arguments that the
        // local import uses; its boolean result is not checked here.
        graph.setArchivedState(o, 'A', true);
        //重置流程局部变量
        while (studio.dataModel.getRowCount() > 0)
          studio.dataModel.removeRow(studio.dataModel.getRowCount() - 1);
        //流程定义测试的参数、结果初始化
        while (studio.dataModelTest.getRowCount() > 0)
          studio.dataModelTest.removeRow(studio.dataModelTest.getRowCount() - 1);
        // Both tables are rebuilt from graph.vectWFVar as it stands after setArchivedState.
        for (int i = 0; i < graph.vectWFVar.size(); i++){
          studio.dataModel.addRow((Vector) graph.vectWFVar.get(i));
          studio.dataModelTest.addRow((Vector) graph.vectWFVar.get(i));
        }
        //显示流程属性
        studio.tabFlow.setFlowPropTab();
      } catch (Exception ex) {
        System.out.println("导入流程模板异常：");
        ex.printStackTrace();
        // Every failure ends in the same message; a failure after the clear leaves the canvas
        // empty or partly loaded.
        JOptionPane.showMessageDialog(studio,"导入流程模板失败，请检查服务器的状态后重试！");
      }
    }
  }  
  
  /** 导出png图片 */
  void exportGraphAsImage(){
    //打开文件选择对话框
    JFileChooser fileDlg = new JFileChooser();
    // The filter lists .png files and names without a dot, which keeps most folders visible for
    // navigation.
    javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter(){
          public boolean accept(File f1){
            return f1.getName().endsWith(".png") || f1.getName().indexOf(".") == -1;
          }
          public String getDescription(){
              return "流程图形文件 (*.png)";
          }
    };
    fileDlg.addChoosableFileFilter(filter);
    fileDlg.setFileFilter(filter);
    // The dialog has no parent; cancelling returns before any file is touched.
    if (JFileChooser.APPROVE_OPTION!=fileDlg.showSaveDialog(null))
      return;
    // A name without .png gets it appended, so chart becomes chart.png.
    File f = fileDlg.getSelectedFile();
    //如果不是.png扩展名文件，则文件名称自加上.png
    if (!f.getPath().endsWith(".png"))
       f = new File(f.getPath()+".png");
    //将流程导出为png图形文件，并写入本地文件
    try{
      Color bg = graph.getBackground();
      // GraphEx.getImage renders the image, given the current canvas background and 10, and the
      // result is written as PNG.
      BufferedImage img = graph.getImage(bg, 10);
      ImageIO.write(img, "PNG", f);
      System.out.println("导出流程图成功！");
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"导出流程图成功!");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
    catch (Exception ex){
      // Errors are only printed; no dialog tells the user that the export failed.
      ex.printStackTrace();
    }
  }
  
  /** 导出XMl */
  void exportGraphAsXML(){
    //打开文件选择对话框
    JFileChooser fileDlg = new JFileChooser();
    // Same filter pattern as the PNG export, for .xml.
    javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter(){
          public boolean accept(File f1){
            return f1.getName().endsWith(".xml") || f1.getName().indexOf(".") == -1;
          }
          public String getDescription(){
              return "流程图形文件 (*.xml)";
          }
    };
    fileDlg.addChoosableFileFilter(filter);
    fileDlg.setFileFilter(filter);
    if (JFileChooser.APPROVE_OPTION!=fileDlg.showSaveDialog(null))
      return;
    File f = fileDlg.getSelectedFile();
    //如果不是.xml扩展名文件，则文件名称自加上.xml
    if (!f.getPath().endsWith(".xml"))
       f = new File(f.getPath()+".xml");
    try{
      //将流程导出为XML，并写入本地文件
      OutputStream out = new FileOutputStream(f);
      // XMLEncoder writes graph.getArchiveableState() as JavaBeans XML; closing the encoder
      // flushes the document before the stream is closed.
      java.beans.XMLEncoder encoder = new java.beans.XMLEncoder(out);
      encoder.writeObject(graph.getArchiveableState());
      encoder.close();
      out.close();
      // A dialog confirms success; any exception is only printed.
      System.out.println("导出流程图成功！");
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"导出流程XML文件成功!");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
    catch (Exception ex){
      ex.printStackTrace();
    }
  }
  
  /** 下载Word模板 */
  void downloadWordTemplete (){
    // The target folder is the runtime's bin directory, joined with backslashes, which is where
    // exportGraphAsWord looks for both files.
    String binpath = System.getProperty("java.home")+"\\bin\\";
    String urlpath = Studio.mainFrame.ejburl+"?method=getFile&param=";
    // The DLL is fetched first; if that fails the method stops and the .dot file is not attempted.
    File file = new File(binpath+"IDEWordDocument.dll");
    System.out.println("拷贝IDEWordDocument.dll文件");
    try{
      FileUpDownLoad.DownLoadFile(file,urlpath+"IDEWordDocument.dll");
    }
    catch(Exception e){
      ShowMessageDlg dlg = new ShowMessageDlg(studio,"下载WORD模板失败！<br>请检查路径："+urlpath+"<br>下的IDEWordDocument.dll、eChainTemplete.dot<br>两个文件是否存在。");
      Utilities.setWindow(studio, dlg);
      dlg.setSize(345,150);
      dlg.show();
      return;
    }
    // Both downloads go through the getFile method, with the file name as param.
    file = new File(binpath+"eChainTemplete.dot");
    System.out.println("拷贝eChainTemplete.dot文件");
    try{
      FileUpDownLoad.DownLoadFile(file,urlpath+"eChainTemplete.dot");
    }
    catch (Exception e){
      ShowMessageDlg dlg = new ShowMessageDlg(studio,"下载WORD模板失败！<br>请检查路径："+urlpath+"eChainTemplete.dot文件是否存在。");
      Utilities.setWindow(studio, dlg);
      dlg.setSize(345,150);
      dlg.show();
      return;
    }
    // Shown only when both files have been downloaded.
    ShowMessageDlg dlg = new ShowMessageDlg(studio,"下载WORD模板完成！");
    Utilities.setWindow(studio, dlg);
    dlg.setSize(345,150);
    dlg.show();    
  }
  
  /** 导出WORD报告 */
  void exportGraphAsWord(){
    //检查模板
    boolean bNoFile = false;
    // Both files must exist in the bin directory; if either is missing, bNoFile is set and the
    // method stops with a prompt to download them.
    String binpath = System.getProperty("java.home")+"\\bin\\";
    File file = new File(binpath+"IDEWordDocument.dll");
    if (!file.isFile())
      bNoFile = true;
    file = new File(binpath+"eChainTemplete.dot");
    if (!file.isFile())
      bNoFile =true;
    if (bNoFile == true){
      javax.swing.JOptionPane.showMessageDialog(studio, "您还没有下载WORD模板，请先下载！");
      return;
    }
    //打开文件选择对话框
    JFileChooser parseDir = new JFileChooser();
    FileFilter filter = new FileFilter() {
      public boolean accept(File f1) {
        return f1.getName().endsWith(".doc") || f1.getName().indexOf(".") == -1;
      }

      public String getDescription() {
        return "Word文件 (*.doc)";
      }
    };
    parseDir.addChoosableFileFilter(filter);
    parseDir.setFileFilter(filter);
    parseDir.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Only cancel returns here; if the dialog ends in error, the null-selection check below stops
    // the export.
    int returnVal = parseDir.showDialog(studio, "导出");
    if (returnVal == JFileChooser.CANCEL_OPTION) {
      return;
    }
    File selectFile = parseDir.getSelectedFile();
    if (selectFile == null)
      return;
    //WORD文件路径
    String wordpath = selectFile.getPath();
    try{
      // MSWord opens a document from the .dot template. Each find locates a placeholder such as
      // <wfid>, and the typeText that follows writes the value there.
      MSWord msWord = new MSWord();
      WordDocument document = msWord.createWordDocumentFromTemplet(binpath+"eChainTemplete.dot");
      document.find("<wfid>");
      document.typeText((String) graph.mapFlowProps.get("wfid"));
      document.find("<wfsign>");
      // An empty sign is written as 无, so this placeholder never stays blank.
      String tip = (String) graph.mapFlowProps.get("wfsign");
      if (tip == null || tip.equals(""))
        tip = "无";
      document.typeText(tip);
      document.find("<wfname>");
      document.typeText((String) graph.mapFlowProps.get("wfname"));
      document.find("<wfstatus>");
      // The status comes from the selected tree node: null or empty gives 未知, E gives 编辑中, and any
      // other value gives 已发布. With no selected node the call throws and the report is abandoned.
      tip = (String) studio.selectTree.getDataObject();
      if (tip == null || tip.equals("")){
        tip = "未知";
      }
      else if (tip.equals("E"))
        tip = "编辑中";
      else
        tip = "已发布";
      document.typeText(tip);
      document.find("<ver>");
      document.typeText((String) graph.mapFlowProps.get("wfver"));
      document.find("<author>");
      document.typeText(studio.um.getUsername());
      document.find("<currentdate>");
      Date date = new Date();
      java.text.SimpleDateFormat formattxt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      document.typeText(formattxt.format(date));
      //流程说明区
      document.find("<流程说明>");
      // Each section writes its title in heading style 标题 2 and then switches back to 正文 for the
      // body.
      document.setStyle("标题 2");
      document.typeText("一、流程说明\r\n");
      document.setStyle("正文");
      tip = studio.txtMemo.getText();
      if (tip == null || tip.equals(""))
        tip = "无";
      document.typeText(tip);
      //流程图区
      document.find("<流程图>");
      document.setStyle("标题 2");
      document.typeText("二、流程图\r\n");
      document.setStyle("正文");
      // The chart is rendered as in the PNG export, saved as echainstudio.png in bin, and inserted
      // from that file.
      File imgFile = new File(binpath+"echainstudio.png");
      Color bg = graph.getBackground();
      BufferedImage img = graph.getImage(bg, 10);
      ImageIO.write(img, "PNG", imgFile);
      //拷贝图片
      document.addPicture(binpath+"echainstudio.png");
      //流程全局属性区
      document.find("<流程全局属性>");
      document.setStyle("标题 2");
      document.typeText("三、流程全局属性\r\n");
      document.setStyle("正文");
      // Four visible column titles plus an empty fifth entry are passed, together with 2 and 4, to
      // addTable for each property table.
      String[] titles = new String[5];
      titles[0] = "属性名称";
      titles[1] = "属性ID";
      titles[2] = "属性值";
      titles[3] = "备注";
      titles[4] = "";
      // Flow.properties gives the row count: with 3, the rows use Flow.name1 to 3, Flow.key1 to 3
      // and Flow.list1 to 3. A missing or non-numeric count throws and ends the export.
      int num = Integer.parseInt(PropertyTable.props.getProperty("Flow.properties"));
      document.addTable(2,4,titles);
      for (int i = 0; i < num; i++) {
        // Names are converted by ISO2GB with PropertyTable.charset before they are written.
        String sName = Utilities.ISO2GB(PropertyTable.props.getProperty("Flow.name" + Integer.toString(i + 1)), PropertyTable.charset);
        document.typeText(sName);
        document.moveRight(1,1);
        String sCode = PropertyTable.props.getProperty("Flow.key" + Integer.toString(i + 1));
        document.typeText(sCode);
        document.moveRight(1,1);
        // Values are looked up in mapFlowProps by the property key; null or empty shows as -.
        String sValue = (String) graph.mapFlowProps.get(sCode);
        if (sValue == null || sValue.equals(""))
          sValue = "-";
        document.typeText(sValue);
        document.moveRight(1,1);
        String sMemo = PropertyTable.props.getProperty("Flow.list" + Integer.toString(i + 1));
        sMemo = (sMemo == null || sMemo.equals("")) ? "-" : Utilities.ISO2GB(sMemo);
        document.typeText(sMemo);
        // After the four cells, a row is inserted below, then moveDown(5,1) and moveUp(5,1) run
        // before the next property.
        document.insertRowsBelow(1);
        document.moveDown(5,1);
        document.moveUp(5,1);
      }
      // moveDown(5,2) runs once after the last row, before the next section's placeholder is
      // searched.
      document.moveDown(5,2);
      //节点属性
      document.find("<节点属性>");
      document.setStyle("标题 2");
      document.typeText("四、节点属性\r\n");
      // Node tables use Node.properties and the Node.* keys in the same way, one table per node
      // returned by getNodes.
      num = Integer.parseInt(PropertyTable.props.getProperty("Node.properties"));
      ImageCell[] ic = graph.getNodes();
      for (int k = 0; k < ic.length; k++){
        // 获取节点用户对象
        UserObject uo = (UserObject) ic[k].getUserObject();
        document.setStyle("标题 3");
        // Each node gets a 标题 3 heading numbered from 1, followed by its nodename property.
        document.typeText((k+1)+"、"+(String)uo.getProperty("nodename")+"\r\n");
        document.setStyle("正文");
        document.addTable(2,4,titles);
        for (int i = 0; i < num; i++) {
          String sName = Utilities.ISO2GB(PropertyTable.props.getProperty("Node.name" + Integer.toString(i + 1)), PropertyTable.charset);
          document.typeText(sName);
          document.moveRight(1,1);
          String sCode = PropertyTable.props.getProperty("Node.key" + Integer.toString(i + 1));
          document.typeText(sCode);
          document.moveRight(1,1);
          String sValue = (String) uo.getProperty(sCode);
          if (sValue == null || sValue.equals(""))
            sValue = "-";
          document.typeText(sValue);
          document.moveRight(1,1);
          String sMemo = PropertyTable.props.getProperty("Node.list" + Integer.toString(i + 1));
          // A missing node memo is written as empty text, whereas a blank flow memo above becomes
          // -.
          sMemo = (sMemo == null) ? "" : Utilities.ISO2GB(sMemo);
          document.typeText(sMemo);
          document.insertRowsBelow(1);
          document.moveDown(5,1);
          document.moveUp(5,1);
        }
        document.moveDown(5,2);
      }
      // After a return to the start, the document is saved to the chosen path, and both the
      // document and MSWord are closed.
      document.moveToHome();
      //保存WORD文件
      document.saveAs(wordpath);
      document.close();
      msWord.close();
      // The message shows the chosen path followed by .doc.
      JOptionPane.showMessageDialog(studio,"导出流程WORD报告成功，存放路径："+wordpath+".doc");
    }
    catch(Exception e){
      System.out.println("导出word报告异常");
      // Failures reach only the console.
      e.printStackTrace();
    }
  }
  
  /** 上传图标文件 */
  void uploadNodeIcon (){
    javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter(){
      public boolean accept(File f1){
          // Lists .gif, .jpg and dot-less names; the check is case-sensitive.
          return f1.getName().endsWith(".gif")||f1.getName().endsWith(".jpg")||f1.getName().indexOf(".") == -1;
      }
      public String getDescription(){
          return "图标文件 (*.gif;*.jpg)";
      }  
    };    
    //显示打开文件对话框
    JFileChooser fileDlg = new JFileChooser();
    fileDlg.addChoosableFileFilter(filter);
    fileDlg.setFileFilter(filter);
    if (JFileChooser.APPROVE_OPTION!=fileDlg.showOpenDialog(null)){
      return;
    }
    File f = fileDlg.getSelectedFile();
    try{
      // The chosen file is sent to UpLoadFile with param nodeicon\\ before any local copy is made,
      // so an upload error skips the copy.
      FileUpDownLoad.UpLoadFile(f,Studio.mainFrame.ejburl+"?method=UpLoadFile&param="+"nodeicon\\");
      //本地存档
      String filepath = System.getProperty("java.home")+File.separator+"echain";
      // mkdir creates one level at a time, so echain and then echain/nodeicon under java.home are
      // made in two steps.
      File d = new File(filepath);
      if (!d.exists())
        d.mkdir();
      filepath = System.getProperty("java.home")+File.separator+"echain"+File.separator+"nodeicon";
      d = new File(filepath);
      if (!d.exists())
        d.mkdir();
      // The same file is copied into that folder in 1 KB reads; a 2500-byte file normally takes
      // reads of 1024, 1024 and 452 bytes before -1.
      d = new File(filepath+File.separator+f.getName());        
      InputStream inStream = new FileInputStream(f);
      FileOutputStream outStream = new FileOutputStream(d);
      byte[] buffer = new byte[1024];
      int length = -1;
      while ((length = inStream.read(buffer)) != -1)
        outStream.write(buffer, 0, length);
      outStream.flush();
      inStream.close();
      outStream.close(); 
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"上传图标文件完成!");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
    catch(Exception ee){
      // Every failure gives one generic message; the exception itself is not printed.
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"上传图标文件失败，请查看后台信息！");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
  }
  
  /** 下载图标文件 */
  void downloadNodeIcon (){ 
    try{
      // Ensures the same two local folders as the upload does before fetching.
      String filepath = System.getProperty("java.home")+File.separator+"echain";
      File d = new File(filepath);
      if (!d.exists())
        d.mkdir();
      filepath = System.getProperty("java.home")+File.separator+"echain"+File.separator+"nodeicon";
      d = new File(filepath);
      if (!d.exists())
        d.mkdir();
      // The server returns the file names; a null list throws and ends in the failure dialog.
      List list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getNodeIconList&");
      String urlpath = Studio.mainFrame.ejburl+"?method=getFile&param=nodeicon\\";
      for (int i=0;i<list.size();i++){
        // Thumbs.db entries are skipped; every other name is saved under the same name in the
        // local folder.
        if (!list.get(i).toString().equals("Thumbs.db")){
          d = new File(filepath+File.separator+list.get(i));
          // One failing download stops the loop, so later icons are not fetched.
          FileUpDownLoad.DownLoadFile(d,urlpath+list.get(i));
        }
      }
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"下载图标文件完成！");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
    catch(Exception e){
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"下载图标文件失败，请查看后台信息！");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
  }
  
  /** 下载扩展Jar包 */
  void downloadJar (){
    // java.ext.dirs is read, with java.io.tmpdir as the fallback when it is unset; an empty result
    // returns silently.
    String filepath = System.getProperty("java.ext.dirs", System.getProperty("java.io.tmpdir"));
    System.out.println("下载图扩展Jar包,java.ext.dirs="+filepath);
    if (filepath==null || filepath.equals("")){
      return;
    }
    // Only the first entry of a ;-separated list is used, so A;B becomes A.
    if (filepath.indexOf(";")!=-1){
      filepath = filepath.substring(0,filepath.indexOf(";"));
    }
    try{  
      List list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+"?method=getFileList&param=ext");
      // A null or empty list still ends in the success message.
      if (list!=null && list.size()>0){
        for (int i=0;i<list.size();i++){
          File file = new File(filepath+File.separator+list.get(i));
          String urlpath = Studio.mainFrame.ejburl+"?method=getFile&param=ext\\"+list.get(i);
          FileUpDownLoad.DownLoadFile(file,urlpath);
        }
      }
      // The message tells the user to reopen the studio for the jars to take effect.
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"下载扩展Jar包文件完成！<br>您需要重新打开流程定制端才能生效.");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
    catch(Exception e){
      ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"下载扩展Jar包失败，请查看后台信息！");
      Utilities.setWindow(Studio.mainFrame, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
  }
  
  /** 打开流程 */
  void jMenuItemOpen_actionPerformed(ActionEvent e){
    // The overwrite confirmation comes before the file chooser; declining returns at once.
    ShowConfirmDlg dlg1 = new ShowConfirmDlg(studio,"导入确认框","导入后将覆盖当前流程；<br>您确定要导入吗？");
    Utilities.setWindow(studio, dlg1);
    dlg1.setSize(345,150);
    dlg1.show();
    if (!dlg1.isOK) return;

    Object o=null;
    JFileChooser fileDlg = new JFileChooser();
    fileDlg.addChoosableFileFilter(studio.filter);
    fileDlg.setFileFilter(studio.filter);
    if (JFileChooser.APPROVE_OPTION!=fileDlg.showOpenDialog(null))
      return;
    File file = fileDlg.getSelectedFile();
    // The file holds one serialized String of Base64 text, which is decoded and deserialized
    // exactly as a server template is.
    try (InputStream ins = new FileInputStream(file);
         ObjectInputStream in = FlowObject.stringStream(ins)) {
      String buf = (String) in.readObject();
      // An empty string returns before the canvas is cleared.
      if (buf == null || buf.length() == 0) return;
      // 反解
      Base64.Decoder decode = Base64.getMimeDecoder();
      ByteArrayInputStream byteIn = new ByteArrayInputStream(decode.decode(buf));
      ObjectInputStream oIn = FlowObject.studioStream(byteIn);
      o = oIn.readObject();
      byteIn.close();
      oIn.close();
      graph.getModel().remove(graph.getAll());
      // setArchivedState's result is kept and reported only after the tables and the property tab
      // have been refreshed.
      boolean bRet=graph.setArchivedState(o,'A',true);
      //重置流程局部变量
      while (studio.dataModel.getRowCount()>0)
        studio.dataModel.removeRow(studio.dataModel.getRowCount()-1);
      //重置流程局部测试变量
      while (studio.dataModelTest.getRowCount()>0)
        studio.dataModelTest.removeRow(studio.dataModelTest.getRowCount()-1);
      // Both tables get one row for each entry of graph.vectWFVar as setArchivedState left it.
      for (int i=0;i<graph.vectWFVar.size();i++){
        studio.dataModel.addRow((Vector)graph.vectWFVar.get(i));
        studio.dataModelTest.addRow((Vector)graph.vectWFVar.get(i));
      }
      //显示流程属性
      studio.tabFlow.setFlowPropTab();
      in.close();
      ins.close();
      if (!bRet){
        JOptionPane.showMessageDialog(studio,"获取画板内容错误，请检查后重试！");
      }
    }
    catch(Exception ex){
      // Any error, from reading to loading, shows the file-format dialog.
      ShowErrorDlg dlg = new ShowErrorDlg(Studio.mainFrame,"无法打开文件，请检查文件格式是否正确！");
      Utilities.setWindow(studio, dlg);
      dlg.setSize(345,150);
      dlg.show();
    }
  }

  /**
   * Click, press and release need no handling; they exist to satisfy MouseListener.
   */
  public void mouseClicked(java.awt.event.MouseEvent e) {
  }

  public void mousePressed(java.awt.event.MouseEvent e) {
  }

  public void mouseReleased(java.awt.event.MouseEvent e) {
  }

  /**
   * Hover loads a highlight image whose name is the current icon's toString() plus _d, from
   * /images/toolicon, so save becomes save_d.gif. Disabled plain buttons are skipped; toggles are
   * swapped whatever their state.
   */
  public void mouseEntered(java.awt.event.MouseEvent e) {
    Object obj = e.getSource();
    if (obj instanceof JButton) {
        if (((JButton)obj).isEnabled()) {
            String s = ((JButton)obj).getIcon().toString()+"_d";
            ((JButton)obj).setIcon(new ImageIcon(
        	    this.getClass().getResource("/images/toolicon/"+s+".gif"),s));
            // Enabled plain buttons also get a one-pixel light grey border while hovered.
            Border border = new LineBorder(new Color(200,200,200),1);
            ((JButton)obj).setBorder(border);
        }
    }
    else if (obj instanceof JToggleButton) {
		// The icon is built with s as its second argument; mouseExited again relies on toString()
		// returning such a base name.
		String s = ((JToggleButton)obj).getIcon().toString()+"_d";
		((JToggleButton)obj).setIcon(new ImageIcon(
			this.getClass().getResource("/images/toolicon/"+s+".gif"),s));
    }
  }

  public void mouseExited(java.awt.event.MouseEvent e) {
	Object obj = e.getSource();
	if (obj instanceof JButton) {
		// replaceAll strips every _d, so save_d goes back to save. For a name without _d the same
		// image is reloaded, and plain buttons lose their border either way.
		String s = ((JButton)obj).getIcon().toString().replaceAll("_d","");
		((JButton)obj).setIcon(new ImageIcon(
    	    this.getClass().getResource("/images/toolicon/"+s+".gif"),s));
		((JButton)obj).setBorder(null);
	}
	else if (obj instanceof JToggleButton) {
		String s = ((JToggleButton)obj).getIcon().toString().replaceAll("_d","");
		((JToggleButton)obj).setIcon(new ImageIcon(
			this.getClass().getResource("/images/toolicon/"+s+".gif"),s));
	}
  }
}
