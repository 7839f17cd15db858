<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.gather.model.GatherVO"%>
<h3><%=v(request.getAttribute("htmltitle"))%></h3>
<table class="tablemain">
<tr class="trtitle"><td>会办实例</td><td>会办标题</td><td>主流程标题</td><td>主流程节点</td><td>发起人</td><td>当前会办人</td><td>发起时间</td><td>操作</td></tr>
<%
	Vector gl=(Vector)request.getAttribute("worklist");
	for(int i=0;gl!=null&&i<gl.size();i++){
		GatherVO g=(GatherVO)gl.elementAt(i);
		String q=S+"?method=echainflowdemo&amp;actionType=openformgather&amp;instanceid="+v(g.getInstanceID())+"&amp;tab=";
%><tr class="trclass"><td><%=v(g.getInstanceID())%></td><td><%=v(g.getGatherTitle())%></td><td><%=v(g.getMainJobName())%></td><td><%=v(g.getMainNodeName())%></td>
<td><%=v(g.getGatherStartUserName())%></td><td><%=v(g.getCurrentGatherUserList())%></td><td><%=v(g.getGatherStartTime())%></td>
<td><a href="<%=q%>hbsp">办理</a> <a href="<%=q%>hbls">会办历史</a></td></tr>
<%	}%>
</table>
<%@ include file="/WEB-INF/jspf/pager.jspf"%>
</body></html>
