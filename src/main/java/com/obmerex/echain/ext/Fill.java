/*
 * Turns an expression of the form return @fill(name,a#b#c#d#e) into the text of the named template
 * file under the studio's ext/fill directory, with %args1% to %args5% replaced by the five
 * #-separated values. Input that lacks the prefix, names no file, has other than five arguments,
 * or points to a missing file raises an Exception.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

//加工读入的表达式的文本
public class Fill{

  public static String getFillTxt(String txt) throws Exception{
    //根据txt读取对应的填充文件并替换参数
    //格式:  return @fill(fillfilename,args1#args2#args3#args4#args5)
    if(txt != null &&  txt.length() != 0 &&  txt.startsWith("return @fill(")){
      // 13 is the length of "return @fill(", so "return @fill(t.txt,a#b#c#d#e)" yields "t.txt".
      // Input with no comma makes indexOf return -1, and substring throws.
      String fillfilename = txt.substring(13,txt.indexOf(","));
      if(fillfilename == null || fillfilename.length() == 0)
        throw new Exception("处理Fill.getFillTxt(String txt)异常，无效的输入参数："+txt);

      // The arguments run to the first ")", so "a#b#c#d#e" splits into five, while a value
      // containing ")" is cut at that point.
      String arg = txt.substring(txt.indexOf(",")+1,txt.indexOf(")"));
      String[] args = StringUtils.split(arg,"#");
      if(args.length != 5 )
        throw new Exception("处理Fill.getFillTxt(String txt)异常，无效的输入参数："+txt+"；替换参数不是5个。");

      // The path is built with backslashes and converted to forward slashes where the platform
      // separator is "/".
      String urlpath = WfPropertyManager.getInstance().echainstudiopath+"ext\\fill\\";
      if(System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")){
        urlpath = urlpath.replaceAll("\\\\","/");
      }
      File fillfile = new File(urlpath+fillfilename);

      if(fillfile == null || !fillfile.isFile())
        throw new Exception("处理Fill.getFillTxt(String txt)异常，参数文件不存在："+urlpath+fillfilename);
      FileInputStream in = new FileInputStream(fillfile);
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      int byteRead = 0;
      while ((byteRead = in.read())!=-1){
        bout.write(byteRead);
      }

      byte[] bts = bout.toByteArray();
      // The bytes are decoded as GB2312, so template files must be stored in that encoding.
      String fillfilecontent = new String(bts,"gb2312");
      fillfilecontent = fillfilecontent.replace("%args1%",args[0]);
      fillfilecontent = fillfilecontent.replace("%args2%",args[1]);
      fillfilecontent = fillfilecontent.replace("%args3%",args[2]);
      fillfilecontent = fillfilecontent.replace("%args4%",args[3]);
      fillfilecontent = fillfilecontent.replace("%args5%",args[4]);
      bout.close();
      in.close();
      return fillfilecontent;
    }
    else
      throw new Exception("处理Fill.getFillTxt(String txt)异常，无效的输入参数："+txt);

  }

}
