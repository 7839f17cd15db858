/*
 * Supplies the pre-processing expression template: a fixed script that calls a business service
 * with %args1% and returns true only when the service answers "1". It also supplies a display name
 * and a map of selectable codes to labels. The incoming EVO is not read, and each call builds a
 * new one.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

//这里加工程序前置的表达式，具体可以看接口说明
public class FillClass implements FillIF{

  public EVO getFill(EVO evoin) throws Exception{
    EVO evo=new EVO();
    //表达式模板内容
    String fieldContent = "EMPIF empif=new EMPIF();\n"+
    "String retValue=empif.invokeEMPBiz(\"CMISBiz\",\"commonBiz\",\"%args1%\",obj);//支持%args1%、%args2%、%args3%、%args4%、%args5%最多5个个性化参数\n"+
    "if(retValue!=null && retValue.equals(\"1\")){\n"+
    "return true;\n"+
    "}else{\n"+
    "return false;\n"+
    "}\n";
    evo.setFieldContent(fieldContent);
    //名称及可选参数
    evo.setFieldName("场景设置测试");
    evo.paramMap.put("01","受理申请");
    evo.paramMap.put("02","分析调查");
    evo.paramMap.put("03","审查审核");
    evo.paramMap.put("04","审批");
    evo.paramMap.put("05","上报");
    evo.paramMap.put("99","其他");
    return evo;
  }

}
