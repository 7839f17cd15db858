<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.ext.WFClient"%>
<h3>客户端注册</h3>
<table class="tablemain">
<tr class="trtitle"><td>主键</td><td>客户端标识</td><td>名称</td><td>IP</td><td>调用方式</td><td>状态</td><td>操作</td></tr>
<%
	Vector cl=WFClient.getInstance().query();
	for(int i=0;cl!=null&&i<cl.size();i++){
		Vector r=(Vector)cl.elementAt(i);
%><tr class="trclass"><%for(int j=0;j<6;j++){%><td><%=v(r.elementAt(j))%></td><%}%>
<td><a href="?pkey=<%=v(r.elementAt(0))%>">修改</a>
<a href="<%=S%>?method=echainflowmanage&amp;actionType=wfclient&amp;subType=del&amp;pkey=<%=v(r.elementAt(0))%>" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}
	String pkey=request.getParameter("pkey");
	Vector vw=pkey==null?null:WFClient.getInstance().view(pkey);
	Vector r=vw==null||vw.isEmpty()?new Vector(Arrays.asList(new Object[7])):(Vector)vw.elementAt(0);
%></table>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="wfclient"/>
<input type="hidden" name="subType" value="<%=pkey==null?"add":"update"%>"/><input type="hidden" name="pkey" value="<%=v(r.elementAt(0))%>"/>
客户端标识<input name="clientsign" value="<%=v(r.elementAt(1))%>"/> 名称<input name="clientname" value="<%=v(r.elementAt(2))%>"/> IP<input name="ip" value="<%=v(r.elementAt(3))%>"/><br/>
调用方式<input name="invoketype" value="<%=v(r.elementAt(4))%>"/> 状态<input name="status" value="<%=v(r.elementAt(5))%>"/> 备注<input name="remark" value="<%=v(r.elementAt(6))%>"/>
<input type="submit" value="<%=pkey==null?"添加":"保存"%>"/></form>
</body></html>
