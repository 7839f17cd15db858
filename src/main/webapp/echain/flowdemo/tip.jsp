<%@ include file="/WEB-INF/jspf/head.jspf"%>
<p><%=request.getAttribute("tip")%></p>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
