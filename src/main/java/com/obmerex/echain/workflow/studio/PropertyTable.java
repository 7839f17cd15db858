/*
 * Reads the property definitions once, when the class loads, into shared static maps; each table
 * instance then shows one row per definition for its current type. initPropTab must run first to
 * fix the type and rebuild the rows. setFlowPropTab, setNodePropTab or setRoutePropTab then point
 * the table at a store, a Map or a UserObject, and refreshContent copies the stored values into
 * column 1. Edits come back through setValueAt, which checks and writes them to the store.
 * initPropContent seeds new elements with defaults and ids.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.model.CellProperty;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

/**
 * 属性表格：显示并编辑流程、节点或路由的属性。
 * 属性定义来自随 Studio 发布的 studio.properties（类路径根目录），每个属性一行，
 * 流程属性存放在 GraphEx.mapFlowProps 中，节点、路由属性存放在单元的 UserObject 中。
 * 属性的类型（.typeN）决定其编辑方式：
 * 0 文本，1 下拉列表，2 只读，3 表单字段及操作对话框，4 人员选择对话框，5 脚本对话框，
 * 6 应用模块及主表单对话框，7 时限对话框，8 节点表单对话框（3 至 8 对应 SelectTabCell.DLG_*）。
 * 必填属性（.requiredN 为 1）的名称以红色显示，语法检查时检查其值。
 */
public class PropertyTable extends JTable {

	/** 属性定义文件 */
	public static final String PROPERTY_FILE = "/studio.properties";

	/** 第一个对话框类型，类型减去它即为 SelectTabCell 的对话框编号 */
	private static final int TYPE_DIALOG = 3;

	/** 全部属性定义 */
	public static Properties props = new Properties();

	/** 属性定义文件中文字的字符集 */
	public static String charset = "GBK";

	/** 脚本编辑处右键菜单的实现类 */
	public static String menu4Script = "com.obmerex.echain.workflow.studio.Menu4ScriptPopupMenu";

	/** 属性行：键为类型加行号（从1开始），如 Node3，值为 CellProperty */
	public static HashMap mapTab = new HashMap();

	/** Studio 各部分是否显示：键为名称，值为 "true" 或 "false" */
	public static HashMap mapVisibleSet = new HashMap();

	/** 流程管理员：键为用户ID（${ALL} 表示所有用户） */
	public static HashMap mapWFAdmin = new HashMap();

	/** 人员选择对话框各页的显示名称 */
	public static HashMap mapOperatorDlgSet = new HashMap();

	/** 人员选择对话框各页最多可选的个数 */
	public static HashMap mapMaxSelect = new HashMap();

	/** 属性的缺省值：键同 mapTab */
	private static HashMap mapDefault = new HashMap();

	/** 新节点的名称：键为节点类型 */
	private static HashMap mapNodeName = new HashMap();

	static {
		// Because this runs at class load, all tables share the same definitions; a missing file
		// leaves every map empty and every type with zero rows.
		loadProperties();
	}

	/** 本表格的属性个数 */
	public int m_nProps = 0;

	/** 本表格的类型：Flow / Node / Route */
	private String sTabType = "";

	/** 属性的存放处：流程为 HashMap，节点、路由为 UserObject */
	private Object objData = null;

	/** 当前显示的单元（流程时为 null） */
	private Object objCell = null;

	/**
	 * Column 0 holds the property names and column 1 the values; initPropTab rebuilds all rows.
	 */
	private DefaultTableModel model = new DefaultTableModel(new Object[] {
			"属性名称", "属性值" }, 0);

	/**
	 * txtEditor wraps this field and serves every editable row whose type is neither 1 nor a
	 * dialog type.
	 */
	JTextField txtCell = new JTextField();
	/**
	 * Each list edit replaces this field with a new combo box; cbSelect_actionPerformed compares
	 * event sources against it, so only the latest list can trigger a save.
	 */
	JComboBox cbSelect = new JComboBox();
	private DefaultCellEditor txtEditor;
	/**
	 * Holds one slot per row, filled lazily by getLabelCell; initPropTab reallocates it so name
	 * cells from a previous type are not reused.
	 */
	private LabelCell[] labels = new LabelCell[0];
	private TableCellRenderer nameRenderer = new NameRenderer();

