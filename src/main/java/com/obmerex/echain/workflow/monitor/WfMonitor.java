/*
 * Builds a Swing applet that shows one workflow instance, using data fetched through an
 * InstanceData object. The diagram shows the process template recoloured by each node's status, a
 * tree lists the nodes and their handling rounds, a table holds properties, and tabs show the
 * operation record, trace, variables and template text. Startup runs in a fixed order: parameters
 * and palette first, then InstanceData, then jbInit to build components, initFlow to draw the
 * diagram and initTable to fill the flow properties. After that, graph selections, tree clicks and
 * tab switches lead either into initTable or into lazy servlet requests, all sharing objInstance,
 * dataModel and the parsed colorsets palette. main can also run it inside a standalone frame.
 */
package com.obmerex.echain.workflow.monitor;

import com.obmerex.echain.workflow.studio.ImageCell;
import com.obmerex.echain.workflow.studio.UserObject;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.model.ItemNode;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;

/**
 * Listens to its own graph's selection, so picking a node on the diagram drives the property table
 * and the tree selection.
 */
public class WfMonitor extends Applet implements GraphSelectionListener
{
	/**
	 * Points at the instance whose jbInit ran last; each call of jbInit overwrites it.
	 */
	public static WfMonitor mainFrame = null;
	/**
	 * Set only by main; it switches getParameter from applet parameters to system properties.
	 */
	private boolean isStandalone = false;
	
	/**
	 * Declared before jPanel1 so that it already exists when jPanel1 wraps it in a scroll pane;
	 * flowDisplay later inserts the template cells into it.
	 */
	GraphExMonitor graph = new GraphExMonitor();
    JSplitPane jSplitPaneV = new JSplitPane();
    JSplitPane jSplitPaneLeftH = new JSplitPane();
    JSplitPane jSplitPaneRightH = new JSplitPane();
    /**
     * Created in jbInit from root, which initTree must build first; null until then.
     */
    JTree jTree;
    DefaultMutableTreeNode root;
    JTable jTable;
    /**
     * Shared model of the left-bottom property table; initTable clears and refills it for every
     * flow, node or action view.
     */
    DefaultTableModel dataModel;
    JScrollPane jPanel1 = new JScrollPane(graph);
    JScrollPane jPanel2;
    JScrollPane jScrollPanelLeftTop = new JScrollPane();
    JScrollPane jsp1 = new JScrollPane();
    JScrollPane jsp2 = new JScrollPane();
    JScrollPane jsp3 = new JScrollPane();
    JScrollPane jsp4 = new JScrollPane();
    JTabbedPane jTabbedPane = new JTabbedPane();
    /**
     * Filled once in jbInit from objInstance.txtRecord.
     */
    JList txtRecord = new JList();
    JTextArea txtTrack = new JTextArea();
    /**
     * Filled lazily on the first switch to the variables tab; an empty model is the sign that the
     * fetch still has to run.
     */
    DefaultTableModel dataModelWFVariable = new DefaultTableModel(new Object[]{"变量名称","变量值"},0);
    JTable jTableWFVariable = new JTable(dataModelWFVariable);
    /**
     * Stays empty until the template tab is first shown; an empty text is the sign that the fetch
     * still has to run.
     */
    JTextArea txtWFXML = new JTextArea();
    JPanel jPanelRightBottom = new JPanel();
    
    /**
     * Source of all flow, node and action data; it is null until a constructor or init creates it,
     * and every builder below reads it.
     */
    InstanceData objInstance = null;
    String InstanceID = "";
    String ejbfactory = "";
    String ejburl = "";
    /**
     * Palette string of hex colours joined by ';'; any value whose length is not 48 is replaced by
     * the default before splitting.
     */
    String colorset = "";
    /**
     * The split palette; jbInit and the tree renderer read indexes 0 through 6, each parsed in
     * base 16 into a Color, so seven entries are needed.
     */
    String[] colorsets = null;
    /**
     * Built in createStatus together with status_position; both stay null until the status bar
     * exists.
     */
    JLabel status_wfinfo;
    JLabel status_position;
    /**
     * Loaded from the classpath while the object is constructed and used as the status bar
     * background in createStatus.
     */
    ImageIcon imagestatusbg = new ImageIcon(getClass().getResource("/images/statusbg.gif"));

    //Construct the applet
    public WfMonitor() throws HeadlessException
    {
       
    }
    //Destroy the applet
    public void destroy()
    {
    }
    //Get Applet information
    public String getAppletInfo()
    {
        return "eChainMonitor流程监控";
    }
    
    //Get a parameter value
    public String getParameter(String key, String def)
    {
        // In standalone mode the key is looked up among system properties; otherwise the applet
        // parameter is used, and def is returned when that parameter is absent.
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }

