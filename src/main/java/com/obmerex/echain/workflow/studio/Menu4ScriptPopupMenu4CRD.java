/*
 * Builds the right-click menu for a CRD script pane: a top entry that opens the EMP business
 * component dialog, and a route condition submenu with three dialog entries and one entry that
 * writes a default route. Each dialog is built with the studio main frame and the pane, passed to
 * Utilities.setWindow, then shown. The listeners read the pane from the inherited jta field at
 * click time, not from the parameter, so the field must be set before any item is used.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.ExtFillDlg;
import com.obmerex.echain.workflow.studio.dialog.InvokeRuleDlg;
import com.obmerex.echain.workflow.studio.dialog.RouteConditionDlg;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteEMPBizDlg;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

/**
 * 流程CRD里的弹出菜单
 */
public class Menu4ScriptPopupMenu4CRD extends Menu4ScriptPopupMenu {
	/**
	 * CRD里的弹出菜单
	 */
	@Override
	public JPopupMenu createScriptPopMenu(JTextPane jta) {
		// Set first so the listeners can reach the pane; a later call with another pane also
		// retargets items in menus built by earlier calls, because they all read this one field.
		this.jta = jta;
		JPopupMenu pop = new JPopupMenu();
		JMenuItem mi = new JMenuItem("EMP业务构件");
		// Every entry in this menu uses plain 12-point Dialog.
		mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mi.setIcon(MenuIcon.wizardiconemp);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				QuoteEMPBizDlg dlg = new QuoteEMPBizDlg(Studio.mainFrame, Menu4ScriptPopupMenu4CRD.this.jta);
				Utilities.setWindow(Studio.mainFrame, dlg, 345, 150);
				dlg.show();
			}
		});
		pop.add(mi);

		// Added to the popup before its items exist, so it shows second; its four items then show
		// in the order they are added below.
		JMenu jmRouteCondition = new JMenu("路由条件判断");
		jmRouteCondition.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jmRouteCondition.setIcon(MenuIcon.wizardiconlytjpd);
		pop.add(jmRouteCondition);

		mi = new JMenuItem("流程变量");
		mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mi.setIcon(MenuIcon.wizardiconlcblsz);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RouteConditionDlg dlg = new RouteConditionDlg(Studio.mainFrame,
						Menu4ScriptPopupMenu4CRD.this.jta);
				// This dialog gets 675 and 455, while the other three dialogs get 345 and 150.
				Utilities.setWindow(Studio.mainFrame, dlg, 675, 455);
				dlg.show();
			}
		});
		jmRouteCondition.add(mi);
		mi = new JMenuItem("调用规则");
		mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mi.setIcon(MenuIcon.wizardicongzyq);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InvokeRuleDlg dlg = new InvokeRuleDlg(Studio.mainFrame, Menu4ScriptPopupMenu4CRD.this.jta);
				Utilities.setWindow(Studio.mainFrame, dlg, 345, 150);
				dlg.show();
			}
		});
		jmRouteCondition.add(mi);

		mi = new JMenuItem("自定义扩展");
		mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mi.setIcon(MenuIcon.menuiconsysconfig);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ExtFillDlg dlg = new ExtFillDlg(Studio.mainFrame, Menu4ScriptPopupMenu4CRD.this.jta);
				Utilities.setWindow(Studio.mainFrame, dlg, 345, 150);
				dlg.show();
			}
		});
		jmRouteCondition.add(mi);

		mi = new JMenuItem("缺省路由(otherwise)");
		mi.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		mi.setIcon(MenuIcon.wizardiconlcgq);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setText replaces the whole document rather than inserting at the caret, so a
				// pane holding a longer condition ends up holding only @{otherwise}.
				Menu4ScriptPopupMenu4CRD.this.jta.setText("@{otherwise}");
			}
		});
		jmRouteCondition.add(mi);

		return pop;
	}
}