	public PropertyTable() {
		super();
		setModel(model);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		txtCell.setFont(new Font("Dialog", Font.PLAIN, 12));
		txtCell.setBorder(null);
		txtCell.addFocusListener(new PropertyTable_txtCell_focusAdapter(this));
		txtEditor = new DefaultCellEditor(txtCell);
		// A single click starts text editing, instead of the default double click.
		txtEditor.setClickCountToStart(1);

		setRowHeight(20);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		addMouseListener(new PropertyTable_this_mouseAdapter(this));
		addFocusListener(new PropertyTable_this_focusAdapter(this));
	}

	/**
	 * 读取属性定义文件，建立各属性集合。
	 */
	private static void loadProperties() {
		// The leading slash makes the lookup start at the classpath root, not this class's
		// package.
		InputStream in = PropertyTable.class.getResourceAsStream(PROPERTY_FILE);
		if (in == null) {
			System.out.println("没有找到属性定义文件" + PROPERTY_FILE);
			return;
		}
		try {
			// A read error is only printed; loading continues with whatever entries were read.
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		// The charset must be set before any decode call below, because decode converts using this
		// field.
		charset = props.getProperty("charset", charset).trim();
		menu4Script = props.getProperty("menu4Script", menu4Script).trim();

		String s = props.getProperty("WFAdmin");
		if (s != null && s.trim().length() > 0) {
			// Entries are trimmed and blank ones skipped; for example "u1; ;u2" registers u1 and
			// u2, each mapped to "1".
			String[] admins = s.trim().split(";");
			for (int i = 0; i < admins.length; i++) {
				if (admins[i].trim().length() > 0)
					mapWFAdmin.put(admins[i].trim(), "1");
			}
		}

		Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String sKey = (String) it.next();
			String sValue = props.getProperty(sKey).trim();
			// Each substring offset equals its prefix's length, e.g. "MaxSelect.Dept" gives the
			// key "Dept"; NodeName keys are the only ones stored without decoding.
			if (sKey.startsWith("VisibleSet.")) {
				mapVisibleSet.put(decode(sKey.substring(11)), sValue);
			} else if (sKey.startsWith("OperatorDlgSet.")) {
				mapOperatorDlgSet.put(decode(sKey.substring(15)), decode(sValue));
			} else if (sKey.startsWith("MaxSelect.")) {
				mapMaxSelect.put(decode(sKey.substring(10)), sValue);
			} else if (sKey.startsWith("NodeName.")) {
				mapNodeName.put(sKey.substring(9), decode(sValue));
			}
		}

		String[] types = { "Flow", "Node", "Route" };
		for (int t = 0; t < types.length; t++) {
			int n = getPropCount(types[t]);
			// Rows are numbered from 1 to the Type.properties count. A row with missing entries
			// still gets a CellProperty, with type "0", key "" and required "0".
			for (int i = 1; i <= n; i++) {
				String sPre = types[t] + ".";
				String sName = decode(props.getProperty(sPre + "name" + i));
				String sList = props.getProperty(sPre + "list" + i);
				CellProperty ce = new CellProperty(
						props.getProperty(sPre + "type" + i, "0").trim(), sName,
						props.getProperty(sPre + "key" + i, "").trim(),
						sList == null ? null : decode(sList),
						props.getProperty(sPre + "dtype" + i),
						props.getProperty(sPre + "length" + i),
						props.getProperty(sPre + "required" + i, "0").trim());
				// For example, the third Node definition is stored under "Node3".
				mapTab.put(types[t] + i, ce);

				String sDefault = props.getProperty(sPre + "default" + i);
				if (sDefault != null) {
					// An explicit default wins. Otherwise a list property falls back to its first
					// item: with the list "Yes;No", the default becomes "Yes".
					mapDefault.put(types[t] + i, decode(sDefault.trim()));
				} else if (ce.nType == 1 && getListItems(ce).length > 0) {
					mapDefault.put(types[t] + i, getListItems(ce)[0]);
				}
			}
		}
	}