    /**
     * 监听Graph的内容处理
     * */
	@Override
	public void valueChanged(GraphSelectionEvent e)
	{
		// One selected cell shows that node's properties, while zero or several selected cells
		// reset the tree to its root row and show the flow properties. A single selected cell that
		// is not an ImageCell changes nothing.
		if(graph.getSelectionCount()==1)
		{
			Object obj = graph.getSelectionCell();
			if( obj instanceof ImageCell)
			{
				ImageCell o = (ImageCell)obj;
				UserObject u = (UserObject) o.getUserObject();
				// Node maps are keyed by flow ID, an underscore and the template cell's id
				// property, e.g. flow F1 and cell 7 give F1_7; a missing entry ends the handler
				// with the table left as it was.
				HashMap m = objInstance.getNode(objInstance.m_strFlowID+"_"+(String)u.getProperty("id"));
				if (m==null) return;
				initTable(m,'N');
				int i=0;
				//遍历树
				int nRow = jTree.getRowCount();
				// getRowCount counts only rows currently visible in the tree, so a node under a
				// collapsed parent is not found; the first node whose key matches nodeid, ignoring
				// case, is selected.
				for(i = 0;i<nRow;++i)
				{
					TreePath tp = jTree.getPathForRow(i);
					DefaultMutableTreeNode tObj = (DefaultMutableTreeNode)tp.getLastPathComponent();
					if(tObj.getUserObject() instanceof ItemNode){
						ItemNode node = (ItemNode)tObj.getUserObject();
						if( node.getNodePK().equalsIgnoreCase((String)m.get("nodeid")))
						{
							// Selecting the row in code does not pass through the mouse adapter,
							// so the node table filled above stays in place.
							jTree.setSelectionRow(i);
							return;
						}
					}
				}
			}
		}else{
			// Row 0 is the root, whose label is the flow name.
			jTree.setSelectionRow(0);
			initTable(objInstance.m_mapFlow,'F');
		}
	}

