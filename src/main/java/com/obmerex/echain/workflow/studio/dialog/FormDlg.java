/*
 * Shows a borderless dialog for setting access rights on one workflow form, loading its fields and
 * actions from a servlet request keyed by the form id in GraphEx.mapFlowProps. Stored settings
 * passed in as a map decide where each field and action starts: fields in the unreadable, readable
 * or editable list, actions in the available or selected list. The move buttons shift ItemNode
 * objects between fixed-size arrays, and each JList is refilled from its array. After OK, the
 * caller can read isSelect and call setFormInfo to write every listed item's right, plus the form
 * id, into a node's "Form" property map.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.forms.model.FormActionModel;
import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.workflow.studio.GraphEx;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.UserObject;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.model.ActionFieldModel;
import com.obmerex.echain.workflow.studio.model.ItemNode;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * One actionPerformed handles every button, telling them apart by comparing the event source with
 * each button field.
 */
public class FormDlg extends JDialog implements ActionListener {
  JLabel titlebarlabel = new JLabel();
  JLabel logolabel = new JLabel();
  JButton closeWinJB = new JButton();
  /**
   * Mouse offset inside the title bar label at the moment of the last press; the drag handler
   * measures movement from it.
   */
  Point origin = new Point();
  JLabel jLabelTitle = new JLabel();

  /**
   * The arrays of each group are all sized to the number of items loaded for that group. Empty
   * slots are null. Loading puts each node in at most one array of its group, and the move buttons
   * remove a node from one array before adding it to another.
   */
  private ItemNode[] itemNoneField;
  private ItemNode[] itemReadField;
  private ItemNode[] itemEditField;
  private ItemNode[] itemAllAction;
  private ItemNode[] itemAction;
  /**
   * Set to true only by the OK button, so a caller can tell OK apart from cancel or close once the
   * dialog is gone.
   */
  public boolean isSelect = false;
  /**
   * Stored settings keyed by string: an ActionFieldModel under each key, apart from a "FormPK"
   * entry that lookups skip.
   */
  public HashMap mapValue;
  /**
   * Id of the form being edited, sent as the servlet parameter and written back under "FormPK".
   */
  String formid;
  private JTabbedPane tabPane = new JTabbedPane();
  private JPanel fieldPanel = new JPanel(new GridBagLayout());
  private JPanel actionPanel = new JPanel(new GridBagLayout());
  private JPanel divPanel = new JPanel(new GridBagLayout());
  private JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  //一些基本的按钮
  private JButton okButton = new JButton("确定");
  private JButton cancelButton = new JButton("退出");
  //字段的布局管理
  private GridBagConstraints fieldGrid = new GridBagConstraints();
  //所有字段列表
  private JPanel plAllField = new JPanel(new BorderLayout());
  private JPanel plReadField = new JPanel(new BorderLayout());
  private JPanel plEditField = new JPanel(new BorderLayout());
  private JScrollPane paneAllField = new JScrollPane();
  private JList lstAllField = new JList();
  //可读列表
  private JScrollPane paneRead = new JScrollPane();
  private JList lstRead = new JList();
  //可编辑列表
  private JScrollPane paneEdit = new JScrollPane();
  private JList lstEdit = new JList();
  //特定按钮
  private JButton btnReadField = new JButton("<<可　读");
  private JButton btnNoneField = new JButton("不可读>>");
  private JButton btnEditField = new JButton("可编辑>>");
  //操作区域布局管理
  private GridBagConstraints gridBag = new GridBagConstraints();
  private GridBagConstraints gridBagDiv = new GridBagConstraints();
  //所有操作列表
  private JPanel plAllAction = new JPanel(new BorderLayout());
  private JPanel plAction = new JPanel(new BorderLayout());
  private JScrollPane paneAllAction = new JScrollPane();
  private JList lstAllAction = new JList();
  //已选操作
  private JScrollPane paneAction = new JScrollPane();
  private JList lstAction = new JList();
  //区段访问权限
  private JPanel plAllDiv = new JPanel(new BorderLayout());
  private JPanel plDiv = new JPanel(new BorderLayout());
  private JScrollPane paneAllDiv = new JScrollPane();
  private JList lstAllDiv = new JList();
  //已选区段
  private JScrollPane paneDiv = new JScrollPane();
  private JList lstDiv = new JList();
  //特定按钮
  private JButton btnAddAction = new JButton("选择>>");
  private JButton btnDelAction = new JButton("<<删除");
  private JButton btnAddActionDiv = new JButton("选择>>");
  private JButton btnDelActionDiv = new JButton("<<删除");

