<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>机构流程变量</h3>
<form action="<%=S%>"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="wforgvar"/><input type="hidden" name="subType" value="query"/>
机构<input name="orgid"/> 变量<input name="varid"/><input type="submit" value="查询"/></form>
<table class="tablemain">
<tr class="trtitle"><td>机构</td><td>变量</td><td>名称</td><td>值</td><td>操作</td></tr>
<%
	List l=(List)request.getAttribute("list");
	for(int i=0;l!=null&&i<l.size();i++){
		EVO e=(EVO)l.get(i);
%><tr class="trclass"><td><%=v(e.getOrgid())%> <%=v(e.getOrgname())%></td><td><%=v(e.getFieldID())%></td><td><%=v(e.getFieldName())%></td><td><%=v(e.getFieldContent())%></td>
<td><a href="<%=S%>?method=echainflowmanage&amp;actionType=wforgvar&amp;subType=del&amp;orgid=<%=v(e.getOrgid())%>&amp;varid=<%=v(e.getFieldID())%>" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}%>
</table>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="wforgvar"/><input type="hidden" name="subType" value="add"/>
机构<input name="orgid" size="8"/> 机构名<input name="orgname" size="10"/> 变量<input name="varid" size="10"/> 名称<input name="varname" size="10"/> 值<input name="varvalue"/>
<input type="submit" value="添加"/></form>
</body></html>
