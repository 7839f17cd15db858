/*
 * Builds the right-click menu for a script editor pane and returns it as one JPopupMenu. The menu
 * holds a nested wizard submenu followed by help and syntax-check items. Every wizard action
 * writes into the pane stored in the jta field in one of four ways: it appends a generated code
 * template after the existing text, replaces the text outright, inserts a placeholder at the
 * caret, or opens a dialog that receives the pane. Each dialog is created fresh on every click
 * with Studio.mainFrame as its parent, passed through Utilities.setWindow, then shown.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.DynamicInvokeDlg;
import com.obmerex.echain.workflow.studio.dialog.ExtFillDlg;
import com.obmerex.echain.workflow.studio.dialog.HelpDlg;
import com.obmerex.echain.workflow.studio.dialog.InvokeRuleDlg;
import com.obmerex.echain.workflow.studio.dialog.JumpWFDlg;
import com.obmerex.echain.workflow.studio.dialog.ReceiveMailDlg;
import com.obmerex.echain.workflow.studio.dialog.RouteConditionDlg;
import com.obmerex.echain.workflow.studio.dialog.SendMailDlg;
import com.obmerex.echain.workflow.studio.dialog.SetWFVariantDlg;
import com.obmerex.echain.workflow.studio.dialog.StartWFDlg;
import com.obmerex.echain.workflow.studio.dialog.SyntaxDlg;
import com.obmerex.echain.workflow.studio.dialog.os.ExcuteSQLDlg;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteCOMDlg;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteEMPBizDlg;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteJavaLibDlg;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteWSDlg;
import com.obmerex.echain.workflow.studio.ui.EditorTextPane;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

public class Menu4ScriptPopupMenu
{
	/**
	 * Target pane for every listener built below. The listeners read this field when they are
	 * clicked, not when they are built, so calling createScriptPopMenu again on the same object
	 * makes menus built earlier write into the newer pane.
	 */
	JTextPane jta;
	
	/**
	 * Builds a new menu tree on each call and stores aJta first, because all the listeners
	 * dereference jta. The items appear in the order of their add calls, so reordering the add
	 * lines reorders the menu.
	 */
	public JPopupMenu createScriptPopMenu(JTextPane aJta)
	{
		// Must come before any click can happen; a null pane here makes every action below fail
		// with a NullPointerException when used.
		this.jta=aJta;
		
		//弹出菜单
		JPopupMenu pop = new JPopupMenu();
		
		//向导
		JMenu jm=new JMenu("向导");
		// Each menu and item gets its own plain 12-point Dialog font, which keeps the Chinese
		// labels readable at a uniform size.
		jm.setFont(new Font("Dialog",Font.PLAIN,12));
		jm.setIcon(MenuIcon.wizardiconxd);
		
		//引用外部资源
		JMenu jmOS=new JMenu("引用外部资源");
		jmOS.setFont(new Font("Dialog",Font.PLAIN,12));
		jmOS.setIcon(MenuIcon.wizardiconwbzy);
		// The external-resource submenu is attached to the wizard menu before its own children are
		// filled in; Swing allows this because the children are added to the same JMenu object
		// afterwards.
		jm.add(jmOS);
		
		//COM
		JMenu jmCOM=new JMenu("COM");
		jmCOM.setFont(new Font("Dialog",Font.PLAIN,12));
		jmCOM.setIcon(MenuIcon.wizardiconcom);
		jmOS.add(jmCOM);
		
		//COM MS Office
		JMenu jmOffice=new JMenu("Microsoft Office");
		jmOffice.setFont(new Font("Dialog",Font.PLAIN,12));
		jmOffice.setIcon(MenuIcon.wizardiconoffice);
		jmCOM.add(jmOffice);
		
		//COM MS Office Word
		JMenuItem mi=new JMenuItem("Word");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconword);
		// The template listeners below share one pattern: keep the current text, add a newline if
		// that text is non-empty, append the template, then replace the pane content with the
		// result.
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				StringBuffer sb=new StringBuffer();
				// Both null and empty text skip the separator. For example, "a=1" becomes "a=1\n"
				// followed by the template, while an empty pane receives the template alone with
				// no leading blank line.
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
			    sb.append("try{\n");
			    sb.append("org.jawin.win32.Ole32.CoInitialize();\n");
				// The snippet opens a COM dispatch on the Word application through the Jawin
				// library and makes it visible before opening a document.
				sb.append("org.jawin.DispatchPtr app = new org.jawin.DispatchPtr(\"Word.Application\");\n");
				sb.append("app.put(\"Visible\",true);\n");
				sb.append("org.jawin.DispatchPtr docs = (org.jawin.DispatchPtr)app.get(\"Documents\");\n");
				// The four backslashes in this source literal become two in the generated text,
				// and those two form one escaped backslash once the snippet is read as a Java
				// string. E:\\\\WordTest.doc here therefore becomes "E:\\WordTest.doc" in the
				// pane, which names E:\WordTest.doc.
				sb.append("org.jawin.DispatchPtr doc = (org.jawin.DispatchPtr) docs.invoke(\"Open\",\"E:\\\\WordTest.doc\");//打开Word文档\n");
				// Lines written with a leading // go into the pane as comments, giving the user
				// alternatives (new document, save, save as, quit) to enable by hand.
				sb.append("//org.jawin.DispatchPtr doc = (org.jawin.DispatchPtr)docs.invoke(\"Add\");//新建Word文档\n");
				sb.append("doc.put(\"Content\", \"添加word文档内容\"); \n");
				sb.append("//doc.invoke(\"Save\");//保存\n");
				sb.append("//doc.invoke(\"SaveAs\",\"E:\\\\WordTest2.doc\");//另存\n");
				sb.append("//app.invoke(\"Quit\");//退出Word\n");
				sb.append("//app.close();\n");
				sb.append("org.jawin.win32.Ole32.CoUninitialize();\n");
				sb.append("}\n");
				sb.append("catch(Exception ex){\n");
			    sb.append("}\n");
				// setText replaces the whole content and does not use the caret, so the template
				// always lands at the end of the script.
				jta.setText(sb.toString());      
			}
		});        
		jmOffice.add(mi);        
		
		//COM MS Office Excel
		mi=new JMenuItem("Excel");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconexcel);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				StringBuffer sb=new StringBuffer();
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
			    sb.append("try{\n");
			    sb.append("org.jawin.win32.Ole32.CoInitialize();\n");
				// The Excel template follows the Word one but walks Workbooks, then Worksheets,
				// then a sheet before it reaches a cell range.
				sb.append("org.jawin.DispatchPtr app = new org.jawin.DispatchPtr(\"Excel.Application\");\n");
				sb.append("app.put(\"Visible\",true);\n");
				sb.append("org.jawin.DispatchPtr books  = (org.jawin.DispatchPtr)app.get(\"Workbooks\");\n");
				sb.append("org.jawin.DispatchPtr book   = (org.jawin.DispatchPtr)books.invoke(\"Open\", \"E:\\\\ExcelTest.xls\");//打开Excel文档\n");
				sb.append("//org.jawin.DispatchPtr book   = (org.jawin.DispatchPtr)books.invoke(\"Add\");//新建Excel文档\n");
				sb.append("org.jawin.DispatchPtr sheets = (org.jawin.DispatchPtr)book.get(\"Worksheets\");\n");
				// The sheet is picked by index 1 through the Item property.
				sb.append("org.jawin.DispatchPtr sheet  = (org.jawin.DispatchPtr)sheets.get(\"Item\", new Integer(\"1\"));\n");
				sb.append("org.jawin.DispatchPtr excelField = (org.jawin.DispatchPtr)sheet.get(\"Range\",\"A23\");//获取单元格\n");
				sb.append("//String str=(String)excelField.get(\"Value\");\n");
				// Writes a literal into A23 through Value; the next two lines put a formula into
				// C23 through Formula, so C23 holds twice the value of C17.
				sb.append("excelField.put(\"Value\", \"Hello World!\");//设置值\n");
				sb.append("excelField = (org.jawin.DispatchPtr)sheet.get(\"Range\",\"C23\");\n");
				sb.append("excelField.put(\"Formula\", \"=C17*2\");//设置计算公式\n");
				sb.append("book.invoke(\"Save\");//保存\n");
				sb.append("//book.invoke(\"SaveAs\",\"E:\\\\ExcelTest2.xls\");//另存\n");
				// Unlike the Word template, this one saves, quits and closes the application
				// inside the snippet.
				sb.append("app.invoke(\"Quit\");\n");
				sb.append("app.close();\n");
				sb.append("org.jawin.win32.Ole32.CoUninitialize();\n");
				sb.append("}\n");
				sb.append("catch(Exception ex){\n");
			    sb.append("}\n");
				jta.setText(sb.toString());      
			}
		});        
		jmOffice.add(mi);        
    
		//COM MS Office PowerPoint
		mi=new JMenuItem("PowerPoint");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconpowerpoint);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				StringBuffer sb=new StringBuffer();
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
			    sb.append("try{\n");
			    sb.append("org.jawin.win32.Ole32.CoInitialize();\n");
				sb.append("org.jawin.DispatchPtr app = new org.jawin.DispatchPtr(\"PowerPoint.Application\");\n");
				sb.append("app.put(\"Visible\",true);\n");
				sb.append("org.jawin.DispatchPtr preses = (org.jawin.DispatchPtr)app.get(\"Presentations\");\n");
				sb.append("org.jawin.DispatchPtr doc = (org.jawin.DispatchPtr) preses.invoke(\"Open\",\"E:\\\\PowerPointTest.ppt\");//打开PowerPoint文档\n");
				sb.append("//org.jawin.DispatchPtr doc = (org.jawin.DispatchPtr) preses.invoke(\"Add\");//新建PowerPoint文档\n");
				sb.append("org.jawin.DispatchPtr slides = (org.jawin.DispatchPtr)doc.get(\"Slides\");\n");
				// The two integers follow the file's own note: the slide is added at position 3
				// with layout 2.
				sb.append("org.jawin.DispatchPtr slide = (org.jawin.DispatchPtr) slides.invoke(\"Add\", new Integer(3), new Integer(2));//新建幻灯片,第3页，版面2\n");
				sb.append("org.jawin.DispatchPtr shapes = (org.jawin.DispatchPtr)slide.get(\"Shapes\");\n");
				// Shapes 1 and 2 of the new slide receive the title text and the body text through
				// their TextFrame and TextRange.
				sb.append("org.jawin.DispatchPtr shape = (org.jawin.DispatchPtr) shapes.invoke(\"Item\", new Integer(1));\n");
				sb.append("org.jawin.DispatchPtr frame = (org.jawin.DispatchPtr)shape.get(\"TextFrame\");\n");
				sb.append("org.jawin.DispatchPtr range = (org.jawin.DispatchPtr)frame.get(\"TextRange\");\n");
				sb.append("range.put(\"Text\", \"这里输入标题\");\n");
				sb.append("shape = (org.jawin.DispatchPtr) shapes.invoke(\"Item\", new Integer(2));\n");
				sb.append("frame = (org.jawin.DispatchPtr)shape.get(\"TextFrame\");\n");
				sb.append("range = (org.jawin.DispatchPtr)frame.get(\"TextRange\");\n");
				sb.append("range.put(\"Text\", \"这里输入正文内容!\");\n");

				sb.append("//doc.invoke(\"Save\");//保存\n");
				// This template saves to a second file name, leaving the opened file as it was,
				// and then quits.
				sb.append("doc.invoke(\"SaveAs\",\"E:\\\\PowerPointTest2.ppt\");//另存\n");
				sb.append("app.invoke(\"Quit\");\n");
				sb.append("app.close();\n");
				sb.append("org.jawin.win32.Ole32.CoUninitialize();\n");
				sb.append("}\n");
				sb.append("catch(Exception ex){\n");
			    sb.append("}\n");
				jta.setText(sb.toString());      
			}
		});        
		jmOffice.add(mi);        
		
		mi=new JMenuItem("自定义");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconzdy);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// Every dialog-backed item hands the dialog the pane itself, not a copy of its
				// text, so whatever the dialog writes goes straight into the editor. The numbers
				// given to setWindow differ from item to item.
				QuoteCOMDlg dlg=new QuoteCOMDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,300,100);
				dlg.show();
			}
		});        
		// This item is attached to the COM menu itself, next to the Office submenu rather than
		// inside it.
		jmCOM.add(mi);        
		
		
		
		//Java类库
		mi=new JMenuItem("Java类库");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconjavalib);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				QuoteJavaLibDlg dlg=new QuoteJavaLibDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,500,180);
				dlg.show();
			}
		});        
		jmOS.add(mi);     
		
		//WebServive
		mi=new JMenuItem("WebServive");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconwebservice);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				QuoteWSDlg dlg=new QuoteWSDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();

			}
		});        
		jmOS.add(mi);        
		
		//"SQL数据库操作"
		mi=new JMenuItem("SQL数据库操作");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconsql);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				ExcuteSQLDlg dlg=new ExcuteSQLDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();

			}
		});        
		jmOS.add(mi); 
		
		
		//"邮件服务"
		JMenu jmMail=new JMenu("邮件服务");
		jmMail.setFont(new Font("Dialog",Font.PLAIN,12));
		jmMail.setIcon(MenuIcon.wizardiconmail);
		
		
		//发送邮件
		mi=new JMenuItem("发送邮件");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconsendmail);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				SendMailDlg dlg=new SendMailDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,475,405);
				dlg.show();
			}
		});        
		jmMail.add(mi);        
		
		
		//接收邮件
		mi=new JMenuItem("接收邮件");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconreceivemail);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				ReceiveMailDlg dlg=new ReceiveMailDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();
			}
		});        
		jmMail.add(mi);     
		
		// The mail submenu joins the external-resource menu only after both of its items are
		// built.
		jmOS.add(jmMail);
		
		mi=new JMenuItem("EMP业务构件");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconemp);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				QuoteEMPBizDlg dlg=new QuoteEMPBizDlg(Studio.mainFrame,jta);

				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();
			}
		});        
		jmOS.add(mi);
		
		//流程启动条件
		mi=new JMenuItem("流程启动条件");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlcqdtj);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				System.out.println("=====");
			}
		});        
		jm.add(mi);
		
		//路由条件判断
		JMenu jmRouteCondition=new JMenu("路由条件判断");
		jmRouteCondition.setFont(new Font("Dialog",Font.PLAIN,12));
		jmRouteCondition.setIcon(MenuIcon.wizardiconlytjpd);
		// Route-condition helpers sit in their own submenu under the wizard menu.
		jm.add(jmRouteCondition);
		
		mi=new JMenuItem("流程变量");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlcblsz);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				RouteConditionDlg dlg=new RouteConditionDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,675,455);
				dlg.show();
			}
		});        
		jmRouteCondition.add(mi);
		
		mi=new JMenuItem("调用规则");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardicongzyq);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				InvokeRuleDlg dlg=new InvokeRuleDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();

			}
		});        
		jmRouteCondition.add(mi);        
		
		mi=new JMenuItem("自定义扩展");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.menuiconsysconfig);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				ExtFillDlg dlg=new ExtFillDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();
			}
		});        
		jmRouteCondition.add(mi);     
		
		mi=new JMenuItem("缺省路由(otherwise)");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlcgq);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// Unlike the template items, this one discards any existing text and leaves only
				// the otherwise marker.
				jta.setText("@{otherwise}");
			}
		});        
		jmRouteCondition.add(mi);        
		
		mi=new JMenuItem("动态调用类");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardicondtdyl);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				DynamicInvokeDlg dlg=new DynamicInvokeDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();
			}
		});        
		// Attached to the wizard menu directly, not to the route-condition submenu built just
		// above.
		jm.add(mi);     
		
		//发起新流程
		mi=new JMenuItem("发起新流程");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconfqxlc);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				StartWFDlg dlg=new StartWFDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();

			}
		});        
		jm.add(mi);     
		
		
		//流程变量设置
		mi=new JMenuItem("流程变量设置");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlcblsz);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				SetWFVariantDlg dlg=new SetWFVariantDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,675,455);
				dlg.show();
			}
		});        
		jm.add(mi);        
		
		//规则引擎
		mi=new JMenuItem("规则引擎");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardicongzyq);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				StringBuffer sb=new StringBuffer();
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
				// The rule-engine template gets a new working memory from the RuleBase singleton,
				// asserts obj, fires all rules and then sets savesign to yes in obj.paramMap.
				sb.append("com.obmerex.shuffle.WorkingMemory workingmemory=com.obmerex.shuffle.rule.RuleBase.getInstance().newWorkingMemory();//创建新的工作空间\n");
				sb.append("//workingmemory.setTargetRuleSetNamee(\"ShuffleTest\");//设置目标规则集\n");
				// The snippet refers to obj without declaring it, as do the templates below that
				// use obj.
				sb.append("workingmemory.assertObject(obj);//加入事实对象\n");
				sb.append("workingmemory.fireAllRules();//触发规则计算\n");
				sb.append("obj.paramMap.put(\"savesign\",\"yes\");//保存实例变量\n");
				jta.setText(sb.toString());
			}
		});        
		jm.add(mi);
		
		mi=new JMenuItem("保存业务数据");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.menuiconsave);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				StringBuffer sb=new StringBuffer();
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
				// Appends two lines that pass obj to EMPIF.updateRecord and keep the returned
				// string in retValue.
				sb.append("EMPIF empif=new EMPIF();\n");
				sb.append("String retValue=empif.updateRecord(obj);\n");
				jta.setText(sb.toString());
			}
		});        
		jm.add(mi);   
		
		
		//异常处理
		JMenu jmEx=new JMenu("异常处理");
		jmEx.setFont(new Font("Dialog",Font.PLAIN,12));
		jmEx.setIcon(MenuIcon.wizardiconyccl);
		jm.add(jmEx);
		
		mi=new JMenuItem("流程跳转");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlctz);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
		
				JumpWFDlg dlg=new JumpWFDlg(Studio.mainFrame,jta);
				Utilities.setWindow(Studio.mainFrame,dlg,345,150);
				dlg.show();

			}
		});        
		jmEx.add(mi);     
		
		mi=new JMenuItem("流程挂起");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlcgq);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				StringBuffer sb=new StringBuffer();
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
				// The suspend template fills an EVO with the instance ID and current user ID taken
				// from obj, then passes it to WorkFlowClient.webHangWF.
				sb.append("EVO evo=new EVO();\n");
				sb.append("evo.setInstanceID(obj.getInstanceID());\n");
				sb.append("evo.setCurrentUserID(obj.getCurrentUserID());\n");
				sb.append("WorkFlowClient wfc=new WorkFlowClient();\n");
				sb.append("evo=wfc.webHangWF(evo);//调用流程挂起接口\n");
				jta.setText(sb.toString());
			}
		});        
		jmEx.add(mi);     
		
		
		mi=new JMenuItem("流程终止");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.wizardiconlczz);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				StringBuffer sb=new StringBuffer();
				if(jta.getText()!=null&&jta.getText().length()>0){
					sb.append(jta.getText()+"\n");
				}
				sb.append("try{\n");
				sb.append("EVO evo=new EVO();\n");
				sb.append("evo.setInstanceID(obj.getInstanceID());\n");
				sb.append("evo.setCurrentUserID(obj.getCurrentUserID());\n");
				// The terminate template also sets the node ID and calls WfEngine with obj's
				// connection. The snippet's catch variable e belongs to the generated text, not to
				// this listener's event parameter.
				sb.append("evo.setNodeID(obj.getNodeID());\n");
				sb.append("//evo.setSPStatus(\"\");//审批状态（可选）0：审批中,1：同意,2：不同意,3：部分同意,4：不明确\n");
				sb.append("WfEngine we=new WfEngine();\n");
				sb.append("evo=we.wfEndWFWholeDocSubmit(evo,obj.getConnection());//调用流程终止接口\n");
				sb.append("}\n");
				sb.append("catch(Exception e){}\n");
				jta.setText(sb.toString());
			}
		});        
		jmEx.add(mi);     
		
		
		//流程常量
		JMenu jmWFVar=new JMenu("流程常量");
		jmWFVar.setFont(new Font("Dialog",Font.PLAIN,12));
		jmWFVar.setIcon(MenuIcon.wizardiconvar);
		jm.add(jmWFVar);
		
		// Items are built from the key set of Studio.mainFrame.mapWFVar as it is at this moment,
		// in that set's iteration order. Keys added to the map later only appear when the menu is
		// built again, and an empty map leaves the submenu with no items.
		Iterator it=Studio.mainFrame.mapWFVar.keySet().iterator();
		while(it.hasNext()){
			// A new final local on each pass gives every anonymous listener its own name, so each
			// item inserts its own variable and not the last one seen.
			final String varname=(String)it.next();
			
			mi=new JMenuItem(varname);
			mi.setFont(new Font("Dialog",Font.PLAIN,12));
			mi.setIcon(MenuIcon.wizardicondot);
			mi.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Inserts at the caret instead of replacing the text. The cast requires the
					// pane to be an EditorTextPane; a plain JTextPane throws ClassCastException on
					// click. For example, key amount with the caret at 5 places ${amount} starting
					// at offset 5.
					int pos=jta.getCaretPosition();
					((EditorTextPane)jta).insert("${"+varname+"}",pos);
				}
			});        
			jmWFVar.add(mi);
		}
		
		//向导
		pop.add(jm);
		
		//范例帮助
		mi=new JMenuItem("范例帮助");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.menuiconhelp2);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// The help dialog receives only the name script.txt, not the pane, so it cannot
				// change the script.
				HelpDlg dlgHelp=new HelpDlg(Studio.mainFrame,"script.txt");
				Utilities.setWindow(Studio.mainFrame,dlgHelp,675,455);
				dlgHelp.show();
			}
		});        
		pop.add(mi);  
		
		mi=new JMenuItem("语法检查");
		mi.setFont(new Font("Dialog",Font.PLAIN,12));
		mi.setIcon(MenuIcon.menuiconcheck);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The syntax dialog receives the text as it is at the moment of the click, as a
				// String, so edits made later in the pane are not seen by the open dialog.
				SyntaxDlg dlg=new SyntaxDlg(Studio.mainFrame,jta.getText());
				Utilities.setWindow(Studio.mainFrame,dlg,675,455);
				dlg.show();
			}
		});        
		pop.add(mi);  
		
		// The caller owns the returned menu and decides where it is shown; nothing here attaches
		// it to the pane.
		return pop;
	}
}