	/**
	 * 把属性文件中的文字转为字符串。
	 */
	private static String decode(String s) {
		// Returns "" for null, so names and defaults built from it are never null.
		if (s == null)
			return "";
		return Utilities.ISO2GB(s, charset);
	}

	private static int getPropCount(String sType) {
		try {
			// A missing or non-numeric count gives zero rows rather than an exception.
			return Integer.parseInt(props.getProperty(sType + ".properties", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 下拉列表的各项
	 */
	private static String[] getListItems(CellProperty ce) {
		if (ce.sList == null || ce.sList.length() == 0)
			return new String[0];
		// "A;B;C" gives three items; String.split drops trailing empty strings, so "A;B;" gives
		// two.
		return ce.sList.split(";");
	}

	/**
	 * 按类型初始化表格的各行（属性名称），并清空属性值。
	 * @param sType Flow / Node / Route
	 */
	public void initPropTab(String sType) {
		// Discards any edit in progress without saving it, since the rows are about to change
		// type.
		removeCellEditor();
		sTabType = sType;
		m_nProps = getPropCount(sType);
		objData = null;
		objCell = null;
		labels = new LabelCell[m_nProps];

		model.setRowCount(0);
		for (int i = 0; i < m_nProps; i++) {
			CellProperty ce = getCellProperty(i);
			// The value column starts empty until a set*PropTab call chooses a store.
			model.addRow(new Object[] { ce == null ? "" : ce.sName, "" });
		}
		getColumnModel().getColumn(0).setPreferredWidth(110);
		getColumnModel().getColumn(1).setPreferredWidth(150);
		getColumnModel().getColumn(0).setCellRenderer(nameRenderer);
	}

	/**
	 * 显示流程属性（GraphEx.mapFlowProps）。
	 */
	public void setFlowPropTab() {
		// The pending edit must be saved into the previous store before objData is switched;
		// otherwise it would land on the newly shown element.
		stopEditing();
		objData = GraphEx.mapFlowProps;
		objCell = null;
		refreshContent();
	}

	/**
	 * 显示节点属性。
	 */
	public void setNodePropTab(ImageCell cell) {
		setCellPropTab(cell);
	}

	/**
	 * 显示路由属性。
	 */
	public void setRoutePropTab(DefaultEdge cell) {
		setCellPropTab(cell);
	}

	private void setCellPropTab(DefaultGraphCell cell) {
		stopEditing();
		objCell = cell;
		// With a null cell, objData is null, so every row is read-only and shows an empty value.
		objData = (cell == null) ? null : cell.getUserObject();
		refreshContent();
	}

	/**
	 * 给新的流程、节点或路由设置属性的缺省值，并在表格中显示。
	 * 节点另有编号（GraphEx.VertexID）、节点类型、节点名称和表单设置，路由另有编号（GraphEx.LineID）。
	 * @param sType Flow / Node / Route
	 * @param cell 节点或路由单元，流程时为 null
	 * @param sSubType 节点类型（S、E、A、C、G、X、F、W），流程和路由不用
	 */
	public void initPropContent(String sType, Object cell, String sSubType) {
		stopEditing();
		Map map;
		UserObject obj = null;
		if (sType.equalsIgnoreCase("Flow")) {
			// Flow properties live in the static GraphEx.mapFlowProps, which is created here on
			// first use.
			if (GraphEx.mapFlowProps == null)
				GraphEx.mapFlowProps = new HashMap();
			map = GraphEx.mapFlowProps;
		} else {
			// The cell must be a DefaultGraphCell whose user object is either a UserObject or
			// null; a null one is replaced so the defaults have somewhere to go.
			obj = (UserObject) ((DefaultGraphCell) cell).getUserObject();
			if (obj == null) {
				obj = new UserObject("");
				((DefaultGraphCell) cell).setUserObject(obj);
			}
			map = obj.getProperties();
		}

		int n = getPropCount(sType);
		for (int i = 1; i <= n; i++) {
			CellProperty ce = (CellProperty) mapTab.get(sType + i);
			String sDefault = (String) mapDefault.get(sType + i);
			// Defaults fill only absent keys, so calling this again keeps values already entered.
			if (ce != null && sDefault != null && map.get(ce.sKey) == null)
				map.put(ce.sKey, sDefault);
		}

		if (sType.equalsIgnoreCase("Node")) {
			// This takes the current GraphEx.VertexID as is and does not advance it.
			String sID = Integer.toString(GraphEx.VertexID);
			obj.putProperty("id", sID);
			obj.putProperty("nodetype", sSubType);
			String sName = (String) mapNodeName.get(sSubType);
			if (sName == null || sName.length() == 0)
				sName = "节点+";
			// The trailing "+" is replaced by the id: a configured name "Task+" with VertexID 7
			// gives "Task7". The fallback name also ends in "+", so it gets the id as well.
			if (sName.endsWith("+"))
				sName = sName.substring(0, sName.length() - 1) + sID;
			obj.putProperty(UserObject.KEY_NODENAME, sName);
			// For nodes, the id, node type, name and an empty Form map are always overwritten. For
			// routes, a name is only added when none exists.
			obj.putProperty("Form", new HashMap());
		} else if (sType.equalsIgnoreCase("Route")) {
			obj.putProperty("id", Integer.toString(GraphEx.LineID));
			if (obj.getProperty(UserObject.KEY_ROUTENAME) == null)
				obj.putProperty(UserObject.KEY_ROUTENAME, "");
		}

		// The table is redrawn only when it already shows this type; otherwise the store is
		// updated without any visible change.
		if (sTabType.equalsIgnoreCase(sType)) {
			objData = (obj == null) ? (Object) map : obj;
			objCell = cell;
			refreshContent();
		}
	}

	/**
	 * 从属性存放处重新读取各行的属性值。
	 */
	private void refreshContent() {
		for (int i = 0; i < m_nProps; i++) {
			CellProperty ce = getCellProperty(i);
			// Rows with no definition, and properties with no value, both show as "".
			Object value = (ce == null) ? null : getProperty(ce.sKey);
			model.setValueAt(value == null ? "" : value.toString(), i, 1);
		}
	}

	private CellProperty getCellProperty(int row) {
		// Table rows start at 0 and definitions at 1, so row 0 of a Route table reads "Route1".
		return (CellProperty) mapTab.get(sTabType + Integer.toString(row + 1));
	}

	private Object getProperty(String sKey) {
		if (objData instanceof Map)
			return ((Map) objData).get(sKey);
		if (objData instanceof UserObject)
			return ((UserObject) objData).getProperty(sKey);
		return null;
	}

	private void putProperty(String sKey, String sValue) {
		if (objData instanceof Map)
			((Map) objData).put(sKey, sValue);
		else if (objData instanceof UserObject)
			((UserObject) objData).putProperty(sKey, sValue);
	}

	/**
	 * 只有属性值一列可以编辑：只读属性除外，流程图不可编辑时（非编辑状态的流程）也不能编辑。
	 */
	public boolean isCellEditable(int row, int column) {
		if (column != 1 || objData == null)
			return false;
		CellProperty ce = getCellProperty(row);
		if (ce == null || ce.nType == 2)
			return false;
		// When Studio.mainFrame is null, the graph's editable state is not checked.
		if (Studio.mainFrame != null && !Studio.mainFrame.graph.isEditable())
			return false;
		return true;
	}

	/**
	 * 按属性类型给出编辑器：文本框、下拉列表或带对话框按钮的单元（SelectTabCell）。
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		CellProperty ce = getCellProperty(row);
		if (column != 1 || ce == null)
			return super.getCellEditor(row, column);

		if (ce.nType == 1) {
			// A new combo box is built for each edit so that it lists this row's items.
			cbSelect = new JComboBox(getListItems(ce));
			cbSelect.setFont(new Font("Dialog", Font.PLAIN, 12));
			cbSelect.setBackground(Color.white);
			return new ListCellEditor(cbSelect);
		}
		if (ce.nType >= TYPE_DIALOG) {
			// The dialog number is the type minus 3; for example, type 5 (script) opens dialog 2.
			return new DialogCellEditor(new SelectTabCell(this, sTabType, row,
					ce.nType - TYPE_DIALOG, objData));
		}
		return txtEditor;
	}

	/**
	 * 编辑结束时保存属性值。对话框类型的属性已由 SelectTabCell 保存，这里只刷新显示。
	 */
	public void setValueAt(Object aValue, int row, int column) {
		CellProperty ce = getCellProperty(row);
		if (column != 1 || ce == null || objData == null) {
			super.setValueAt(aValue, row, column);
			return;
		}
		// Dialog values are already stored, so this only marks the flow modified, even if the
		// dialog changed nothing, and redraws the values.
		if (ce.nType >= TYPE_DIALOG) {
			if (Studio.mainFrame != null)
				Studio.mainFrame.bModified = true;
			refreshContent();
			return;
		}

		String sValue = (aValue == null) ? "" : aValue.toString();
		if (ce.nType == 0) {
			sValue = sValue.trim();
			// Numeric ('N') text must parse as a double: "12.5" is accepted, while "12a" triggers
			// error feedback and the old value returns. An empty value is allowed.
			if (ce.cDataType == 'N' && sValue.length() > 0 && !isNumber(sValue)) {
				UIManager.getLookAndFeel().provideErrorFeedback(this);
				refreshContent();
				return;
			}
			// Text longer than nLength is cut; with a length of 4, "abcdef" is saved as "abcd".
			if (sValue.length() > ce.nLength)
				sValue = sValue.substring(0, ce.nLength);
		}

		Object old = getProperty(ce.sKey);
		// Only a real change marks the flow modified, so picking the same list item again leaves
		// the flag untouched.
		if (!sValue.equals(old == null ? "" : old)) {
			putProperty(ce.sKey, sValue);
			if (Studio.mainFrame != null) {
				Studio.mainFrame.bModified = true;
				// 节点、路由名称是图上显示的文字
				if (ce.sKey.equals(UserObject.KEY_NODENAME)
						|| ce.sKey.equals(UserObject.KEY_ROUTENAME))
					Studio.mainFrame.graph.repaint();
			}
		}
		// The model gets the trimmed, truncated value, so the display matches what was stored.
		super.setValueAt(sValue, row, column);
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 结束编辑并保存正在编辑的值。
	 */
	public void stopEditing() {
		if (isEditing()) {
			TableCellEditor editor = getCellEditor();
			// If stopCellEditing refuses the value, the edit is cancelled, so editing always ends
			// here.
			if (editor != null && !editor.stopCellEditing())
				editor.cancelCellEditing();
		}
	}

	/**
	 * 去掉编辑器（不保存），并按属性存放处刷新显示。
	 */
	public void removeCellEditor() {
		if (isEditing())
			removeEditor();
		// After the editor is dropped, the values are reloaded from the store, which also reverts
		// any unsaved text.
		refreshContent();
	}

	/**
	 * 下拉列表选定后保存。
	 */
	void cbSelect_actionPerformed(ActionEvent e) {
		// Only the current combo box saves; events from other sources or when not editing are
		// ignored.
		if (isEditing() && e.getSource() == cbSelect)
			stopEditing();
	}

	/**
	 * 焦点移到同一窗口中表格以外的地方时保存正在编辑的值（打开对话框时不保存）。
	 */
	void this_focusLost(FocusEvent e) {
		if (isFocusLeavingTable(e))
			stopEditing();
	}

	void txtCell_focusLost(FocusEvent e) {
		if (isFocusLeavingTable(e))
			stopEditing();
	}

	private boolean isFocusLeavingTable(FocusEvent e) {
		Component opposite = e.getOppositeComponent();
		// Temporary focus changes, an unknown target and having no active edit are all ignored.
		if (e.isTemporary() || opposite == null || !isEditing())
			return false;
		if (opposite == this || SwingUtilities.isDescendingFrom(opposite, this))
			return false;
		// The edit is saved only when focus moves to another component in the same window; moving
		// to another window leaves it open.
		return SwingUtilities.getWindowAncestor(opposite) == SwingUtilities
				.getWindowAncestor(this);
	}

	/**
	 * 点击属性名称右侧的帮助按钮时显示该属性的帮助，点击名称其它位置时编辑其属性值。
	 */
	void this_mouseReleased(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		int row = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());
		if (row < 0 || column != 0)
			return;
		LabelCell label = getLabelCell(row);
		Rectangle rect = getCellRect(row, column, false);
		int nButton = label.btnHelp.getPreferredSize().width;
		// The help button fills the rightmost nButton pixels of the name cell. With a cell at x 0
		// and width 110, and a 20-pixel button, clicks at x 90 or more show help.
		if (nButton > 0 && e.getX() >= rect.x + rect.width - nButton) {
			label.actionPerformed(new ActionEvent(label.btnHelp,
					ActionEvent.ACTION_PERFORMED, ""));
		} else if (isCellEditable(row, 1)) {
			// Editing starts in the value column and takes the focus, so typing goes straight into
			// the editor.
			editCellAt(row, 1);
			Component c = getEditorComponent();
			if (c != null)
				c.requestFocusInWindow();
		}
	}

	private LabelCell getLabelCell(int row) {
		if (labels[row] == null) {
			CellProperty ce = getCellProperty(row);
			labels[row] = new LabelCell(ce == null ? "" : ce.sName,
					ce == null ? "" : ce.sKey);
			labels[row].tag.setFont(getFont());
			// Only a required value of exactly "1" marks the name red.
			if (ce != null && "1".equals(ce.required)) {
				labels[row].tag.setForeground(Color.red);
				labels[row].tag.setToolTipText("必填属性");
			}
		}
		return labels[row];
	}

	/**
	 * 属性名称列：带帮助按钮的标签，必填属性以红色显示。
	 */
	private class NameRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			LabelCell label = getLabelCell(row);
			// The same LabelCell is reused for a row on every paint; only its background follows
			// the selection.
			label.setBackground(isSelected ? table.getSelectionBackground()
					: table.getBackground());
			return label;
		}
	}

	/**
	 * 下拉列表属性的编辑器。列表先显示当前值（无值时不选），之后才响应选择，
	 * 因此只有用户的选择会被保存。
	 */
	private class ListCellEditor extends DefaultCellEditor {
		private JComboBox cb;
		private boolean bListening = false;

		ListCellEditor(JComboBox cb) {
			super(cb);
			this.cb = cb;
			setClickCountToStart(1);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			Component c = super.getTableCellEditorComponent(table, value,
					isSelected, row, column);
			if (value == null || value.toString().length() == 0)
				cb.setSelectedIndex(-1);
			// The flag makes sure the save listener is attached to this combo box only once,
			// however often the editor is reused.
			if (!bListening) {
				cb.addActionListener(new PropertyTable_cbSelect_actionAdapter(PropertyTable.this));
				bListening = true;
			}
			return c;
		}
	}

	/**
	 * 对话框类型属性的编辑器：显示 SelectTabCell，单击即开始编辑。
	 */
	private class DialogCellEditor extends AbstractCellEditor implements
			TableCellEditor {
		private SelectTabCell cell;

		DialogCellEditor(SelectTabCell cell) {
			this.cell = cell;
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			return cell;
		}

		public Object getCellEditorValue() {
			// setValueAt ignores this value for dialog types and only redraws.
			return cell.sRet;
		}

		/**
		 * Any event starts editing, so one click opens the SelectTabCell.
		 */
		public boolean isCellEditable(EventObject e) {
			return true;
		}
	}
}
