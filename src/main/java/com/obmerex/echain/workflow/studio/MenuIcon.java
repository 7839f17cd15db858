/*
 * Holds the studio's menu, toolbar and wizard icons as public static fields, each built from a
 * classpath image when MenuIcon is first initialized. The fields are set in the order they are
 * declared, so the first read of any one of them, such as MenuIcon.wizardiconemp from the CRD
 * script popup menu, loads all of them. Every path starts with a slash, so Class.getResource
 * resolves it from the classpath root and MarqueeHandlerEx.class only supplies the class loader.
 * The fields are not final, so an assignment anywhere changes the icon for every later reader.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.util.ImageIcon;

/**
 * 此类中存放各种菜单和按钮图标 
 */
public class MenuIcon {
	//按钮图标
	public static ImageIcon menuiconadd = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/add.png"));	
	/**
	 * This first group mixes png files under /images/menuicon with one gif from /images, and none
	 * of them pass the second string argument that most toolbar icons below carry.
	 */
	public static ImageIcon menuiconsave = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/save.png"));	
	public static ImageIcon menuiconrefresh = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/refresh.png"));	
	/**
	 * Loads delete.png, while menuicondelete further down loads delete.gif from the same folder,
	 * so the two fields differ only by extension and give different images.
	 */
	public static ImageIcon menuicondelete2 = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/delete.png"));	
	public static ImageIcon menuiconcheckin = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/checkin.png"));	
	public static ImageIcon menuiconcheckout = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/checkout.png"));	
	public static ImageIcon menuiconpublish = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/publish.png"));	
	public static ImageIcon menuiconbug = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/bug.png"));	
	public static ImageIcon menuiconedit = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/edit.png"));	
	public static ImageIcon menuiconmove = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/move.png"));	
	public static ImageIcon menuiconfolder = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/folder.png"));	
	public static ImageIcon menuiconfolderadd = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/folder_add.png"));	
	public static ImageIcon menuiconfoldergo = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/menuicon/folder_go.png"));	
	/**
	 * Unlike menuiconhelp, which reads /images/menuicon/help.gif, this one reads help.gif from the
	 * /images root.
	 */
	public static ImageIcon menuiconhelp2 = new ImageIcon(MarqueeHandlerEx.class.getResource("/images/help.gif"));	
	
	//流程图编辑器工具栏按钮图标
	public static ImageIcon imageNew = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/new.gif"), "new");
	/**
	 * Toolbar icons pass a second string after the URL, and the plain and C variants of one button
	 * share it; for example imageOpen and imageOpenC both pass open.
	 */
	public static ImageIcon imageOpen = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/open.gif"), "open");
	public static ImageIcon imageOpenC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/open_c.gif"), "open");
	public static ImageIcon imageSave = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/save.gif"), "save");
	public static ImageIcon imageSaveC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/save_c.gif"), "save");
	public static ImageIcon imageExpImg = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/importpicture.gif"), "importpicture");
	public static ImageIcon imageExpXML = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/importxml.gif"), "importxml");
	/**
	 * Read from /images rather than /images/toolicon, and separate from menuiconprint, which loads
	 * /images/menuicon/print.gif.
	 */
	public static ImageIcon imagePrint = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/print.gif"), "print");

	/**
	 * Undo and redo each have a plain and a C file with no D file; both undo fields pass undo and
	 * both redo fields pass redo.
	 */
	public static ImageIcon imageUndo = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/undo.gif"), "undo");
	public static ImageIcon imageRedo = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/redo.gif"), "redo");
	public static ImageIcon imageUndoC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/undo_c.gif"), "undo");
	public static ImageIcon imageRedoC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/redo_c.gif"), "redo");
	public static ImageIcon imageZoomOut = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/zoomout.gif"), "zoomout");
	public static ImageIcon imageZoomIn = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/zoomin.gif"), "zoomin");
	/**
	 * From here most tools are triples of plain, D and C files whose names end in nothing, _d and
	 * _c, all three passing the same string, as the start fields do.
	 */
	public static ImageIcon imageStart = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/start.gif"), "start");
	public static ImageIcon imageStartD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/start_d.gif"), "start");
	public static ImageIcon imageStartC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/start_c.gif"), "start");
	
