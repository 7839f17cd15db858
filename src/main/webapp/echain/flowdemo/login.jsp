<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>eChain 流程演示：登录</h3>
<p><%=v(request.getAttribute("tip"))%></p>
<form action="<%=S%>" method="post">
<input type="hidden" name="method" value="echainflowdemo"/><input type="hidden" name="actionType" value="login"/>
机构<input name="orgid"/> 用户<input name="userid"/> 口令<input type="password" name="password"/> 系统<input name="sysid" value="echain"/>
<input type="submit" value="登录"/>
</form>
</body></html>
