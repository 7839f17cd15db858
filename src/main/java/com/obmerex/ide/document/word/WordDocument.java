/*
 * Java wrapper around a native document handle: constructors obtain or adopt the handle, and each
 * public method forwards it with its arguments to a matching private native method, turning
 * strings into bytes with the platform default charset. The handle lives only in documentHandler,
 * and close ends use of it, so calls belong between creation and close. The library behind the
 * natives is not loaded in this class.
 */
package com.obmerex.ide.document.word;

public class WordDocument {
	private long documentHandler;
	/**
	 * Set true by every constructor; only typeText checks it.
	 */
	private boolean isOpened = false;
	private boolean isClosed = false;
	
	/**
	 * Adopts a handle already made elsewhere instead of creating one.
	 */
	public WordDocument(long handler)
	{
		documentHandler = handler;
		isOpened = true;
	}
	public WordDocument()
	{
		documentHandler = createNewDocument();
		isOpened = true;
	}
	public WordDocument(String fileName)
	{
		createDocument(fileName);
		isOpened = true;
	}
	public void createDocument(String fileName)
	{
		documentHandler = _createDocument(fileName.getBytes());
		isOpened = true;
	}
	public void typeText(String text)
	{
		// Prints and returns without calling native code when not opened; a null text is skipped
		// silently.
		if( isOpened == false )
		{
			System.out.println("Please open the documnet first!");
			return;
		}
		if( text != null )
		{
			typeText(documentHandler,text.getBytes());
		}
	}
	public void moveDown(int unit, int count)
	{
		moveDown(documentHandler, unit, count);
	}
	public void moveUp(int unit, int count)
	{
		moveUp(documentHandler, unit, count);
	}
	public void moveRight(int unit, int count)
	{
	     moveRight(documentHandler, unit, count);
	}
	public void setStyle(String style)
	{
		setStyle(documentHandler, style.getBytes());
	}
	public void addTable(int rows, int columns, String[] titles){
		
		// Exactly columns titles are converted, so titles shorter than columns throws
		// ArrayIndexOutOfBoundsException and extra titles are ignored; rows goes to the native
		// call unchanged.
		byte[][] titleBytes = new byte[columns][];
		for(int i=0;i<columns;i++)
		{
			titleBytes[i] = titles[i].getBytes();
		}
	    addTable(documentHandler, rows, columns, titleBytes);
	}
	public void moveToHome()
	{
	     moveToHome(documentHandler);
	}
	public void insertRowsBelow(int count)
	{
		insertRowsBelow(documentHandler, count);
	}
	public void addPicture(String fileName){
		addPicture(documentHandler, fileName.getBytes());
	}
	public void saveAs(String fileName)
	{
		saveAs(documentHandler, fileName.getBytes());
	}
	public void gotoFirst(int titleId)
	{
		gotoFirst(documentHandler, titleId);
	}
	public void close()
	{
		close(documentHandler);
	}
	public void find(String content)
	{
		find(documentHandler, content.getBytes());
	}
	public void moveToNextTitle(int count){
		moveToNextTitle(documentHandler, count);
	}
	/**
	 * Natives take byte arrays rather than Strings, and share names with the public methods but
	 * differ by the leading long handle.
	 */
	private native long _createDocument(byte[] fileName);

	private native long createNewDocument();

	private native void typeText(long handle, byte[] text);

	private native void moveDown(long handle, int unit, int count);

	private native void moveUp(long handle, int unit, int count);

	private native void moveRight(long handle, int unit, int count);

	private native void saveAs(long handle,byte[] fileName);

	private native void close(long handle);
	
	private native void insertRowsBelow(long handle,int count);
	
	private native void setStyle(long handle,byte[] style);

	private native void addTable(long handle,int rows, int columns, byte[][] titles);
	
	private native void addPicture(long handle, byte[] fileName);

	private native void find(long handle, byte[] content);

	private native void moveToNextTitle(long handle, int count);
	
	private native void moveToHome(long handle);
	
	private native void gotoFirst(long handle, int titleId);
}