  /**
   * The order matters: mapValue and formid must be set before the two list loaders run, because
   * they query the servlet with formid and look up stored settings in mapValue.
   */
  public FormDlg(Frame parent,HashMap values,String strApp) {
    super(parent);


    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    this.mapValue  = values;
    formid = (String)GraphEx.mapFlowProps.get("wfmainformid");
    getContentPane().setLayout(new BorderLayout());
    // The pixel positions in the top panel assume this 476-pixel width; the close button sits at x
    // 445.
    this.setBounds(100, 120, 476, 310);
    initLayout();
    initFieldList();
    initActionList();
  }

  private void initLayout() {
    initTopPanel();
    getContentPane().add("North", topPanel);

    initTabPane();
    getContentPane().add("Center", tabPane);

    initButtonPanel();
    getContentPane().add("South", buttonPanel);

  }

  /**
   * Places a component at grid cell (x, y) with span w by h, using whatever fill and weights the
   * shared constraints hold. GridBagLayout takes its own copy of the constraints when the
   * component is added, so the caller can reuse one object.
   */
  private void add(Container cn, Component c, GridBagConstraints gbc,
                   int x, int y, int w, int h) {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    cn.add(c, gbc);
  }

  private void initTabPane() {
    initFieldPanel();
    initActionPanel();
    initDivPanel();
  }

  /**
   * Three columns: the readable list fills column 0 over rows 0 to 8, the buttons sit in column 3,
   * and column 4 holds the unreadable list (rows 0 to 3) above the editable list (rows 5 to 8).
   */
  private void initFieldPanel() {
    //字段按钮
    fieldGrid.weightx = 10;
    fieldGrid.weighty = 10;
    btnReadField.addActionListener(this);
    // Fill is still the default NONE here, so the buttons keep their preferred size; it switches
    // to BOTH only for the list panels.
    add(fieldPanel, btnReadField, fieldGrid, 3, 4, 1, 1);
    btnNoneField.addActionListener(this);
    add(fieldPanel, btnNoneField, fieldGrid, 3, 2, 1, 1);
    btnEditField.addActionListener(this);
    add(fieldPanel, btnEditField, fieldGrid, 3, 6, 1, 1);

    //所有字段列表
    fieldGrid.fill = GridBagConstraints.BOTH;
    fieldGrid.weightx = 50;
    fieldGrid.weighty = 50;
    JLabel lb1 = new JLabel("不可读域：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plAllField.add(lb1, BorderLayout.NORTH);
    plAllField.add(paneAllField, BorderLayout.CENTER);
    paneAllField.getViewport().setView(lstAllField);
    add(fieldPanel, plAllField, fieldGrid, 4, 0, 3, 4);


    //可读列表
    fieldGrid.fill = GridBagConstraints.BOTH;
    fieldGrid.weightx = 50;
    fieldGrid.weighty = 50;
    paneRead.getViewport().setView(lstRead);
    JLabel lb2 = new JLabel("可读域：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plReadField.add(lb2, BorderLayout.NORTH);
    plReadField.add(paneRead, BorderLayout.CENTER);
    add(fieldPanel, plReadField, fieldGrid, 0, 0, 3, 9);

    //可编辑列表
    paneEdit.getViewport().setView(lstEdit);
    JLabel lb3 = new JLabel("可编辑域：");
    lb3.setFont(new Font("Dialog", Font.PLAIN, 12));
    plEditField.add(lb3, BorderLayout.NORTH);
    plEditField.add(paneEdit, BorderLayout.CENTER);
    add(fieldPanel, plEditField, fieldGrid, 4, 5, 3, 4);
    tabPane.add("域", fieldPanel);
  }

  /**
   * Stands in for the native title bar, since jbInit makes the dialog undecorated: an image strip
   * that can be dragged, an icon label, a caption and a close button, placed by absolute XYLayout
   * coordinates.
   */
  private void initTopPanel() {
    topPanel.setBackground(new Color(235, 235, 235));
    topPanel.setLayout(new XYLayout());
    titlebarlabel.setMaximumSize(new Dimension(346, 25));
    titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
        "/images/titleBar.gif")));

