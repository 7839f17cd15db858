<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>待认领列表</h3>
<%String[][] acts={{"signin","认领"},{"openform","查看"}};%>
<%@ include file="/WEB-INF/jspf/worklist.jspf"%>
</body></html>
