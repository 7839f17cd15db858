<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.model.CommentVO"%>
<h3>审批意见</h3>
<%@ include file="/WEB-INF/jspf/comments.jspf"%>
</body></html>
