package com.obmerex.echain.workflow.studio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies files between the Studio and the server's studio folder through the
 * DefinitionServlet methods getFile and UpLoadFile.
 */
public class FileUpDownLoad {

	/**
	 * Sends a local file to the server.
	 * @param file the local file
	 * @param urlpath servlet URL ending with "?method=UpLoadFile&param=" and the target folder
	 * under the studio folder; the file name is appended to it
	 */
	public static void UpLoadFile(File file, String urlpath) throws Exception {
		URL url = new URL(urlpath + file.getName());
		URLConnection con = url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = con.getOutputStream();
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				in.close();
			}
			out.flush();
		} finally {
			out.close();
		}
		// the servlet stores the file while it answers
		con.getInputStream().close();
	}

	/**
	 * Fetches a file of the server into a local file.
	 * @param file the local file to write
	 * @param urlpath servlet URL with "?method=getFile&param=" and the file's path under the
	 * studio folder
	 */
	public static void DownLoadFile(File file, String urlpath) throws Exception {
		URL url = new URL(urlpath);
		InputStream inStream = url.openStream();
		// the servlet's object stream header (4 bytes) comes before the file's bytes
		for (int skipped = 0; skipped < 4; skipped++) {
			if (inStream.read() == -1) {
				inStream.close();
				throw new IOException("no file at " + urlpath);
			}
		}
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}
			} finally {
				outStream.close();
			}
		} finally {
			inStream.close();
		}
	}
}
