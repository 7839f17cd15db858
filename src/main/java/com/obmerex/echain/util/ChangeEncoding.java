/*
 * A command-line helper that recursively collects every file ending in .java under a fixed
 * directory. It runs native2ascii with -reverse on each file, naming the same path as input and
 * output, with the target encoding set to UTF-8.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.log.WfLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChangeEncoding {
	public static void main(String[] args){
		String filepath = "E:\\work3.0\\echainstudio\\src";
		String filetype = ".java" ;
		String encodeingTo="UTF-8";
		List al = new ArrayList();
		ChangeEncoding ce = new ChangeEncoding();
		ce.getFilesByPath(al,filepath,filetype);
		for(int i=0;i<al.size();i++){
			WfLog.log(2,"=======>"+al.get(i));
			ce.doConvertEncode((String)al.get(i),(String)al.get(i),encodeingTo);
		}
		WfLog.log(2,"转换完成，共转换"+al.size()+"个文件");
	}

	/**
	 * Does nothing for a missing path or a plain file, and descends depth-first into
	 * subdirectories, appending absolute paths to al.
	 */
	public void getFilesByPath(List al,String filepath,String filetype){
		File d = new File(filepath);
		if(!d.exists() || !d.isDirectory()){
			return;
		}
		File[] fs = d.listFiles();
		for(int i=0;i<fs.length;i++){
			if(fs[i].isFile() && fs[i].getName().endsWith(filetype)){
				al.add(fs[i].getAbsolutePath());
			}else if(fs[i].isDirectory()){
				getFilesByPath(al,fs[i].getAbsolutePath(),filetype);
			}
		}
	}

	public void doConvertEncode(String inputFile, String outputFile,String encoding_name){
   		Runtime rt = Runtime.getRuntime();
   		String [] cmd ={
   			"native2ascii.exe",
   			"-reverse",
   			"-encoding",
   			encoding_name,
			inputFile,
			outputFile
	  	};
		WfLog.log(2,"正在转换文件:"+inputFile);
	           try
	           {
	             // exec returns once the process has started, without waiting or reading its
	             // output, so the count logged in main is of conversions launched, not finished.
	             rt.exec(cmd);
	           }
	           catch(Throwable e)
	           {
	             throw new RuntimeException(e);
	           }
	   }
}
