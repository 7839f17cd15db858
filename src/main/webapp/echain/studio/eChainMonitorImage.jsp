<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.monitor.InstanceData"%>
<%
	InstanceData d=(InstanceData)request.getAttribute("objInstance");
	String[][] flow={{"wfstatus","状态"},{"wfstarttime","开始时间"},{"wfplanendtime","计划完成"},{"wfendtime","结束时间"},{"costtimes","耗时"},{"appname","应用"},{"wfadmin","管理员"}};
%><h3>流程监控：<%=v(d.m_strFlowName)%>（<%=v(d.m_strInstanceID)%>）</h3>
<p><%for(int i=0;i<flow.length;i++){%><%=flow[i][1]%> <%=v(d.m_mapFlow.get(flow[i][0]))%>　<%}%></p>
<p><img src="<%=S%>?method=echainflowmanage&amp;actionType=monitorImage&amp;instanceid=<%=v(d.m_strInstanceID)%>" alt="monitor"/></p>
<table class="tablemain">
<tr class="trtitle"><td>节点</td><td>状态</td><td>开始</td><td>结束</td><td>当前办理人</td></tr>
<%	for(int i=0;i<d.vecNode.size();i++){
		Map n=(Map)d.m_mapNode.get(d.vecNode.get(i));
%><tr class="trclass"><td><%=v(n.get("nodename"))%></td><td><%=v(n.get("nodestatus"))%></td><td><%=v(n.get("nodestarttime"))%></td><td><%=v(n.get("nodeendtime"))%></td><td><%=v(n.get("currentnodeuser"))%></td></tr>
<%	}%>
</table>
<p><%=v(d.txtTrack)%></p>
<%	for(int i=0;i<d.txtRecord.length;i++){%><%=v(d.txtRecord[i])%><br/><%}%>
</body></html>
