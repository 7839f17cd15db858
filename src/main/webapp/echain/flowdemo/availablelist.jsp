<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>可阅读列表</h3>
<%String[][] acts={{"openform","阅读"}};%>
<%@ include file="/WEB-INF/jspf/worklist.jspf"%>
</body></html>
