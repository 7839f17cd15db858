<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%
	String[][] menu={{"wflist","流程列表"},{"instancelist","流程实例"},{"getWfPropertyManagers","运行参数"},{"showFormSet","应用及表单"},
		{"freedate","节假日"},{"orgWFLink","机构流程关联"},{"taskpool","任务池"},{"wfvar","流程变量"},{"wforgvar","机构变量"},
		{"clearallinstance","清空流程实例"},{"clearallwf","清空流程及实例"},{"clearallhangupwf","删除挂起的历史版本流程"}};
%><p><%=v(session.getAttribute("s_username"))%>（<%=v(session.getAttribute("s_orgname"))%>）
<%for(int i=0;i<menu.length;i++){%><a href="<%=S%>?method=echainflowmanage&amp;actionType=<%=menu[i][0]%>" target="main"<%=menu[i][0].startsWith("clear")?" onclick=\"return confirm('确定？')\"":""%>><%=menu[i][1]%></a> | <%}%>
<a href="<%=request.getContextPath()%>/echain/flowmanage/wfclient/list.jsp" target="main">客户端注册</a> |
<a href="<%=S%>?method=echaincommon&amp;actionType=reloadOUCache" target="main">重载组织用户缓存</a> |
<a href="<%=S%>?method=echainflowmanage&amp;actionType=gotodemo" target="_top">流程演示</a> |
<a href="<%=S%>?method=echainflowmanage&amp;actionType=logoff" target="_top">注销</a></p>
<iframe name="main" width="100%" height="600" frameborder="0"></iframe>
</body></html>
