/*
 * Supplies the script editor's popup menu. It creates the Menu4ScriptPopupMenu class named in
 * PropertyTable.menu4Script through reflection on first use, keeps it in a static field shared by
 * all instances, and delegates to it with this object's text pane.
 */
package com.obmerex.echain.workflow.studio;

import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

/**
* 创建脚本编写处的右键菜单
*/
public class Menu4Script
{
    JTextPane jta;

    public Menu4Script(JTextPane jta)
    {
        this.jta = jta;
    }
    private static Menu4ScriptPopupMenu _instance = null;

    public JPopupMenu createScriptPopMenu()
    {
        if(_instance == null)
        {
            String classname = PropertyTable.menu4Script;//获得创建此编辑器的右键菜单的实现类
            try
            {
                _instance = (Menu4ScriptPopupMenu)Class.forName(classname).newInstance();
            }
            catch(Exception e)
            {
                System.out.println("无法创建Menu4ScriptPopupMenu实现类：" + classname + ",该类必须继承自com.ecc.echain.workflow.studio.Menu4ScriptPopupMenu，请检查您的设置是否正确！");
                // _instance stays null on failure, so the next call tries to create it again.
                return null;
            }
        }
        return _instance.createScriptPopMenu(jta);
    }

}
