<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.ext.WFVar"%>
<h3>流程变量</h3>
<table class="tablemain">
<tr class="trtitle"><td>变量</td><td>名称</td><td>说明</td><td>值</td><td>操作</td></tr>
<%
	String sysid=(String)session.getAttribute("s_sysid");
	Vector vl=WFVar.getInstance().query(sysid);
	for(int i=0;vl!=null&&i<vl.size();i++){
		Vector r=(Vector)vl.elementAt(i);
%><tr class="trclass"><%for(int j=0;j<4;j++){%><td><%=v(r.elementAt(j))%></td><%}%>
<td><a href="<%=S%>?method=echainflowmanage&amp;actionType=wfvar&amp;subType=del&amp;varid=<%=v(r.elementAt(0))%>" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}%>
</table>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="wfvar"/><input type="hidden" name="subType" value="add"/>
<input type="hidden" name="sysid" value="<%=v(sysid)%>"/>
变量<input name="varid" size="10"/> 名称<input name="varname" size="10"/> 说明<input name="vardesc"/> 值<input name="varvalue"/><input type="submit" value="添加"/></form>
</body></html>
