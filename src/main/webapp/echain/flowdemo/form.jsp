<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>流程表单</h3>
<p>上一办理人 <%=v(request.getAttribute("preuser"))%></p>
<%@ include file="/WEB-INF/jspf/formbody.jspf"%>
</body></html>
