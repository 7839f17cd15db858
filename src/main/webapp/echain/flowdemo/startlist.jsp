<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>可发起的流程</h3>
<table class="tablemain">
<tr class="trtitle"><td>流程</td><td>标识</td><td>版本</td><td>应用</td><td>操作</td></tr>
<%
	Vector wf=(Vector)request.getAttribute("wflist");
	for(int i=0;wf!=null&&i<wf.size();i++){
		EVO e=(EVO)wf.elementAt(i);
%><tr class="trclass"><td><%=v(e.getWFName())%></td><td><%=v(e.getWFSign())%></td><td><%=v(e.getTip())%></td><td><%=v(e.getAppName())%></td>
<td><a href="<%=S%>?method=echainflowdemo&amp;actionType=initflow&amp;wfid=<%=v(e.getWFID())%>">发起</a></td></tr>
<%	}%>
</table>
</body></html>
