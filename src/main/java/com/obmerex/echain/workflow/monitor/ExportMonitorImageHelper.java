/*
 * Renders the diagram of one workflow instance to a PNG. The constructor loads the instance
 * through InstanceData, inserts the stored cells into the graph field, and swaps each node's icon
 * according to that node's status. getImageStream later puts the same graph in an off-screen frame
 * and writes it to a stream. The graph field is the only state linking the two steps, so
 * construction must finish first. Load failures are only printed, so an image is still written
 * when nothing was loaded.
 */
package com.obmerex.echain.workflow.monitor;

import com.obmerex.echain.workflow.studio.ImageCell;
import com.obmerex.echain.workflow.studio.UserObject;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;

/**
 * 
 * 导出流程监控图片.
 * 
 */
public class ExportMonitorImageHelper {

	/**
	 * Field initializers run before this body, so graph already exists when its background is set
	 * below.
	 */
	public ExportMonitorImageHelper(String InstanceID, String ejbfactory,
			String ejburl) {
		this.ejbfactory = ejbfactory;
		this.ejburl = ejburl;
		this.InstanceID = InstanceID;
		colorset = "A0B7D9;E7EAD7;D2D6BC;D0DEF8;FDCD1C;F0F2E3;CED1BD";
		// colorsets holds the hex colour strings in order; only index 1 is read here, parsed base
		// 16 into an RGB Color.
		colorsets = colorset.split(";");									
		try {
			objInstance = new InstanceData(InstanceID, ejbfactory, ejburl);			
			graph.setBackground(new Color(Integer.parseInt(colorsets[1], 16)));
			initFlow();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Showing the frame makes the graph displayable so its views can be rendered; the bounds then
	 * move the frame far off-screen with zero size.
	 */
	public void getImageStream(OutputStream output) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		try {
			frame.getContentPane().add(new JScrollPane(graph));
			frame.pack();
			frame.setVisible(true);
			frame.setBounds(10000, 10000, 0, 0);
			// Clears any selection, so no handles are painted.
			graph.clearSelection();
			// Renders at 80% of the stored geometry.
			graph.setScale(0.8);

			Color bg = graph.getBackground();

			// getImage takes the background colour and an inset of 7 pixels around the cells; the
			// PNG is written straight to the caller's stream, which is not closed here.
			BufferedImage img = graph.getImage(bg, 7);
			img = graph.getImage(bg, 7);
			ImageIO.write(img, "png", output);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The frame is hidden and disposed even when writing fails, releasing its native
			// window resources.
			frame.setVisible(false);
			frame.dispose();
			frame = null;
		}

	}

	GraphExMonitor graph = new GraphExMonitor();
	InstanceData objInstance = null;
	String InstanceID = "";
	String ejbfactory = "";
	String ejburl = "";
	String colorset = "";
	String[] colorsets = null;

	/**
	 * 初始化流程视图.
	 * 
	 */
	private void initFlow() {
		try {
			Object flowData = objInstance.readFlowData();
			if (flowData == null) {
				return;
			}
			flowDisplay(flowData);
		} catch (java.io.InvalidClassException ex) {
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Three icon sets are loaded: base, suffix 1 and suffix 0. Each icon carries the same
	 * description strings that stored icons use, which the status switch compares against to
	 * identify the node kind.
	 */
	private void flowDisplay(Object flowData) {
		ImageIcon nodeActivity = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/activitynode.gif"), "人工");
		ImageIcon nodeStart = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/startnode.gif"), "开始");
		ImageIcon nodeControl = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/controlnode.gif"), "自动");
		ImageIcon nodeEnd = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/endnode.gif"), "结束");
		ImageIcon nodeSingle = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeSingle.gif"), "单选");
		ImageIcon nodeMulti = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeMulti.gif"), "多选");
		ImageIcon nodeCondition = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeCondition.gif"), "条件");
		ImageIcon nodewait = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/waitnode.gif"), "等待");

		ImageIcon nodeActivity1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/activitynode1.gif"), "人工");
		ImageIcon nodeStart1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/startnode1.gif"), "开始");
		ImageIcon nodeControl1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/controlnode1.gif"), "自动");
		ImageIcon nodeEnd1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/endnode1.gif"), "结束");
		ImageIcon nodeSingle1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeSingle1.gif"), "单选");
		ImageIcon nodeMulti1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeMulti1.gif"), "多选");
		ImageIcon nodeCondition1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeCondition1.gif"), "条件");
		ImageIcon nodewait1 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/waitnode1.gif"), "等待");

		ImageIcon nodeActivity0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/activitynode0.gif"), "人工");
		ImageIcon nodeStart0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/startnode0.gif"), "开始");
		ImageIcon nodeControl0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/controlnode0.gif"), "自动");
		ImageIcon nodeEnd0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/endnode0.gif"), "结束");
		ImageIcon nodeSingle0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeSingle0.gif"), "单选");
		ImageIcon nodeMulti0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeMulti0.gif"), "多选");
		ImageIcon nodeCondition0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/nodeCondition0.gif"), "条件");
		ImageIcon nodewait0 = new ImageIcon(getClass().getResource(
				"/images/defaultnodeicon/waitnode0.gif"), "等待");

		Vector flow = null;
		Object ident = null;
		Object[] cells = null;
		Map attrib = null;
		String strNodeID = null;
		UserObject userObject = null;
		ImageCell imageCell = null;
		char cStatus = '0';

		// The stored flow is expected as a Vector whose element 0 is a String, element 4 the cell
		// array and element 5 the attribute map; any other shape leaves the graph untouched.
		if (flowData instanceof Vector) {
			flow = (Vector) flowData;
			ident = flow.get(0);
			if (ident instanceof String) {
				cells = (Object[]) flow.get(4);
				attrib = (Map) flow.get(5);
				graph.getGraphLayoutCache().insert(cells, attrib, null, null,
						null);

				ImageIcon img = null;
				Map viewMap = new Hashtable();
				// Cells are re-read from the graph after insertion; getMapping returns views in
				// the same order, so index i pairs each root with its view.
				cells = graph.getRoots();
				CellView[] view = graph.getGraphLayoutCache().getMapping(cells,
						false);
				for (int i = 0; i < view.length; i++) {
					if (cells[i] instanceof ImageCell) {
						imageCell = (ImageCell) cells[i];
						userObject = (UserObject) imageCell.getUserObject();
						AttributeMap attributes = view[i].getAllAttributes();
						// 按图标名称判断节点类型
						Icon icon = GraphConstants.getIcon(attributes);

						// The status key joins the flow ID and the node's id property with an
						// underscore, for example flow F1 and node N3 give F1_N3.
						strNodeID = (String) userObject
								.getProperty("id");
						strNodeID = objInstance.m_strFlowID + "_" + strNodeID;
						img = null;
						cStatus = objInstance.getNodeStatus(strNodeID);

						// Status U picks the suffix-1 icons, except the start node, which gets the
						// base start icon; status R picks the suffix-0 icons. S and any other
						// status keep the stored icon.
						switch (cStatus) {
						case 'U':

							if (icon.toString().equalsIgnoreCase("人工")) {
								img = nodeActivity1;
							} else if (icon.toString().equalsIgnoreCase("自动")) {
								img = nodeControl1;
							} else if (icon.toString().equalsIgnoreCase("开始")) {
								img = nodeStart;
								// The start node keeps its x and y but is resized to 45 by 40; the
								// end node below becomes 55 by 60.
								GraphConstants.setBounds(
										attributes,
										new Rectangle2D.Double(GraphConstants
												.getBounds(attributes).getX(),
												GraphConstants.getBounds(
														attributes).getY(), 45,
												40));
							} else if (icon.toString().equalsIgnoreCase("结束")) {
								img = nodeEnd1;
								GraphConstants.setBounds(
										attributes,
										new Rectangle2D.Double(GraphConstants
												.getBounds(attributes).getX(),
												GraphConstants.getBounds(
														attributes).getY(), 55,
												60));
							} else if (icon.toString().equalsIgnoreCase("单选")) {
								img = nodeSingle1;
							} else if (icon.toString().equalsIgnoreCase("多选")) {
								img = nodeMulti1;
							} else if (icon.toString().equalsIgnoreCase("条件")) {
								img = nodeCondition1;
							} else if (icon.toString().equalsIgnoreCase("等待")) {
								img = nodewait1;
							}
							break;
						case 'R':

							if (icon.toString().equalsIgnoreCase("人工")) {
								img = nodeActivity0;
							} else if (icon.toString().equalsIgnoreCase("自动")) {
								img = nodeControl0;
							} else if (icon.toString().equalsIgnoreCase("开始")) {
								img = nodeStart0;
								GraphConstants.setBounds(
										attributes,
										new Rectangle2D.Double(GraphConstants
												.getBounds(attributes).getX(),
												GraphConstants.getBounds(
														attributes).getY(), 45,
												40));
							} else if (icon.toString().equalsIgnoreCase("结束")) {
								img = nodeEnd0;
								GraphConstants.setBounds(
										attributes,
										new Rectangle2D.Double(GraphConstants
												.getBounds(attributes).getX(),
												GraphConstants.getBounds(
														attributes).getY(), 55,
												60));
							} else if (icon.toString().equalsIgnoreCase("单选")) {
								img = nodeSingle0;
							} else if (icon.toString().equalsIgnoreCase("多选")) {
								img = nodeMulti0;
							} else if (icon.toString().equalsIgnoreCase("条件")) {
								img = nodeCondition0;
							} else if (icon.toString().equalsIgnoreCase("等待")) {
								img = nodewait0;
							}
							break;
						case 'S':
							break;

						}
						// img stays null when the status has no case or the icon description
						// matches none of the kinds, so the existing icon is kept.
						if (img != null)
							GraphConstants.setIcon(attributes, img);
						// Every ImageCell's attributes are collected, changed or not, and
						// non-ImageCell roots such as edges are skipped.
						viewMap.put(view[i].getCell(), attributes);
					}

				}
				// All icon and bounds changes are applied in one edit so the layout cache updates
				// the views together.
				graph.getGraphLayoutCache().edit(viewMap, null, null, null);

			}
		}
	}

}
