<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>待办列表</h3>
<%String[][] acts={{"openform","办理"}};%>
<%@ include file="/WEB-INF/jspf/worklist.jspf"%>
</body></html>
