/*
 * Offers a borderless dialog that fills a script template into a caller's text pane using one
 * parameter chosen from a list. While building the layout, jbInit posts a serialized EVO carrying
 * the current workflow's wfsign to the server and reads back an EVO holding a caption, the
 * template text and a map from parameter keys to display values. The display values fill the combo
 * box, while paramKeyList keeps the matching keys at the same indexes behind a placeholder at
 * index 0. On OK the chosen key replaces %args1% in the template and the result overwrites the
 * text pane; the title bar adapters let the window be dragged.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.studio.GraphEx;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class ExtFillDlg
    extends JDialog
    implements ActionListener 
{

    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);

    JLabel jLabel4 = new JLabel();
    
    JComboBox jcb1 = new JComboBox();
    
    /**
     * Target text pane supplied by the caller; its whole content is replaced on a successful OK.
     */
    JTextPane  jta;
    /**
     * Keys parallel to the combo box items: entry i holds the key for item i, and entry 0 is an
     * empty placeholder for the prompt item.
     */
    List paramKeyList = new ArrayList();
    
    /**
     * Template text taken from the server reply; OK refuses to proceed while it is null or empty.
     */
    String templateStr = "";
    
    public ExtFillDlg(Frame parent , JTextPane jta2 ) throws HeadlessException {
    	super(parent);
       try {
    	   jta = jta2;
           jbInit();
          // Sizes the window to the preferred size of the finished layout; it runs only if jbInit
          // completes without throwing.
          this.pack();
       }
       catch (Exception e) {
          e.printStackTrace();
       }
    }

    private void jbInit() throws Exception {
       this.setUndecorated(true);
       this.setResizable(false);
       panel1.setLayout(new XYLayout());
       this.titlebarlabel.setMaximumSize(new Dimension(346, 25));
       this.titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
       this.titlebarlabel.setText("");
       this.titlebarlabel.addMouseListener(new ExtFillDlg_titlebarlabel_mouseAdapter(this));
       this.titlebarlabel.addMouseMotionListener(new ExtFillDlg_titlebarlabel_mouseMotionAdapter(this));
       this.logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       this.logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
       this.logolabel.setText(this.getTitle());
       this.closeWinJB.setBorder(null);
       this.closeWinJB.setPreferredSize(new Dimension(19, 17));
       this.closeWinJB.setToolTipText("退出");
       this.closeWinJB.setBorderPainted(false);
       this.closeWinJB.setContentAreaFilled(false);
       this.closeWinJB.setFocusPainted(false);
       this.closeWinJB.setIcon(new ImageIcon(getClass().getResource("/images/closeWin.gif")));
       this.closeWinJB.setMargin(new Insets(0, 0, 0, 0));
       this.closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
       this.closeWinJB.setText("");
       this.closeWinJB.addActionListener(this);
       this.closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
       this.btnCancel.setBorder(null);
       this.btnCancel.setPreferredSize(new Dimension(104, 36));
       this.btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
       this.btnCancel.setBorderPainted(false);
       this.btnCancel.setContentAreaFilled(false);
       this.btnCancel.setFocusPainted(false);
       this.btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
       this.btnCancel.setMargin(new Insets(0, 0, 0, 0));
       this.btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
       this.btnCancel.setRolloverSelectedIcon(null);
       this.btnCancel.setSelectedIcon(null);
       this.btnCancel.setText("");
       this.btnCancel.addActionListener(this);
       this.panel1.setBackground(new Color(228, 228, 228));
       this.panel1.setMinimumSize(new Dimension(347, 118));
       this.jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       this.jLabelTitle.setForeground(Color.gray);
       this.jLabelTitle.setRequestFocusEnabled(true);
       this.jLabelTitle.setToolTipText("");
       this.jLabelTitle.setText("自定义扩展脚本");
       
       this.jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       this.btnOK.setText("");
       this.btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
       this.btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
       this.btnOK.setBorderPainted(false);
       this.btnOK.setContentAreaFilled(false);
       this.btnOK.setFocusPainted(false);
       this.btnOK.addActionListener(this);
       
       jcb1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
       jcb1.setBackground(Color.WHITE);
       // Selection changes also reach actionPerformed, but their source matches no branch there,
       // so choosing an item does nothing until OK.
       jcb1.addActionListener(this);
       // The prompt item and an empty key are added together so combo indexes and paramKeyList
       // indexes stay aligned; OK rejects index 0.
       jcb1.addItem("请选择");
       paramKeyList.add("");

       // Ask the server for the fill template and its options for this workflow
       EVO evo = new EVO();

       GraphEx graph = Studio.mainFrame.graph;

       // The sign comes from the flow properties of the studio's current graph and is sent both in
       // the URL query and inside the request object.
       String wfsign = (String) graph.mapFlowProps.get("wfsign");
       evo.setWFSign(wfsign);
       
       java.io.OutputStream out = null;
       java.io.InputStream in = null;
       try {
    	    // The query names the server method getFillContent and passes the sign as param; with
    	    // sign W1 the URL ends in ?method=getFillContent&param=W1.
    	    URL url = new URL(Studio.mainFrame.ejburl + "?method" + "=" + "getFillContent" + "&" + "param=" + wfsign);

            URLConnection con = url.openConnection();
            // Enabling output makes the connection send a request body, which for an HTTP
            // connection means a POST carrying the serialized object.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type","application/octet-stream");

            // The request object is written and the output closed before the input is opened,
            // because getInputStream is what completes the request and fetches the reply.
            out = con.getOutputStream();
            java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(out);
            oos.writeObject(evo);
            oos.flush();
            out.flush();

            oos.close();
            out.close();

            in = con.getInputStream();
            // The reply is read as one serialized EVO; studioStream supplies the ObjectInputStream
            // that deserializes it.
            java.io.ObjectInputStream  ois = FlowObject.studioStream(in);
            evo = (EVO) ois.readObject();
            ois.close(); 
            in.close();
       }catch(Exception e){
    	   // On any failure the stack trace is printed, open streams are closed quietly, and
    	   // building continues with the locally created request object in place of a reply.
    	   e.printStackTrace();
    	   try { if (out != null) out.close(); } catch (java.io.IOException ex) {}
    	   try { if (in != null) in.close(); } catch (java.io.IOException ex) {}
       }       

       this.jLabel4.setText(evo.getFieldName());
       templateStr = evo.getFieldContent();
       
       // Each paramMap entry adds its value as a visible combo item and its key to paramKeyList,
       // in the map's key iteration order; entries a→Approve and b→Reject give items [prompt,
       // Approve, Reject] and keys ["", a, b].
       Iterator it = evo.paramMap.keySet().iterator();
       String key = "";
       String value = "";
       while (it.hasNext())
       {
       	key = (String)it.next();
       	value = (String)evo.paramMap.get(key);
       	
       	jcb1.addItem(value);
       	paramKeyList.add(key);
       }
       
       panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
       panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
       panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
       // Added after the title text, logo and close button, the title bar label is painted beneath
       // them.
       panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));
       panel1.add(jLabel4, new XYConstraints(20, 35, -1, -1));
       panel1.add(jcb1, new XYConstraints(80, 60, 220, 22));
       
       panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
       panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
       // Added near the end, the background label sits beneath the earlier components when
       // painted.
       panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
       panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
       getContentPane().add(panel1, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent event) {
       Object src = event.getSource();
       if (src == btnOK) {
       	// Index 0 is the prompt item, so no real parameter has been chosen and the dialog stays
       	// open.
       	if(jcb1.getSelectedIndex() == 0) {
	           ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"您没有选择正确的操作信息！");
	           Utilities.setWindow(Studio.mainFrame, dlg);
	           dlg.setSize(345, 150);
	           dlg.show();
	           return;
       	}
       	
       	// A null or empty template leaves nothing to fill, so OK shows a message and keeps the
       	// dialog open.
       	if(templateStr == null || templateStr.length() == 0) {
	           ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame,"无效的替换模板文本内容信息！");
	           Utilities.setWindow(Studio.mainFrame, dlg);
	           dlg.setSize(345, 150);
	           dlg.show();
	           return;
       		
       	}
       	
       	// Both lists share indexes, so this is the key behind the displayed value.
       	String s = (String)paramKeyList.get(jcb1.getSelectedIndex());
       	
       	try {
       		// Replaces every occurrence of the placeholder, so template run(%args1%) with key a
       		// becomes run(a); the text pane then receives the whole filled template in place of
       		// its previous content.
       		templateStr = templateStr.replace("%args1%",s);
       		
       		jta.setText(templateStr);
       		
       	}catch(Exception e) {
       		e.printStackTrace();
       	}
        }        
       
       // OK reaches this point only after both checks pass; cancel and close dismiss the dialog
       // without touching the text pane.
       if (src == btnOK ||src == btnCancel ||src == this.closeWinJB) {
          dispose();
       }
    }
    
    /**
     * Moves the window by the cursor's offset from the press point; a press at (40,8) followed by
     * a drag event at (45,8) shifts it 5 pixels right.
     */
    void titlebarlabel_mouseDragged(MouseEvent e) {
       Point frameP = this.getLocation();
       this.setLocation(frameP.x + e.getX() - origin.x,
                        frameP.y + e.getY() - origin.y);
    }

    /**
     * Records the grab point in label coordinates for the drag handler above.
     */
    void titlebarlabel_mousePressed(MouseEvent e) {
       origin.x = e.getX();
       origin.y = e.getY();
    }
}
