<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>机构流程关联</h3>
<form action="<%=S%>"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="orgWFLink"/><input type="hidden" name="subType" value="query"/>
机构<input name="orgid"/> 应用<input name="appid"/> 流程标识<input name="wfsign"/><input type="submit" value="查询"/></form>
<table class="tablemain">
<tr class="trtitle"><td>机构</td><td>应用</td><td>子类1</td><td>子类2</td><td>子类3</td><td>流程</td><td>操作</td></tr>
<%
	List l=(List)request.getAttribute("list");
	for(int i=0;l!=null&&i<l.size();i++){
		EVO e=(EVO)l.get(i);
		String q=S+"?method=echainflowmanage&amp;actionType=orgWFLink&amp;orgid="+v(e.getOrgid())+"&amp;appid="+v(e.getAppID())+"&amp;subType=";
%><tr class="trclass"><td><%=v(e.getOrgid())%> <%=v(e.getOrgname())%></td><td><%=v(e.getAppID())%> <%=v(e.getAppName())%></td>
<td><%=v(e.getExv10())%></td><td><%=v(e.getExv19())%></td><td><%=v(e.getExv32())%></td><td><%=v(e.getWFSign())%> <%=v(e.getWFName())%></td>
<td><a href="<%=q%>detail">修改</a> <a href="<%=q%>del" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}%>
</table>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="orgWFLink"/><input type="hidden" name="subType" value="add"/>
机构<input name="orgid" size="8"/> 机构名<input name="orgname" size="10"/> 应用<input name="appid" size="8"/> 应用名<input name="appname" size="10"/><br/>
子类1<input name="subtype1" size="6"/> 子类2<input name="subtype2" size="6"/> 子类3<input name="subtype3" size="6"/>
流程标识<input name="wfsign" size="10"/> 流程名<input name="wfname" size="10"/><input type="submit" value="添加"/></form>
</body></html>
