/*
 * Workflow drawing canvas built on JGraph. Nodes are ImageCell cells and routes are DefaultEdge
 * cells, each carrying a UserObject property map. getArchiveableState packs the diagram, the
 * static ID counters, the flow property maps and several Studio.mainFrame text fields into a
 * 13-slot Vector, and setArchivedState reads the same slots back by index. SyntaxCheck runs a
 * fixed sequence: it counts start nodes, renumbers duplicate node IDs, rewrites each route's
 * endpoint IDs from the graph, then validates routes and the required properties listed in
 * PropertyTable.props.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;

/**
 * 流程图绘制画布。
 * 
 */
public class GraphEx extends JGraph {
	/**
	 * Saved as slot 0 of the archive; on load only its type (String) is checked, not its text.
	 */
	public static String FILE_FORMAT_VERSION = "eChainStudioV3.0"; // 流程定义文件格式的版本号
	public int drawCommand;
	public int drawObject;
	/**
	 * Static, so it is shared by every canvas; saved as slot 1, restored only when cType is 'A',
	 * and reset to node count + 1 when autoCheckNodeID renumbers.
	 */
	public static int VertexID = 1;
	/**
	 * Static route counter; saved as slot 2, restored only for cType 'A', and reset to route count
	 * + 1 when autoCheckRouteID renumbers.
	 */
	public static int LineID = 1;
	/**
	 * Static, yet each constructor replaces it with an empty map, so creating a canvas discards
	 * the flow properties seen by all canvases; setArchivedState merges into it rather than
	 * replacing it.
	 */
	public static HashMap mapFlowProps = null;
	public GraphModelProvider graphModelProvider;
	public GraphModel model;
	/**
	 * Archive slot 7; on import the current list is kept and the file's list is ignored.
	 */
	public List listModify;//自动更新表
	/**
	 * Archive slot 10; kept as-is on import, like listModify.
	 */
	public List listVer;//特征版本
	/**
	 * Archive slot 11; the constructor leaves it null, and it holds null until setArchivedState
	 * assigns it, which it does on every load, imports included.
	 */
	public Vector vectWFVar;//流程参数
	/**
	 * Archive slot 12; keys are the names of the extension text fields, so getArchiveableState and
	 * setArchivedState must use the same key strings.
	 */
	public HashMap mapFlowExt=null; //流程释放扩展html片段

