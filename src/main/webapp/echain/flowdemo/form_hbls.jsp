<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.gather.model.GatherActionVO"%>
<h3>会办历史</h3>
<%@ include file="/WEB-INF/jspf/gatheractions.jspf"%>
</body></html>
