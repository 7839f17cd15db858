<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>我发起的流程</h3>
<%String[][] acts={{"openform","查看"},{"urge","催办"},{"undo","作废"}};%>
<%@ include file="/WEB-INF/jspf/worklist.jspf"%>
</body></html>
