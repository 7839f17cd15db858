/*
 * Fetches a workflow model by id from a server URL and shows it as a graph beside a tabbed
 * property panel, in an undecorated dialog. The constructor builds the components in jbInit, reads
 * one Base64 string from the URL, decodes it into a model object, hands that to the graph and then
 * calls setFlowPropTab on the flow table. Graph selection changes reach valueChanged, which picks
 * the flow, node or route tab and loads the selected cell into its table. The two adapter classes
 * forward title bar presses and drags to the handlers at the end, which move the dialog by hand.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.studio.GraphEx;
import com.obmerex.echain.workflow.studio.ImageCell;
import com.obmerex.echain.workflow.studio.PropertyTable;
import com.obmerex.echain.workflow.studio.Studio;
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
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;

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

import java.util.Base64;

public class ShowWFModelDlg extends JDialog implements GraphSelectionListener,
		ActionListener {
	JPanel panel1 = new JPanel();

	JLabel titlebarlabel = new JLabel();

	JLabel logolabel = new JLabel();

	JButton closeWinJB = new JButton();

	Point origin = new Point();

	JLabel jLabelTitle = new JLabel();

	JButton btnOK = new JButton();

	private GraphEx graph = new GraphEx();

	private JSplitPane jSplitPane1 = new JSplitPane();

	private JPanel jPane1 = new JPanel();

	/**
	 * Declared after graph so that graph already exists when this scroll pane wraps it, since
	 * field initializers run in declaration order.
	 */
	private JScrollPane jScrollPane2 = new JScrollPane(graph);

	private String wfid;

	JTabbedPane jTabbedPane = new JTabbedPane();

	JPanel jPanelAttr1 = new JPanel();

	JPanel jPanelAttr2 = new JPanel();

	JPanel jPanelAttr3 = new JPanel();

	private PropertyTable tabFlow = new PropertyTable();

	private PropertyTable tabNode = new PropertyTable();

	private PropertyTable tabRoute = new PropertyTable();

	private JScrollPane jSPFlow = new JScrollPane();

	private JScrollPane jSPNode = new JScrollPane();

	private JScrollPane jSPRoute = new JScrollPane();

	/**
	 * Marker icon placed on whichever tab matches the current selection; valueChanged moves it
	 * among the three tabs.
	 */
	ImageIcon imageselectsign = new ImageIcon(
			this.getClass().getResource("/images/ok.gif"));

	public ShowWFModelDlg(Frame parent, String sContent)
			throws HeadlessException {
		super(parent);
		wfid = sContent;
		try {
			// The components, including the three tables on which initPropTab is called, are built
			// before any model data is read, so the layout is in place even if the fetch fails.
			jbInit();
			// Asks the server's ReadModel method for the model with this id; the reply must be a
			// serialized string.
			URL url = new URL(Studio.mainFrame.ejburl
					+ "?method=ReadModel&param=" + wfid);
			InputStream inStream = url.openStream();
			String buf;
			try {
				// resolveClass and resolveProxyClass always throw, so only values that Java
				// serialization reads without loading a class, such as a String or null, get
				// through; any other object in the reply ends in InvalidClassException, caught
				// below.
				ObjectInputStream ois = new ObjectInputStream(inStream) {
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException(desc.getName(),
								"only a string is expected");
					}

					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException("proxy",
								"only a string is expected");
					}
				};
				buf = (String) ois.readObject();
				ois.close();
			} finally {
				// Runs even when reading fails, so the connection stream is closed on every path.
				inStream.close();
			}

			// A null or empty reply ends the constructor early, leaving the graph empty and
			// setFlowPropTab uncalled.
			if (buf == null || buf.length() == 0)
				return;

			// 将二进制数据还原为对象
			Base64.Decoder decoder = Base64.getMimeDecoder();
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet, so a wrapped string decodes the same as an unwrapped one.
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					decoder.decode(buf));
			// The decoded bytes are read back as one object through the stream that
			// FlowObject.studioStream builds around them.
			ObjectInputStream oIn = FlowObject.studioStream(byteIn);
			Object o = oIn.readObject();
			byteIn.close();
			oIn.close();

			// setFlowPropTab is called only after the graph holds the loaded model.
			graph.setArchivedState(o, 'A', false);
			tabFlow.setFlowPropTab();

		} catch (Exception e) {
			// Network, decoding and class errors are only printed; the dialog stays usable with
			// whatever was built or loaded before them.
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception {
		setUndecorated(true);
		setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/titleBarL.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new ShowWFModelDlg_titlebarlabel_mouseAdapter(
				this));
		titlebarlabel
				.addMouseMotionListener(new ShowWFModelDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/icon.gif")));
		logolabel.setText(getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource(
				"/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("流程模板查看");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/back.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		jPane1.setLayout(new BorderLayout());
		jPane1.setBackground(new Color(223, 223, 223));
		jPane1.add(jTabbedPane, BorderLayout.CENTER);
		jTabbedPane.setFont(new Font("Dialog", Font.PLAIN, 12));

		jPanelAttr1.setLayout(new BorderLayout());
		jPanelAttr2.setLayout(new BorderLayout());
		jPanelAttr3.setLayout(new BorderLayout());
		jPanelAttr1.setBorder(null);
		jPanelAttr2.setBorder(null);
		jPanelAttr3.setBorder(null);
		tabFlow.setFont(new Font("Dialog", Font.PLAIN, 12));
		tabNode.setFont(new Font("Dialog", Font.PLAIN, 12));
		tabRoute.setFont(new Font("Dialog", Font.PLAIN, 12));
		tabFlow.initPropTab("Flow");
		tabNode.initPropTab("Node");
		tabRoute.initPropTab("Route");
		jSPFlow.getViewport().add(tabFlow, null);
		jSPNode.getViewport().add(tabNode, null);
		jSPRoute.getViewport().add(tabRoute, null);

		// Tabs are added in the order flow, node, route, giving the indices 0, 1 and 2 that
		// valueChanged passes to setIconAt; changing this order breaks that mapping.
		jTabbedPane.add("流程", jPanelAttr1);
		jPanelAttr1.add(jSPFlow, BorderLayout.CENTER);
		jTabbedPane.add("节点", jPanelAttr2);
		jPanelAttr2.add(jSPNode, BorderLayout.CENTER);
		jTabbedPane.add("路由", jPanelAttr3);
		jPanelAttr3.add(jSPRoute, BorderLayout.CENTER);

		jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		jSplitPane1.setDoubleBuffered(false);
		jSplitPane1.setPreferredSize(new Dimension(29, 12));
		jSplitPane1.setToolTipText("");
		jSplitPane1.setDividerSize(7);
		jSplitPane1.setUI(new BasicSplitPaneUI());
		jSplitPane1.setBackground(new Color(223, 223, 223));
		// The tab panel on the left starts 180 pixels wide; a resize weight of 0 gives any extra
		// width to the graph on the right.
		jSplitPane1.setDividerLocation(180);
		jSplitPane1.setLastDividerLocation(200);
		jSplitPane1.setResizeWeight(0.0);
		jSplitPane1.setBorder(null);
		jSplitPane1.setContinuousLayout(true);
		jSplitPane1.add(jPane1, "left");
		jSplitPane1.add(jScrollPane2, "right");

		panel1.add(jSplitPane1, new XYConstraints(10, 28, 910, 535));
		panel1.add(closeWinJB, new XYConstraints(900, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		// Added after the close button and labels so that it is painted beneath them, since Swing
		// draws lower-index children on top; its 930 width runs past the split pane's right edge
		// at 920.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 930, -1));
		panel1.add(btnOK, new XYConstraints(450, 570, 59, 22));
		getContentPane().add(panel1, BorderLayout.WEST);

		// Registered last, once the tabs and tables that valueChanged uses exist.
		graph.getSelectionModel().addGraphSelectionListener(this);
	}

	/**
	 * Both buttons land here and simply dispose the dialog.
	 */
	public void actionPerformed(ActionEvent event) {
		dispose();
	}

	/**
	 * With exactly one cell selected, a node (ImageCell) marks and selects tab 1 and loads the
	 * node table, an edge (DefaultEdge) does the same with tab 2 and the route table, and any
	 * other single cell leaves the tabs unchanged. No selection or several selected cells switch
	 * back to tab 0 without reloading the flow table.
	 */
	public void valueChanged(GraphSelectionEvent e) {
		if (graph.getSelectionCount() == 1) {

			Object obj = graph.getSelectionCell();
			if (obj instanceof ImageCell) {
				jTabbedPane.setIconAt(0, null);
				jTabbedPane.setIconAt(1, imageselectsign);
				jTabbedPane.setIconAt(2, null);
				jTabbedPane.setSelectedComponent(jPanelAttr2);
				tabNode.setNodePropTab((ImageCell) obj);
			}
			if (obj instanceof DefaultEdge) {
				jTabbedPane.setIconAt(0, null);
				jTabbedPane.setIconAt(1, null);
				jTabbedPane.setIconAt(2, imageselectsign);
				jTabbedPane.setSelectedComponent(jPanelAttr3);
				tabRoute.setRoutePropTab((DefaultEdge) obj);
			}
		} else {
			jTabbedPane.setIconAt(0, imageselectsign);
			jTabbedPane.setIconAt(1, null);
			jTabbedPane.setIconAt(2, null);
			jTabbedPane.setSelectedComponent(jPanelAttr1);
		}
	} // valueChanged

	/**
	 * The new location is the current one plus the pointer's offset from the press point stored in
	 * origin.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	/**
	 * Stores the press point in label coordinates for the drags that follow.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}

}
