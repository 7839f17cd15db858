/*
 * Keeps the data of one flow-chart cell: nodes and routes keep their fields in a property map, and
 * other cells keep a single value. getLabel and setLabel pick between them by whether the nodename
 * or routename key is present. clone copies the property map one level deep and rebuilds
 * ActionFieldModel entries inside nested HashMaps. showPropertyDialog opens a modal property table
 * for ImageCell and DefaultEdge cells, then refreshes the main frame's table and repaints. For any
 * other cell it edits the value and sends the change through the graph's layout cache.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.model.ActionFieldModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * 流程图单元（节点、路由、注释）的用户对象。
 * 节点和路由的属性（属性表格中的各项、id、nodetype、from、Form 等）存放在属性集合中，
 * 注释和文本单元只使用显示值。对象随流程设计文件（.ecs）一起序列化。
 */
public class UserObject implements Serializable, Cloneable {

	/**
	 * Kept fixed so that saved objects still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/** 节点的名称属性，作为节点的显示文字 */
	public static final String KEY_NODENAME = "nodename";

	/** 路由的名称属性，作为路由的显示文字 */
	public static final String KEY_ROUTENAME = "routename";

	/** 显示值（注释、文本单元的文字） */
	private Object value;

	/** 属性集合 */
	private HashMap properties = new HashMap();

	/**
	 * 构造函数
	 * @param value 显示值
	 */
	public UserObject(Object value) {
		this.value = value;
	}

	/**
	 * 构造函数（导出 XML 时 java.beans.XMLEncoder 用，随后经 setValue、setProperties 设置内容）
	 */
	public UserObject() {
	}

	/**
	 * 取属性值
	 * @param key 属性名
	 * @return 属性值，没有该属性时为 null
	 */
	public Object getProperty(Object key) {
		// Returns null both for a missing key and for a key stored with a null value.
		return properties.get(key);
	}

	/**
	 * 设置属性值
	 * @param key 属性名
	 * @param value 属性值
	 */
	public void putProperty(Object key, Object value) {
		properties.put(key, value);
	}

	/**
	 * 取全部属性
	 */
	public Map getProperties() {
		// Returns the live map rather than a copy, so changes made through it change this object's
		// properties.
		return properties;
	}

	/**
	 * 设置全部属性（导出 XML 时 java.beans.XMLEncoder 用）
	 */
	public void setProperties(Map properties) {
		// Copies the given map, so later changes to the caller's map do not reach this object; a
		// null argument throws NullPointerException from the HashMap constructor.
		this.properties = new HashMap(properties);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 取显示文字：节点为节点名称，路由为路由名称，其它单元为显示值。
	 */
	public String getLabel() {
		Object label;
		// nodename is checked first, so an object holding both keys shows the node name.
		// containsKey is used rather than a null test, so a key stored as null still wins and
		// yields "".
		if (properties.containsKey(KEY_NODENAME)) {
			label = properties.get(KEY_NODENAME);
		} else if (properties.containsKey(KEY_ROUTENAME)) {
			label = properties.get(KEY_ROUTENAME);
		} else {
			label = value;
		}
		// A null label becomes "", so toString never returns null.
		return label == null ? "" : label.toString();
	}

	/**
	 * 设置显示文字（图上直接编辑单元文字时调用），返回原来的显示文字。
	 */
	public Object setLabel(Object label) {
		// The old label comes from getLabel, so it is always a String, for example "" when value
		// was null.
		Object old = getLabel();
		String s = (label == null) ? "" : label.toString();
		if (properties.containsKey(KEY_NODENAME)) {
			properties.put(KEY_NODENAME, s);
		} else if (properties.containsKey(KEY_ROUTENAME)) {
			properties.put(KEY_ROUTENAME, s);
		} else {
			// Here the label object itself is kept, not its string form, so setLabel(null) leaves
			// value null while a node would get nodename "".
			value = label;
		}
		return old;
	}

	/**
	 * 复制对象：属性集合及其中的表单设置（Form）都复制一份，复制出的单元与原单元互不影响。
	 */
	public Object clone() {
		UserObject obj;
		try {
			// Object.clone gives a shallow copy sharing value; because the class implements
			// Cloneable, the catch only satisfies the checked exception.
			obj = (UserObject) super.clone();
		} catch (CloneNotSupportedException e) {
			obj = new UserObject(value);
		}
		// Replaces the map reference shared with the original; without it the puts below would
		// write into the original's properties.
		obj.properties = new HashMap();
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object val = properties.get(key);
			// Only HashMap values are copied, one level deep; any other value, including other Map
			// types, stays shared with the original.
			if (val instanceof HashMap) {
				HashMap src = (HashMap) val;
				HashMap dst = new HashMap();
				Iterator it2 = src.keySet().iterator();
				while (it2.hasNext()) {
					Object k = it2.next();
					Object v = src.get(k);
					// A new ActionFieldModel is built from type, code, name and right; every other
					// value in the nested map is shared.
					if (v instanceof ActionFieldModel) {
						ActionFieldModel afmSrc = (ActionFieldModel) v;
						ActionFieldModel afm = new ActionFieldModel();
						afm.setType(afmSrc.getType());
						afm.setCode(afmSrc.getCode());
						afm.setName(afmSrc.getName());
						afm.setRight(afmSrc.getRight());
						v = afm;
					}
					dst.put(k, v);
				}
				val = dst;
			}
			obj.properties.put(key, val);
		}
		return obj;
	}

