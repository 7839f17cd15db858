/*
 * Holds one shared icon per kind of workflow node, each built when the class first loads from a
 * GIF under /images/defaultnodeicon plus a short Chinese label. The fields are public, static and
 * non-final, so every cell that takes an icon from here shares the same instance. The combo box
 * listener in PropertyTable_cbSelect_actionAdapter picks among the activity, single, multi and
 * condition icons and their multi* counterparts.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.util.ImageIcon;

public class NodeIcon {
	/**
	 * Each path starts with a slash, so Class.getResource resolves it from the classpath root
	 * rather than from MarqueeHandlerEx's package, and a missing image yields a null URL.
	 */
	public static ImageIcon nodeStart = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/startnode.gif"), "开始");
	public static ImageIcon nodeEnd = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/endnode.gif"), "结束");
	public static ImageIcon nodeActivity = new ImageIcon(
			MarqueeHandlerEx.class
					.getResource("/images/defaultnodeicon/activitynode.gif"),
			"人工");
	public static ImageIcon nodeControl = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/controlnode.gif"), "自动");
	public static ImageIcon nodeFullAuto = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/fullauto.gif"), "全局");
	public static ImageIcon nodeException = new ImageIcon(
			MarqueeHandlerEx.class
					.getResource("/images/defaultnodeicon/exception.gif"),
			"异常");
	public static ImageIcon nodeFill = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/fill.gif"), "补偿");
	public static ImageIcon nodeWait = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/waitnode.gif"), "等待");

	public static ImageIcon nodeSingle = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/nodeSingle.gif"), "单选");
	public static ImageIcon nodeMulti = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/nodeMulti.gif"), "多选");
	public static ImageIcon nodeCondition = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/nodeCondition.gif"), "条件");

	/**
	 * The multinode* icons reuse the labels of their single counterparts and differ only in the
	 * image; the listener picks them when the transact type lacks "单人".
	 */
	public static ImageIcon multinodeActivity = new ImageIcon(
			MarqueeHandlerEx.class
					.getResource("/images/defaultnodeicon/multiactivitynode.gif"),
			"人工");
	public static ImageIcon multinodeSingle = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/multinodeSingle.gif"), "单选");
	public static ImageIcon multinodeMulti = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/multinodeMulti.gif"), "多选");
	public static ImageIcon multinodeCondition = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/defaultnodeicon/multinodeCondition.gif"), "条件");

}
