<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.model.CommentVO"%>
<h3>流程审批</h3>
<p>上一办理人 <%=v(request.getAttribute("preuser"))%> 业务流水号 <%=v(request.getAttribute("bizSeqNo"))%></p>
<%@ include file="/WEB-INF/jspf/comments.jspf"%>
<%@ include file="/WEB-INF/jspf/formbody.jspf"%>
</body></html>
