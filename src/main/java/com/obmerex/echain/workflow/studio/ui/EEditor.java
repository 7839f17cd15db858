/*
 * Builds a line-numbered styled text editor. An EditorTextPane over an EditorDocument sits in a
 * scroll pane whose row header holds the JLineNumber gutter and the MarkPanel. The document pushes
 * counts of added and removed line breaks to the gutter. Caret moves set the pane's current row
 * and then redraw the mark panel.
 */
package com.obmerex.echain.workflow.studio.ui;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;

public class EEditor extends JPanel implements CaretListener{

	private static final long serialVersionUID = 1L;
	private JLineNumber lineNumPanel = null;
	private EditorDocument formulaDoc;
	private EditorTextPane textPane;
	private JPanel controlPanel;
	private MarkPanel markPanel = null;
	
	public EEditor(){
		super();
		formulaDoc = new EditorDocument();
		textPane = new EditorTextPane(formulaDoc);
		controlPanel = new JPanel();

		JScrollPane textPaneSPane = new javax.swing.JScrollPane();
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.add(textPane, BorderLayout.CENTER);
		textPaneSPane.setViewportView(textPanel);
		setLayout(new BorderLayout());
		this.add(textPaneSPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createLoweredBevelBorder());
		textPane.setMargin(new Insets(0,2,0,0));
		
		// The gutter starts with one label per document line and takes the pane's font and row
		// height, so its labels line up with text rows.
		lineNumPanel = new JLineNumber(textPane.getLineCount());
		lineNumPanel.setFont(textPane.getFont());
		lineNumPanel.setDefaultHeight(textPane.getLineHeight());
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(lineNumPanel, BorderLayout.WEST);
		// As the row header, the gutter and mark panel scroll vertically with the text.
		textPaneSPane.setRowHeaderView(controlPanel);
		textPaneSPane.getVerticalScrollBar().setUnitIncrement(20);
		formulaDoc.addDocumentChangeListener(lineNumPanel);
		textPane.initCaretHightLight();

		markPanel = new MarkPanel(textPane);
		controlPanel.add(markPanel, BorderLayout.EAST);
		// Registered only after markPanel exists, since caretUpdate calls refreshPanel on it.
		textPane.addCaretListener(this);
	}
		
	public void caretUpdate(CaretEvent e) {
        int pos = textPane.getCaretPosition();
        
        Element elem = formulaDoc.getDefaultRootElement();
        // Root children are paragraphs, so this is the zero-based caret line; e.g. a caret in the
        // third line gives 2. It is set before refreshPanel, which reads it.
        int row = elem.getElementIndex(pos);
        textPane.setCurrentRow(row);
        markPanel.refreshPanel();
    }	

	public EditorDocument getFormulaDoc() {
		return formulaDoc;
	}

	public void setFormulaDoc(EditorDocument formulaDoc) {
		this.formulaDoc = formulaDoc;
	}

	public EditorTextPane getTextPane() {
		return textPane;
	}

	public void setTextPane(EditorTextPane textPane) {
		this.textPane = textPane;
	}
}
