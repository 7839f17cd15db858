<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%
	String[][] menu={{"start","发起流程"},{"todo","待办"},{"signinlist","待认领"},{"done","已办"},{"mystart","我发起的"},{"available","可阅读"},
		{"announcelist","抄阅"},{"end","已归档"},{"ex","异常"},{"mytaskpool","我的任务池"},
		{"newGagther","我发起的会办待办"},{"partGather","我参与的会办待办"},{"newGagtherDone","我发起的会办已办"},
		{"partGatherDone","我参与的会办已办"},{"newGagtherEnd","我发起的会办办结"},{"partGatherEnd","我参与的会办办结"}};
%><p><%=v(session.getAttribute("s_username"))%>（<%=v(session.getAttribute("s_orgname"))%>）
<%for(int i=0;i<menu.length;i++){%><a href="<%=S%>?method=echainflowdemo&amp;actionType=<%=menu[i][0]%>" target="main"><%=menu[i][1]%></a> | <%}%>
<a href="<%=S%>?method=echaincommon&amp;actionType=entrust" target="main">委托</a> |
<a href="<%=S%>?method=echainflowdemo&amp;actionType=logoff" target="_top">注销</a></p>
<iframe name="main" width="100%" height="600" frameborder="0"></iframe>
</body></html>
