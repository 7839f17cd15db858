<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%
	String fd=(String)request.getAttribute("freeDate");
	String ys=(String)request.getAttribute("year");
	Calendar c=Calendar.getInstance();
	int y=ys==null||ys.length()!=4?c.get(Calendar.YEAR):Integer.parseInt(ys);
	int m=Integer.parseInt((String)request.getAttribute("month"));
	String q=S+"?method=echainflowmanage&amp;actionType=freedate&amp;subType=";
	c.clear();
	c.set(y,m-1,1);
	int pad=c.get(Calendar.DAY_OF_WEEK)-1;
	int days=c.getActualMaximum(Calendar.DAY_OF_MONTH);
%><h3>节假日：<%=y%>年<%=m%>月</h3>
<p><a href="<%=q%>getFreeDate&amp;year=<%=m==1?y-1:y%>&amp;month=<%=m==1?12:m-1%>">上月</a>
<a href="<%=q%>getFreeDate&amp;year=<%=m==12?y+1:y%>&amp;month=<%=m==12?1:m+1%>">下月</a>
（红色为休息日，点击日期切换工作日/休息日）</p>
<table class="tablemain"><tr class="trtitle"><td>日</td><td>一</td><td>二</td><td>三</td><td>四</td><td>五</td><td>六</td></tr><tr class="trclass">
<%	for(int i=0;i<pad;i++){%><td></td><%}
	for(int d=1;d<=days;d++){
		String cd=y+(m<10?"0":"")+m+(d<10?"0":"")+d;
		boolean free=fd!=null&&fd.indexOf("'"+cd+"'")!=-1;
%><td><a href="<%=q+(free?"setWorkDate":"setFreeDate")%>&amp;curDate=<%=cd%>"<%=free?" style=\"color:red\"":""%>><%=d%></a></td><%
		if((pad+d)%7==0){%></tr><tr class="trclass"><%}
	}%></tr></table>
<form action="<%=S%>"><input type="hidden" name="method" value="echainflowmanage"/><input type="hidden" name="actionType" value="freedate"/><input type="hidden" name="subType" value="init"/>
年<input name="year" value="<%=y%>" size="4"/><input type="submit" value="初始化该年休息日"/></form>
</body></html>
