<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.ext.taskpool.TaskPool"%>
<h3>任务池</h3>
<table class="tablemain">
<tr class="trtitle"><td>任务池</td><td>名称</td><td>深度</td><td>策略</td><td>时限</td><td>超时处理</td><td>操作</td></tr>
<%
	String sysid=(String)session.getAttribute("s_sysid");
	Vector tp=new TaskPool().query(sysid);
	for(int i=0;tp!=null&&i<tp.size();i++){
		Vector r=(Vector)tp.elementAt(i);
%><tr class="trclass"><%for(int j=0;j<6;j++){%><td><%=v(r.elementAt(j))%></td><%}%>
<td><a href="<%=S%>?method=echainflowmanage&amp;actionType=taskpool&amp;subType=del&amp;tpid=<%=v(r.elementAt(0))%>" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}%>
</table>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="taskpool"/><input type="hidden" name="subType" value="add"/>
<input type="hidden" name="sysid" value="<%=v(sysid)%>"/>
任务池<input name="tpid" size="8"/> 名称<input name="tpname" size="10"/> 深度<input name="tpdepth" size="4"/> 策略<input name="tppolicy" size="4"/>
时限<input name="tptimelimit" size="4"/> 超时处理<input name="tpoverduetreat" size="4"/> 说明<input name="tpdsc"/><input type="submit" value="添加"/></form>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="taskpool"/><input type="hidden" name="subType" value="setUser"/>
任务池<input name="tpid" size="8"/> 成员（角色或用户，以;分隔）<input name="userlist" size="40"/><input type="submit" value="设置成员"/></form>
</body></html>
