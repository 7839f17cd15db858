<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.gather.model.GatherVO,com.obmerex.echain.workflow.gather.model.GatherActionVO"%>
<%
	GatherVO g=(GatherVO)request.getAttribute("gatherVO");
%><h3>会办：<%=v(g.getGatherTitle())%></h3>
<p>会办实例 <%=v(g.getInstanceID())%> 主流程 <%=v(g.getMainJobName())%> / <%=v(g.getMainNodeName())%><br/>
发起人 <%=v(g.getGatherStartUserName())%> 办结人 <%=v(g.getGatherEndUserName())%> 参与人 <%=v(g.getAllProcessorName())%> 当前会办人 <%=v(g.getCurrentGatherUserList())%><br/>
说明 <%=v(g.getGatherDesc())%></p>
<form action="<%=S%>" method="post">
<input type="hidden" name="method" value="echainflowdemo"/><input type="hidden" name="instanceID" value="<%=v(g.getInstanceID())%>"/>
意见<input name="suggest" size="40"/> 说明<input name="gatherDesc"/> 转给<input name="nextUserID"/> 新会办人<input name="currentGatherUserListID"/><br/>
<button type="submit" name="actionType" value="gatherSubmit">提交</button>
<button type="submit" name="actionType" value="changeGather">转办</button>
<button type="submit" name="actionType" value="endGather">办结</button>
<button type="submit" name="actionType" value="resetProcessor">重置会办人</button>
</form>
<%@ include file="/WEB-INF/jspf/gatheractions.jspf"%>
</body></html>
