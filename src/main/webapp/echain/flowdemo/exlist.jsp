<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>异常列表</h3>
<form action="<%=S%>"><input type="hidden" name="method" value="echainflowdemo"/><input type="hidden" name="actionType" value="ex"/>
实例号<input name="instanceid"/><input type="submit" value="查询"/></form>
<%String[][] acts={{"openform","查看"},{"aweak","唤醒"}};%>
<%@ include file="/WEB-INF/jspf/worklist.jspf"%>
</body></html>
