<%@ include file="/WEB-INF/jspf/head.jspf"%>
<h3>流程实例详细信息</h3>
<table class="tablemain">
<%
	Map d=(Map)request.getAttribute("retobj");
	for(Iterator it=d==null?null:d.keySet().iterator();it!=null&&it.hasNext();){
		Object k=it.next();
		Object o=d.get(k);
%><tr class="trclass3"><td colspan="2"><%=v(k)%></td></tr>
<%		if(o instanceof Map){
			for(Iterator f=((Map)o).keySet().iterator();f.hasNext();){Object fk=f.next();%><tr class="trclass"><td width="30%"><%=v(fk)%></td><td><%=v(((Map)o).get(fk))%></td></tr>
<%			}
		}else{%><tr class="trclass"><td colspan="2"><%=v(o)%></td></tr>
<%		}
	}%>
</table>
</body></html>