    titlebarlabel.setText("");
    // The adapters get this dialog, which supplies the titlebarlabel_mousePressed and
    // titlebarlabel_mouseDragged methods at the end of the class.
    titlebarlabel.addMouseListener(new
                                   FormDlg_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new
        FormDlg_titlebarlabel_mouseMotionAdapter(this));
    logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
    logolabel.setText(getTitle());
    closeWinJB.setBorder(null);
    closeWinJB.setPreferredSize(new Dimension(19, 17));
    closeWinJB.setToolTipText("退出");
    closeWinJB.setBorderPainted(false);
    closeWinJB.setContentAreaFilled(false);
    closeWinJB.setFocusPainted(false);
    closeWinJB.setIcon(new ImageIcon(getClass().getResource(
        "/images/closeWin.gif")));
    closeWinJB.setMargin(new Insets(0, 0, 0, 0));
    closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource(
        "/images/closeWin2.gif")));
    closeWinJB.setText("");
    closeWinJB.addActionListener(this);
    closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
    jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jLabelTitle.setForeground(Color.gray);
    jLabelTitle.setRequestFocusEnabled(true);
    jLabelTitle.setToolTipText("");
    jLabelTitle.setText("表单控制");
    // Swing paints a container's earlier children on top, so the close button, icon and caption
    // must be added before the full-width title bar image or they would be hidden under it.
    topPanel.add(closeWinJB, new XYConstraints(445, 4, -1, -1));
    topPanel.add(logolabel, new XYConstraints(6, 4, -1, -1));
    topPanel.add(jLabelTitle, new XYConstraints(28, 5, 50, 17));
    topPanel.add(titlebarlabel, new XYConstraints( -5, -1, 480, -1));
  }

  private void initButtonPanel() {
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    buttonPanel.setBackground(new Color(235, 235, 235));
  }

  /**
   * Same cell layout as the field tab: available list at column 0, buttons at column 3 in rows 1
   * and 3, selected list at column 4.
   */
  private void initActionPanel() {
    //特定按钮
    gridBag.weightx = 5;
    gridBag.weighty = 5;
    btnAddAction.addActionListener(this);
    add(actionPanel, btnAddAction, gridBag, 3, 1, 1, 1);
    btnDelAction.addActionListener(this);
    add(actionPanel, btnDelAction, gridBag, 3, 3, 1, 1);

    //所有操作列表
    gridBag.fill = GridBagConstraints.BOTH;
    gridBag.weightx = 50;
    gridBag.weighty = 50;

    paneAllAction.getViewport().setView(lstAllAction);
    JLabel lb1 = new JLabel("可选操作：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plAllAction.add(lb1, BorderLayout.NORTH);
    plAllAction.add(paneAllAction, BorderLayout.CENTER);
    add(actionPanel, plAllAction, gridBag, 0, 1, 3, 4);

    //已选操作
    gridBag.fill = GridBagConstraints.BOTH;
    gridBag.weightx = 50;
    gridBag.weighty = 50;
    paneAction.getViewport().setView(lstAction);
    JLabel lb2 = new JLabel("已选操作：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plAction.add(lb2, BorderLayout.NORTH);
    plAction.add(paneAction, BorderLayout.CENTER);
    add(actionPanel, plAction, gridBag, 4, 1, 3, 4);
    tabPane.add("操作", actionPanel);
  }

  /**
   * Mirrors the action tab cell for cell, with its own constraints object.
   */
  private void initDivPanel() {
    //特定按钮
    gridBagDiv.weightx = 5;
    gridBagDiv.weighty = 5;
    btnAddActionDiv.addActionListener(this);
    add(divPanel, btnAddActionDiv, gridBagDiv, 3, 1, 1, 1);
    btnDelActionDiv.addActionListener(this);
    add(divPanel, btnDelActionDiv, gridBagDiv, 3, 3, 1, 1);

    //所有区段列表
    gridBagDiv.fill = GridBagConstraints.BOTH;
    gridBagDiv.weightx = 50;
    gridBagDiv.weighty = 50;

    paneAllDiv.getViewport().setView(lstAllDiv);
    JLabel lb1 = new JLabel("可见区段：");
    lb1.setFont(new Font("Dialog", Font.PLAIN, 12));
    plAllDiv.add(lb1, BorderLayout.NORTH);
    plAllDiv.add(paneAllDiv, BorderLayout.CENTER);
    add(divPanel, plAllDiv, gridBagDiv, 0, 1, 3, 4);

    //已选区段
    gridBagDiv.fill = GridBagConstraints.BOTH;
    gridBagDiv.weightx = 50;
    gridBagDiv.weighty = 50;
    paneDiv.getViewport().setView(lstDiv);
    JLabel lb2 = new JLabel("不可见区段：");
    lb2.setFont(new Font("Dialog", Font.PLAIN, 12));
    plDiv.add(lb2, BorderLayout.NORTH);
    plDiv.add(paneDiv, BorderLayout.CENTER);
    add(divPanel, plDiv, gridBagDiv, 4, 1, 3, 4);
    tabPane.add("区段", divPanel);
  }

  /**
   * Every branch ends by refilling the affected JLists from their arrays, because the arrays are
   * changed in place.
   */
  public void actionPerformed(ActionEvent event) {
    Object src = event.getSource();
    ItemNode node;
    if (src == okButton) {
      isSelect = true;
    }
    // OK falls through to here after setting isSelect, so all three buttons close and dispose the
    // dialog the same way.
    if (src == okButton || src == cancelButton || src == closeWinJB) {
      setVisible(false);
      dispose();
    }
    if (src == btnAddAction) {
      //右移事件：
      node = (ItemNode) lstAllAction.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemAllAction, node);
      setItemValue(itemAction, node);
      lstAllAction.setListData(itemAllAction);
      lstAction.setListData(itemAction);
    }
    if (src == btnDelAction) {
      //左移事件：
      node = (ItemNode) lstAction.getSelectedValue();
      if (node == null) {
        return;
      }
      removeItemValue(itemAction, node);
      setItemValue(itemAllAction, node);
      lstAllAction.setListData(itemAllAction);
      lstAction.setListData(itemAction);
    }
    if (src == btnNoneField) {
      //不可读
      node = (ItemNode) lstRead.getSelectedValue();
      // With nothing selected, every entry of the readable list is moved to unreadable.
      if (node == null) {
        //全部域
        for (int k = 0; k < lstRead.getModel().getSize(); k++) {
          node = (ItemNode)lstRead.getModel().getElementAt(k);
          removeItemValue(itemReadField, node);
          setItemValue(itemNoneField, node);
          lstAllField.setListData(itemNoneField);
          lstRead.setListData(itemReadField);
        }
      }
      else {
        removeItemValue(itemReadField, node);
        setItemValue(itemNoneField, node);
        lstAllField.setListData(itemNoneField);
        lstRead.setListData(itemReadField);
      }
    }
    // Takes the selected entries from both the unreadable and editable lists, so one click can
    // move two nodes into the readable list.
    if (src == btnReadField) {
      //可读
      node = (ItemNode) lstAllField.getSelectedValue();
      if (node != null) {
        removeItemValue(itemNoneField, node);
        setItemValue(itemReadField, node);
      }
      node = (ItemNode) lstEdit.getSelectedValue();
      if (node != null) {
        removeItemValue(itemEditField, node);
        setItemValue(itemReadField, node);
      }
      lstAllField.setListData(itemNoneField);
      lstRead.setListData(itemReadField);
      lstEdit.setListData(itemEditField);
    }
    if (src == btnEditField) {
      //可编辑
      node = (ItemNode) lstRead.getSelectedValue();
      // Same move-everything rule as the unreadable button, but the target is the editable array.
      if (node == null) {
        //全部域
        for (int k = 0; k < lstRead.getModel().getSize(); k++) {
          node = (ItemNode)lstRead.getModel().getElementAt(k);
          removeItemValue(itemReadField, node);
          setItemValue(itemEditField, node);
          lstRead.setListData(itemReadField);
          lstEdit.setListData(itemEditField);
        }
      }
      else {
        removeItemValue(itemReadField, node);
        setItemValue(itemEditField, node);
        lstRead.setListData(itemReadField);
        lstEdit.setListData(itemEditField);
      }
    }
  }

  /**
   * Puts value in the first null slot, unless the array already holds that same object (compared
   * by identity). Example: [a, null, null] plus b gives [a, b, null]; adding a again changes
   * nothing.
   */
  private void setItemValue(ItemNode[] item, ItemNode value) {
    if (value == null) {
      return;
    }
    int i = 0;
    for (i = 0; i < item.length; i++) {
      if (item[i] == value) {
        return;
      }
    }
    // Every array of a group has room for all of the group's items, so while each node sits in
    // only one array a free slot is found.
    for (i = 0; i < item.length; i++) {
      if (item[i] == null) {
        item[i] = value;
        return;
      }
    }
  }

  /**
   * Nulls every slot that holds value, leaving a gap rather than shifting later entries. Example:
   * removing a from [a, b, null] gives [null, b, null], and the next setItemValue fills index 0.
   */
  private void removeItemValue(ItemNode[] item, ItemNode value) {
    if (value == null) {
      return;
    }
    for (int i = 0; i < item.length; i++) {
      if (item[i] == value) {
        item[i] = null;
      }
    }
  }

  /**
   * Index of the first null slot, or -1 when the array is null or full.
   */
  private int getNullItem(ItemNode[] item) {
    if (item == null) {
      return -1;
    }
    for (int i = 0; i < item.length; i++) {
      if (item[i] == null) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Builds one ItemNode per form field. The node's key is the field id, and its data object is the
   * stored model, or a new model with right "2" if none is stored.
   */
  private void initFieldList() {
    lstAllField.removeAll();
    lstRead.removeAll();
    lstEdit.removeAll();

    try {
      // The result is cast to a List of FormFieldModel; any other element type throws and falls
      // into the catch below.
      List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
                                                        "?method=getFormWithField&param=" +
                                                        formid);
      // With no fields, the three arrays stay null and the lists keep their empty models.
      if (list == null || list.size() == 0) {
        return;
      }
      itemNoneField = new ItemNode[list.size()];
      itemReadField = new ItemNode[list.size()];
      itemEditField = new ItemNode[list.size()];
      for (int i = 0; i < list.size(); i++) {
        FormFieldModel ffm = (FormFieldModel) list.get(i);
        ActionFieldModel afm = getModelByKEY("F", ffm.getId());
        ItemNode node = new ItemNode(ffm.getName());
        node.setDataObject(afm);
        node.setNodeKey(ffm.getId());
        // A field with no stored setting defaults to readable (right "2"). The model is built here
        // because the data object set above is still null.
        if (afm == null) {
          //加入默认的域信息
          afm = new ActionFieldModel();
          afm.setType("F");
          afm.setCode(ffm.getId());
          afm.setName(ffm.getName());
          afm.setRight("2");
          node.setDataObject(afm);
          // Each array has one slot per field and each field is placed once, so n is never -1
          // here.
          int n = getNullItem(itemReadField);
          itemReadField[n] = node;
        }
        else {
          int n;
          // Only the first character of the stored right is read: '0' unreadable, '1' editable,
          // '2' readable, the codes the engine reads. A node with any other code is put in no list.
          switch (afm.getRight().charAt(0)) {
            case '0':
              n = getNullItem(itemNoneField);
              itemNoneField[n] = node;
              break;
            case '2':
              n = getNullItem(itemReadField);
              itemReadField[n] = node;
              break;
            case '1':
              n = getNullItem(itemEditField);
              itemEditField[n] = node;
              break;
          }
        }
      }
      lstAllField.setListData(itemNoneField);
      lstRead.setListData(itemReadField);
      lstEdit.setListData(itemEditField);
    }
    catch (Exception e) {
      e.printStackTrace();
      okButton.setEnabled(false);
      JOptionPane.showMessageDialog(this, "读取表单域失败");
    }
  }

  /**
   * Builds one ItemNode per form action the same way, but a stored setting for an action only
   * means it was selected. Its stored right is not read.
   */
  private void initActionList() {
    lstAllAction.removeAll();
    lstAction.removeAll();

    try {
      List list = (List) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl +
                                                        "?method=getFormWithAction&param=" +
                                                        formid);
      if (list == null || list.size() == 0) {
        return;
      }
      itemAllAction = new ItemNode[list.size()];
      itemAction = new ItemNode[list.size()];
      for (int i = 0; i < list.size(); i++) {
        FormActionModel md = (FormActionModel) list.get(i);
        ActionFieldModel af = getModelByKEY("A", md.getId());
        ItemNode node = new ItemNode(md.getName());
        node.setDataObject(af);
        node.setNodeKey(md.getId());
        // An action with no stored model starts in the available list with right "0".
        if (af == null) {
          //加入默认的操作信息
          af = new ActionFieldModel();
          af.setType("A");
          af.setCode(md.getId());
          af.setName(md.getName());
          af.setRight("0");
          node.setDataObject(af);
          int n = getNullItem(itemAllAction);
          itemAllAction[n] = node;
        }
        else {
          int n = getNullItem(itemAction);
          itemAction[n] = node;
        }
      }
      lstAllAction.setListData(itemAllAction);
      lstAction.setListData(itemAction);
    }
    catch (Exception e) {
      e.printStackTrace();
      okButton.setEnabled(false);
      JOptionPane.showMessageDialog(this, "读取表单操作失败");
    }
  }

  /**
   * Writes each node's model into the "Form" map under keys "0", "1", "2" and so on, in this
   * order: selected actions, unreadable fields, readable fields, editable fields. Each model's
   * right is first set to match its list. Example: one selected action a, unreadable field x and
   * readable field y give "0" to a with right "2", "1" to x with "0", "2" to y with "2", then
   * "FormPK" to formid.
   */
  public void setFormInfo(UserObject uo) {
    int i = 0;
    int n = 0;
    HashMap map = (HashMap) uo.getProperty("Form");
    if (itemAction != null) {
      for (i = 0; i < itemAction.length; i++) {
        if (itemAction[i] != null) {
          ItemNode node = itemAction[i];
          ActionFieldModel model = (ActionFieldModel) node.getDataObject();
          // Available actions are not written, so on the next load only the selected ones are
          // found in the map and come back selected.
          model.setRight("2");
          map.put(Integer.toString(n), model);
          n++;
        }
      }
    }
    if (itemNoneField != null) {
      for (i = 0; i < itemNoneField.length; i++) {
        if (itemNoneField[i] != null) {
          ItemNode node = itemNoneField[i];
          ActionFieldModel model = (ActionFieldModel) node.getDataObject();
          model.setRight("0");
          map.put(Integer.toString(n), model);
          n++;
        }
      }
    }
    if (itemReadField != null) {
      for (i = 0; i < itemReadField.length; i++) {
        if (itemReadField[i] != null) {
          ItemNode node = itemReadField[i];
          ActionFieldModel model = (ActionFieldModel) node.getDataObject();
          model.setRight("2");
          map.put(Integer.toString(n), model);
          n++;
        }
      }
    }
    if (itemEditField != null) {
      for (i = 0; i < itemEditField.length; i++) {
        if (itemEditField[i] != null) {
          ItemNode node = itemEditField[i];
          ActionFieldModel model = (ActionFieldModel) node.getDataObject();
          model.setRight("1");
          map.put(Integer.toString(n), model);
          n++;
        }
      }
    }
    map.put("FormPK", formid);
  }

  /**
   * Scans every entry of mapValue except "FormPK" and returns the first model whose code equals
   * sID, ignoring case, or null if there is none or mapValue is null. Keys must be Strings and
   * other values ActionFieldModel, or the casts throw.
   */
  private ActionFieldModel getModelByKEY(String sType, String sID) {
    ActionFieldModel af = null;
    if (mapValue == null) {
      return af;
    }
    for (Iterator it = mapValue.keySet().iterator(); it.hasNext(); ) {
      String sKey = (String) it.next();
      if (sKey.equalsIgnoreCase("FormPK")) {
        //不处理表单表
        continue;
      }
      af = (ActionFieldModel) mapValue.get(sKey);
      // Resetting af to null on a mismatch makes a full scan with no match return null instead of
      // the last model checked.
      if (af.getCode().equalsIgnoreCase(sID)) {
        return af;
      }
      else {
        af = null;
      }
    }
    return af;
  }

  /**
   * Only applies the look set in jbInit: no layout, list data or form id is set up, so the item
   * arrays stay null.
   */
  public FormDlg() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets fonts, fixed scroll pane sizes and the frameless look shared by both constructors.
   */
  private void jbInit() throws Exception {
    buttonPanel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    topPanel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    tabPane.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelAction.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAddAction.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnDelActionDiv.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnAddActionDiv.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAction.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAllAction.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstDiv.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAllDiv.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnEditField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnNoneField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    btnReadField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstEdit.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstRead.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    lstAllField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    cancelButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    cancelButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    okButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    okButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    paneAllAction.setMinimumSize(new Dimension(240, 240));
    paneAllAction.setMinimumSize(new Dimension(240, 240));
    paneAction.setMaximumSize(new Dimension(240, 240));
    paneAction.setMinimumSize(new Dimension(240, 240));
    paneAllDiv.setMinimumSize(new Dimension(240, 240));
    paneAllDiv.setMinimumSize(new Dimension(240, 240));
    paneDiv.setMaximumSize(new Dimension(240, 240));
    paneDiv.setMinimumSize(new Dimension(240, 240));
    this.getContentPane().setBackground(new Color(235, 235, 235));
    // Must run while the dialog is not yet displayable, as Swing throws otherwise, which is why
    // both constructors call jbInit first.
    this.setUndecorated(true);
    this.setResizable(false);
  }

  /**
   * The event position is relative to the label, which moves with the dialog, so its distance from
   * origin is how far to shift. Example: pressed at (50, 10), dragged to (60, 15): the dialog
   * moves by (10, 5).
   */
  void titlebarlabel_mouseDragged(MouseEvent e) {
    Point frameP = this.getLocation();
    this.setLocation(frameP.x + e.getX() - origin.x,
                     frameP.y + e.getY() - origin.y);
  }

  /**
   * Records where inside the label the drag started, for the drag handler above.
   */
  void titlebarlabel_mousePressed(MouseEvent e) {
    origin.x = e.getX();
    origin.y = e.getY();
  }

}
