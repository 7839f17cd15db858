/*
 * Shows one stored workflow read-only in a borderless dialog. The constructor builds the window,
 * loads the flow for the passed ID into a GraphEx and fills the flow property table. A split pane
 * holds three property tabs (flow, node, route) on the left and the graph on the right. Selecting
 * cells in the graph drives valueChanged, which switches the tab, moves a check-mark icon to it
 * and fills the matching table. Through two adapter classes, the title-bar label lets the user
 * drag the undecorated window, and either button closes it.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.FlowDataHandler;
import com.obmerex.echain.workflow.studio.GraphEx;
import com.obmerex.echain.workflow.studio.ImageCell;
import com.obmerex.echain.workflow.studio.PropertyTable;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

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
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultEdge;

/**
 * Listens to its own graph's selection to update the tabs, and to both buttons to close.
 */
public class ShowWFVersion extends JDialog implements GraphSelectionListener,ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Press point inside the title-bar label, written on mouse press and read on every drag step.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	/**
	 * Graph on the right; it receives the loaded flow data and is also the source of selection
	 * events.
	 */
	private GraphEx graph=new GraphEx();
	private JSplitPane jSplitPane1=new JSplitPane();
	private JPanel jPane1 = new JPanel();
	
	private JScrollPane jScrollPane2=new JScrollPane(graph); //工作流主视图面板
	
	private String wfid; //流程ID索引，由外部传入
	
	JTabbedPane jTabbedPane=new JTabbedPane();
	JPanel jPanelAttr1 = new JPanel();
	JPanel jPanelAttr2= new JPanel();
	JPanel jPanelAttr3 = new JPanel();
	private PropertyTable tabFlow = new PropertyTable(); //流程属性表格
	private PropertyTable tabNode = new PropertyTable(); //节点属性表格
	private PropertyTable tabRoute = new PropertyTable(); //路由属性表格
	
	private JScrollPane jSPFlow = new JScrollPane();
	private JScrollPane jSPNode = new JScrollPane();
	private JScrollPane jSPRoute = new JScrollPane();
	
	ImageIcon imageselectsign=new ImageIcon(this.getClass().getResource( "/images/ok.gif" ));//当前选中页签的对号图标
	/**
	 * jbInit runs first, so the property tables are set up as "Flow", "Node" and "Route" and the
	 * selection listener is registered before the data is loaded. The ID goes to
	 * FlowDataHandler.readFlowDataFromServer, and the returned object is passed to
	 * graph.setArchivedState with 'A' and false. Any exception is only printed, so the dialog can
	 * still be shown with a partly built or empty view.
	 */
	public ShowWFVersion(Frame parent, String sContent) throws HeadlessException 
	{
		super(parent);
		wfid=sContent;
		try 
		{
			jbInit();
			FlowDataHandler fd=new FlowDataHandler(graph);
			Object oContent = fd.readFlowDataFromServer(wfid);
			graph.setArchivedState(oContent,'A',false);
			// The flow tab is filled once here; valueChanged only switches back to this tab and
			// never refreshes it.
			tabFlow.setFlowPropTab();	
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds every widget and places it at fixed coordinates in an XYLayout panel, so moving a
	 * control means editing its XYConstraints numbers.
	 */
	private void jbInit() throws Exception 
	{
		
		//无边框，不能改变窗口大小
		this.setUndecorated(true);
		this.setResizable(false);
		
		panel1.setLayout(new XYLayout());
		
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource( "/images/titleBarL.gif" )));
		titlebarlabel.setText("");
		// The press and drag adapters share the origin point; a press has to arrive before the
		// drags for the offsets to be right.
		titlebarlabel.addMouseListener(new ShowWFVersion_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new ShowWFVersion_titlebarlabel_mouseMotionAdapter(this));	
		
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource( "/images/icon.gif" )));
		// Reads whatever title the dialog has when jbInit runs; setting a title later does not
		// update this label.
		logolabel.setText(this.getTitle());
		
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(this.getClass().getResource( "/images/closeWin.gif" )));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource( "/images/closeWin2.gif" )));
		closeWinJB.setText("");
		// closeWinJB and btnOK share this listener, and actionPerformed does not check which one
		// fired.
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));		
		
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("流程历史版本查看");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource( "/images/back.gif" )));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		
		//属性页签面板
		jPane1.setLayout(new BorderLayout());
		jPane1.setBackground(new Color(223,223,223));
		jPane1.add(jTabbedPane,BorderLayout.CENTER);
		
		jTabbedPane.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
	    jPanelAttr1.setLayout(new BorderLayout());
	    jPanelAttr2.setLayout(new BorderLayout());
	    jPanelAttr3.setLayout(new BorderLayout());
	   
	    jPanelAttr1.setBorder(null);
	    jPanelAttr2.setBorder(null);
	    jPanelAttr3.setBorder(null);
	    
	    tabFlow.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
	    tabNode.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
	    tabRoute.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
	    
	    tabFlow.initPropTab("Flow");
	    tabNode.initPropTab("Node");
	    tabRoute.initPropTab("Route");
	    
	    jSPFlow.getViewport().add(tabFlow ,null);
	    jSPNode.getViewport().add(tabNode,null);
	    jSPRoute.getViewport().add(tabRoute,null);
	    
	    // Tabs are added in the order flow, node, route, giving indices 0, 1 and 2 that
	    // valueChanged uses when it sets icons; reordering these calls would put the check mark on
	    // the wrong tab.
	    jTabbedPane.add("流程",jPanelAttr1);
		jPanelAttr1.add(jSPFlow,BorderLayout.CENTER);
		
	    jTabbedPane.add("节点",jPanelAttr2);
	    jPanelAttr2.add(jSPNode,BorderLayout.CENTER);
	    		
	    jTabbedPane.add("路由",jPanelAttr3);
	  
	    jPanelAttr3.add(jSPRoute,BorderLayout.CENTER);
					
	    
		jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		jSplitPane1.setDoubleBuffered(false);
		jSplitPane1.setPreferredSize(new Dimension(29, 12));
		jSplitPane1.setToolTipText("");
		jSplitPane1.setDividerSize(7);
		jSplitPane1.setUI(new BasicSplitPaneUI());
		jSplitPane1.setBackground(new Color(223, 223, 223));
		// The property tabs get the first 180 px of the 910-px-wide split pane and the graph gets
		// the rest; with resize weight 0, any extra width goes to the graph.
		jSplitPane1.setDividerLocation(180);
		jSplitPane1.setLastDividerLocation(200);
		jSplitPane1.setResizeWeight(0);
		jSplitPane1.setBorder(null);
		jSplitPane1.setContinuousLayout(true);
		
		jSplitPane1.add(jPane1,JSplitPane.LEFT);
		jSplitPane1.add(jScrollPane2,JSplitPane.RIGHT);
						
		panel1.add(jSplitPane1, new XYConstraints(10, 28, 910, 535));
		
		panel1.add(closeWinJB, new XYConstraints(900, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		// Added after the close button, logo and title, so it has a higher index and Swing paints
		// it beneath them.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 930, -1));
		panel1.add(btnOK, new XYConstraints(420, 570, 59, 22));
		
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		
		this.getContentPane().add(panel1, BorderLayout.WEST);
		// Listening on the selection model makes valueChanged run on every selection change,
		// including when the selection is cleared.
		graph.getSelectionModel().addGraphSelectionListener(this);
		
	}

	/**
	 * Both buttons end here and simply dispose the dialog.
	 */
	public void actionPerformed(ActionEvent event) 
	{
		this.dispose();
	}
		
	/**
	 * With exactly one selected cell, the cell's type picks the tab: an ImageCell marks tab 1 and
	 * fills the node table, and a DefaultEdge marks tab 2 and fills the route table. Any other
	 * count, such as 0 after clicking empty space or 2 after a multi-select, returns to the flow
	 * tab at index 0. A single cell of neither type leaves the tabs and icons as they were.
	 */
	public void valueChanged(GraphSelectionEvent e) 
	{
		if (graph.getSelectionCount()==1)
		{
			Object obj=graph.getSelectionCell();
			if(obj instanceof ImageCell)
			{
				// The other two icons are cleared so only one tab carries the check mark.
				jTabbedPane.setIconAt(0,null);
				jTabbedPane.setIconAt(1,imageselectsign);
				jTabbedPane.setIconAt(2,null);
				jTabbedPane.setSelectedComponent(jPanelAttr2);
				tabNode.setNodePropTab((ImageCell)obj);
						
			}	
			if(obj instanceof DefaultEdge)
			{
				jTabbedPane.setIconAt(0,null);
				jTabbedPane.setIconAt(1,null);
				jTabbedPane.setIconAt(2,imageselectsign);
				jTabbedPane.setSelectedComponent(jPanelAttr3);
				tabRoute.setRoutePropTab((DefaultEdge)obj);
				
			}	   
		}
			
		else 
		{
			jTabbedPane.setIconAt(0,imageselectsign);
			jTabbedPane.setIconAt(1,null);
			jTabbedPane.setIconAt(2,null);
			jTabbedPane.setSelectedComponent(jPanelAttr1);
		}
		
	}
	
	//窗口拖动
	void titlebarlabel_mouseDragged(MouseEvent e) 
	{
		// The event coordinates are relative to the label, which moves with the dialog. For
		// example, with the dialog at (100, 50), a press at (20, 10) and a drag event at (35, 12),
		// the new location is (115, 52), and after the move the pointer is back at (20, 10) in the
		// label.
		Point frameP = this.getLocation();
		setLocation(frameP.x + e.getX()- origin.x, frameP.y + e.getY() - origin.y);
	}
	
	//窗口拖动
	void titlebarlabel_mousePressed(MouseEvent e) 
	{
		// Stores the press point in label coordinates; each later drag event measures its offset
		// from it.
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
