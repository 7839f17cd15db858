<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>流程实例</h3>
<form action="<%=S%>"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="instancelist"/>
流程标识<input name="wfsign"/> 应用<input name="appid"/> 实例号<input name="instanceid"/> 记录<input name="fromrow" size="4"/>-<input name="torow" size="4"/>
<input type="submit" value="查询"/></form>
<table class="tablemain">
<tr class="trtitle"><td>实例号</td><td>流程</td><td>标题</td><td>状态</td><td>当前节点</td><td>当前办理人</td><td>发起时间</td><td>操作</td></tr>
<%
	Vector wl=(Vector)request.getAttribute("worklist");
	for(int i=0;wl!=null&&i<wl.size();i++){
		EVO e=(EVO)wl.elementAt(i);
		String q=S+"?method=echainflowmanage&amp;instanceid="+v(e.getInstanceID())+"&amp;actionType=";
%><tr class="trclass"><td><%=v(e.getInstanceID())%></td><td><%=v(e.getWFName())%></td><td><%=v(e.getJobName())%></td><td><%=v(e.getWFStatus())%></td>
<td><%=v(e.getNodeName())%></td><td><%=v(e.getCurrentNodeUser())%></td><td><%=v(e.getWFStartTime())%></td>
<td><a href="<%=q%>showInstanceDetails">详细</a> <a href="<%=q%>showwfvarible">变量</a> <a href="<%=q%>monitor">监控</a>
<a href="<%=q%>del" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}%>
</table>
</body></html>
