<%-- sends the browser on to the page named by the request attribute returnUrl (a path in this web application) --%>
<%
	response.sendRedirect(request.getContextPath()+request.getAttribute("returnUrl"));
%>