    //Main method
    public static void main(String[] args)
    {
    	// Runs the applet inside a plain AWT frame; isStandalone must be set before init so that
    	// getParameter reads system properties instead of applet parameters.
    	WfMonitor applet = new WfMonitor();
        applet.isStandalone = true;
        Frame frame;
        frame = new Frame();
        frame.setTitle("流程监控");
        frame.add(applet, BorderLayout.CENTER);
        // init builds every component, so it runs before the frame is sized and shown; start does
        // nothing.
        applet.init();
        applet.start();
        frame.setSize(800,620);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 800 by 620 frame, e.g. on a 1920 by 1080 screen it lands at (560, 230).
        frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
        frame.setVisible(true);
    }
    /**
     * 按流程实例号和服务地址构造监控界面
     * */
    public  WfMonitor(String InstanceID,String ejbfactory,String ejburl)
    {    
    	// colorset is still empty when this constructor runs, so the check below always falls back
    	// to the default palette. The order matters: colorsets must exist before jbInit parses it,
    	// objInstance must exist before jbInit builds the tree and status bar, and jbInit creates
    	// dataModel before initTable fills it. Any exception is printed and leaves the applet
    	// partly built.
    	this.InstanceID = InstanceID;
    	this.ejbfactory = ejbfactory;
    	this.ejburl = ejburl;
    	try
    	{
        	graph.getSelectionModel().addGraphSelectionListener(this);
        	objInstance = new InstanceData(InstanceID,ejbfactory,ejburl);
        	if(colorset==null || colorset.length()!=48){
        		colorset = "A0B7D9;E7EAD7;D2D6BC;D0DEF8;FDCD1C;F0F2E3;CED1BD";
        	}
        	colorsets = colorset.split(";");
        	jbInit();
        	initFlow();
        	initTable(objInstance.m_mapFlow,'F');
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    //Init the applet
    public void init()
    {
       	// Reads the four parameters with fallbacks and prints them, then follows the same build
       	// order as the three-argument constructor; a failure is printed and the remaining steps
       	// are skipped.
       	try
    	{
       		InstanceID = getParameter("instanceid", "BB8E0238F968D4D1");    	
        	ejbfactory = getParameter("ejbfactory", "servlet");
        	ejburl = getParameter("ejburl", "http://127.0.0.1/echaindemo/monitorservlet");
        	colorset = getParameter("colorset", "A0B7D9;E7EAD7;D2D6BC;D0DEF8;FDCD1C;F0F2E3;CED1BD");
        	System.out.println("获取的参数信息如下：");
        	System.out.println("InstanceID==="+InstanceID);
        	System.out.println("ejbfactory==="+ejbfactory);
        	System.out.println("ejburl==="+ejburl);
        	System.out.println("colorset==="+colorset);
        	// The default palette is exactly 48 characters, seven six-digit hex values plus six
        	// separators (7 × 6 + 6), so only a value of that length is kept.
        	if(colorset==null || colorset.length()!=48){
        		colorset = "A0B7D9;E7EAD7;D2D6BC;D0DEF8;FDCD1C;F0F2E3;CED1BD";
        	}
        	colorsets = colorset.split(";");
        	
        	
        	graph.getSelectionModel().addGraphSelectionListener(this);
        	objInstance = new InstanceData(InstanceID,ejbfactory,ejburl);
        	jbInit();
        	initFlow();
        	initTable(objInstance.m_mapFlow,'F');
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    //Initialize component
    private void jbInit() throws Exception
    {
    	// Assembles the whole layout: a horizontal split with the tree above the property table on
    	// the left, the graph above the tabbed pane on the right, and a status bar at the bottom.
    	// It reads objInstance and colorsets, so both must be set first.
    	mainFrame = this;
    	
    	//滚动条颜色
    	UIManager.put("ScrollBar.track",new Color(Integer.parseInt(colorsets[5],16)));
    	// These UIManager entries are global defaults; they reach the scroll bars and tab pane
    	// only because those get new Basic UIs further down, which read the defaults when
    	// installed.
    	UIManager.put("ScrollBar.thumb",new Color(Integer.parseInt(colorsets[6],16)));
    	UIManager.put("ScrollBar.thumbHighlight",Color.white);
    	UIManager.put("ScrollBar.thumbShadow",new Color(Integer.parseInt(colorsets[6],16)));
    	UIManager.put("ScrollBar.thumbDarkShadow",Color.white);
    	UIManager.put("TabbedPane.selected",new Color(Integer.parseInt(colorsets[3],16)));
    	

    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(screenSize.width-5, screenSize.height-5));
        setLayout(new BorderLayout());
        
        graph.setBackground(new Color(Integer.parseInt(colorsets[1],16)));
       
        dataModel = new DefaultTableModel(new Object[] {"属性","值"},0);
        jTable = new JTable(dataModel);
        jPanel2 = new JScrollPane(jTable);
        jPanel2.getViewport().setBackground(new Color(Integer.parseInt(colorsets[0],16)));
        jTable.setBackground(new Color(Integer.parseInt(colorsets[1],16)));
        jTable.getTableHeader().setBackground(new Color(Integer.parseInt(colorsets[2],16)));
        jTable.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Disabled so the property rows cannot be edited or selected.
        jTable.setEnabled(false);
        //////////////////tree
        initTree();
        jTree = new JTree(root);
        jTree.setBackground(new Color(Integer.parseInt(colorsets[0],16)));
        // Each row paint reloads the three icons, then applies palette colour 0 to unselected rows
        // and colour 4 to the selected one.
        jTree.setCellRenderer( new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree pTree,Object pValue,boolean pIsSelected,boolean pIsExpanded,boolean pIsLeaf,int pRow,boolean pHasFocus)
			{
				super.getTreeCellRendererComponent(pTree,pValue,pIsSelected,pIsExpanded,pIsLeaf,pRow,pHasFocus);
				ImageIcon topopenIcon = new ImageIcon(this.getClass().getResource("/images/treetopopen.gif"));
				ImageIcon topcloseIcon = new ImageIcon(this.getClass().getResource("/images/treetopclose.gif"));
				ImageIcon leafIcon = new ImageIcon(this.getClass().getResource("/images/treenode.gif"));
		        setOpenIcon(topopenIcon);
		        setClosedIcon(topcloseIcon);
		        setLeafIcon(leafIcon);
		        setBackgroundNonSelectionColor(new Color(Integer.parseInt(colorsets[0],16)));
		        setTextSelectionColor(Color.WHITE);
		        setBackgroundSelectionColor(new Color(Integer.parseInt(colorsets[4],16)));
		        setBorderSelectionColor(Color.WHITE);
				return this;
			}
		});
        // Clicks, not selection events, refresh the property table; moving through the tree with
        // the keyboard leaves the table unchanged.
        jTree.addMouseListener(new wfMonitor_jTree_mouseAdapter(this));
        jTree.setFont(new Font("Dialog", Font.PLAIN, 12));
        jTree.setBorder(new EmptyBorder(5,8,0,0));

        /////////////////control
        jSplitPaneV.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        jSplitPaneV.setDividerSize(2);
        // The left column starts 250 pixels wide.
        jSplitPaneV.setDividerLocation(250);
        jSplitPaneV.setBackground(Color.WHITE);
        jSplitPaneV.add(jSplitPaneLeftH,JSplitPane.LEFT);
        jSplitPaneV.add(jSplitPaneRightH,JSplitPane.RIGHT);
        jSplitPaneLeftH.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneLeftH.setDividerSize(2);
        jSplitPaneLeftH.setBackground(Color.WHITE);
        // The two vertical dividers sit 400 and 300 pixels above the screen height, e.g. at 680
        // and 780 on a 1080-pixel screen.
        jSplitPaneLeftH.setDividerLocation(screenSize.height-400);
        jSplitPaneLeftH.add(jScrollPanelLeftTop,JSplitPane.TOP);
        jSplitPaneLeftH.add(jPanel2,JSplitPane.BOTTOM);
        jScrollPanelLeftTop.getViewport().add(jTree);
        jSplitPaneRightH.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneRightH.setDividerSize(2);
        jSplitPaneRightH.setBackground(Color.WHITE);
        jSplitPaneRightH.setDividerLocation(screenSize.height-300);
        jSplitPaneRightH.add(jPanel1,JSplitPane.TOP);
        jSplitPaneRightH.add(jPanelRightBottom,JSplitPane.BOTTOM);
        jTabbedPane.setBackground(new Color(Integer.parseInt(colorsets[0],16)));
        jTabbedPane.setFont(new Font("Dialog", Font.PLAIN, 12));
        jTabbedPane.add("操作记录",jsp1);
        jTabbedPane.add("运行轨迹",jsp2);
        jTabbedPane.add("流程变量",jsp3);
        jTabbedPane.add("流程定义模板",jsp4);
        // Installing a fresh BasicTabbedPaneUI makes the pane pick up the TabbedPane.selected
        // colour put into UIManager above.
        jTabbedPane.setUI(new BasicTabbedPaneUI());
        txtRecord.setBackground(new Color(Integer.parseInt(colorsets[3],16)));
        txtRecord.setFont(new Font("Dialog", Font.PLAIN, 12));
        // The record list and the trace text are filled once here from objInstance, while the
        // variables and template tabs are filled lazily by the listener below.
        txtRecord.setListData(objInstance.txtRecord);
        txtRecord.setSelectionBackground(new Color(Integer.parseInt(colorsets[1],16)));
        txtRecord.setBorder(new EmptyBorder(8,11,0,0));
        jsp1.getViewport().add(txtRecord);
        txtTrack.setBackground(new Color(Integer.parseInt(colorsets[3],16)));
        txtTrack.setMargin(new Insets(3,6,0,0));
        txtTrack.setEditable(false);
        txtTrack.setText(objInstance.txtTrack);
        jsp2.getViewport().add(txtTrack);
        jTableWFVariable.setBackground(new Color(Integer.parseInt(colorsets[1],16)));
        jTableWFVariable.getTableHeader().setBackground(new Color(Integer.parseInt(colorsets[2],16)));
        jTableWFVariable.setFont(new Font("Dialog", Font.PLAIN, 12));
        jTableWFVariable.setEnabled(false);
        jsp3.getViewport().setBackground(new Color(Integer.parseInt(colorsets[3],16)));
        jsp3.getViewport().add(jTableWFVariable);
        txtWFXML.setBackground(new Color(Integer.parseInt(colorsets[3],16)));
        txtWFXML.setMargin(new Insets(3,6,0,0));
        txtWFXML.setEditable(false);
        jsp4.getViewport().add(txtWFXML);

        //选项卡切换时的事件监听
        ChangeListener changeListener = new ChangeListener() 
        {
            // Tabs are told apart by their titles, so renaming a tab in the add calls above needs
            // the same change in these comparisons.
            public void stateChanged(ChangeEvent changeEvent) 
            {
            	JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
                String sTitle = sourceTabbedPane.getTitleAt(sourceTabbedPane.getSelectedIndex());
                
                if( sTitle.equals("流程变量"))
                {
                	// Fetches only while the table is empty; if the request fails, hm stays empty,
                	// no rows are added and the next switch to this tab tries again.
                	if( dataModelWFVariable.getRowCount() < 1)
                	{
                		   //相对应的HashMap
                		   Map hm=new HashMap();
                		   try {
                		     //使用servlet方式
                		     String urlpath =ejburl +"?method=getWFVariable&param="+ InstanceID;
                		     URL url = new URL(urlpath);
                		     URLConnection con = url.openConnection();
                		     con.setUseCaches(false);
                		     try (InputStream in = con.getInputStream();
                		          ObjectInputStream ois = openMapStream(in)) {
                		    
                		       // openMapStream limits which classes the stream may resolve; any
                		       // other class makes readObject throw, and the catch keeps the empty
                		       // map.
                		       hm = (Map) ois.readObject();
                		     }
                		   } catch (Exception e) {
                		   }
				    	   
                		dataModelWFVariable.setRowCount(0);
                		// Rows appear in the iteration order of whichever map class the reply
                		// used.
                		Iterator it = hm.keySet().iterator();
                		while(it.hasNext()){
                			String s = (String)it.next();
                			String v =(String) hm.get(s);
                			dataModelWFVariable.addRow(new Object[]{s,v});
                		}
                	}
                }else if( sTitle.equals("流程定义模板")){
                	// As with the variables tab, the template is loaded only while the text area
                	// is empty, and a failure leaves it empty so the next switch tries again.
                	if( txtWFXML.getText() == null || txtWFXML.getText().length() == 0 ){
                		String buf = "";
                		try{
                			// The template file is addressed by flow ID under processes\issue,
                			// e.g. flow F1 requests processes\issue\F1.xml.
                			String urlpath = ejburl+ "?method=getFile&param=processes\\issue\\" + objInstance.m_strFlowID + ".xml";
                			
                			URL url = new URL(urlpath);
                			try (InputStream inStream = url.openStream()) {
                			inStream.skip(4);
                			// Decoded at once with the platform default charset, so no character is split.
                			buf = new String(inStream.readAllBytes());
                			}
                		}catch(Exception e){}
                		txtWFXML.setText(buf);
                	}
                }
            }
          };
        // Tab loading happens only through this listener, so the two lazy tabs stay empty until
        // the user switches to them.
        jTabbedPane.addChangeListener(changeListener);
        jPanelRightBottom.setBackground(new Color(Integer.parseInt(colorsets[0],16)));
        jPanelRightBottom.setLayout(new BorderLayout());
        // The tabbed pane fills the bottom-right panel, whose background uses palette colour 0.
        jPanelRightBottom.add(jTabbedPane, BorderLayout.CENTER);
        //////////////SCrollBarUI
        jScrollPanelLeftTop.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jScrollPanelLeftTop.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jPanel2.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jPanel2.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jPanel1.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jPanel1.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jsp1.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jsp1.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jsp2.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jsp2.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jsp3.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jsp3.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        jsp4.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        jsp4.getHorizontalScrollBar().setUI(new BasicScrollBarUI());
        this.add(jSplitPaneV,BorderLayout.CENTER);
        
        //状态栏
        this.add(createStatus(),BorderLayout.SOUTH);
        
        // validate lays out the components added above before the applet is shown.
        this.validate();
        this.setVisible(true);
    }
    //Start the applet
    public void start()
    {
    }

    /**
     * Wraps the response in an ObjectInputStream whose resolveClass accepts only String, HashMap,
     * LinkedHashMap, Hashtable and TreeMap, and throws InvalidClassException for any other class
     * name found in the stream.
     */
    private static ObjectInputStream openMapStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                if (!name.equals("java.lang.String") && !name.equals("java.util.HashMap")
                        && !name.equals("java.util.LinkedHashMap") && !name.equals("java.util.Hashtable")
                        && !name.equals("java.util.TreeMap"))
                {
                    throw new InvalidClassException(name, "unexpected class in variable data");
                }
                return super.resolveClass(desc);
            }
        };
    }
    //Stop the applet
    public void stop()
    {
    }

    /**
     * Builds a two-level tree under a root labelled with the flow name. It adds one child per
     * entry of objInstance.vecNode, in that order, each looked up in m_mapNode and tagged "N", and
     * under each of those one child per entry of its action map, tagged "A".
     */
    private void initTree(){
    	root = new DefaultMutableTreeNode(objInstance.m_strFlowName);
    	
    	for(int k = 0;k<objInstance.vecNode.size();k++)
    	{
    		String key = (String)objInstance.vecNode.elementAt(k);
        	HashMap m = (HashMap)objInstance.m_mapNode.get(key);
        	// Every key in vecNode needs a map in m_mapNode at this point, since m is used without
        	// a null check.
        	ItemNode node = new ItemNode(m.get("nodename"));
        	node.setNodeKey((String)m.get("nodeid"));
        	node.setDataObject("N");
        	DefaultMutableTreeNode objNode = new DefaultMutableTreeNode(node);
    		root.add(objNode);
    		m = (HashMap)m.get("action");
        	if(m!=null){
        		for(int i=0;i<m.size();i++)
            	{
            		// Action children are numbered from the map size, not from its keys: for node
            		// key K, an action map of three entries gives rounds 1 to 3 with keys K.1, K.2
            		// and K.3, and jTree_mouseClicked later looks each action up by that exact
            		// key.
            		node = new ItemNode("第"+Integer.toString((i+1))+"次处理");
            		node.setNodeKey(key + "." + Integer.toString((i+1)));
            		node.setDataObject("A");
            		DefaultMutableTreeNode objAction = new DefaultMutableTreeNode(node);
                	objNode.add(objAction);
            	}
        	}
    	}
    }
    
    /**
     * Reads the serialized diagram and hands it to flowDisplay; a null result, an
     * InvalidClassException and any other exception each end in a different message dialog instead
     * of propagating.
     */
    private void initFlow()
    {
    	try
    	{
    		Object o = objInstance.readFlowData();
    		if(o == null)
    		{
    			JOptionPane.showMessageDialog(this,"无法从服务器上读取流程数据！"); 
    			return ;
    		}
    		flowDisplay(o);
     	}
    	catch(InvalidClassException ex)
		{
			JOptionPane.showMessageDialog(this,"JRE版本不一致(要求1.4版本)，无法读取流程图信息！"); 
		}catch(Exception ex){
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,"与服务器通讯时出现错误，请检查服务器的状态！"); 
		}
	}
    private void flowDisplay(Object s)
    {
    	// Three icon sets follow: plain, suffix 1 and suffix 0. Each icon carries as its second
    	// argument the kind label that is matched against the template icon's text below.
    	ImageIcon nodeActivity = new ImageIcon(getClass().getResource("/images/defaultnodeicon/activitynode.gif"),"人工");
        ImageIcon nodeStart = new ImageIcon(getClass().getResource("/images/defaultnodeicon/startnode.gif"),"开始");
        ImageIcon nodeControl = new ImageIcon(getClass().getResource("/images/defaultnodeicon/controlnode.gif"),"自动");
        ImageIcon nodeEnd = new ImageIcon(getClass().getResource("/images/defaultnodeicon/endnode.gif"),"结束");
        ImageIcon nodeSingle = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeSingle.gif"),"单选");
        ImageIcon nodeMulti = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeMulti.gif"),"多选");
        ImageIcon nodeCondition = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeCondition.gif"),"条件");
        ImageIcon nodewait = new ImageIcon(getClass().getResource("/images/defaultnodeicon/waitnode.gif"),"等待");
        
        
        ImageIcon nodeActivity1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/activitynode1.gif"),"人工");
        ImageIcon nodeStart1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/startnode1.gif"),"开始");
        ImageIcon nodeControl1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/controlnode1.gif"),"自动");
        ImageIcon nodeEnd1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/endnode1.gif"),"结束");
        ImageIcon nodeSingle1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeSingle1.gif"),"单选");
        ImageIcon nodeMulti1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeMulti1.gif"),"多选");
        ImageIcon nodeCondition1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeCondition1.gif"),"条件");
        ImageIcon nodewait1 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/waitnode1.gif"),"等待");
        
        
        ImageIcon nodeActivity0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/activitynode0.gif"),"人工");
        ImageIcon nodeStart0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/startnode0.gif"),"开始");
        ImageIcon nodeControl0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/controlnode0.gif"),"自动");
        ImageIcon nodeEnd0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/endnode0.gif"),"结束");
        ImageIcon nodeSingle0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeSingle0.gif"),"单选");
        ImageIcon nodeMulti0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeMulti0.gif"),"多选");
        ImageIcon nodeCondition0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/nodeCondition0.gif"),"条件");
        ImageIcon nodewait0 = new ImageIcon(getClass().getResource("/images/defaultnodeicon/waitnode0.gif"),"等待");
    	
    	// Expects a Vector whose element 0 is a String, element 4 the template's cell array and
    	// element 5 its attribute map; any other object draws nothing.
    	if(s instanceof Vector)
		{
			Vector v = (Vector)s;
			Object ident = v.get(0);
			if(ident instanceof String)
			{
			    	//模板中的图形全部显示出来
				    Object[] cells = null;
					cells = (Object[])v.get(4);		            
					Map attrib = (Map)v.get(5);			
					graph.getGraphLayoutCache().insert(cells, attrib, null, null, null);
					//显示流程实例中的节点内容

					Map viewMap = new Hashtable();
					cells = graph.getRoots();
				    // The two arrays are walked in parallel, so view[i] belongs to cells[i].
				    CellView[] view = graph.getGraphLayoutCache().getMapping(cells,false);
				    for(int i=0;i<view.length;i++)
				    {
				    	if(cells[i] instanceof ImageCell)
				    	{
				    		ImageCell obj = (ImageCell)cells[i];
							UserObject o = (UserObject) obj.getUserObject();
							AttributeMap attributes = view[i].getAllAttributes();  
							Icon ic = GraphConstants.getIcon(attributes);
							String strNodeID = (String)o.getProperty("id");
							strNodeID = objInstance.m_strFlowID+"_"+strNodeID;
							ImageIcon img = null;
							// Status 'R' takes the suffix-0 icons and 'U' the suffix-1 icons,
							// except the start node under 'U', which gets the plain start icon;
							// any other status leaves img null and keeps the template icon.
							switch(objInstance.getNodeStatus(strNodeID))
							{
							  case 'R':
								  if( ic.toString().equalsIgnoreCase("人工"))
									  {
									  img = nodeActivity0;
									  }else if( ic.toString().equalsIgnoreCase("自动")){
										  img = nodeControl0;
									  }else if( ic.toString().equalsIgnoreCase("开始")){
										  img = nodeStart0;
										  // Start nodes are resized to 45 by 40 and end nodes to
										  // 55 by 60, both keeping their x and y.
										  GraphConstants.setBounds(attributes, new Rectangle2D.Double(GraphConstants.getBounds(attributes).getX(), 
						            		GraphConstants.getBounds(attributes).getY(), 45, 40));//定位置大小
									  }else if( ic.toString().equalsIgnoreCase("结束")){
										  img = nodeEnd0;
										  GraphConstants.setBounds(attributes, new Rectangle2D.Double(GraphConstants.getBounds(attributes).getX(), 
							            		GraphConstants.getBounds(attributes).getY(), 55, 60));//定位置大小
									  }else  if( ic.toString().equalsIgnoreCase("单选")){
										  img = nodeSingle0;
									  }else if( ic.toString().equalsIgnoreCase("多选")){
										  img = nodeMulti0;
									  }else  if( ic.toString().equalsIgnoreCase("条件")){
										  img = nodeCondition0;
									  }else if( ic.toString().equalsIgnoreCase("等待")){
										  img = nodewait0;
									  }
								  
								break;
							  case 'U':
								  if( ic.toString().equalsIgnoreCase("人工"))
								  {
								  img = nodeActivity1;
								  }else if( ic.toString().equalsIgnoreCase("自动")){
									  img = nodeControl1;
								  }else if( ic.toString().equalsIgnoreCase("开始")){
									  img = nodeStart;
									  GraphConstants.setBounds(attributes, new Rectangle2D.Double(GraphConstants.getBounds(attributes).getX(), 
					            		GraphConstants.getBounds(attributes).getY(), 45, 40));//定位置大小
								  }else if( ic.toString().equalsIgnoreCase("结束")){
									  img = nodeEnd1;
									  GraphConstants.setBounds(attributes, new Rectangle2D.Double(GraphConstants.getBounds(attributes).getX(), 
						            		GraphConstants.getBounds(attributes).getY(), 55, 60));//定位置大小
								  }else  if( ic.toString().equalsIgnoreCase("单选")){
									  img = nodeSingle1;
								  }else if( ic.toString().equalsIgnoreCase("多选")){
									  img = nodeMulti1;
								  }else  if( ic.toString().equalsIgnoreCase("条件")){
									  img = nodeCondition1;
								  }else if( ic.toString().equalsIgnoreCase("等待")){
									  img = nodewait1;
								  }
							   break;
							  default:
								break;
							}
							if( img!=null )
								GraphConstants.setIcon(attributes, img);
							// The attributes of every ImageCell are collected, unchanged ones
							// included, so that one edit call applies all changes together.
							viewMap.put(view[i].getCell(),attributes);
				    	}
				    }
				    graph.getGraphLayoutCache().edit(viewMap,null,null,null);
			}
		}  	
    }
    /**
     * Returns the value with two leading spaces for table display. A missing key or the text
     * "null" gives just the two spaces, while a null map gives an empty string with no padding;
     * values must be Strings, since the lookup is cast.
     */
    private String getGridValue(HashMap m,String key)
    {
    	String sRet = "";
    	if(m == null) return sRet;
    	sRet = (String)m.get(key);
    	if(sRet == null || sRet.equalsIgnoreCase("null"))
    		sRet = "";
    		// Whatever its indentation, this return runs in every case, not only after the if.
    		return "  " + sRet;
    }
    /**
     * Clears the shared model and refills it for the kind given: 'F' gives 17 flow rows, 'N' 12
     * node rows and 'A' 4 action rows, and any other character leaves the table empty. A null map
     * still gives every label, with empty values and 00:00:00 as the duration.
     */
    private void initTable(HashMap m,char cType)
    {
    	dataModel.setRowCount(0);
    	switch(cType)
    	{
    	 case 'F':
    		 // The tracking number comes from objInstance rather than the map, so it shows even
    		 // when m lacks it.
    		 dataModel.addRow(new Object[]{"  流程跟踪号", "  " + objInstance.m_strInstanceID});
    		 dataModel.addRow(new Object[]{"  流程开始时间",getGridValue(m, "wfstarttime")});
    		 dataModel.addRow(new Object[]{"  流程办理时限",getGridValue(m, "wfplanendtime")});
    		 dataModel.addRow(new Object[]{"  流程结束时间",getGridValue(m, "wfendtime")});
    		 // costtimes arrives padded by getGridValue; convertTimeShow trims it before parsing.
    		 dataModel.addRow(new Object[]{"  办理用时",convertTimeShow(getGridValue(m, "costtimes"))});
    		 dataModel.addRow(new Object[]{"  流程当前状态",getGridValue(m, "wfstatus")});
    		 dataModel.addRow(new Object[]{"  流程名称",getGridValue(m, "wfname")});
    		 dataModel.addRow(new Object[]{"  应用模块名称",getGridValue(m, "appname")});
    		 dataModel.addRow(new Object[]{"  流程管理者",getGridValue(m, "wfadmin")});
    		 dataModel.addRow(new Object[]{"  流程阅读者",getGridValue(m, "wfreaders")});
    		 dataModel.addRow(new Object[]{"  是否允许代办",getGridValue(m, "wfagent")});
    		 dataModel.addRow(new Object[]{"  是否允许转办",getGridValue(m, "wfchange")});
    		 dataModel.addRow(new Object[]{"  是否允许重办",getGridValue(m, "wfagain")});
    		 dataModel.addRow(new Object[]{"  是否允许撤办",getGridValue(m, "wfrecall")});
    		 dataModel.addRow(new Object[]{"  是否允许退回",getGridValue(m, "wfreturnback")});
    		 dataModel.addRow(new Object[]{"  是否允许挂起",getGridValue(m, "wfhangup")});
    		 dataModel.addRow(new Object[]{"  是否允许唤醒",getGridValue(m, "wfwake")});
    	 break;
    	 case 'N':
    		 dataModel.addRow(new Object[]{"  节点名称",getGridValue(m, "nodename")});
    		 dataModel.addRow(new Object[]{"  节点办理次数",getGridValue(m, "nodenumber")});
    		 dataModel.addRow(new Object[]{"  节点开始时间",getGridValue(m, "nodestarttime")});
    		 dataModel.addRow(new Object[]{"  节点受理时间",getGridValue(m, "nodeaccepttime")});
    		 dataModel.addRow(new Object[]{"  节点办理时限",getGridValue(m, "nodeplanendtime")});
    		 dataModel.addRow(new Object[]{"  节点结束时间",getGridValue(m, "nodeendtime")});
    		 dataModel.addRow(new Object[]{"  节点状态",getGridValue(m, "nodestatus")});
    		 dataModel.addRow(new Object[]{"  办理用时",convertTimeShow(getGridValue(m, "costtimes"))});
    		 dataModel.addRow(new Object[]{"  当前节点必办人员",getGridValue(m, "currentnodeusers")});
    		 dataModel.addRow(new Object[]{"  当前节点办理人员",getGridValue(m, "currentnodeuser")});
    		 dataModel.addRow(new Object[]{"  当前节点已办人员",getGridValue(m, "currentnodeprocessors")});
    		 dataModel.addRow(new Object[]{"  节点编辑权限",getGridValue(m, "nodeusermodifytype")});
    	 break;
    	 case 'A':
     		 dataModel.addRow(new Object[]{"  办理人",getGridValue(m, "transactor")});
     		 dataModel.addRow(new Object[]{"  办理时间",getGridValue(m, "acttime")});
     		 dataModel.addRow(new Object[]{"  执行操作",getGridValue(m, "actionname")});
     		 dataModel.addRow(new Object[]{"  发送对象",getGridValue(m, "sendto")});
     	 break;
    	}
    	this.jTable.setModel(dataModel);
    }
    /** 
	 * 树点击事件
	 */
	void jTree_mouseClicked(MouseEvent e) {
		// Reads the current tree selection, not the click position. "N" entries show their node
		// map, any other ItemNode is treated as an action, and the root, whose user object is the
		// flow name, shows the flow table.
		if(jTree.getSelectionPath()==null) return;
		DefaultMutableTreeNode obj = (DefaultMutableTreeNode)jTree.getSelectionPath().getLastPathComponent();
		if(obj.getUserObject() instanceof ItemNode)
		{
			ItemNode node = (ItemNode)obj.getUserObject();
			String sType = (String)node.getDataObject();
			HashMap m=null;
			if(sType.equals("N"))
			{
				initTable((HashMap)objInstance.m_mapNode.get(node.getNodePK()),'N');
			}else{
				// For action key K.2 the node map is found under the text before '.', and the
				// action map inside it is indexed by the full key K.2, matching the keys initTree
				// built.
				sType = node.getNodePK();
				String s = Utilities.getStringBeforeChar(sType,'.');
				m = (HashMap)objInstance.m_mapNode.get(s);
				m = (HashMap)m.get("action");
				m = (HashMap)m.get(node.getNodePK());
				initTable(m,'A');
			}
			
		}
		else
		{
			initTable(objInstance.m_mapFlow,'F');
		}
	}
	
	 /**
     * 创建状态栏
     * */
    public JPanel createStatus()
    {
    	// Places labels at fixed pixel positions with XYLayout: a fixed caption, the flow ID and
    	// name, an empty position label and the time the panel was built, separated by vertical
    	// bars. The background label is added last, so as the highest-index child it is painted
    	// beneath the others.
    	JPanel jpanel = new JPanel();
    	SoftBevelBorder border = new SoftBevelBorder(BevelBorder.LOWERED,Color.black,new Color(211,211,211),Color.WHITE,new Color(211,211,211));
    	jpanel.setBorder(border);
    	jpanel.setLayout(new XYLayout());
    	
    	JLabel statusBar = new JLabel();
        statusBar.setText("examplesoft2011©版权所有  eChain Monitor V2.2");
        statusBar.setFont(new Font("Dialog", Font.PLAIN, 12));
        statusBar.setForeground(Color.DARK_GRAY);
        
    	status_wfinfo = new JLabel();
    	status_wfinfo.setText("[wfid] " + objInstance.m_strFlowID + " [wfname] " +objInstance.m_strFlowName);
    	status_wfinfo.setFont(new Font("Dialog", Font.PLAIN, 12));
    	status_wfinfo.setForeground(Color.DARK_GRAY);
    	
    	status_position = new JLabel();
    	status_position.setText("    ");
    	status_position.setFont(new Font("Dialog", Font.PLAIN, 12));
    	status_position.setForeground(Color.DARK_GRAY);
    	
    	JLabel currenttime = new JLabel();
    	Date date = new Date();
        SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time is formatted once, when the panel is created, and is not refreshed.
        currenttime.setText("     " + formattxt.format(date));
        currenttime.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        JSeparator sepv1 = new JSeparator();
        sepv1.setOrientation(JSeparator.VERTICAL);
        JSeparator sepv2 = new JSeparator();
        sepv2.setOrientation(JSeparator.VERTICAL);
        JSeparator sepv3 = new JSeparator();
        sepv3.setOrientation(JSeparator.VERTICAL);
        
    	jpanel.add(statusBar, new XYConstraints(5, 3, -1, 20));
    	jpanel.add(sepv1, new XYConstraints(260, 3, -1, 20));
    	jpanel.add(status_wfinfo, new XYConstraints(270, 3, -1, -1));
    	jpanel.add(sepv2, new XYConstraints(670, 3, -1, 20));
    	jpanel.add(status_position, new XYConstraints(680, 3, 100, -1));
    	jpanel.add(sepv3, new XYConstraints(820, 3, -1, 20));
    	jpanel.add(currenttime, new XYConstraints(820, 3, -1, 20));
    	
        JLabel bg = new JLabel();
        bg.setIcon(imagestatusbg);
    	jpanel.add(bg, new XYConstraints(0, 0, -1, -1));
    	
    	return jpanel;
    }
    /**
     * 时间格式转换
     * **/
    public String convertTimeShow(String s)
    {
    	// Turns a count of seconds into HH:MM:SS text with two leading spaces, adding a day count
    	// from 24 hours upward. Empty, blank and zero input give 00:00:00; any other trimmed text
    	// must be a decimal integer for parseInt.
    	if(s==null || s.trim().equals("") || s.trim().equals("0"))
    		return "  00:00:00";
    	int input = Integer.parseInt(s.trim());
    	String sRet = "";
    	// Under a minute only the seconds field is filled: 7 gives 00:00:07 and 45 gives 00:00:45.
    	if(input < 60){
    		sRet="00:00:"+(input <10?"0"+String.valueOf(input):String.valueOf(input));
    	}else{
    		// For 3725, the seconds are 3725 % 60 = 5, shown as 05; then lt = 62 minutes and le =
    		// 2, giving 02:05.
    		sRet = String.valueOf(input%60);
    		if(sRet.length() == 1)
    			sRet = "0" + sRet;
    		long lt = input/60;
    		long le = lt%60;
    		if(le <10)
    			sRet = "0" +String.valueOf(le)+":"+sRet;
    		else
    			sRet = String.valueOf(le)+":"+sRet;
    		// For 3725, lt is 62, so it becomes 1 hour with ld = 0, giving 01:02:05. For 90061, 25
    		// hours split into ld = 1 and lt = 1, giving 1天 01:01:01. Below 60 minutes the hour
    		// field is just 00, e.g. 61 gives 00:01:01.
    		if(lt>=60){
	    		lt=lt/60;
	    		long ld = lt/24;
	    		lt=lt%24;
		    	if(lt <10)
		    		sRet = "0"+String.valueOf(lt)+":"+sRet;
		    	else
		    		sRet = String.valueOf(lt)+":"+sRet;
		    	if( ld>0 )
		    		sRet =(ld)+"天 "+sRet;
    		}else{
    			sRet="00:"+sRet;
    		}
    	}
    	return "  "+sRet;
    }
}

/**
 * Forwards tree mouse clicks to WfMonitor.jTree_mouseClicked; jbInit attaches one instance of it
 * to jTree.
 */
class wfMonitor_jTree_mouseAdapter extends java.awt.event.MouseAdapter {
	  WfMonitor adaptee;
	  wfMonitor_jTree_mouseAdapter(WfMonitor adaptee) {
	    this.adaptee = adaptee;
	  }
	  public void mouseClicked(MouseEvent e) {
	    adaptee.jTree_mouseClicked(e);
	  }
	}