	/**
	 * 构造函数。
	 */
	public GraphEx() {
		super();
		//重新初始化属性,使新建流程环境一致
		mapFlowProps=new HashMap();
		listModify = new ArrayList();
		listVer = new ArrayList();
		mapFlowExt = new HashMap();


		// Construct Model and Provider
		graphModelProvider = new DefaultGraphModelProvider();
		model = new DefaultGraphModelEx();
		setModel(model);
		// Add A Custom Marquee Handler
		setMarqueeHandler(new MarqueeHandlerEx(this));
		setGridEnabled(true);//开启网格
		// snap multiplies this size by the zoom scale, so at scale 2 points align every 20 screen
		// pixels.
		setGridSize(10.0);//网格大小
		setGridMode(LINE_GRID_MODE); // 网格显示模式
		setGridColor(new Color(243, 243, 243));//网格颜色
		setGridVisible(true); // 开启网格显示
		setTolerance(2); //设置鼠标事件容忍度
		setSelectionEnabled(true); //设置可选中模式
		setBackground(new Color(0xf7, 0xf7, 0xf7));
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));//默认光标
		drawCommand = 0;
	}

	/**
	 * 方法：本类本地 方法类型：1 判断指定单元格是否是群组（复合节点）。
	 * 
	 * @param cell
	 * @return
	 */
	public boolean isGroup(Object cell) {
		// A cell with no view in the layout cache is reported as not a group; any view that is not
		// a leaf counts as a group.
		CellView view = getGraphLayoutCache().getMapping(cell, false);
		if (view != null) {
			return !view.isLeaf();
		}
		return false;
	}

	/**
	 * 方法：本类本地 方法类型：1 判断指定单元格是否是顶点（非边和端口）。
	 * 
	 * @param object
	 * @return
	 */
	public boolean isVertex(Object object) {
		// A vertex is any non-null object that is neither a port, an edge nor a group.
		if (object instanceof Port || object instanceof Edge) {
			return false;
		} else {
			return !isGroup(object) && object != null;
		}
	}

	/**
	 * 方法：本类本地 方法类型：1 判断指定对象是否存在。
	 * 
	 * @param obj
	 * @return
	 */
	public boolean isExistObject(Object obj) {
		// Matches by reference, and only against DefaultEdge and ImageCell keys, so any other cell
		// type returns false even when it is in the graph.
		Object[] cells = order(getAll());
		Map viewAttributes = GraphConstants
				.createAttributes(cells, getGraphLayoutCache());

		Iterator it = viewAttributes.keySet().iterator();
		Object o;
		while (it.hasNext()) {
			o = it.next();
			if ((o instanceof DefaultEdge) && (o == obj)) {
				return true;
			} else if ((o instanceof ImageCell) && (o == obj)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法：本类本地 方法类型：1 获取所有的单元。
	 * 
	 * @return
	 */
	public Object[] getAll() {
		// Starts from the root cells and includes all their descendants, so ports and grouped
		// children are returned too.
		return getDescendants(getRoots());
	}

	/**
	 * 方法：本类本地 方法类型：1 将绘图信息压入Vector。
	 * 
	 * @return Vector
	 */
	public Vector getArchiveableState() {	
		
		//得到流程属性中,自定义部分
			mapFlowExt.put("txtExtsave", Studio.mainFrame.txtExtsave.getText());
			// These fourteen keys mirror the extension text fields; setArchivedState writes each
			// one back to the field of the same name.
			mapFlowExt.put("txtExtsubmit", Studio.mainFrame.txtExtsubmit.getText());
			mapFlowExt.put("txtExtcallback", Studio.mainFrame.txtExtcallback.getText());
			mapFlowExt.put("txtExtreturnback", Studio.mainFrame.txtExtreturnback.getText());
			mapFlowExt.put("txtExtrequestback", Studio.mainFrame.txtExtrequestback.getText());
			mapFlowExt.put("txtExtcancel", Studio.mainFrame.txtExtcancel.getText());
			mapFlowExt.put("txtExtchange", Studio.mainFrame.txtExtchange.getText());
			mapFlowExt.put("txtExtjump", Studio.mainFrame.txtExtjump.getText());
			mapFlowExt.put("txtExturge", Studio.mainFrame.txtExturge.getText());
			mapFlowExt.put("txtExthang", Studio.mainFrame.txtExthang.getText());
			mapFlowExt.put("txtExtwake", Studio.mainFrame.txtExtwake.getText());
			mapFlowExt.put("txtExtdelete", Studio.mainFrame.txtExtdelete.getText());
			mapFlowExt.put("txtExtjobname", Studio.mainFrame.txtExtjobname.getText());
			mapFlowExt.put("txtExtwlitem", Studio.mainFrame.txtExtwlitem.getText());
		
		// createAttributes maps each cell to its view attributes; the cells go into slot 4 and the
		// map into slot 5, and setArchivedState re-inserts them together.
		Object[] cells = order(getAll());
		Map viewAttributes = GraphConstants.createAttributes(cells,getGraphLayoutCache());
		// Vector 0:版本号
		// Vector 1:自动顶点序号
		// Vector 2:自动线序号
		// Vector 3:flowHashMap
		// Vector 4:所有节点和路由
		// Vector 5:对绘图元素设置属性
		// Vector 6:流程描述memo
		// Vector 7:自动更新表
		// Vector 8:条件进入
		// Vector 9:条件流出
		// Vector 10:特征版本表
		// Vector 11:流程参数
		// Vector 12:流程释放扩展
		Vector v = new Vector();
		// Slot positions are fixed because setArchivedState reads by index and guards the later
		// slots with size checks, so a new slot must be appended after slot 12.
		v.add(FILE_FORMAT_VERSION);
		v.add(new Integer(VertexID));
		v.add(new Integer(LineID));
		v.add(mapFlowProps);
		v.add(cells);
		v.add(viewAttributes);
		// Reads live UI state, so Studio.mainFrame and its text fields must already exist when
		// saving.
		v.add(Studio.mainFrame.txtMemo.getText());
		v.add(listModify);
		v.add(Studio.mainFrame.txtIn.getText());
		v.add(Studio.mainFrame.txtOut.getText());
		v.add(listVer);
		v.add(vectWFVar);
		v.add(mapFlowExt);

		return v;
	}

	/**
	 * 方法：本类本地 方法类型：1 读取绘图信息。
	 * 
	 * @param s
	 * @return
	 */
	public boolean setArchivedState(Object s,char cType, boolean importModel) {
		// cType 'A' also restores the counters and flow properties. importModel keeps this
		// canvas's modify and version lists and its flow identity. The method returns true only
		// when s is a Vector whose slot 0 is a String.
		boolean bRet = false;

		if (s instanceof Vector) {
			Vector v = (Vector) s;
			Object ident = v.get(0);//0:版本号
			Object VID = v.get(1);//1:自动顶点序号
			Object lineID = v.get(2);//2:自动线序号
			Object objFlow = v.get(3);//3:flowHashMap
			
			// On import, listModify and listVer keep their current contents; only a plain load
			// takes them from the file.
			if(importModel==false)//如果不是导入,则使用源数据
			{
				// The size checks let older, shorter archives load: a Vector of size 8 holds index
				// 7, and a smaller one gets a fresh empty list.
				if (v.size()>7) //7:自动更新
					listModify = (List)v.get(7);
				else
					listModify = new ArrayList();
									
				if (v.size()>10)//10:版本表
					listVer = (List)v.get(10);
				else
					listVer = new ArrayList();										
			}
			
			// Unlike the lists above, the flow variables are always taken from the archive, even
			// on import.
			if (v.size()>11)//11:流程变量
				vectWFVar = (Vector)v.get(11);
			else
				vectWFVar = new Vector();	
			
			if (v.size()>12)//12:流程释放扩展
			{
				// The slot must hold a HashMap, otherwise the cast throws.
				mapFlowExt = (HashMap)v.get(12);
				}
			else
				mapFlowExt = new HashMap();	
			
			// For any cType other than 'A', the counters and flow properties are left untouched,
			// but the cells below are still inserted.
			if (cType=='A')
			{
				//1:自动顶点序号
				if(VID instanceof Integer)
					VertexID = ((Integer) VID).intValue();
				//2:自动线序号
				if(lineID instanceof Integer)
					LineID = ((Integer) lineID).intValue();
				//3:flowHashMap
				if (objFlow instanceof HashMap) {
					// 将读取的属性合并到现有的mapFlowProps中,而不是替换该对象
					String wfname = (String)mapFlowProps.get("wfname");
					String wfsign = (String)mapFlowProps.get("wfsign");
					String wfdescription = (String)mapFlowProps.get("wfdescription");
					// The three identity values are read before this merge so that, on import, the
					// lines below can put back the current flow's name, sign and description.
					Utilities.HashEvaluate((HashMap) objFlow, mapFlowProps);

					// An imported model takes on the current flow's identity: it keeps the saved
					// name, sign and description, its version becomes V0001 and its id becomes
					// mainFrame.m_strFlowPK.
					if(importModel==true)
					{
						mapFlowProps.put("wfname", wfname);
						mapFlowProps.put("wfsign", wfsign);
						mapFlowProps.put("wfdescription", wfdescription);
						mapFlowProps.put("wfver", "V0001");
						mapFlowProps.put("wfid", Studio.mainFrame.m_strFlowPK);
					}					
				}		
			}
			
			// The counters and lists above may already have changed before this check fails, since
			// only the type of slot 0 is tested here.
			if (ident instanceof String) { 
				 //4:所有节点和路由
				Object[] cells = ((Object[]) v.get(4));
				//5:对绘图元素设置属性
				Map attrib = (Map) v.get(5);
				// Adds the archived cells to whatever the layout cache already holds; nothing in
				// this method removes existing cells first.
				getGraphLayoutCache().insert(cells, attrib, null, null, null);
				Studio.mainFrame.txtMemo.setText((String)v.get(6));//6:流程描述memo	
				
				// Assumes slots 8 and 9 come as a pair: any size above 8 reads both.
				if (v.size()>8) //8:条件进入, 9:条件流出
				{
					Studio.mainFrame.txtIn.setText((String)v.get(8));
					Studio.mainFrame.txtOut.setText((String)v.get(9));
				}
				else
				{
					Studio.mainFrame.txtIn.setText("");
					Studio.mainFrame.txtOut.setText("");
				}
	
				//扩展属性ext
					Studio.mainFrame.txtExtsave.setText((String)(mapFlowExt.get("txtExtsave")==null?"":mapFlowExt.get("txtExtsave")));
					// A missing key puts an empty string into the field, so archives with no slot
					// 12 clear every extension field.
					Studio.mainFrame.txtExtsubmit.setText((String)(mapFlowExt.get("txtExtsubmit")==null?"":mapFlowExt.get("txtExtsubmit")));
					Studio.mainFrame.txtExtcallback.setText((String)(mapFlowExt.get("txtExtcallback")==null?"":mapFlowExt.get("txtExtcallback")));
					Studio.mainFrame.txtExtreturnback.setText((String)(mapFlowExt.get("txtExtreturnback")==null?"":mapFlowExt.get("txtExtreturnback")));
					Studio.mainFrame.txtExtrequestback.setText((String)(mapFlowExt.get("txtExtrequestback")==null?"":mapFlowExt.get("txtExtrequestback")));
					Studio.mainFrame.txtExtcancel.setText((String)(mapFlowExt.get("txtExtcancel")==null?"":mapFlowExt.get("txtExtcancel")));
					Studio.mainFrame.txtExtchange.setText((String)(mapFlowExt.get("txtExtchange")==null?"":mapFlowExt.get("txtExtchange")));
					Studio.mainFrame.txtExtjump.setText((String)(mapFlowExt.get("txtExtjump")==null?"":mapFlowExt.get("txtExtjump")));
					Studio.mainFrame.txtExturge.setText((String)(mapFlowExt.get("txtExturge")==null?"":mapFlowExt.get("txtExturge")));
					Studio.mainFrame.txtExthang.setText((String)(mapFlowExt.get("txtExthang")==null?"":mapFlowExt.get("txtExthang")));
					Studio.mainFrame.txtExtwake.setText((String)(mapFlowExt.get("txtExtwake")==null?"":mapFlowExt.get("txtExtwake")));
					Studio.mainFrame.txtExtdelete.setText((String)(mapFlowExt.get("txtExtdelete")==null?"":mapFlowExt.get("txtExtdelete")));
					Studio.mainFrame.txtExtjobname.setText((String)(mapFlowExt.get("txtExtjobname")==null?"":mapFlowExt.get("txtExtjobname")));
					Studio.mainFrame.txtExtwlitem.setText((String)(mapFlowExt.get("txtExtwlitem")==null?"":mapFlowExt.get("txtExtwlitem")));
						
				bRet = true;
				return bRet;				
			}
		}
		// Reached when s is not a Vector or slot 0 is not a String; the failure is only printed,
		// and the caller sees it through the false result.
		System.out.println("流程格式错误,请检查后继续!");
		return bRet;
	}

	/**
	 * 方法：本类本地 方法类型：1 当系统进行比例缩放时，进行绘图点的平移。
	 * 
	 * @param p
	 * @return
	 */
	public Point toScreen(Point p) {
		// Changes the given Point in place and returns it. Example: at scale 1.5, (10, 7) becomes
		// (15, 11), because 10.5 rounds up.
		if (p == null) {
			return null;
		}
		p.setLocation(Math.round(p.getX() * scale), Math.round(p.getY() * scale));
		return p;
	}

	/**
	 * 方法：本类本地 方法类型：1 当系统进行比例缩放时，进行绘图点的平移。
	 * 
	 * @param p
	 * @return
	 */
	public Point fromScreen(Point p) {
		if (p == null) {
			return null;
		}
		// Inverse of toScreen, but rounding means it is not exact: at scale 1.5, (15, 11) becomes
		// (10, 7), since 11 / 1.5 ≈ 7.33.
		p.setLocation(Math.round(p.getX() / scale), Math.round(p.getY() / scale));
		return p;
	}

	/**
	 * 方法：本类本地 方法类型：1 当系统进行比例缩放时，进行绘图点的平移。
	 * 
	 * @param rect
	 * @return
	 */
	public Rectangle toScreen(Rectangle rect) {
		if (rect == null) {
			return null;
		}
		// Rectangle stores ints, so setFrame with doubles stores the smallest integer rectangle
		// enclosing the scaled frame; the argument is changed in place.
		rect.setFrame(rect.getX() * scale, rect.getY() * scale, rect.getWidth() * scale, rect.getHeight() * scale);
		return rect;
	}

	/**
	 * 方法：本类本地 方法类型：1 当系统进行比例缩放时，进行绘图点的平移。
	 * 
	 * @param rect
	 * @return
	 */
	public Rectangle fromScreen(Rectangle rect) {
		if (rect == null) {
			return null;
		}
		// Divides rather than multiplies; with the integer rounding of setFrame, a round trip
		// through toScreen can come back slightly larger.
		rect.setFrame(rect.getX() / scale, rect.getY() / scale, rect.getWidth() / scale, rect.getHeight() / scale);
		return rect;
	}

	/**
	 * 将点对齐到按比例缩放后的网格上。
	 * 
	 * @param _point
	 * @return
	 */
	public Point snap(Point _point) {
		// Example: grid 10 at scale 1.5 gives a step of 15; x = 37 gives 37/15 ≈ 2.47, rounded to
		// 2, so x = 30; y = 38 gives ≈ 2.53, rounded to 3, so y = 45. When the grid is disabled,
		// the point comes back unchanged.
		if ((gridEnabled) && (_point != null)) {
			double sgs = gridSize * getScale();
			_point.setLocation(Math.round(Math.round(_point.getX() / sgs) * sgs), Math.round(Math.round(_point.getY() / sgs) * sgs));
		}
		return _point;
	}

	/**
	 * 方法：本类本地 方法类型：1 重制节点图形。
	 */
	protected void ImageRepaint() {
		CellView view;
		Icon ic;
		Map attributes;
		Map viewMap = new Hashtable();

		// Only root cells are examined, so image cells nested inside groups keep their icons.
		Object[] cells = getRoots();
		CellView[] viewCell = getGraphLayoutCache().getMapping(cells, false);
		for (int i = 0; i < viewCell.length; i++) {
			if (cells[i] instanceof ImageCell) {
				view = viewCell[i];

				ic = GraphConstants.getIcon(view.getAllAttributes());

				attributes = new Hashtable();
				// The current icon is identified by its toString text; a text matching none of
				// these leaves an empty attribute map, which is still put into viewMap.
				if (ic.toString().equalsIgnoreCase("活动")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeActivity);
				} else if (ic.toString().equalsIgnoreCase("控制")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeControl);
				} else if (ic.toString().equalsIgnoreCase("开始")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeStart);
				} else if (ic.toString().equalsIgnoreCase("结束")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeEnd);
				} else if (ic.toString().equalsIgnoreCase("单选")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeSingle);
				} else if (ic.toString().equalsIgnoreCase("多选")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeMulti);
				} else if (ic.toString().equalsIgnoreCase("条件")) {
					GraphConstants.setIcon(attributes, NodeIcon.nodeCondition);
				}
				viewMap.put(view.getCell(), attributes);
			}
		}
		// All icon changes are applied in one edit call rather than one call per cell.
		getGraphLayoutCache().edit(viewMap, null, null, null);
	}

	/**
	 * 方法：本类本地 方法类型：1 获取所有节点。
	 * 
	 * @return
	 */
	public ImageCell[] getNodes() {
		// Makes two passes over the same key set, first counting the ImageCell keys to size the
		// array and then filling it. The result follows the map's iteration order, not the order
		// produced by order().
		ImageCell[] obj = null;
		Object o = null;
		int nNode = 0;

		Object[] cells = order(getAll());
		Map viewAttributes = GraphConstants.createAttributes(cells, getGraphLayoutCache());

		Iterator it = viewAttributes.keySet().iterator();
		while (it.hasNext()) {
			o = it.next();
			if (o instanceof ImageCell) {
				nNode += 1;
			}
		}

		obj = new ImageCell[nNode];
		nNode = 0;
		it = viewAttributes.keySet().iterator();
		while (it.hasNext()) {
			o = it.next();
			if (o instanceof ImageCell) {
				obj[nNode] = (ImageCell) o;
				nNode += 1;
			}
		}
		return obj;
	}

	/**
	 * 方法：本类本地 方法类型：1 获取所有路由。
	 * 
	 * @return DefaultEdge[]
	 */
	public DefaultEdge[] getRoutes() {
		// Same two-pass count-then-fill scheme as getNodes, applied to DefaultEdge keys.
		DefaultEdge[] obj = null;
		Object o = null;
		int nRoute = 0;

		Object[] cells = order(getAll());
		Map viewAttributes = GraphConstants.createAttributes(cells, getGraphLayoutCache());

		Iterator it = viewAttributes.keySet().iterator();
		while (it.hasNext()) {
			o = it.next();
			if (o instanceof DefaultEdge) {
				nRoute+= 1;
			}
		}

		it = null;
		obj = new DefaultEdge[nRoute];
		nRoute = 0;
		it = viewAttributes.keySet().iterator();
		while (it.hasNext()) {
			o = it.next();
			if (o instanceof DefaultEdge) {
				obj[nRoute] = (DefaultEdge) o;
				nRoute+= 1;
			}
		}

		return obj;
	}

	
	/**
	 * 为所有的节点加入一个属性
	 * @param sKey 属性名
	 * @param sValue 属性值,如果原来的值已有,则替换
	 * @return int 设置的节点数目(不包括开始结束节点)
	 */
	public int setNodesProperty(String sKey,String sValue){
		// Nodes with a null nodetype, and start (S) and end (E) nodes in any letter case, are
		// skipped and not counted.
		int ret=0;
		ImageCell[] node = getNodes();
		UserObject obj;
		for (int i=0; i < node.length; i++){
			obj = (UserObject) node[i].getUserObject();
			String nodetype = (String) obj.getProperty("nodetype");
			if (nodetype!=null&&!nodetype.equalsIgnoreCase("S")&& !nodetype.equalsIgnoreCase("E")){
				obj.putProperty(sKey,sValue);
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 *流程语法检查, 包括开始节点的唯一性检查、节点编号的重复性检查、路由是否指定了开始/目标节点检查、路由指向是否正确检查 
	 * 以及流程创建工具中所有节点和路由提交时需要填写的其它必填属性项。
	 * 
	 * @return rtn 检查结果的信息，如果检查正常则没有任何信息。
	 */
	public String SyntaxCheck() {
		// Order matters: node IDs are repaired first, route endpoint IDs are then rewritten from
		// those node IDs, and the route and required-field checks read those rewritten values. The
		// check therefore changes the model as well as reporting. An empty result means no
		// problems were found.
		String sRet = "";

		sRet = isOnlyOneStartNode();
		autoCheckNodeID();
		autoCheckRouteID();
		
		sRet += getRouteErrorMsg();
		/* 必填属性项检查 */
		sRet += checkRequiredItem();

		return sRet;
	}

	/**
	 * 方法：本类本地 方法类型：1 查找是否存在不唯一的开始节点。
	 * 
	 * @return String
	 */
	private String isOnlyOneStartNode() {
		// The comparison with "S" is case-sensitive, unlike setNodesProperty. A node without a
		// nodetype property makes equals throw.
		int nCount = 0;
		String sRet = "";
		UserObject obj;

		ImageCell[] node = getNodes();
		for (int i = 0; i < node.length; i++) {
			obj = (UserObject) node[i].getUserObject();
			if (obj.getProperty("nodetype").equals("S")) {
				nCount += 1;
			}
		}

		if (nCount == 0) {
			sRet = "整个流程没有开始节点。";
		} else if (nCount > 1) {
			sRet = "流程中不能超过一个开始节点。";
		}
		return sRet;
	}

	/**
	 * 方法：本类本地 方法类型：3 判断是否有相同的节点ID存在。
	 * 
	 * @return boolean
	 */
	private boolean isHaveSameNodeID() {
		// Compares every pair, O(n²), skipping only a UserObject compared with itself; the first
		// equal id found ends the search.
		UserObject obj, cmpObj;
		ImageCell[] node = getNodes();

		for (int i = 0; i < node.length; i++) {
			obj = (UserObject) node[i].getUserObject();
			for (int j = 0; j < node.length; j++) {
				cmpObj = (UserObject) node[j].getUserObject();
				if ((obj != cmpObj) && (obj.getProperty("id").equals(cmpObj.getProperty("id")))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 方法：本类本地 方法类型：1 从新检查节点id,使其永不重复。
	 * 理论上等同于一般的操作不用调用本函数，且建议保留
	 * 避免出现意外
	 */
	private void autoCheckNodeID() {
		// If any node id repeats, every node is renumbered 1..n in getNodes order, not just the
		// duplicates. Example: ids 1, 2, 2 become 1, 2, 3, and VertexID becomes 4.
		int i = 0;
		UserObject obj;
		ImageCell[] node = getNodes();

		if (!isHaveSameNodeID()) {
			return;
		}

		for (i = 0; i < node.length; i++) {
			obj = (UserObject) node[i].getUserObject();
			obj.putProperty("id", Integer.toString(i + 1));
		}
		VertexID = (i + 1);
	}

	/**
	 * 方法：本类本地 方法类型：3 判断是否有相同的路由ID存在。
	 * 
	 * @return boolean
	 */
	private boolean isHaveSameRouteID() {
		// Same pairwise duplicate test as isHaveSameNodeID, applied to route ids.
		UserObject obj, cmpObj;
		DefaultEdge[] route = getRoutes();

		for (int i = 0; i < route.length; i++) {
			obj = (UserObject) route[i].getUserObject();
			for (int j = 0; j < route.length; j++) {
				cmpObj = (UserObject) route[j].getUserObject();
				if ((obj != cmpObj) && (obj.getProperty("id").equals(cmpObj.getProperty("id")))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 方法：本类本地 方法类型：1 从新检查路由id,使其永不重复。简单来说,就是
	 * from则记录路由的起点 noderouternodeid则记录路由的目的地 理论上等同于一般的操作不用调用本函数，且建议保留
	 * 避免出现意外
	 */
	private void autoCheckRouteID() {
		// Always overwrites each route's from and noderouternodeid with the ids of the nodes it is
		// actually connected to, or "" when an end is unconnected. Route ids are renumbered 1..n,
		// and LineID set to n + 1, only when duplicates exist.
		int i = 0;
		MarqueeHandlerEx mqh = (MarqueeHandlerEx) this.getMarqueeHandler();

		DefaultEdge[] routes = getRoutes();
		UserObject objNode;
		UserObject obj;
		String sFrom;
		String sTo;

		boolean bModifyID = isHaveSameRouteID();
		for (i = 0; i < routes.length; i++) {
			objNode = mqh.getFromNode(routes[i]);
			sFrom = (objNode == null) ? "" : (String) objNode.getProperty("id");
			objNode = mqh.getToNode(routes[i]);
			sTo = (objNode == null) ? "" : (String) objNode.getProperty("id");

			obj = (UserObject) routes[i].getUserObject();
			obj.putProperty("from", sFrom);
			obj.putProperty("noderouternodeid", sTo);
			if (bModifyID) {
				obj.putProperty("id", Integer.toString(i + 1));
			}
		}
		if (bModifyID) {
			LineID = (i + 1);
		}
	}

	/**
	 * 方法：本类本地 方法类型：1 检测多路由问题。
	 * 
	 * @return String
	 */
	private String getRouteErrorMsg() {
		// Reads the from and noderouternodeid values written by autoCheckRouteID, so it expects
		// that method to have run first, as SyntaxCheck ensures.
		int nStartRoute = 0;
		String sRet = "";

		UserObject obj;
		String sFrom = "";
		String sTo = "";
		String sID, sName;

		DefaultEdge[] routes = getRoutes();
		MarqueeHandlerEx mqh = (MarqueeHandlerEx) this.getMarqueeHandler();
		for (int i = 0; i < routes.length; i++) {
			obj = (UserObject) routes[i].getUserObject();
			sFrom = (String) obj.getProperty("from");
			sTo = (String) obj.getProperty("noderouternodeid");
			sID = (String) obj.getProperty("id");
			sName = (String) obj.getProperty("routename");
			if (sFrom.equalsIgnoreCase("")) {
				sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")没有源节点。";
			}
			if (sTo.equalsIgnoreCase("")) {
				sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")没有目标节点。";
			} else {
				// Only later routes are compared, so each duplicate pair is reported once; three
				// identical routes produce three messages.
				for (int j = i + 1; j < routes.length; j++) {
					obj = (UserObject) routes[j].getUserObject();
					if (sFrom.equalsIgnoreCase((String) obj.getProperty("from"))
							&& sTo.equalsIgnoreCase((String) obj.getProperty("noderouternodeid"))) {
						sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")与" + obj.getProperty("id") + "重复，源与目的节点一致。";
					}
				}
				// A route with no target skips these source-type checks and is never counted as
				// leaving the start node.
				obj = mqh.getFromNode(routes[i]);
				if (obj != null && obj.getProperty("nodetype").equals("E")) {
					sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")以结束节点为源节点。";
				} else if (obj != null && obj.getProperty("nodetype").equals("G")) {
					sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")以全局自动节点为源节点。";
				} else if (obj != null && obj.getProperty("nodetype").equals("S")) {
					nStartRoute += 1;
				}

				obj = mqh.getToNode(routes[i]);
				if (obj != null && obj.getProperty("nodetype").equals("S")) {
					sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")指向开始节点。";
				} else if (obj != null && obj.getProperty("nodetype").equals("G")) {
					sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")指向全局自动节点。";
				}
			}
		}
		// Exactly one route must leave a start node; with several start nodes, their outgoing
		// routes are all counted together.
		if (nStartRoute == 0) {
			sRet += "开始节点没有路由指向第一节点。";
		} else if (nStartRoute > 1) {
			sRet += "开始节点的指向路由只能是一个（目前 " + nStartRoute + "条）";
		}
		return sRet;
	}

	/**
	 * 方法：本类本地 方法类型：1 必填属性项检查（流程、节点、路由）。
	 * 
	 * @return String
	 */
	private String checkRequiredItem() {
		String sRet = "";
		String nodename = "";

		String nodeidlist = "";

		// The flow administrator must be a single person, so ${alluser} or any value containing
		// D., R., G. or A. is rejected.
		String s = (String) mapFlowProps.get("wfadmin");
		if (s != null
				&& (s.equals("${alluser}") || s.indexOf("D.") != -1
						|| s.indexOf("R.") != -1 || s.indexOf("G.") != -1 || s
						.indexOf("A.") != -1)) {
			sRet += "流程管理员必须设置成个人。";
		}

		/* 流程属性项 */
		int n = Integer.parseInt(PropertyTable.props.getProperty("Flow.properties"));
		// Flow.properties gives a count n, and entries 1..n are read as Flow.requiredN, Flow.keyN
		// and Flow.nameN. A missing count makes parseInt throw NumberFormatException.
		for (int i = 1; i <= n; i++) {
			s = PropertyTable.props.getProperty("Flow.required" + i);
			if (s != null && s.equals("1")) {
				s = PropertyTable.props.getProperty("Flow.key" + i);
				s = (String) mapFlowProps.get(s);
				if (s == null || s.equals("")) {
					s = Utilities.ISO2GB(PropertyTable.props.getProperty("Flow.name" + i));
					sRet += "流程全局属性的必填属性项【" + s + "】值为空。";
				}
			}
		}

		/* 节点属性项 */
		UserObject obj;
		n = Integer.parseInt(PropertyTable.props.getProperty("Node.properties"));
		ImageCell[] node = getNodes();
		for (int i = 0; i < node.length; i++) {
			obj = (UserObject) node[i].getUserObject();

			String nodetype = (String) obj.getProperty("nodetype");
			String noderoutertype = (String) obj.getProperty("noderoutertype");
			nodename = (String) obj.getProperty("nodename");

			// Node types S, E, C, X and F, and nodes with no type, are exempt from required-field
			// checks.
			if (nodetype == null || nodetype.equals("S")
					|| nodetype.equals("E") || nodetype.equals("C")
					|| nodetype.equals("X") || nodetype.equals("F")) {
				continue;
			}

			// A global automatic node (G) is checked only for its trigger interval, not against
			// the Node.required list.
			if (nodetype.equals("G")) {// 全局自动时,【全局自动节点触发间隔】
				s = (String) obj.getProperty("nodetimelimitrepeat");
				if (s == null || s.equals("")) {
					sRet += "全局自动节点【" + nodename
							+ "】的必填属性项【过期通知间隔】<全局自动节点触发间隔>值为空。";
				}
			} else {
				for (int k = 1; k <= n; k++) {
					s = PropertyTable.props.getProperty("Node.required" + k);
					if (s != null && s.equals("1")) {
						s = PropertyTable.props.getProperty("Node.key" + k);
						s = (String) obj.getProperty(s);
						if (s == null || s.equals("")) {
							s = Utilities.ISO2GB(PropertyTable.props.getProperty("Node.name"+ k));
							sRet += "节点【" + nodename + "】的必填属性项【" + s + "】值为空。";
						}
					}
				}
				
				// Collects the ids of conditional single-choice and multi-choice nodes as
				// ";id;id". Example: ids 3 and 7 give ";3;7", which the next lines strip to "3;7"
				// and split into ["3", "7"].
				if (noderoutertype!=null&&(noderoutertype.equals("3.条件单选处理")||noderoutertype.equals("4.条件多选处理")))
					nodeidlist = nodeidlist + ";" + (String) obj.getProperty("id");
			}
		}
		
		String nl[] = null;
		if (!nodeidlist.equals("")) {
			nodeidlist = nodeidlist.substring(1, nodeidlist.length());
			nl = nodeidlist.split(";");
		}

		n = Integer.parseInt(PropertyTable.props.getProperty("Route.properties"));
		UserObject objsub;
		DefaultEdge[] routes = getRoutes();
		for (int i = 0; i < routes.length; i++) {
			objsub = (UserObject) routes[i].getUserObject();
			String sFrom = (String) objsub.getProperty("from");
			String sTo = (String) objsub.getProperty("noderouternodeid");
			String sID = (String) objsub.getProperty("id");
			String sName = (String) objsub.getProperty("routename");

			for (int k = 1; k <= n; k++) {
				s = PropertyTable.props.getProperty("Route.required" + k);
				if (s != null && s.equals("1")) {
					s = PropertyTable.props.getProperty("Route.key" + k);					
					s = (String) objsub.getProperty(s);					
					if (s == null || s.equals("")) {
						s = Utilities.ISO2GB(PropertyTable.props.getProperty("Route.name"	+ k));
						sRet += "路由" + sID + "(" + sName + sFrom + "-->" + sTo	+ ")" + "的必填属性项【" + s + "】值为空。";
					}
				}
			}//for
			
		      // 条件流转节点发出的路由必须填写路由条件
		      if (nl!=null){
		    	  // A route leaving a conditional node must carry a routecondition; the break
		    	  // stops after the first matching id, so each route gives at most one such
		    	  // message.
		    	  String nodeid = (String) objsub.getProperty("from");
			      for (int j=0;j<nl.length;j++){		    	  
			    	  if (nl[j].equals(nodeid)){
			    		  if (objsub.getProperty("routecondition")==null||((String)objsub.getProperty("routecondition")).equals("")){			    			  
							  sRet+="路由" + sID + "(" + sName + sFrom + "-->" + sTo + ")" + "的路由条件属性项值为空(条件流转必须填写路由条件)。";
							  break;
						  }
			    	  }				  
			      }//for
		      }			
		}//for		

		return sRet;

	}

	/**
	 * 功能：删除节点时，同时删除所有连接此节点的路由对象。
	 * 
	 * @param nodeid 节点ID
	 * 
	 */
	public void delRouteLinkToSelectedNode(String nodeid) {
		// Matches on the stored from and noderouternodeid strings rather than on graph
		// connections, so those values must be current. A null or empty nodeid removes nothing.
		if (nodeid != null && nodeid.length() != 0) {
			DefaultEdge[] routes = getRoutes();
		  
			for (int i = 0; i < routes.length; i++) {
				UserObject obj = (UserObject) routes[i].getUserObject();
				String sFrom =(String)obj.getProperty("from");
				String sTo = (String)obj.getProperty("noderouternodeid");
				// The routes array is taken once before any removal, and each matching route is
				// removed together with its descendants through the model.
				if(sFrom.equals(nodeid) || sTo.equals(nodeid))
				{
					//删除节点的路由
					getModel().remove(getDescendants(new Object[] { routes[i] }));
				}				
			}
		}
	}
}
