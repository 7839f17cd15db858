package com.obmerex.echain.workflow.studio.dialog.help;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.HelpDlg;
import com.obmerex.echain.workflow.studio.util.Utilities;

/**
 * The Studio's help (menu 帮助 / Ctrl+H): the help window with the Studio's user guide,
 * help/studio.txt, centred on the Studio.
 */
public class Help extends HelpDlg {

	public Help() {
		super(Studio.mainFrame, "studio.txt");
		Utilities.setWindow(Studio.mainFrame, this, 675, 455);
	}
}
