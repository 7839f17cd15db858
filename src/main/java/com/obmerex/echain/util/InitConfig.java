/*
 * Command-line setup step that fills five configuration templates from the install directory with
 * the server address, database details and port, then writes the results into the deployed server
 * tree. Each template is read fully into memory and every %name% placeholder in it is replaced by
 * the matching argument. Any exception inside the try block is printed and ends the run, and files
 * already written by then stay written.
 */
package com.obmerex.echain.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;

public class InitConfig {
	
	/**
	 * Arguments in order: install path, application server IP, database IP, database user,
	 * database password, port. path is joined directly to "echain/...", so it has to end with a
	 * separator.
	 */
	public static void main(String[] args) {
		System.out.println("初始化应用服务器配置信息");
		// With fewer than six arguments, these reads throw ArrayIndexOutOfBoundsException before
		// the try block, so no file is read or written.
		String path = args[0];
		String ip = args[1];
		String dataip = args[2];
		String datauser = args[3];
		String datapassword = args[4];
		String port = args[5];
		System.out.println("应用服务器IP："+ip+"; 安装路径："+path+"; 端口："+port);
		// The password is masked here, while the other arguments are echoed.
		System.out.println("数据库服务器IP："+dataip+"; 用户："+datauser+"； 口令："+"******");
		FileInputStream in = null;
		OutputStream out = null;
		try{
			// All five templates are read before any target is written, so a missing template
			// stops the run with no output file changed.
			String docpath = path + "echain/initconfig/studio.txt";
			in = new FileInputStream(new File(docpath));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int byteRead = 0;
			// Copies the file into memory one byte at a time; read() returns -1 only at end of
			// file.
			while((byteRead = in.read()) != -1){
		        bout.write(byteRead);
		    }
		    byte[] bts = bout.toByteArray();
		    // Templates are decoded as gb2312 or UTF-8 per file, and each output below is
		    // encoded by getBytes() with the charset of its template.
		    String str_studio = new String(bts,"gb2312");
		    // Every value is quoted, so "$" and "\" in it are taken literally.
		    str_studio = str_studio.replaceAll("%serverip%", Matcher.quoteReplacement(ip));
		    str_studio = str_studio.replaceAll("%port%", Matcher.quoteReplacement(port));
		    
		    // Each input stream is closed before in is reassigned, so only the last one is left
		    // for the finally block to close.
		    in.close();
		    // Every path is built from the same prefix; for example, path "/opt/" gives
		    // "/opt/echain/initconfig/echain-ds.txt", while "/opt" would give
		    // "/optechain/initconfig/echain-ds.txt".
		    docpath = path + "echain/initconfig/echain-ds.txt";
			in = new FileInputStream(new File(docpath));
			bout = new ByteArrayOutputStream();
			byteRead = 0;
			while((byteRead = in.read()) != -1){
		        bout.write(byteRead);
		    }
		    bts = bout.toByteArray();
		    String str_echain_ds = new String(bts,"UTF-8");
		    // %path% receives path as given.
		    str_echain_ds = str_echain_ds.replaceAll("%path%", Matcher.quoteReplacement(path));
		    str_echain_ds = str_echain_ds.replaceAll("%dataip%", Matcher.quoteReplacement(dataip));
		    str_echain_ds = str_echain_ds.replaceAll("%datauser%", Matcher.quoteReplacement(datauser));
		    // The database password goes into the data source file in plain form, even though the
		    // console output masks it.
		    str_echain_ds = str_echain_ds.replaceAll("%datapassword%", Matcher.quoteReplacement(datapassword));
		    
		    in.close();
		    docpath = path + "echain/initconfig/echain.txt";
			in = new FileInputStream(new File(docpath));
			bout = new ByteArrayOutputStream();
			byteRead = 0;
			while((byteRead = in.read()) != -1){
		        bout.write(byteRead);
		    }
		    bts = bout.toByteArray();
		    String str_echain = new String(bts,"gb2312");
		    str_echain = str_echain.replaceAll("%serverip%", Matcher.quoteReplacement(ip));
		    str_echain = str_echain.replaceAll("%dataip%", Matcher.quoteReplacement(dataip));
		    str_echain = str_echain.replaceAll("%port%", Matcher.quoteReplacement(port));
		    // This template takes four values: server IP, database IP, port and path.
		    str_echain = str_echain.replaceAll("%path%", Matcher.quoteReplacement(path));
		    
		    in.close();
		    docpath = path + "echain/initconfig/server.txt";
			in = new FileInputStream(new File(docpath));
			bout = new ByteArrayOutputStream();
			byteRead = 0;
			while((byteRead = in.read()) != -1){
		        bout.write(byteRead);
		    }
		    bts = bout.toByteArray();
		    String str_server = new String(bts,"UTF-8");
		    str_server = str_server.replaceAll("%port%", Matcher.quoteReplacement(port));
		    
		    in.close();
		    docpath = path + "echain/initconfig/syspathconf.txt";
			in = new FileInputStream(new File(docpath));
			bout = new ByteArrayOutputStream();
			byteRead = 0;
			while((byteRead = in.read()) != -1){
		        bout.write(byteRead);
		    }
		    bts = bout.toByteArray();
		    String str_syspathconf = new String(bts,"gb2312");
		    str_syspathconf = str_syspathconf.replaceAll("%path%", Matcher.quoteReplacement(path));
		    
		    // Closing a ByteArrayOutputStream has no effect; its bytes were already taken with
		    // toByteArray.
		    bout.close();
			in.close();
			
			byte[] bt=str_studio.getBytes("gb2312");
		    // Each target is overwritten in full; FileOutputStream creates the file if it is
		    // missing, but its parent directories must already exist.
		    File myFilePath = new File(path + "echain/server/default/deploy/echain.war/echain/studio/eChainStudio.jnlp");
		    out = new FileOutputStream(myFilePath);
		    out.write(bt);
		    out.flush();
		    
		    // out is closed and reassigned before each next target, so a failure partway through
		    // leaves earlier targets rewritten and later ones unchanged.
		    out.close();
		    bt=str_echain_ds.getBytes("UTF-8");
		    myFilePath = new File(path + "echain/server/default/deploy/echain-ds.xml");
		    out = new FileOutputStream(myFilePath);
		    out.write(bt);
		    out.flush();
		    
		    out.close();
		    bt=str_echain.getBytes("gb2312");
		    myFilePath = new File(path + "echain/bin/echain.properties");
		    out = new FileOutputStream(myFilePath);
		    out.write(bt);
		    out.flush();
		    
		    out.close();
		    bt=str_server.getBytes("UTF-8");
		    myFilePath = new File(path + "echain/server/default/deploy/jbossweb-tomcat50.sar/server.xml");
		    out = new FileOutputStream(myFilePath);
		    out.write(bt);
		    out.flush();
		    
		    out.close();
		    bt=str_syspathconf.getBytes("gb2312");
		    myFilePath = new File(path + "echain/server/default/deploy/echain.war/WEB-INF/classes/syspathconf.properties");
		    out = new FileOutputStream(myFilePath);
		    out.write(bt);
		    out.flush();
		    
		    out.close();
		}catch(Exception ex){
			System.out.println("初始化应用服务器配置信息错误：");
			ex.printStackTrace();
		}finally{
			// Closes whichever streams are still assigned when the block exits; closing a stream
			// that was already closed does nothing, and errors from close are ignored.
			try{ if(in != null) in.close(); }catch(Exception e){}
			try{ if(out != null) out.close(); }catch(Exception e){}
		}
	}

}
