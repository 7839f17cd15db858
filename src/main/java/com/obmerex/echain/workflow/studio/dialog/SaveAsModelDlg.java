/*
 * Dialog that asks for a template name and saves the studio's current graph state to the server
 * under that name. jbInit builds an undecorated window whose image title bar, with two adapter
 * classes, lets the user drag it; actionPerformed then drives the save. On OK it fetches the
 * existing template names, rejects an empty or already used name, and posts the serialized graph
 * state, reporting every outcome in the red message label. The press and drag handlers share the
 * origin point, so a press must come before the drags it steers.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SaveAsModelDlg extends JDialog implements ActionListener
{
    JPanel panel1 = new JPanel();

    JLabel titlebarlabel = new JLabel();

    JLabel logolabel = new JLabel();

    JButton closeWinJB = new JButton();

    JButton btnCancel = new JButton();

    /**
     * Pointer position within the title bar label at the last press; it stays (0,0) until the
     * first press.
     */
    Point origin = new Point();

    JLabel jLabelTitle = new JLabel();

    JButton btnOK = new JButton();

    ImageIcon imagebg = new ImageIcon(getClass().getResource(
            "/images/backgroud1.gif"));

    JLabel jlabelbg = new JLabel(imagebg);

    public JTextField jTextName = new JTextField();

    JLabel jLabel1 = new JLabel();

    /**
     * The only feedback channel: each rejected or failed save writes its reason here and leaves
     * the dialog open.
     */
    JLabel txtMsg = new JLabel();

    /**
     * Any exception thrown while building the components is printed, and the dialog is still
     * returned, possibly only partly built.
     */
    public SaveAsModelDlg(JFrame parent) throws HeadlessException
    {
        super(parent);
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // With the native frame removed, the title bar label with its drag handlers and closeWinJB
        // stand in for the window's own move and close controls; this must run before the dialog
        // becomes displayable.
        this.setUndecorated(true);
        this.setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel
                .addMouseListener(new SaveAsModelDlg_titlebarlabel_mouseAdapter(
                        this));
        titlebarlabel
                .addMouseMotionListener(new SaveAsModelDlg_titlebarlabel_mouseMotionAdapter(
                        this));
        logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/icon.gif")));
        // Takes the dialog's title as it stands at this point; nothing in this class sets a title
        // before this line.
        logolabel.setText(getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("\u9000\u51FA");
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
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(getClass().getResource(
                "/images/back.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setText("");
        btnCancel.addActionListener(this);
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("\u5B58\u4E3A\u6A21\u677F");
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(getClass().getResource(
                "/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        jTextName.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jTextName.setMaximumSize(new Dimension(6, 24));
        jTextName.setMinimumSize(new Dimension(6, 24));
        jTextName.setVerifyInputWhenFocusTarget(true);
        jTextName.setText("");
        jTextName.setColumns(0);
        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel1.setText("\u8BF7\u8F93\u5165\u6D41\u7A0B\u6A21\u677F\u540D\u79F0(\u4E0D\u652F\u6301\u4E2D\u6587)\uFF1A");
        txtMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        txtMsg.setForeground(Color.red);
        txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
        txtMsg.setText("");
        // Swing paints a container's children in reverse order of adding, so the close button,
        // logo and title text, added before titlebarlabel, appear above it, and the background
        // image added near the end lies beneath the fields.
        panel1.add(jLabel1, new XYConstraints(25, 37, -1, 22));
        panel1.add(jTextName, new XYConstraints(25, 60, 260, 22));
        panel1.add(txtMsg, new XYConstraints(30, 90, 250, 26));
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, 356, -1));
        panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
        panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
        panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
        getContentPane().add(panel1, BorderLayout.WEST);
    }

    /**
     * OK checks the name, uploads, then closes once saved; a failure keeps it open with a message.
     * Cancel and the close button only close.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        if (src == btnOK)
        {
            // Only the emptiness check trims the text; the untrimmed text is compared and sent, so
            // " a" and "a" count as different names.
            String s = jTextName.getText();
            if (s.trim().length() == 0)
            {
                txtMsg.setText("请输入流程模板名称!");
                return;
            }
            // A null or empty list skips the duplicate check, and the save goes ahead. A failed
            // call stops the save, as no name can be checked.
            List list;
            try
            {
                // A ClassCastException from a reply that is not a List is also a RuntimeException,
                // so it ends up in the same read-failure branch.
                list = (List) Studio.mainFrame
                        .invokeServlet(Studio.mainFrame.ejburl
                                + "?method=getWFModelList&");
            } catch (RuntimeException e)
            {
                txtMsg.setText("读取模板列表失败，请检查服务器的状态!");
                return;
            }
            if (list != null && list.size() > 0)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    // The match is exact and case-sensitive on each element's toString, and the
                    // first match stops the save; a list holding "order" rejects "order" but
                    // accepts "Order".
                    if (list.get(i).toString().equals(s))
                    {
                        txtMsg.setText("已经存在的流程模板名称，请重新输入!");
                        return;
                    }
                }
            }
            OutputStream out = null;
            InputStream in = null;
            try
            {
                // The name travels in the query string, URL-encoded as UTF-8, so a name such as "a
                // b&c" arrives as a+b%26c instead of splitting the parameters.
                java.net.URL url = new URL(Studio.mainFrame.ejburl
                        + "?method=saveAsModel&param=" + URLEncoder.encode(s, "UTF-8"));
                URLConnection con = url.openConnection();
                // Output has to be enabled before getOutputStream is called, and caching is turned
                // off so that each save reaches the server.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setRequestProperty("Content-Type",
                        "application/octet-stream");
                out = con.getOutputStream();
                // The body is one serialized String: the graph state Vector is first serialized on
                // its own into byteOut, then Base64 encoded, and that text is what oos writes.
                ObjectOutputStream oos = new ObjectOutputStream(out);
                Vector v = Studio.mainFrame.graph.getArchiveableState();
                java.io.ByteArrayOutputStream byteOut = new java.io.ByteArrayOutputStream();
                java.io.ObjectOutputStream oOut = new java.io.ObjectOutputStream(
                        byteOut);
                oOut.writeObject(v);
                oOut.flush();
                byte[] outs = byteOut.toByteArray();
                // The MIME encoder breaks the text into lines of at most 76 characters separated
                // by CRLF, which a plain Base64 decoder rejects.
                java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
                String buf = encoder.encodeToString(outs);
                oos.writeObject(buf);
                oos.flush();
                // The body is flushed and closed before getInputStream, so the request is complete
                // before the reply is asked for.
                out.flush();
                oos.close();
                out.close();
                in = con.getInputStream();
                // The reply is the server's Boolean; anything else (false, or no answer when the
                // server failed) means the template was not saved.
                if (!Boolean.TRUE.equals(FlowObject.studioStream(in).readObject()))
                {
                    throw new Exception("服务器未能保存流程模板");
                }
                in.close();
            } catch (Exception e)
            {
                // I/O failures, an unexpected reply object and the rejection thrown above all
                // reach this branch and give the same message.
                System.out.println("保存流程模板文件失败，错误信息如下：");
                e.printStackTrace();
                txtMsg.setText("保存流程模板失败，请检查服务器的状态!");
                return;
            } finally
            {
                // These calls run on every exit: they close again the streams the success path
                // already closed, and the null checks cover a failure before either stream was
                // opened.
                closeQuietly(out);
                closeQuietly(in);
            }
            // This runs after a save only. A failure is shown in the dialog, which stays open for
            // another try.
            this.dispose();

        } else if (src == btnCancel || src == closeWinJB)
        {
            this.dispose();
        }

    }

    /**
     * Moves the dialog by the pointer's offset from origin. The label moves with the window, so
     * after each step the pointer is back at origin and the next event adds only new motion; at
     * (100, 200) with origin (10, 5), an event at (15, 8) moves the dialog to (105, 203).
     */
    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        Point frameP = this.getLocation();
        this
                .setLocation(frameP.x + e.getX() - origin.x, frameP.y
                        + e.getY() - origin.y);
    }

    /**
     * Records where in the label the pointer went down; titlebarlabel_mouseDragged measures every
     * later move from this point.
     */
    void titlebarlabel_mousePressed(MouseEvent e)
    {
        origin.x = e.getX();
        origin.y = e.getY();
    }

    /**
     * Closes c when it is not null and drops any IOException, so cleanup in the finally block
     * cannot replace the outcome the try or catch already set.
     */
    private static void closeQuietly(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            } catch (java.io.IOException e)
            {
            }
        }
    }
}
