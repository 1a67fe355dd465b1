/*
 * Runs SessionTag with validation on, using one tag and one page per test, and reads the forward
 * URL from the mock response. When the tag forwards, doStartTag must skip the body and doEndTag
 * must return SKIP_PAGE. When it does not forward, doEndTag must return SKIP_BODY. login stores
 * the Session bean and the ListAccesses list in the session, which the tag checks against its key.
 */
package org.dalmelix.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * Runs SessionTag as a compiled JSP page does and reads the response.
 */
public class SessionTagTest {

    /**
     * These are the query suffixes for a missing session bean (INVALID) and for a key absent from
     * the access list (DENIED).
     */
    private static final String INVALID = "?message=Su sesión no es válido. Vuelva a Ingresar";
    private static final String DENIED = "?message=Alert!. Privilegios insuficientes, su usuario ha sido grabado, vuelva a ingresar";

    private final MockPageContext page = new MockPageContext();
    private final SessionTag tag = new SessionTag();

    private String run(String key, String nivel, String path) throws Exception {
        tag.setPageContext(page);
        tag.setValidate(true);
        tag.setKey(key);
        tag.setNivel(nivel);
        tag.setPath(path);
        assertEquals(Tag.SKIP_BODY, tag.doStartTag());
        int end = tag.doEndTag();
        String url = ((MockHttpServletResponse) page.getResponse()).getForwardedUrl();
        // A null forwarded URL means the tag let the page go on.
        assertEquals(url == null ? Tag.SKIP_BODY : Tag.SKIP_PAGE, end);
        return url;
    }

    private void login(String... accesses) {
        page.getSession().setAttribute("Session", "ana");
        page.getSession().setAttribute("ListAccesses", new ArrayList<String>(Arrays.asList(accesses)));
    }

    @Test
    public void writesBannerAndForwardsWithoutSessionBean() throws Exception {
        // With null nivel and path, the URL uses the prefix "../../", the page "Error/error.jsp"
        // and profund=2.
        assertEquals("../../Error/error.jsp" + INVALID + "&profund=2", run(null, null, null));
        String out = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
        // Even when it forwards, the tag writes an HTML comment banner to the response body.
        assertTrue(out, out.startsWith("\n<!--") && out.endsWith("-->\n"));
    }

    @Test
    public void forwardsWhenKeyIsNotListed() throws Exception {
        login("users");
        assertEquals("../../Error/error.jsp" + DENIED + "&profund=2", run("admin", null, null));
    }

    @Test
    public void pathAndNivelChangeTheUrl() throws Exception {
        // For example, nivel "../" with path "Login/denied.jsp" gives "../Login/denied.jsp" and
        // profund=1.
        assertEquals("../Login/denied.jsp" + INVALID + "&profund=1", run(null, "../", "Login/denied.jsp"));
    }

    @Test
    public void staysWhenKeyIsListed() throws Exception {
        login("users", "admin");
        assertNull(run("admin", null, null));
    }
}
