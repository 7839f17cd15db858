/*
 * Shows an undecorated, draggable login dialog where the user picks an organization, enters a user
 * ID and password, and is checked against the server. Construction builds the layout, then asks
 * the server for all organizations and fills the combo box together with the parallel listOrg
 * array of ids. OK validates the inputs and sends an isValidUser request through
 * Studio.mainFrame.invokeServlet; on a non-null reply it stores the result in userinfo and closes.
 * Cancel or the close button ends the program. Two listener classes forward title-bar presses and
 * drags to methods that share the origin point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  登录对话框
 * 
 */
public class LoginDlg
    extends JDialog
    implements ActionListener
{    
    /**
     * Panel with absolute positioning that holds every control; it is placed in the content pane's
     * west region.
     */
    JPanel     panel1       = new JPanel();
    JLabel     titlebarlabel  = new  JLabel();
    JLabel     logolabel    = new  JLabel();

    JButton    closeWinJB   = new  JButton();
    JButton    btnCancel    = new  JButton();
    /**
     * Title-bar position of the last mouse press, shared by the two drag methods.
     */
    Point      origin       = new Point();
    JLabel     jLabelTitle  = new JLabel();
    JButton    btnOK        = new  JButton();
    ImageIcon  imagebg      = new  ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
    JLabel     jlabelbg     = new  JLabel(imagebg);
    JLabel     jLabel1      = new JLabel();
    JLabel     jLabel2      = new JLabel();
    JTextField txtUserID    = new JTextField();
    JPasswordField txtPwd   = new JPasswordField();
    /**
     * Red status line under the fields that shows validation, loading and login errors.
     */
    JLabel     txtMsg       = new JLabel();
    /**
     * Result of a successful login; stays null until the server returns a non-null user, so
     * callers read it after the dialog closes to learn whether login succeeded.
     */
    public UserModel userinfo=null;
    JLabel jLabel3 = new JLabel();
    JComboBox cbOrg = new JComboBox();
    /**
     * Organization ids in the same order as the names in cbOrg, so listOrg[k] is the id of combo
     * item k; null until organizations load.
     */
    String[] listOrg=null;
    /**
     * Error raised while building the dialog or loading organizations, shown when OK is pressed.
     */
    private String initError=null;
    /**
     * Sub-application the flows belong to; starts as the one the Studio was started with.
     */
    public String sysid=Studio.mainFrame.sysid;
    /**
     * Builds the dialog; errors from layout or organization loading are caught, kept in initError
     * and shown at once in txtMsg instead of being thrown to the caller.
     */
    public LoginDlg(JFrame frame) throws HeadlessException
    {
    	super(frame);
        try
        {
            // If layout fails, the organization list is never loaded, listOrg stays null and OK
            // reports the error.
            jbInit();
            initOrgBox();//初始化机构列表
        }
        catch (Exception e)
        {
        	initError=e.toString();
        	txtMsg.setText(initError);
        	e.printStackTrace();
        }
    }
    
	/**
	 * 初始化机构列表
	 */
	private void initOrgBox() throws Exception{
  	    	
       	// A failed call or a null reply leaves listOrg null and the combo box empty.
       	List list=null;
       	try {
       		// Only runtime failures are absorbed here; any other exception propagates out of
       		// initOrgBox to the constructor's catch.
       		list=(List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl + "?method=getAllOrgs&");
       	} catch (RuntimeException e) {
       	}
       	// This path sets initError without updating txtMsg, so the message first appears when OK
       	// is pressed.
       	if(list==null){
       		initError="读取组织列表失败，请检查与服务器的连接！";
       		return;
       	}
       	// j always equals i, so names and ids stay aligned. Example: organizations A with id 01
       	// and B with id 02 give items A, B and listOrg {01, 02}, and choosing B later sends 02.
       	// The first addItem also selects that entry, so getSelectedIndex is not -1 once any
       	// organization is listed.
       	listOrg=new String[list.size()];
       	int j=0;
       	for(int i=0;i<list.size();i++){
       		OrgModel om=(OrgModel)list.get(i);
       		this.cbOrg.addItem(om.getOrgname());
       		this.listOrg[j]=om.getOrgid();
       		j++;
       	}
       
	}
    /**
     * 初始化布局
     * @throws Exception
     */
    private void jbInit()
        throws Exception 
    {
        // Without window decorations there is no native title bar, so the image label and its
        // mouse listeners provide dragging and the close button provides closing.
        this.setUndecorated(true);
        this.setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new LoginDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new LoginDlg_titlebarlabel_mouseMotionAdapter(this));
        logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
        logolabel.setText(this.getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("退出");
        closeWinJB.setBorderPainted(false);
        closeWinJB.setContentAreaFilled(false);
        closeWinJB.setFocusPainted(false);
        closeWinJB.setIcon(new ImageIcon(this.getClass().getResource("/images/closeWin.gif")));
        closeWinJB.setMargin(new Insets(0, 0, 0, 0));
        closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/closeWin2.gif")));
        closeWinJB.setText("");
        closeWinJB.addActionListener(this);
        closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));        
        
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
        btnCancel.setRolloverSelectedIcon(null);
        btnCancel.setSelectedIcon(null);
        btnCancel.setText("");
        btnCancel.addActionListener(this);
        
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("用户登录");
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabel1.setText("用户号：");
        jLabel2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabel2.setText("密　码：");
        txtUserID.setText("");
        txtUserID.addKeyListener(new LoginDlg_txtUserID_actionAdapter(this));
        txtPwd.setText("");
        txtPwd.addKeyListener(new LoginDlg_txtMsg_actionAdapter(this));
        txtMsg.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        txtMsg.setForeground(Color.red);
        txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
        txtMsg.setHorizontalTextPosition(SwingConstants.CENTER);
        txtMsg.setText("");
        jLabel3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabel3.setText("机　构：");
        cbOrg.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        cbOrg.setBackground(Color.white);
        // Children added earlier are painted on top, so the fields and title controls are added
        // before the title bar image and the background label.
        panel1.add(txtPwd, new XYConstraints(84, 90, 180, 20));
        panel1.add(jLabel2, new XYConstraints(33, 90, 61, 21));
        panel1.add(txtMsg, new XYConstraints(21, 115, 297, 24));
        panel1.add(jLabel3, new XYConstraints(32, 35, 52, 16));
        panel1.add(cbOrg, new XYConstraints(84, 35, 180, 20));
        panel1.add(jLabel1, new XYConstraints(32, 62, 61, 22));
        panel1.add(txtUserID, new XYConstraints(84, 62, 180, 20));

        panel1.add(closeWinJB, new XYConstraints(295, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, 50, 17));
        panel1.add(titlebarlabel, new XYConstraints( -5, -1, 356, -1));
        panel1.add(btnOK, new XYConstraints(106, 135, 66, 23));
        panel1.add(btnCancel, new XYConstraints(171, 135, 69, 23));        
        // Added last among the visible controls, the background label is painted beneath them; it
        // starts 25 pixels down, below the title bar.
        panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
        this.getContentPane().add(panel1, BorderLayout.WEST);
    }

    /**
     * 事件触发
     * @param e 触发事件
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == btnOK)
        {
        	// Checked first so the later listOrg[cbOrg.getSelectedIndex()] lookup only runs when
        	// at least one organization loaded; a saved load error is shown in preference to the
        	// generic message.
        	if(this.listOrg==null||this.listOrg.length==0){
            	this.txtMsg.setText(initError!=null?initError:"没有可以登录的组织，无法进行登录！");
            	return;
        	}
            // Both fields only need to be non-empty here; whether they match is left to the
            // server.
            if(txtUserID.getText().length()==0){
            	
            	this.txtMsg.setText("请输入登录的用户号！");
            	return;
            }
            if(txtPwd.getText().length()==0){
            	this.txtMsg.setText("请输入用户密码！");
            	return;
            } 
            // param is the organization id, param2 the user ID and param3 the password. Each is
            // URL-encoded as UTF-8 so characters like & or = stay inside their value. The password
            // goes in the posted form, not in the URL.
            try{             	
            	//判断用户信息是否正确
            	
            	this.userinfo= (UserModel) Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl + "?method=isValidUser&param=" 
            			+ URLEncoder.encode(this.listOrg[this.cbOrg.getSelectedIndex()], "UTF-8")
            			+"&param2="+URLEncoder.encode(txtUserID.getText(), "UTF-8"),
            			"param3="+URLEncoder.encode(new String(txtPwd.getPassword()), "UTF-8"));          	
                // Any null reply gets the same combined message, and the dialog stays open for
                // another try.
                if(this.userinfo==null){
                	this.txtMsg.setText("用户不存在或密码错误或您不是流程管理员！");
                	return;
                }else{
                	// userinfo keeps the returned user after dispose, which is how the caller
                	// learns the login succeeded.
                	this.setVisible(false);
                	this.dispose();
                }
                
            }catch(Exception ex){
            	// Any exception from the request shows its message and leaves the dialog open; an
            	// exception without a message clears the status line.
            	txtMsg.setText(ex.getMessage());
            	ex.printStackTrace();
            }
            
        }
        else if (src == btnCancel || src == closeWinJB)
        {
            this.setVisible(false);
            this.dispose();
            // Declining to log in ends the whole program with a non-zero status, so code after the
            // dialog is shown never runs on this path.
            System.exit( -1);
        }
    }

    /**
     * Id of the organization chosen in the combo box; call it only when listOrg holds entries and
     * an item is selected, as after a successful login.
     */
    public String getOrgid(){
    	return this.listOrg[this.cbOrg.getSelectedIndex()];
    }
    /**
     * 拖动标题栏移动窗口
     * @param e 鼠标事件
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        // Coordinates are relative to the title bar, which moves with the dialog, so e.getX()
        // minus origin.x is the step since the last move. Example: pressed at (40, 10) and dragged
        // to (45, 12), the dialog moves right 5 and down 2.
        Point frameP = this.getLocation();
        this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() -
                         origin.y);
    }

    /**
     * 记录拖动起点
     * @param e 鼠标事件
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        // Records the grab point so later drags keep it under the pointer.
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
