/*
 * Fills five configuration templates with values from the command line and writes the results into
 * the deployment tree. Each template under the install path's echain\initconfig folder is read
 * whole, decoded with its own charset, and has its %name% placeholders replaced. All five are read
 * before any output is written, so a missing template leaves every target untouched. Errors are
 * printed rather than rethrown, so the program still ends normally.
 */
package com.obmerex.echain.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;

public class InitConfig
{
	/**
	 * Arguments are positional: install path, server IP, database IP, database user, database
	 * password, port. Fewer than six throws before the try block, so that error is not caught
	 * here.
	 */
	public static void main(String[] args)
	{
		System.out.println("初始化应用服务器配置信息");
		
		// 应用程序安装路径
		String path = args[0];
		
		// 应用服务器IP
		String ip = args[1];
		
		// 数据库服务器IP
		String dataip = args[2];
		
		// 数据库用户
		String datauser = args[3];
		
		// 数据库密码，不需要转换
		String datapassword = args[4];
		
		// 端口
		String port = args[5];
		
		// The password is masked here so it never reaches the console.
		System.out.println("应用服务器IP："+ip+"; 安装路径："+path+"; 端口："+port);
		System.out.println("数据库服务器IP："+dataip+"; 用户："+datauser+"； 口令："+"******");
		
		String filePath = "";
		FileInputStream fileIn = null;
		OutputStream out = null;
		ByteArrayOutputStream byteOut;
		int value = 0;
		byte[] bytes;

		try
		{
			///////////////////////////////////////////////////
			// 读取echain\\initconfig\\studio.txt 文件内容
			// 文件模板格式是 gb2312
			///////////////////////////////////////////////////
			filePath = path+"echain\\initconfig\\studio.txt";
			// The install path is joined without a separator, so it must end with a backslash. For
			// example, D:\app\ gives D:\app\echain\initconfig\studio.txt.
			fileIn = new FileInputStream(new File(filePath));
			byteOut = new ByteArrayOutputStream();
			while ((value = fileIn.read()) != -1) byteOut.write(value);
			bytes = byteOut.toByteArray();
			// Output is encoded with the same charset that was used to decode the template, so the
			// file's encoding is kept.
			String str_studio = new String(bytes, "gb2312");
			// replaceAll treats the replacement string as a pattern, so a $ or a backslash in the
			// IP or port would be read as substitution syntax. Only the path and password values
			// are quoted.
			str_studio = str_studio.replaceAll("%serverip%", ip);
			str_studio = str_studio.replaceAll("%port%", port);
			

			///////////////////////////////////////////////////
			// 读取echain\\initconfig\\echain-ds.txt 文件内容
			// 文件模板格式是UTF-8
			///////////////////////////////////////////////////
			fileIn.close();
			filePath = path+"echain\\initconfig\\echain-ds.txt";
			fileIn = new FileInputStream(new File(filePath));
			byteOut = new ByteArrayOutputStream();
			while ((value = fileIn.read()) != -1) byteOut.write(value);
			bytes = byteOut.toByteArray();
			String str_echain_ds = new String(bytes, "UTF-8");
			// quoteReplacement keeps the Windows backslashes literal, and one more backslash is
			// appended. For example, D:\app\ is inserted as D:\app\\.
			str_echain_ds = str_echain_ds.replaceAll("%path%", Matcher.quoteReplacement(path+"\\"));
			str_echain_ds = str_echain_ds.replaceAll("%dataip%", dataip);
			str_echain_ds = str_echain_ds.replaceAll("%datauser%", datauser);
			// 密码按原文替换，避免其中的 $ 或 \ 被当作替换语法
			str_echain_ds = str_echain_ds.replaceAll("%datapassword%", Matcher.quoteReplacement(datapassword));
			

			///////////////////////////////////////////////////
			// 读取echain\\initconfig\\echain.txt 文件内容
			// 文件模板格式是gb2312
			///////////////////////////////////////////////////
			fileIn.close();
			filePath = path+"echain\\initconfig\\echain.txt";
			fileIn = new FileInputStream(new File(filePath));
			byteOut = new ByteArrayOutputStream();
			while ((value = fileIn.read()) != -1) byteOut.write(value);
			bytes = byteOut.toByteArray();
			String str_echain = new String(bytes, "gb2312");
			str_echain = str_echain.replaceAll("%serverip%", ip);
			str_echain = str_echain.replaceAll("%dataip%", dataip);
			str_echain = str_echain.replaceAll("%port%", port);
			str_echain = str_echain.replaceAll("%path%", Matcher.quoteReplacement(path+"\\"));

			///////////////////////////////////////////////////
			// 读取echain\\initconfig\\server.txt 文件内容
			// 文件模板格式是UTF-8
			///////////////////////////////////////////////////
			fileIn.close();
			filePath = path+"echain\\initconfig\\server.txt";
			fileIn = new FileInputStream(new File(filePath));
			byteOut = new ByteArrayOutputStream();
			while ((value = fileIn.read()) != -1) byteOut.write(value);
			bytes = byteOut.toByteArray();
			String str_server = new String(bytes, "UTF-8");
			str_server = str_server.replaceAll("%port%", port);

			///////////////////////////////////////////////////
			// 读取echain\\initconfig\\syspathconf.txt 文件内容
			// 文件模板格式是gb2312
			///////////////////////////////////////////////////
			fileIn.close();
			filePath = path+"echain\\initconfig\\syspathconf.txt";
			fileIn = new FileInputStream(new File(filePath));
			byteOut = new ByteArrayOutputStream();
			while ((value = fileIn.read()) != -1) byteOut.write(value);
			bytes = byteOut.toByteArray();
			String str_syspathconf = new String(bytes, "gb2312");
			str_syspathconf = str_syspathconf.replaceAll("%path%", Matcher.quoteReplacement(path+"\\"));
			
			// Only the last buffer and stream are still open at this point, because each earlier
			// stream was closed before fileIn was reassigned.
			byteOut.close();
			fileIn.close();
			
			byte[] content;
			File myFilePath;
			
			///////////////////////////////////////////////////
			// 写入eChainStudio.jnlp
			// echain\server\default\deploy\echain.war\echain\studio\eChainStudio.jnlp
			// 文件模板格式是 gb2312
			///////////////////////////////////////////////////
			content=str_studio.getBytes("gb2312");
			// FileOutputStream truncates an existing file and does not create missing parent
			// folders. A missing deploy folder therefore throws here.
			myFilePath = new File(path+"echain\\server\\default\\deploy\\echain.war\\echain\\studio\\eChainStudio.jnlp");// 定义存储路径
			out = new FileOutputStream(myFilePath);
			out.write(content);
			out.flush();

			///////////////////////////////////////////////////
			// 写入echain\\server\\default\\deploy\\echain-ds.xml
			// 文件模板格式是UTF-8
			///////////////////////////////////////////////////
			content=str_echain_ds.getBytes("UTF-8");
			// The previous stream is closed before out is reassigned; otherwise its file handle
			// would stay open.
			out.close();
			myFilePath = new File(path+"echain\\server\\default\\deploy\\echain-ds.xml");// 定义存储路径
			out = new FileOutputStream(myFilePath);
			out.write(content);
			out.flush();


			///////////////////////////////////////////////////
			// 写入echain\\bin\\echain.properties
			// 文件模板格式是gb2312
			///////////////////////////////////////////////////
			content=str_echain.getBytes("gb2312");
			out.close();
			myFilePath = new File(path+"echain\\bin\\echain.properties");// 定义存储路径
			out = new FileOutputStream(myFilePath);
			out.write(content);
			out.flush();
			
			
			///////////////////////////////////////////////////
			// 写入server.xml
			// 文件模板格式是UTF-8
			///////////////////////////////////////////////////
			content=str_server.getBytes("UTF-8");
			out.close();
			myFilePath = new File(path+"echain\\server\\default\\deploy\\jbossweb-tomcat50.sar\\server.xml");// 定义存储路径
			out = new FileOutputStream(myFilePath);
			out.write(content);
			out.flush();

			///////////////////////////////////////////////////
			// 写入syspathconf.properties
			// 文件模板格式是gb2312
			///////////////////////////////////////////////////
			content=str_syspathconf.getBytes("gb2312");
			out.close();
			myFilePath = new File(path+"echain\\server\\default\\deploy\\echain.war\\WEB-INF\\classes\\syspathconf.properties");// 定义存储路径
			out = new FileOutputStream(myFilePath);
			out.write(content);
			out.flush();
			
			// Writes run in sequence, so a failure on a later target leaves the earlier files
			// already overwritten.
			out.close();

			
		}
		catch(Exception ex)
		{
			// This only reports the failure; callers cannot tell from the exit that configuration
			// failed.
			System.out.println("初始化应用服务器配置信息错误：");
			ex.printStackTrace();
		}
		finally
		{
			// These close whatever streams were open when an exception occurred. Closing an
			// already closed stream does nothing, and any close error is ignored.
			try { if (fileIn != null) fileIn.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
		
	}
}
