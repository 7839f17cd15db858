/*
 * A borderless Swing dialog that lets the user choose a WebService resource and one of its
 * operations, then writes Axis client-call Java source into a text pane passed in by the caller.
 * Construction asks the main frame's servlet for external resources, lists the WebService entries
 * in the first combo and stores their paths in wsurlList at matching indexes. Choosing a service
 * reads its WSDL and lists the first port type's operations in the second combo, while the view
 * button opens the WSDL in a separate dialog. OK reads the WSDL again, collects the chosen
 * operation's input part types and names and its output type, and appends a try/catch call snippet
 * to the pane's text. The custom title bar moves the dialog: a press records origin and each drag
 * shifts the location by the offset from it.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;
import com.ibm.wsdl.OperationImpl;
import com.ibm.wsdl.PartImpl;
import com.ibm.wsdl.PortTypeImpl;
import com.ibm.wsdl.factory.WSDLFactoryImpl;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axis.encoding.DefaultSOAPEncodingTypeMappingImpl;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.utils.JavaUtils;

public class QuoteWSDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Mouse position inside the title bar label at press time; titlebarlabel_mouseDragged measures
	 * each drag against it.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	/**
	 * Background label that jbInit adds after every other component, so Swing paints it beneath
	 * them.
	 */
	ImageIcon imagebg = new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel4 = new JLabel("WSDL：");
	JLabel jLabel5 = new JLabel("方法：");
	JComboBox jcb1 = new JComboBox();
	JComboBox jcb2 = new JComboBox();
	JButton btnSee = new JButton("查看");
	/**
	 * Target pane. The generated snippet is appended to whatever text it already holds, never
	 * written anywhere else.
	 */
	JTextPane jta=null;
	
	/**
	 * Exceptions from jbInit are only printed, so a failure leaves the dialog built and packed up
	 * to the step that failed.
	 */
	public QuoteWSDlg(Frame parent,JTextPane jta2) throws HeadlessException
	{
		super(parent);
		try
		{
			this.jta=jta2;
			jbInit();
			pack();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new QuoteWSDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new QuoteWSDlg_titlebarlabel_mouseMotionAdapter(this));
		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		logolabel.setText(this.getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(getClass().getResource("/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setRolloverSelectedIcon(null);
		btnCancel.setSelectedIcon(null);
		btnCancel.setText("");
		btnCancel.addActionListener(this);
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("调用WebService");
		jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel5.setFont(new Font("Dialog", Font.PLAIN, 12));
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		
		btnSee.setFont(new Font("Dialog", Font.PLAIN, 12));
		btnSee.addActionListener(this);
		btnSee.setEnabled(false);
		
		jcb1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jcb1.setBackground(Color.WHITE);
		jcb1.addActionListener(this);
		
		jcb2.setFont(new Font("Dialog", Font.PLAIN, 12));
		jcb2.setBackground(Color.WHITE);
		
		// Index 0 of both combos is a placeholder, and the matching "" in wsurlList keeps
		// wsurlList.get(jcb1.getSelectedIndex()) aligned with the services added below.
		jcb1.addItem("请选择");
		jcb2.addItem("请选择");
		wsurlList.add("");
		
		try{
		// The servlet returns a list of maps with "type", "name" and "path" keys. Only
		// "WebService" entries are kept, name into jcb1 and path into wsurlList in the same step,
		// so the indexes stay equal. If the call fails, only the placeholder remains.
		List list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl + "?method=getExternalResources&");
		for(int i=0;i<list.size();i++){
			Map hmtmp=(Map)list.get(i);
			if(hmtmp.get("type")!=null&&hmtmp.get("type").toString().equals("WebService")){
				this.jcb1.addItem(hmtmp.get("name"));
				wsurlList.add(hmtmp.get("path"));
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(20, 40, -1, -1));
		panel1.add(jLabel5, new XYConstraints(20, 70, -1, -1));
		panel1.add(jcb1, new XYConstraints(65, 40, 190, 22));
		panel1.add(jcb2, new XYConstraints(65, 70, 190, 22));
		panel1.add(btnSee, new XYConstraints(260, 40, 65, 20));
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			// Both combos must be past their placeholder before any WSDL is read.
			if(jcb1.getSelectedIndex()==0||jcb2.getSelectedIndex()==0){
				ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "您没有选择正确的WebService信息！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				return;
			}
			// The same path is read as the WSDL here and emitted as the endpoint URL of the
			// generated call.
			String wsdlurl=(String)wsurlList.get(jcb1.getSelectedIndex());
			String method=(String)jcb2.getSelectedItem();
			try{
				WSDLReader wsdlReader = WSDLFactoryImpl.newInstance().newWSDLReader();
				wsdlReader.setFeature("javax.wsdl.verbose", false);
				wsdlReader.setFeature("javax.wsdl.importDocuments", true);
				// A null context URI makes the reader resolve wsdlurl on its own, and
				// importDocuments makes it follow imported WSDL files.
				Definition def = wsdlReader.readWSDL(null,wsdlurl);
				
				Map hm=def.getPortTypes();
				// The namespace bound to the "tns1" prefix is used for the type mappings of parts
				// with no type name. When it is null or empty, they get no type mapping lines.
				String urn=def.getNamespace("tns1");
				if(hm!=null&&hm.size()>0){
					// Only the first port type in the map's key order is used, the same choice the
					// jcb1 handler makes, so the selected name matches an operation listed there.
					PortTypeImpl pti=(PortTypeImpl)hm.get(hm.keySet().iterator().next());
					List list=pti.getOperations();
					String retType="void";
					List ptList=new ArrayList();
					List pnList=new ArrayList();
					// Per part: the namespace of a type Axis does not map itself (a bean of the
					// WSDL, mapped under its own namespace below), or null for the other types.
					List beanList=new ArrayList();
					// The first operation named like the selection supplies the parts, and break
					// stops the search.
					for(int i=0;i<list.size();i++){
						OperationImpl oi=(OperationImpl)list.get(i);
						if(oi.getName()!=null&&oi.getName().equals(method)){
							Map phm=oi.getInput().getMessage().getParts();
							if(phm!=null&&phm.size()>0){
								Iterator it=phm.values().iterator();
								while(it.hasNext()){
									PartImpl part=(PartImpl)it.next();
									// A part with no type name becomes "String". ptList, pnList
									// and beanList each receive one entry per part, so index k
									// refers to the same parameter in each.
									if(part!=null&&part.getTypeName()!=null){
										ptList.add(javaType(part.getTypeName(),true));
										beanList.add(AXIS_TYPES.getClassForQName(part.getTypeName())==null?part.getTypeName().getNamespaceURI():null);
									}else{
										ptList.add("String");
										beanList.add(urn);
									}
									pnList.add(part.getName());
								}
							}
							// With no output message the iterator is empty and retType stays
							// "void". Otherwise only the first output part decides the return
							// type, kept primitive because javaType is called with false.
							Iterator it=oi.getOutput()==null?new ArrayList().iterator():oi.getOutput().getMessage().getParts().keySet().iterator();
							if(it.hasNext()){
								PartImpl part=(PartImpl)oi.getOutput().getMessage().getParts().get(it.next());
								if(part!=null&&part.getTypeName()!=null)
									retType=javaType(part.getTypeName(),false);
								else
									retType="String";
							}
							break;
						}
					}
					// Existing pane text is kept and followed by a newline before the new snippet.
					StringBuffer sb = new StringBuffer();
					if(jta.getText()!=null&&jta.getText().length()>0)
						sb.append(jta.getText()+"\n");
					sb.append("try{\n");
					sb.append("org.apache.axis.client.Service service = new org.apache.axis.client.Service();\n");
					sb.append("org.apache.axis.client.Call call = (org.apache.axis.client.Call) service.createCall();\n");
					// The path and operation name are inserted verbatim inside Java string
					// literals.
					sb.append("String url=\""+wsdlurl+"\";//设置WebService地址\n");
					sb.append("String methodname=\""+method+"\";//设置调用的方法名\n");
					sb.append("call.setTargetEndpointAddress(new java.net.URL(url));\n");
					sb.append("call.setOperationName(methodname);\n");
					if(ptList.size()==0){
						sb.append("Object[] objs=new Object[]{};\n");
					}else{
						String param="";
						// For parts a (xsd:string) and b (type Order in namespace urn:x), k=0
						// emits "java.lang.String a=null;", and k=1 emits qn1, the bean type
						// mapping and "Order b=null;". param becomes ",a,b".
						for(int k=0;k<ptList.size();k++){
							String ns=(String)beanList.get(k);
							if(ns!=null&&ns.length()>0){
								sb.append("javax.xml.namespace.QName qn"+k+" = new javax.xml.namespace.QName(\""+ns+"\", \""+ptList.get(k)+"\");\n");
								// Each bean parameter type gets a bean serializer and a bean
								// deserializer registered under qn<k>.
								sb.append("call.registerTypeMapping("+ptList.get(k)+".class, qn"+k+",new org.apache.axis.encoding.ser.BeanSerializerFactory("+ptList.get(k)+".class, qn"+k+"),new org.apache.axis.encoding.ser.BeanDeserializerFactory("+ptList.get(k)+".class, qn"+k+"));\n");
							}
							sb.append(ptList.get(k)+" "+pnList.get(k)+"=null;//创建参数实例，请补充\n");
							param+=","+pnList.get(k);
						}
						// Drops the leading comma, giving "a,b" in the example. ptList is not
						// empty on this branch, so the string has at least one character.
						param=param.substring(1);
						sb.append("Object[] objs=new Object[]{"+param+"};\n");
					}

					// void emits a bare invoke, and a primitive (boolean, int ...) is unboxed from
					// its wrapper. Any other type is cast to the part's type.
					if(retType.equals("void"))
						sb.append("call.invoke(objs);\n");
					else if(JavaUtils.getWrapper(retType)!=null)
						sb.append(retType+" retObj  =  (("+JavaUtils.getWrapper(retType)+")call.invoke(objs))."+retType+"Value();\n");
					else
						sb.append(retType+" retObj  =  ("+retType+")call.invoke(objs);\n");
					// Closes the try opened at the start of the snippet and prints any exception
					// from the generated call.
					sb.append("}\n");
					sb.append("catch(Exception e){\n");
					sb.append("e.printStackTrace();\n");
					sb.append("}\n");
					// Replaces the pane's content with its old text plus the snippet.
					jta.setText(sb.toString());
					this.dispose();
				}
			}catch(Exception e){
				// Any failure while reading the WSDL or building the text shows a message and
				// leaves the dialog open with the pane unchanged.
				e.printStackTrace();
				ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "读取WSDL或生成代码失败！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				return;
				
			}
			
			// This runs once the WSDL was read. With no port types the dialog still closes and
			// the text pane keeps its old text.
			this.dispose();
		}
		else if (src == btnCancel||src == closeWinJB)
		{
			// Cancel and the close icon dispose the dialog without touching the pane.
			this.dispose();
		}else if (src == this.jcb1)
		{
			// Only selection changes reload the operations. The placeholder disables the view
			// button and leaves jcb2 as it is.
			if(event.getActionCommand().equalsIgnoreCase("comboBoxChanged")){
				if(jcb1.getSelectedIndex()==0){
					this.btnSee.setEnabled(false);
				}else{
					this.btnSee.setEnabled(true);
					String wsdlurl=(String)wsurlList.get(jcb1.getSelectedIndex());
					// jcb2 is emptied and gets its placeholder back before the read, so a failed
					// read leaves only the placeholder.
					jcb2.removeAllItems();
					jcb2.addItem("请选择");
					try{
						WSDLReader wsdlReader = WSDLFactoryImpl.newInstance().newWSDLReader();
						wsdlReader.setFeature("javax.wsdl.verbose", false);
						wsdlReader.setFeature("javax.wsdl.importDocuments", true);
						Definition def = wsdlReader.readWSDL(null,wsdlurl);
						
						Map hm=def.getPortTypes();
						if(hm!=null&&hm.size()>0){
							PortTypeImpl pti=(PortTypeImpl)hm.get(hm.keySet().iterator().next());
							List list=pti.getOperations();
							for(int i=0;i<list.size();i++){
								OperationImpl oi=(OperationImpl)list.get(i);
								jcb2.addItem(oi.getName());
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "读取WSDL失败！");
						Utilities.setWindow(Studio.mainFrame, dlg);
						dlg.setSize(345, 150);
						dlg.show();
					}
				}
			}
		}else if (src == this.btnSee)
		{
			// Viewing needs a chosen service. The dialog shows the WSDL found at that service's
			// stored path.
			if(jcb1.getSelectedIndex()==0){
				ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "您没有选择正确的WSDL信息！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				return;
			}
			String wsdlurl=(String)this.wsurlList.get(jcb1.getSelectedIndex());
			ShowWSDLDlg dlg = new ShowWSDLDlg(Studio.mainFrame,wsdlurl);
			Utilities.setWindow(Studio.mainFrame, dlg,725,600);
			dlg.show();
		}
	}

	/**
	 * Event coordinates are relative to the label, which moves with the dialog. With the dialog at
	 * (100,100), a press at (10,5) and a drag event at (30,8), it moves to (120,103).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
	}

	/**
	 * Press point within the label, used as the anchor by every following drag event.
	 */
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}

	/**
	 * Initialized with the other fields before the constructor body runs, so jbInit can fill it
	 * even though it is declared here. Entry i is the path for jcb1 item i.
	 */
	List wsurlList=new ArrayList();

	/**
	 * Axis's own mapping of schema types to Java classes (xsd:string, soapenc:int, apachesoap:Map
	 * ...), which the generated call uses as well.
	 */
	static final TypeMappingDelegate AXIS_TYPES=DefaultSOAPEncodingTypeMappingImpl.createWithDelegate();

	/**
	 * The Java type, as source text, of a part's schema type: xsd:string gives java.lang.String,
	 * xsd:int gives int, or java.lang.Integer for a parameter (left null for the user to fill in,
	 * and put into the Object[] of the call). A type Axis does not map is a bean of the WSDL and
	 * keeps its name.
	 */
	static String javaType(QName type,boolean parameter){
		// Unmapped types return only the local part, for example (urn:x, Order) gives "Order",
		// matching the bean class name used in the emitted type mapping. A primitive parameter
		// such as int becomes java.lang.Integer so it can be null and go into the Object[].
		Class c=AXIS_TYPES.getClassForQName(type);
		if(c==null)
			return type.getLocalPart();
		if(parameter&&c.isPrimitive())
			c=JavaUtils.getWrapperClass(c);
		return c.getCanonicalName();
	}
}
