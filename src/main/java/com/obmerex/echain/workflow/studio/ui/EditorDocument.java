/*
 * Styled document that counts line breaks in inserted and removed text and reports those counts to
 * its DocumentChangeListeners. Insertions notify after the text is stored, and removals count the
 * text being removed before the superclass update runs. A '\r' counts as a break except on
 * Windows.
 */
package com.obmerex.echain.workflow.studio.ui;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class EditorDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 8808206185190408208L;
	Vector<DocumentChangeListener> docChangeListener = new Vector<DocumentChangeListener>(2);
	static boolean isWindows = false;
	static {
		// Read once at class load; it decides whether '\r' counts as a line break.
		if (System.getProperty("os.name").indexOf("Windows") >= 0){
			isWindows = true;
		}
	}
	
	public EditorDocument() {
		super();
	}

	public void addDocumentChangeListener(DocumentChangeListener listener){
		docChangeListener.addElement(listener);
	}
	
	public void removeDocumentChangeListener(DocumentChangeListener listener){
		docChangeListener.remove(listener);
	}
	
	public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException{
		int addLineNumber = getChangedLine(text);
		super.insertString(offs, text, attributes);
		// Listeners hear nothing unless at least one break was inserted.
		if(addLineNumber>0){
			fireDocumentChangeListener(DocumentChangeListener.ADD_LINE, new Integer(addLineNumber));
		}
	}

	public int getLineCount(){
		// An empty document still has one line, so counting starts at 1; e.g. "a\nb\n" gives 3,
		// and "a\r\nb" gives 2 on Windows but 3 elsewhere.
		int lineC = 1;
		String txt;
		try {
			txt = getText(0,getLength());
		} catch(BadLocationException e) {
			txt = null;
		}
		
		if ((txt !=null) && (txt.indexOf('\n')>=0 || (txt.indexOf('\r')>=0 ))){
			StringBuffer filtered = new StringBuffer(txt);
			int i, n = filtered.length();
			for (i=0; i < n; i++){
				if (filtered.charAt(i) == '\n'){
					lineC++;
				}else if(!isWindows && (filtered.charAt(i) == '\r')){
					lineC++;
				}
			}
		}
		return lineC;
	}
	
	/**
	 * Returns the number of break characters in text, 0 for null or text without breaks; e.g.
	 * "x\ny\n" gives 2.
	 */
	private int getChangedLine(String text){
		int changedLine = 0;
		if ((text != null) && ((text.indexOf('\n')>=0) || (text.indexOf('\r')>=0))){
			StringBuffer filtered = new StringBuffer(text);
			int i, n = filtered.length();
			for (i = 0; i < n; i++){
				if (filtered.charAt(i) == '\n'){
					changedLine++;
				}else if(!isWindows && (filtered.charAt(i) == '\r')){
					changedLine++;
				}
			}
		}	
		return changedLine;
	}

	protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng){		
		int offset = chng.getOffset();
		int length = chng.getLength();
		try {
			// Counts breaks in the span being removed, read from the document before
			// super.removeUpdate runs.
			int removedLine = getChangedLine(getText(offset, length));
			if (removedLine > 0){
				fireDocumentChangeListener(DocumentChangeListener.REMOVE_LINE, new Integer(removedLine));
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		super.removeUpdate(chng);
	}
	
	private void fireDocumentChangeListener(int type, Object value){
		for (int i =0 ; i < docChangeListener.size(); i++){
			docChangeListener.get(i).documentChanged(type, value);
		}
	}
}
