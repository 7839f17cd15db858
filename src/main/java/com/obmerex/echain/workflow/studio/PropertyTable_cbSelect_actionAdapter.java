/*
 * Reacts to a combo box choice in the property table by recomputing the selected graph vertex's
 * icon from its router type and transact type, then forwards the event to
 * PropertyTable.cbSelect_actionPerformed. The new selection replaces one of the two values, and
 * the other is read from the cell's UserObject. The icon is then written through the graph layout
 * cache.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComboBox;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

class PropertyTable_cbSelect_actionAdapter implements ActionListener {
	PropertyTable adaptee;

	PropertyTable_cbSelect_actionAdapter(PropertyTable adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj instanceof JComboBox) {
			String selected = (String) ((JComboBox) obj).getSelectedItem();
			if (selected == null) {
				selected = "";
			}

			ImageIcon icon = null;

			// Only selections naming a router type (containing "处理") or a transact type run the
			// icon logic; any other text goes straight to the delegate call.
			if (selected.indexOf("处理") != -1 || selected.indexOf("单人") != -1
					|| selected.indexOf("多人") != -1
					|| selected.indexOf("按转移条件") != -1) {

				obj = Studio.mainFrame.graph.getSelectionCell();
				if (obj instanceof ImageCell) {
					UserObject userObject = (UserObject) ((DefaultGraphCell) obj)
							.getUserObject();
					String id = (String) userObject.getProperty("id");
					// Cells whose id exists and does not start with "a" are left alone, and this
					// return, like the one below, also skips the delegate call at the end.
					if (id != null && !id.startsWith("a")) {
						return;
					}
					if (GraphConstants.getIcon(((ImageCell) obj).getAttributes()) != null
							&& GraphConstants.getIcon(((ImageCell) obj).getAttributes())
							.toString().length() > 2) {
						return;
					}

					String noderoutertype = (String) userObject
							.getProperty("noderoutertype");
					String nodetransacttype = (String) userObject
							.getProperty("nodetransacttype");
					if (noderoutertype == null) {
						noderoutertype = "";
					}
					if (nodetransacttype == null) {
						nodetransacttype = "";
					}

					// The selection has not been stored yet, so it replaces whichever value it
					// describes; for example "1.单选处理" with an empty nodetransacttype finds no "单人"
					// and picks multinodeSingle.
					if (selected.indexOf("处理") != -1) {
						noderoutertype = selected;
					} else {
						nodetransacttype = selected;
					}

					if (noderoutertype.equals("0.一般处理")) {
						if (nodetransacttype.indexOf("单人") != -1) {
							icon = NodeIcon.nodeActivity;
						} else {
							icon = NodeIcon.multinodeActivity;
						}
					} else if (noderoutertype.equals("1.单选处理")) {
						if (nodetransacttype.indexOf("单人") != -1) {
							icon = NodeIcon.nodeSingle;
						} else {
							icon = NodeIcon.multinodeSingle;
						}
					} else if (noderoutertype.equals("2.多选处理")) {
						if (nodetransacttype.indexOf("单人") != -1) {
							icon = NodeIcon.nodeMulti;
						} else {
							icon = NodeIcon.multinodeMulti;
						}
					} else if (noderoutertype.equals("3.条件单选处理")
							|| noderoutertype.equals("4.条件多选处理")) {
						if (nodetransacttype.indexOf("单人") != -1) {
							icon = NodeIcon.nodeCondition;
						} else {
							icon = NodeIcon.multinodeCondition;
						}
					}

					// 设置图标
					Map viewMap = new Hashtable();
					Map attributes = ((ImageCell) obj).getAttributes();
					GraphConstants.setIcon(attributes, icon);
					viewMap.put(obj, attributes);
					// Editing through the layout cache makes the graph apply and redraw the new
					// icon.
					Studio.mainFrame.graph.getGraphLayoutCache().edit(viewMap,
							null, null, null);
				}
			}

		}

		adaptee.cbSelect_actionPerformed(e);
	}
}
