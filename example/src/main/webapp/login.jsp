<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,java.util.Arrays" %>
<%
    session.setAttribute("Session", request.getParameter("user"));
    session.setAttribute("ListAccesses", new ArrayList(Arrays.asList(request.getParameter("accesses").split(","))));
    session.setAttribute("ListAcctions", new ArrayList(Arrays.asList(request.getParameter("actions").split(","))));
%>
<html><body><p>Logged in as ${sessionScope.Session}. <a href="sys/center/index.jsp">Go on</a></p></body></html>
