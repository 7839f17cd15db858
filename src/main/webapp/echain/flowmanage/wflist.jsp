<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>流程列表</h3>
<table class="tablemain">
<tr class="trtitle"><td>流程号</td><td>流程</td><td>标识</td><td>版本</td><td>应用</td><td>操作</td></tr>
<%
	Vector wf=(Vector)request.getAttribute("wflist");
	for(int i=0;wf!=null&&i<wf.size();i++){
		EVO e=(EVO)wf.elementAt(i);
		String q=S+"?method=echainflowmanage&amp;wfid="+v(e.getWFID())+"&amp;actionType=";
%><tr class="trclass"><td><%=v(e.getWFID())%></td><td><%=v(e.getWFName())%></td><td><%=v(e.getWFSign())%></td><td><%=v(e.getTip())%></td><td><%=v(e.getAppName())%></td>
<td><a href="<%=S%>?method=echainflowmanage&amp;actionType=instancelist&amp;wfsign=<%=v(e.getWFSign())%>">实例</a>
<a href="<%=q%>reloadWFCache">重载缓存</a>
<a href="<%=q%>delinstance" onclick="return confirm('确定？')">删除实例</a>
<a href="<%=q%>delwf" onclick="return confirm('确定？')">删除流程及实例</a></td></tr>
<%	}%>
</table>
</body></html>