	public static ImageIcon imageEnd = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/end.gif"), "end");
	public static ImageIcon imageEndD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/end_d.gif"), "end");
	public static ImageIcon imageEndC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/end_c.gif"), "end");
	public static ImageIcon imageSelect = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/select.gif"), "select");
	/**
	 * Built from the URL alone, unlike imageSelect, which passes select; the select tool also has
	 * no C file.
	 */
	public static ImageIcon imageSelectD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/select_d.gif"));
	/**
	 * The edge-line fields read the connect files and pass connect, so the string follows the file
	 * name rather than the field name.
	 */
	public static ImageIcon imageEdgeLine = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/connect.gif"), "connect");
	public static ImageIcon imageEdgeLineD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/connect_d.gif"), "connect");
	public static ImageIcon imageEdgeLineC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/connect_c.gif"), "connect");
	/**
	 * Syntax check has only a plain and a C file, and imageActSize below has a single file with no
	 * variants.
	 */
	public static ImageIcon imageCheck = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/syntaxcheck.gif"), "syntaxcheck");
	public static ImageIcon imageCheckC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/syntaxcheck_c.gif"), "syntaxcheck");
	public static ImageIcon imageActSize = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/actualsize.gif"), "actualsize");
	public static ImageIcon imageActivity = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/activity.gif"), "activity");
	/**
	 * imageActivityD and imageActivityC omit the string that imageActivity passes; with
	 * imageSelectD they are the only toolbar fields in this group built from the URL alone.
	 */
	public static ImageIcon imageActivityD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/activity_d.gif"));
	public static ImageIcon imageActivityC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/activity_c.gif"));

	public static ImageIcon imageControl = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/control.gif"), "control");
	public static ImageIcon imageControlD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/control_d.gif"), "control");
	public static ImageIcon imageControlC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/control_c.gif"), "control");

	public static ImageIcon imageFullAuto = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/fullauto.gif"), "fullauto");
	public static ImageIcon imageFullAutoD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/fullauto_d.gif"), "fullauto");
	public static ImageIcon imageFullAutoC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/fullauto_c.gif"), "fullauto");
	public static ImageIcon imageException = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/exception.gif"), "exception");
	public static ImageIcon imageExceptionD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/exception_d.gif"), "exception");
	public static ImageIcon imageExceptionC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/exception_c.gif"), "exception");
	public static ImageIcon imageFill = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/fill.gif"), "fill");
	public static ImageIcon imageFillD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/fill_d.gif"), "fill");
	
	public static ImageIcon imageFillC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/fill_c.gif"), "fill");
	public static ImageIcon imageWait = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/wait.gif"), "wait");
	public static ImageIcon imageWaitD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/wait_d.gif"), "wait");
	public static ImageIcon imageWaitC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/wait_c.gif"), "wait");
	public static ImageIcon imageNote = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/note.gif"), "note");
	public static ImageIcon imageNoteD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/note_d.gif"), "note");
	public static ImageIcon imageNoteC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/note_c.gif"), "note");
	/**
	 * imageLine and its variants read the route files and pass route, so field names and file
	 * names differ here.
	 */
	public static ImageIcon imageLine = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/route.gif"), "route");
	public static ImageIcon imageLineD = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/route_d.gif"), "route");
	public static ImageIcon imageLineC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/route_c.gif"), "route");
	/**
	 * Group and ungroup have only plain and C files, with no D file.
	 */
	public static ImageIcon imageGroup = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/group.gif"), "group");
	public static ImageIcon imageGroupC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/group_c.gif"), "group");
	public static ImageIcon imageUnGroup = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/ungroup.gif"), "ungroup");
	public static ImageIcon imageUnGroupC = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/toolicon/ungroup_c.gif"), "ungroup");
	
	/**
	 * These two read from /images directly and carry no string, though they are declared under the
	 * toolbar heading.
	 */
	public static ImageIcon imagefengelan = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/fengelan.gif"));
	public static ImageIcon imagestatusbg = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/statusbg.gif"));

	/**菜单按钮**/
	public static ImageIcon menuiconnew = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/new.gif"));
	/**
	 * Menu bar icons from /images/menuicon, all built from the URL alone, and most of them gif
	 * files.
	 */
	public static ImageIcon menuiconsaveb = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/saveb.gif"));
	public static ImageIcon menuiconsavef = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/savef.gif"));
	public static ImageIcon menuiconopen = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/open.gif"));
	public static ImageIcon menuiconexportimg = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/exportimg.gif"));
	public static ImageIcon menuiconexportxml = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/exportxml.gif"));
	public static ImageIcon menuiconprint = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/print.gif"));
	public static ImageIcon menuiconexit = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/exit.gif"));

	/**
	 * menuiconundo reads /images/menuicon/undo.gif while imageUndo reads
	 * /images/toolicon/undo.gif, so a menu entry and a toolbar button for undo can show different
	 * images.
	 */
	public static ImageIcon menuiconundo = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/undo.gif"));
	public static ImageIcon menuiconredo = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/redo.gif"));
	public static ImageIcon menuiconcopy = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/copy.gif"));
	public static ImageIcon menuiconpaste = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/paste.gif"));
	public static ImageIcon menuiconcut = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/cut.gif"));
	public static ImageIcon menuicondelete = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/delete.gif"));
	public static ImageIcon menuiconcolor = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/color.gif"));
	/**
	 * Used by the CRD script popup menu for the submenu item that opens ExtFillDlg.
	 */
	public static ImageIcon menuiconsysconfig = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/sysconfig.gif"));

