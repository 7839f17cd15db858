<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%
	EVO e=(EVO)request.getAttribute("evo");
%><h3>修改机构流程关联：<%=v(e.getOrgid())%> <%=v(e.getOrgname())%> / <%=v(e.getAppID())%> <%=v(e.getAppName())%></h3>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="orgWFLink"/><input type="hidden" name="subType" value="update"/>
<input type="hidden" name="orgid" value="<%=v(e.getOrgid())%>"/><input type="hidden" name="appid" value="<%=v(e.getAppID())%>"/>
子类1<input name="subtype1" value="<%=v(e.getExv10())%>"/> 子类2<input name="subtype2" value="<%=v(e.getExv19())%>"/> 子类3<input name="subtype3" value="<%=v(e.getExv32())%>"/><br/>
流程标识<input name="wfsign" value="<%=v(e.getWFSign())%>"/> 流程名<input name="wfname" value="<%=v(e.getWFName())%>"/>
<input type="submit" value="保存"/></form>
</body></html>
