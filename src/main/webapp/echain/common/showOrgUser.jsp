<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%@ page import="com.obmerex.echain.workflow.cache.OUCache,com.obmerex.echain.org.model.OrgModel,com.obmerex.echain.org.model.UserModel"%>
<%
	OUCache ou=OUCache.getInstance();
%><h3>组织用户缓存（机构<%=ou.hmOMCache.size()%>，角色<%=ou.hmRMCache.size()%>，组<%=ou.hmGMCache.size()%>，用户<%=ou.hmUMCache.size()%>）</h3>
<p><a href="<%=S%>?method=echaincommon&amp;actionType=reloadOUCache">重新加载</a></p>
<table class="tablemain">
<tr class="trtitle"><td>机构</td><td>名称</td></tr>
<%	for(Iterator it=ou.hmOMCache.values().iterator();it.hasNext();){OrgModel o=(OrgModel)it.next();%><tr class="trclass"><td><%=v(o.getOrgid())%></td><td><%=v(o.getOrgname())%></td></tr>
<%	}%>
</table>
<table class="tablemain">
<tr class="trtitle"><td>用户</td><td>姓名</td><td>机构</td></tr>
<%	for(Iterator it=ou.hmUMCache.values().iterator();it.hasNext();){UserModel u=(UserModel)it.next();%><tr class="trclass"><td><%=v(u.getUserid())%></td><td><%=v(u.getUsername())%></td><td><%=v(u.getOrgid())%></td></tr>
<%	}%>
</table>
</body></html>
