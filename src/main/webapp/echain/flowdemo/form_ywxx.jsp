<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>业务信息</h3>
<%@ include file="/WEB-INF/jspf/formbody.jspf"%>
</body></html>
