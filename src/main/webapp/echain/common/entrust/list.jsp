<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.ext.Entrust"%>
<h3>委托</h3>
<table class="tablemain">
<tr class="trtitle"><td>委托人</td><td>受托人</td><td>委托方式</td><td>应用</td><td>开始</td><td>结束</td><td>操作</td></tr>
<%
	String uid=(String)session.getAttribute("s_userid");
	Vector el=new Entrust().query(uid);
	for(int i=0;el!=null&&i<el.size();i++){
		Vector r=(Vector)el.elementAt(i);
%><tr class="trclass"><td><%=v(r.elementAt(1))%> <%=v(r.elementAt(2))%></td><td><%=v(r.elementAt(3))%> <%=v(r.elementAt(4))%></td><td><%=v(r.elementAt(5))%></td>
<td><%=v(r.elementAt(6))%> <%=v(r.elementAt(7))%></td><td><%=v(r.elementAt(8))%></td><td><%=v(r.elementAt(9))%></td>
<td><a href="<%=S%>?method=echaincommon&amp;actionType=entrust&amp;subType=del&amp;pkey=<%=v(r.elementAt(0))%>" onclick="return confirm('确定？')">删除</a></td></tr>
<%	}%>
</table>
<form action="<%=S%>" method="post"><input type="hidden" name="method" value="echaincommon"/><input type="hidden" name="actionType" value="entrust"/><input type="hidden" name="subType" value="add"/>
<input type="hidden" name="orgid" value="<%=v(session.getAttribute("s_orgid"))%>"/>
<input type="hidden" name="UserID" value="<%=v(uid)%>"/><input type="hidden" name="UserName" value="<%=v(session.getAttribute("s_username"))%>"/>
受托人<input name="Vicar" size="8"/> 受托人姓名<input name="VicarName" size="8"/> 委托方式<input name="VicariousType" size="4"/>
应用<input name="AppID" size="8"/> 应用名<input name="AppName" size="8"/><br/>
开始(yyyy-MM-dd)<input name="BeginTime" size="10"/> 结束<input name="EndTime" size="10"/><input type="submit" value="添加"/></form>
</body></html>
