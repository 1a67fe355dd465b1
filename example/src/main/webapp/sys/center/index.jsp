<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="dmp" uri="http://dalmelix.org/dmp" %>
<dmp:session validate="true" key="center"/>
<html><body>
<h1>Center</h1>
<dmp:sysCenterLife accion="view"><p>Action view is allowed.</p></dmp:sysCenterLife>
<dmp:present parameter="id"><p>Parameter id was sent.</p></dmp:present>
<dmp:present header="X-Token"><p>Header X-Token was sent.</p></dmp:present>
<dmp:present cookie="theme"><p>Cookie theme was sent.</p></dmp:present>
<dmp:present name="Session" role="center"><p>Role center is granted.</p></dmp:present>
<dmp:present name="Session" scope="session"><p>Bean Session is in the session scope.</p></dmp:present>
</body></html>
