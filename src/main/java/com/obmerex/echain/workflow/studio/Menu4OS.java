/*
 * Builds a popup menu whose entries register external resources with the server at
 * Studio.mainFrame.ejburl and list them in the main frame's resource tree. createOSMenu assembles
 * one submenu holding every entry. Most handlers open a dialog and build a semicolon-separated
 * key=value string. They send that string URL-encoded in the query of an addExternalResources
 * request, post the dialog's Map as a serialized Java object, and call readResponse to finish the
 * exchange. Only after that exchange succeeds is an ItemNode carrying the Map added to the tree.
 * One entry instead uploads a chosen archive through FileUpDownLoad, and all handlers share state
 * only through the static Studio.mainFrame.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.dialog.os.AddCOMDlg;
import com.obmerex.echain.workflow.studio.dialog.os.JavaLibDlg;
import com.obmerex.echain.workflow.studio.dialog.os.SetEMPBizDlg;
import com.obmerex.echain.workflow.studio.dialog.os.SetMailDlg;
import com.obmerex.echain.workflow.studio.dialog.os.SetSQLDlg;
import com.obmerex.echain.workflow.studio.dialog.os.SynServerDlg;
import com.obmerex.echain.workflow.studio.dialog.os.WebServiceDlg;
import com.obmerex.echain.workflow.studio.model.ItemNode;
import com.obmerex.echain.workflow.studio.util.FileUpDownLoad;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

public class Menu4OS
{

    public Menu4OS()
    {
    }

    /**
     * Reads and discards the whole response body so the exchange runs to completion before the
     * caller touches the tree. For an HTTP URL, obtaining the input stream is where the posted
     * body is sent and the status read, and an error status is thrown here as an IOException. Each
     * caller catches that exception and treats it as a failure. The stream is closed in finally
     * even when reading throws.
     */
    private static void readResponse(URLConnection con) throws IOException
    {
        InputStream in = con.getInputStream();
        try
        {
            byte[] buf = new byte[4096];
            // The 4096-byte buffer is reused on each pass; read returns -1 only at end of stream,
            // so the loop ends once the body is exhausted.
            while(in.read(buf) != -1)
                ;
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Builds a new popup on every call, so each returned menu has its own items and listeners. The
     * popup holds a single submenu. The Java library entries sit in a nested submenu inside it,
     * and the other entries are added straight to the outer submenu in the order they appear here,
     * which is the order users see.
     */
    public JPopupMenu createOSMenu()
    {
        JPopupMenu pop;
        JMenu jm;
        JMenu jmJavaLib;
        JMenuItem mi;
        pop = new JPopupMenu();
        jm = new JMenu("\u6DFB\u52A0\u5916\u90E8\u8D44\u6E90");
        // Every entry uses plain 12-point Dialog.
        jm.setFont(new Font("Dialog", Font.PLAIN, 12));
        jm.setIcon(MenuIcon.wizardiconwbzy);
        jmJavaLib = new JMenu("Java \u7C7B\u5E93");
        jmJavaLib.setFont(new Font("Dialog", Font.PLAIN, 12));
        jmJavaLib.setIcon(MenuIcon.wizardiconjavalib);
        // The Java library submenu is added first, so it is the top entry of the outer submenu.
        jm.add(jmJavaLib);
        mi = new JMenuItem("\u672C\u5730\u4E0A\u4F20JavaLib");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconsc);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Limits the chooser to names ending in .zip or .jar, plus any name with no dot at
                // all; directories without a dot in their name therefore stay visible and can be
                // browsed into.
                FileFilter filter = new FileFilter() {

                    public boolean accept(File file)
                    {
                        // The test is case-sensitive and looks only at the name: "lib.jar" and
                        // "bin" pass, while "LIB.JAR", "notes.txt" and a folder named "my.libs"
                        // are hidden.
                        return file.getName().endsWith(".zip") || file.getName().endsWith(".jar") || file.getName().indexOf(".") == -1;
                    }

                    public String getDescription()
                    {
                        return "Java\u7C7B\u5E93 (*.zip;*.jar)";
                    }

                }
;
                JFileChooser fileDlg = new JFileChooser();
                // Adding the filter makes it selectable and setting it makes it active when the
                // dialog opens; the chooser's default accept-all filter is not removed, so users
                // can still switch to it.
                fileDlg.addChoosableFileFilter(filter);
                fileDlg.setFileFilter(filter);
                // Cancel or an error returns without uploading.
                if(JFileChooser.APPROVE_OPTION != fileDlg.showOpenDialog(null))
                    return;
                File f = fileDlg.getSelectedFile();
                try
                {
                    // Sends the file to the server's UpLoadFile method, with the target directory
                    // passed as the param value; this string is built without URL encoding. Any
                    // exception from the upload, of whatever kind, leads to the failure dialog
                    // instead of the success one.
                    FileUpDownLoad.UpLoadFile(f, Studio.mainFrame.ejburl + "?method=UpLoadFile&param=ext\\externalresources\\jar\\");
                    // The success message includes the chosen file's full path from getPath.
                    ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "\u6DFB\u52A0Java\u7C7B\u5E93(" + f.getPath() + ")\u5B8C\u6210\uFF01");
                    // setWindow receives the main frame and the dialog before setSize and show;
                    // the same sequence recurs for most dialogs below.
                    Utilities.setWindow(Studio.mainFrame, dlg);
                    dlg.setSize(345, 150);
                    dlg.show();
                }
                catch(Exception ee)
                {
                    ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "\u6DFB\u52A0Java\u7C7B\u5E93\u5931\u8D25\uFF0C\u8BF7\u67E5\u770B\u540E\u53F0\u4FE1\u606F\uFF01");
                    Utilities.setWindow(Studio.mainFrame, dlg);
                    dlg.setSize(345, 150);
                    dlg.show();
                }
            }

        }
);
        jmJavaLib.add(mi);
        mi = new JMenuItem("\u5F15\u7528JavaLib");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconxz);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // isOK is read as soon as show returns, and nothing is sent unless it is true.
                JavaLibDlg dlg = new JavaLibDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                if(dlg.isOK)
                {
                    // This Map is both the source of the query string and the object posted in the
                    // body; a key it lacks shows up as the text "null", so a missing FILE gives
                    // "...;FILE=null".
                    Map hm = dlg.getReturnValue();
                    // Params are joined as key=value pairs separated by ';' and the whole string
                    // is URL-encoded. For example,
                    // name "lib1" and FILE "a.jar" give "name=lib1;type=JCL;FILE=a.jar".
                    String str = "name=" + hm.get("name") + ";type=JCL;FILE=" + hm.get("FILE");
                    try
                    {
                        // The whole key=value string is encoded as one param value, so
                        // "name=lib1;type=JCL;FILE=a.jar" travels as
                        // "name%3Dlib1%3Btype%3DJCL%3BFILE%3Da.jar", and any spaces become '+'.
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        // Output must be enabled before getOutputStream is called, or that call
                        // throws; caching is switched off so each add goes to the server.
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        // The body is a binary Java serialization stream, hence the octet-stream
                        // content type.
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        // ObjectOutputStream writes its stream header when constructed, then
                        // writeObject serializes the Map and everything it references; the
                        // receiving side needs an ObjectInputStream to read it.
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        // Both streams are closed before readResponse so the request body is
                        // complete before the response is requested.
                        oos.close();
                        out.close();
                        // Only when readResponse returns without throwing does control reach the
                        // tree update below.
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        // A failed request is printed and no node is added.
                        ex.printStackTrace();
                        return;
                    }
                    // The node is labelled with the entered name and carries the same Map that was
                    // posted.
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    // The node goes under DMTNS, and updateUI is called so jTreeOS reflects the
                    // new child.
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    // Rows are expanded from DMTNOS's child count down to row 1; row 0 is not
                    // touched by this loop. With 3 children, rows 3, 2 and 1 are expanded in that
                    // order. Working from the highest index down means that expanding a row never
                    // shifts the indices of the rows still to be expanded.
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    // Row 1 is selected no matter which node was just added.
                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jmJavaLib.add(mi);
        mi = new JMenuItem("Microsoft COM \u670D\u52A1");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconcom);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // AddCOMDlg supplies a Map with name and ProgID, sent with type=COM; after that,
                // the request and tree steps match those of the library reference entry.
                AddCOMDlg dlg = new AddCOMDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                if(dlg.isOK)
                {
                    Map hm = dlg.getReturnValue();
                    String str = "name=" + hm.get("name") + ";type=COM;ProgID=" + hm.get("ProgID");
                    try
                    {
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        oos.close();
                        out.close();
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("Microsoft .net \u670D\u52A1");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconnet);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                System.out.println("bbbb");
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("Webservice");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconwebservice);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Same flow as the library reference entry, with type=WebService and the dialog's
                // path value in the query string.
                WebServiceDlg dlg = new WebServiceDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                if(dlg.isOK)
                {
                    Map hm = dlg.getReturnValue();
                    String str = "name=" + hm.get("name") + ";type=WebService;path=" + hm.get("path");
                    try
                    {
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        oos.close();
                        out.close();
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("SQL \u6570\u636E\u5E93");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconsql);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Here the dialog's fields are read directly and the Map is built in this handler;
                // setWindow is given the size 345 by 200 instead of a separate setSize call.
                SetSQLDlg dlg = new SetSQLDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg, 345, 200);
                dlg.show();
                if(dlg.isOK)
                {
                    // The Map and the query string are filled in the same branch, so whenever a
                    // branch runs, the posted body holds at least name, type and ConType.
                    Map hm = new HashMap();
                    String str = null;
                    // jrb1, jrb2 and jrb3 are checked in that order, and only the first selected
                    // one counts. For example, with jrb2 selected, name "db" and JNDI name
                    // "jdbc/x" give "name=db;type=SQL;ConType=OutDataSource;jndi_name=jdbc/x".
                    if(dlg.jrb1.isSelected())
                    {
                        str = "name=" + dlg.txt1.getText() + ";type=SQL;ConType=SystemDefault";
                        hm.put("name", dlg.txt1.getText());
                        hm.put("type", "SQL");
                        hm.put("ConType", "SystemDefault");
                    } else
                    if(dlg.jrb2.isSelected())
                    {
                        str = "name=" + dlg.txt1.getText() + ";type=SQL;ConType=OutDataSource;jndi_name=" + dlg.txt2.getText();
                        hm.put("name", dlg.txt1.getText());
                        hm.put("type", "SQL");
                        hm.put("ConType", "OutDataSource");
                        hm.put("jndi_name", dlg.txt2.getText());
                    } else
                    if(dlg.jrb3.isSelected())
                    {
                        // The manual connection puts driver class, URL and user in the query
                        // string as well as in the map; the password goes only in the map.
                        str = "name=" + dlg.txt1.getText() + ";type=SQL;ConType=ManualConnection;driverclass=" + dlg.txt3.getText() + ";url=" + dlg.txt4.getText() + ";DBUser=" + dlg.txt5.getText();
                        hm.put("name", dlg.txt1.getText());
                        hm.put("type", "SQL");
                        hm.put("ConType", "ManualConnection");
                        hm.put("driverclass", dlg.txt3.getText());
                        hm.put("url", dlg.txt4.getText());
                        hm.put("DBUser", dlg.txt5.getText());
                        hm.put("pwd", dlg.txt6.getText());
                    }
                    // If none of the three buttons is selected, str is still null here;
                    // URLEncoder.encode then throws a NullPointerException inside the try, so the
                    // stack trace is printed, nothing is sent and no node is added.
                    try
                    {
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        oos.close();
                        out.close();
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("\u90AE\u4EF6\u670D\u52A1");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconmail);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // SetMailDlg supplies the Map that is posted whole; the request and tree steps
                // match those of the other entries.
                SetMailDlg dlg = new SetMailDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                if(dlg.isOK)
                {
                    Map hm = dlg.getReturnValue();
                    // The mail entry puts pop3 and username in the query string as well as in the
                    // posted map; the password goes only in the posted map.
                    String str = "name=" + hm.get("name") + ";type=Mail;pop3=" + hm.get("pop3") + ";username=" + hm.get("username");
                    try
                    {
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        oos.close();
                        out.close();
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("JMS \u6D88\u606F\u670D\u52A1");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconjms);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                System.out.println("bbbb");
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("EMP\u4E1A\u52A1\u6784\u4EF6");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconemp);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                SetEMPBizDlg dlg = new SetEMPBizDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                if(dlg.isOK)
                {
                    Map hm = dlg.getReturnValue();
                    // For example, name "n", EMPBiz "b", EMPFlow "f" and OP "o" give
                    // "name=n;type=EMPBiz;EMPBiz=b;EMPFlow=f;OP=o", where EMPBiz appears both as
                    // the type value and as a key of its own.
                    String str = "name=" + hm.get("name") + ";type=EMPBiz;EMPBiz=" + hm.get("EMPBiz") + ";EMPFlow=" + hm.get("EMPFlow") + ";OP=" + hm.get("OP");
                    try
                    {
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        oos.close();
                        out.close();
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jm.add(mi);
        mi = new JMenuItem("\u540C\u6B65\u670D\u52A1\u5668");
        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
        mi.setIcon(MenuIcon.wizardiconxd);
        mi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                SynServerDlg dlg = new SynServerDlg(Studio.mainFrame);
                Utilities.setWindow(Studio.mainFrame, dlg);
                dlg.setSize(345, 150);
                dlg.show();
                if(dlg.isOK)
                {
                    Map hm = dlg.getReturnValue();
                    // Same flow as the Webservice entry, with type=synServer and the dialog's path
                    // value.
                    String str = "name=" + hm.get("name") + ";type=synServer;path=" + hm.get("path");
                    try
                    {
                        URL url = new URL(Studio.mainFrame.ejburl + "?method=addExternalResources&param=" + URLEncoder.encode(str, "UTF-8"));
                        URLConnection con = url.openConnection();
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/octet-stream");
                        java.io.OutputStream out = con.getOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(out);
                        oos.writeObject(hm);
                        oos.flush();
                        out.flush();
                        oos.close();
                        out.close();
                        readResponse(con);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    ItemNode itemnode = new ItemNode(hm.get("name"));
                    itemnode.setDataObject(hm);
                    Studio.mainFrame.DMTNS.add(itemnode);
                    Studio.mainFrame.jTreeOS.updateUI();
                    int i = Studio.mainFrame.DMTNOS.getChildCount();
                    for(i = i; i > 0; i--)
                        Studio.mainFrame.jTreeOS.expandRow(i);

                    Studio.mainFrame.jTreeOS.setSelectionRow(1);
                }
            }

        }
);
        jm.add(mi);
        // Only the outer submenu is added to the popup, so every entry is reached through it.
        pop.add(jm);
        return pop;
    }
}
