/*
 * Loads a native library once, when the class initializes, and forwards all work to native calls
 * through a handle. The constructor obtains the handle, the document methods pass it on and wrap
 * the returned document handle in a WordDocument, and close() releases it. A failed load only
 * prints a message, so the first native call then throws UnsatisfiedLinkError.
 */
package com.obmerex.ide.document.word;

public class MSWord{
	private long wordHandler;
	static {
		try {
			System.out.println("IDE WordDocument Load the library:[IDEWordDocument]...");
			System.loadLibrary("IDEWordDocument");
			System.out.println("Load the WordDocument library:[IDEWordDocument.dll] OK!");
		} catch (SecurityException securityException) {
			System.out.println("Security Exception WordDocument: " + securityException);
		} catch (UnsatisfiedLinkError linkError) {
			System.out.println("Error loading libarary [IDEWordDocument.dll]: " + linkError);
		}
	}
	public MSWord(){
		// Every later call passes this native handle on, and close() hands it back to the native
		// side.
		wordHandler = loadMSWord();
	}

	public WordDocument createNewWordDocument() {
		long documentHandler = createNewWordDocument(wordHandler);
		return new WordDocument(documentHandler);
	}

	public WordDocument createWordDocumentFromTemplet(String fileName) {
		// The file name reaches the native side as bytes in the platform default charset.
		long documentHandler = createWordDocumentFromTemplet(wordHandler,
				fileName.getBytes());
		return new WordDocument(documentHandler);
	}
	public void close(){
		closeMSWord(wordHandler);
	}

	private native long loadMSWord();

	private native long createNewWordDocument(long handler);

	private native long createWordDocumentFromTemplet(long handler,byte[] fileName);
	
	private native void closeMSWord(long handler);
}
