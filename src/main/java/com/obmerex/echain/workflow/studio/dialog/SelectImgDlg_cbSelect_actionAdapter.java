/*
 * Updates the icon preview whenever the combo box selection changes. For a cached file name, it
 * passes the path java.home/echain/nodeicon/name, the folder SelectImgDlg fills, to the project's
 * ImageIcon and shows it in jLabelImgShow. For the fixed default entry, it clears the preview.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectImgDlg_cbSelect_actionAdapter implements ActionListener 
{
	SelectImgDlg adaptee;
	
	SelectImgDlg_cbSelect_actionAdapter(SelectImgDlg adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) 
	{
		String s=adaptee.cbDateType.getSelectedItem().toString();
		if(s != null && !s.equals("系统缺省"))
		{
			ImageIcon icon=new ImageIcon(System.getProperty("java.home")+java.io.File.separator+"echain"+java.io.File.separator+"nodeicon"+java.io.File.separator+s);
			adaptee.jLabelImgShow.setIcon(icon);
		}else
		{
			adaptee.jLabelImgShow.setIcon(null);
		}
	}
}