	/**
	 * Returns the label, so anything that prints this object shows the node or route name instead
	 * of the value.
	 */
	public String toString() {
		return getLabel();
	}

	/**
	 * 显示单元的属性对话框。节点、路由显示其属性表格；注释和文本单元编辑其文字。
	 * @param graph 单元所在的流程图
	 * @param cell 单元
	 */
	public void showPropertyDialog(final GraphEx graph, Object cell) {
		Frame owner = JOptionPane.getFrameForComponent(graph);

		// ImageCell nodes and DefaultEdge routes get the property table; every other cell falls
		// through to the text editor below.
		if (cell instanceof ImageCell || cell instanceof DefaultEdge) {
			final PropertyTable tab = new PropertyTable();
			tab.setFont(new Font("Dialog", Font.PLAIN, 12));
			String sTitle;
			if (cell instanceof ImageCell) {
				tab.initPropTab("Node");
				tab.setNodePropTab((ImageCell) cell);
				sTitle = "节点属性【" + getLabel() + "】";
			} else {
				tab.initPropTab("Route");
				tab.setRoutePropTab((DefaultEdge) cell);
				sTitle = "路由属性【" + getLabel() + "】";
			}

			// The dialog is modal, so setVisible(true) blocks until it is closed.
			final JDialog dlg = new JDialog(owner, sTitle, true);
			JScrollPane sp = new JScrollPane(tab);
			JButton btnOK = new JButton("确定");
			btnOK.setFont(new Font("Dialog", Font.PLAIN, 12));
			btnOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tab.stopEditing();
					dlg.dispose();
				}
			});
			JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pnlButton.add(btnOK);
			dlg.getContentPane().setLayout(new BorderLayout());
			dlg.getContentPane().add(sp, BorderLayout.CENTER);
			dlg.getContentPane().add(pnlButton, BorderLayout.SOUTH);
			dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dlg.setSize(420, 480);
			dlg.setLocationRelativeTo(owner);
			dlg.setVisible(true);
			// Called again after the dialog returns, because closing it with the window's close
			// button skips the OK listener.
			tab.stopEditing();

			// 主窗口的属性表格正显示该单元时，刷新其内容
			if (Studio.mainFrame != null && Studio.mainFrame.graph == graph) {
				if (cell instanceof ImageCell) {
					Studio.mainFrame.tabNode.setNodePropTab((ImageCell) cell);
				} else {
					Studio.mainFrame.tabRoute.setRoutePropTab((DefaultEdge) cell);
				}
			}
			graph.repaint();
			// Returns so that nodes and routes never reach the text editing below.
			return;
		}

		// 注释、文本单元：编辑文字
		JTextArea txt = new JTextArea(value == null ? "" : value.toString(), 8, 30);
		txt.setFont(new Font("Dialog", Font.PLAIN, 12));
		txt.setLineWrap(true);
		// On a read-only graph the text can be viewed but not changed.
		txt.setEditable(graph.isEditable());
		int ret = JOptionPane.showConfirmDialog(owner, new JScrollPane(txt), "属性",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancel, or OK on a read-only graph, drops the text.
		if (ret == JOptionPane.OK_OPTION && graph.isEditable()) {
			// 经由图的编辑修改文字，以便撤销
			Map attr = new Hashtable();
			GraphConstants.setValue(attr, txt.getText());
			// The nested map keys the cell to its changed attributes; the three nulls add no
			// connection, grouping or extra undo changes.
			Map nested = new Hashtable();
			nested.put(cell, attr);
			graph.getGraphLayoutCache().edit(nested, null, null, null);
		}
	}
}
