<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>我的任务池</h3>
<table class="tablemain">
<tr class="trtitle"><td>任务池</td><td>名称</td><td>操作</td></tr>
<%
	Vector tp=(Vector)request.getAttribute("worklist");
	for(int i=0;tp!=null&&i<tp.size();i++){
		Vector r=(Vector)tp.elementAt(i);
		String q=S+"?method=echainflowdemo&amp;tpid="+v(r.elementAt(0))+"&amp;actionType=";
%><tr class="trclass"><td><%=v(r.elementAt(0))%></td><td><%=v(r.elementAt(1))%></td><td><a href="<%=q%>mytask0">待认领</a> <a href="<%=q%>mytask1">待办</a></td></tr>
<%	}%>
</table>
</body></html>