	public static ImageIcon menuiconcheck = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/check.gif"));
	public static ImageIcon menuiconabout = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/about.gif"));
	public static ImageIcon menuiconhelp = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/help.gif"));
	/**
	 * The three zoom icons are png files, unlike the gif files before them in this group.
	 */
	public static ImageIcon menuiconzoom = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/zoom.png"));
	public static ImageIcon menuiconzoomin = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/zoom_in.png"));
	public static ImageIcon menuiconzoomout = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/menuicon/zoom_out.png"));
	
	/**流程CRD的向导图标**/
	public static ImageIcon wizardiconxd = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/feed_go.png"));	
	/**
	 * Wizard icons are png files under /images/wizardicon, each built from the URL alone; the
	 * field suffixes do not follow the file names, for example wizardiconwbzy reads rss_add.png,
	 * so find a field by its declared path.
	 */
	public static ImageIcon wizardiconwbzy = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/rss_add.png"));	
	public static ImageIcon wizardiconlcqdtj = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/lorry_link.png"));	
	/**
	 * Used by the CRD script popup menu as the icon of its route condition submenu.
	 */
	public static ImageIcon wizardiconlytjpd = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/chart_line.png"));	
	public static ImageIcon wizardiconjdqytj = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/book_next.png"));	
	public static ImageIcon wizardicondtdyl = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/cog_add.png"));	
	public static ImageIcon wizardiconfqxlc = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/page_white_stack.png"));	
	/**
	 * Used by the CRD popup for the submenu item that opens RouteConditionDlg.
	 */
	public static ImageIcon wizardiconlcblsz = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/table_add.png"));	
	/**
	 * Used by the CRD popup for the submenu item that opens InvokeRuleDlg.
	 */
	public static ImageIcon wizardicongzyq = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/chart_organisation.png"));	
	public static ImageIcon wizardiconyccl = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/bug_delete.png"));	
	public static ImageIcon wizardiconcom = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/brick_link.png"));	
	public static ImageIcon wizardiconnet = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/cd.png"));	
	public static ImageIcon wizardiconoffice = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/database_table.png"));	
	public static ImageIcon wizardiconzdy = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/group_edit.png"));	
	public static ImageIcon wizardiconword = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/page_white_word.png"));	
	public static ImageIcon wizardiconexcel = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/page_white_excel.png"));	
	public static ImageIcon wizardiconpowerpoint = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/page_white_powerpoint.png"));	
	public static ImageIcon wizardiconjavalib = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/sport_football.png"));	
	public static ImageIcon wizardiconwebservice = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/world_link.png"));	
	public static ImageIcon wizardiconsql = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/database_gear.png"));	
	public static ImageIcon wizardiconmail = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/email.png"));	
	public static ImageIcon wizardiconsendmail = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/email_go.png"));	
	public static ImageIcon wizardiconreceivemail = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/email_open_image.png"));	
	/**
	 * Used by the CRD popup for its top-level entry, which opens QuoteEMPBizDlg.
	 */
	public static ImageIcon wizardiconemp = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/bricks.png"));	
	public static ImageIcon wizardiconlctz = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/chart_curve_go.png"));	
	/**
	 * Used by the CRD popup for the submenu item that sets the script pane text to @{otherwise}.
	 */
	public static ImageIcon wizardiconlcgq = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/chart_line_error.png"));	
	public static ImageIcon wizardiconlczz = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/chart_line_delete.png"));	
	public static ImageIcon wizardiconjms = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/transmit_blue.png"));	
	public static ImageIcon wizardiconsc = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/drive_go.png"));	
	public static ImageIcon wizardiconxz = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/drive_web.png"));	
	public static ImageIcon wizardiconggtb = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/user_edit.png"));	
	/**
	 * toback and tofront have no wizardicon prefix, though they read from the same folder as the
	 * fields around them.
	 */
	public static ImageIcon toback = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/toback.png"));
	public static ImageIcon tofront = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/tofront.png"));
	/**
	 * Each field is one shared object, so every component given the same field, such as several
	 * items set with wizardiconvar, holds the same icon instance.
	 */
	public static ImageIcon wizardiconvar = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/var.png"));
	public static ImageIcon wizardicondot = new ImageIcon(MarqueeHandlerEx.class
			.getResource("/images/wizardicon/bullet_orange.png"));	
	
	

}
