/*
 * Supplies the dynamic-route expression template: the script instantiates the class named by
 * %args1%, casts it to Action, and returns its execute result as a boolean. The parameter map
 * offers Action4DyRoute as the only choice, and the input EVO is not read.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

//这里加工动态路由的表达式，具体可以看接口说明
public class FillClass4DyRoute implements FillIF{

  public EVO getFill(EVO evoin) throws Exception{
    EVO evo=new EVO();
    //表达式模板内容
    String fieldContent = "String classname=\"%args1%\";\n" +
    	"com.obmerex.echain.ext.Action action=(com.obmerex.echain.ext.Action)Class.forName(classname).newInstance();\n" +
    	"return ((Boolean)action.execute(obj)).booleanValue();";
    evo.setFieldContent(fieldContent);
    //名称及可选参数
    evo.setFieldName("路由规则选择");
    evo.paramMap.put("com.obmerex.echain.ext.Action4DyRoute","动态路由");
    return evo;
  }

}
