<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>工作历史：<%=v(request.getAttribute("instanceid"))%></h3>
<table class="tablemain">
<tr class="trtitle"><td>节点</td><td>办理人</td><td>办理时间</td><td>操作</td><td>下一节点</td><td>发送给</td></tr>
<%
	Vector h=(Vector)request.getAttribute("vect");
	for(int i=0;h!=null&&i<h.size();i++){
		EVO e=(EVO)h.elementAt(i);
%><tr class="trclass"><td><%=v(e.getNodeName())%></td><td><%=v(e.getUserName())%></td><td><%=v(e.getNodeStartTime())%></td><td><%=v(e.getMethods())%></td><td><%=v(e.getNextNodeName())%></td><td><%=v(e.getNextNodeUser())%></td></tr>
<%	}%>
</table>
</body></html>
