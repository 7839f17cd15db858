<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>已办列表</h3>
<%String[][] acts={{"openform","查看"},{"redo","取回"},{"urge","催办"}};%>
<%@ include file="/WEB-INF/jspf/worklist.jspf"%>
</body></html>
