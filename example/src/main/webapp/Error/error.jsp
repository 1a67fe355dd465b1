<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Error</h1>
<p>${param.message}</p>
<p>Depth: ${param.profund}</p>
<p><a href="/login.jsp?user=ana&amp;accesses=center&amp;actions=view">Log in</a></p>
</body></html>
