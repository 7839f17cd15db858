<%@ include file="/WEB-INF/jspf/head.jspf"%>
<%
	String org=request.getParameter("orgid");
	if(org==null||org.length()==0)org=(String)session.getAttribute("s_orgid");
%><h3>选择用户</h3>
<div id="orgs"></div><hr/><div id="users"></div><hr/>
<input type="button" value="确定" onclick="ok()"/>
<script type="text/javascript">
var S='<%=S%>?method=echaincommon&actionType=selectuser&orgid=';
function get(u,f){var x=new XMLHttpRequest();x.open('GET',u,true);x.onreadystatechange=function(){if(x.readyState==4)f(x);};x.send(null);}
function getOrg(id){get(S+id+'&kind=getjg',function(x){
	var t=x.responseXML.documentElement.getElementsByTagName('tree'),h='';
	for(var i=0;i<t.length;i++){var s=t[i].getAttribute('action');var o=s.substring(s.indexOf("'")+1,s.lastIndexOf("'"));
		h+='<a href="'+s+'">'+t[i].getAttribute('text')+'</a> <a href="javascript:getOrg(\''+o+'\')">下级</a><br/>';}
	document.getElementById('orgs').innerHTML=h||'无下级机构';});}
function getUser(id){get(S+id+'&kind=getyh',function(x){
	var u=eval('('+x.responseText+')'),h='';
	for(var i=0;i<u.length;i++)h+='<label><input type="checkbox" name="u" value="'+u[i][0]+'"/>'+u[i][1]+'</label><br/>';
	document.getElementById('users').innerHTML=h;});}
function ok(){var c=document.getElementsByName('u'),s='';for(var i=0;i<c.length;i++)if(c[i].checked)s+='<%=v(request.getParameter("prefix"))%>'+c[i].value+';';
	window.opener.document.getElementsByName('<%=v(request.getParameter("field"))%>')[0].value=s;window.close();}
getOrg('<%=v(org)%>');getUser('<%=v(org)%>');
</script>
</body></html>
