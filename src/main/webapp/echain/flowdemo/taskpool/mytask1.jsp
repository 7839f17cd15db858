<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>任务池：待办</h3>
<table class="tablemain">
<tr class="trtitle"><td>任务池</td><td>序号</td><td>任务</td><td>标识</td><td>实例号</td><td>节点</td><td>发起人</td><td>创建时间</td><td>时限</td><td>操作</td></tr>
<%
	List tl=(List)request.getAttribute("worklist");
	for(int i=0;tl!=null&&i<tl.size();i++){
		Map t=(Map)tl.get(i);
		String q=S+"?method=echainflowdemo&amp;tpid="+v(t.get("tpid"))+"&amp;taskseq="+v(t.get("taskseq"))+"&amp;taskid="+v(t.get("taskid"))
			+"&amp;tasksign="+v(t.get("tasksign"))+"&amp;instanceid="+v(t.get("instanceid"))+"&amp;nodeid="+v(t.get("nodeid"))+"&amp;actionType=";
%><tr class="trclass"><td><%=v(t.get("tpid"))%></td><td><%=v(t.get("taskseq"))%></td><td><%=v(t.get("taskid"))%></td><td><%=v(t.get("tasksign"))%></td><td><%=v(t.get("instanceid"))%></td>
<td><%=v(t.get("nodeid"))%></td><td><%=v(t.get("author"))%></td><td><%=v(t.get("createtime"))%></td><td><%=v(t.get("endtime"))%></td>
<td><a href="<%=q%>openform">办理</a> <a href="<%=q%>submittask">提交</a> <a href="<%=q%>tasksignoff">撤销认领</a></td></tr>
<%	}%>
</table>
</body></html>
