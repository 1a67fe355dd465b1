/*
 * Drives PresentTag the way a compiled JSP page does, on one mock page and request per test, and
 * checks which doStartTag result each kind of selector gives. Each run builds a new tag, sets its
 * attributes, then the page context, then calls doStartTag and doEndTag. Tests change the request
 * or session between runs, so later assertions in a test see the earlier setup. A tag with no
 * selector must throw a JspException carrying a message key.
 */
package org.dalmelix.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;

/**
 * Runs PresentTag as a compiled JSP page does.
 */
public class PresentTagTest
{

    private final MockPageContext page = new MockPageContext();

    /**
     * This is the request the page hands to the tag, so cookies, headers, parameters and the
     * principal set on it are what the tag reads. The cast holds because a MockPageContext built
     * with no arguments makes its own MockHttpServletRequest.
     */
    private final MockHttpServletRequest request = (MockHttpServletRequest) page.getRequest();

    /**
     * Attributes go in before setPageContext. Every run, whatever the start result, must end with
     * EVAL_PAGE from doEndTag.
     */
    private int run(Consumer<PresentTag> attributes) throws JspException
    {
        PresentTag tag = new PresentTag();
        attributes.accept(tag);
        tag.setPageContext(page);
        int result = tag.doStartTag();
        assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
        return result;
    }

    /**
     * Passing null for role or scope lets a test pick either the role check or the scope lookup
     * for the named attribute.
     */
    private int name(String name, String role, String scope) throws JspException
    {
        return run(tag ->
        {
            tag.setName(name);
            tag.setRole(role);
            tag.setScope(scope);
        });
    }

    @Test
    public void cookieHeaderAndParameter() throws JspException
    {
        // Before any cookie is set, the cookie selector finds nothing and the body is skipped.
        assertEquals(Tag.SKIP_BODY, run(tag -> tag.setCookie("theme")));
        request.setCookies(new Cookie("theme", "dark"));
        // The empty header value still counts as present, as the X-Token assertion below expects.
        request.addHeader("X-Token", "");
        request.addParameter("id", "7");
        assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag -> tag.setCookie("theme")));
        assertEquals(Tag.SKIP_BODY, run(tag -> tag.setCookie("lang")));
        assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag -> tag.setHeader("X-Token")));
        assertEquals(Tag.SKIP_BODY, run(tag -> tag.setHeader("X-Other")));
        assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag -> tag.setParameter("id")));
        assertEquals(Tag.SKIP_BODY, run(tag -> tag.setParameter("page")));
    }

    @Test
    public void userMustBeTheRequestPrincipal() throws JspException
    {
        assertEquals(Tag.SKIP_BODY, run(tag -> tag.setUser("ana")));
        request.setUserPrincipal(() -> "ana");
        assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag -> tag.setUser("ana")));
        // The user name must match the principal's name exactly, so a change of case fails.
        assertEquals(Tag.SKIP_BODY, run(tag -> tag.setUser("Ana")));
    }

    @Test
    public void nameWithRoleLooksInAnyScope() throws JspException
    {
        page.getSession().setAttribute("Session", "ana");
        // The Session bean alone is not enough; without ListAccesses the role check skips the
        // body.
        assertEquals(Tag.SKIP_BODY, name("Session", "admin", null));
        // The list sits in request scope while Session is in session scope, and with no scope
        // given both are still found.
        request.setAttribute("ListAccesses", new ArrayList<String>(Arrays.asList("users", "admin")));
        assertEquals(Tag.EVAL_BODY_INCLUDE, name("Session", "admin", null));
        assertEquals(Tag.SKIP_BODY, name("Session", "audit", null));
        assertEquals(Tag.SKIP_BODY, name("Other", "admin", null));
    }

    @Test
    public void nameWithScope() throws JspException
    {
        // Scope "Session" finds this session attribute, so scope names are matched regardless of
        // case. "request" misses it, and an unknown scope such as "global" skips the body instead
        // of throwing.
        page.setAttribute("Session", "ana", PageContext.SESSION_SCOPE);
        assertEquals(Tag.EVAL_BODY_INCLUDE, name("Session", null, "Session"));
        assertEquals(Tag.SKIP_BODY, name("Session", null, "request"));
        assertEquals(Tag.SKIP_BODY, name("Session", null, "global"));
    }

    @Test
    public void noSelectorIsAnError() throws JspException
    {
        try
        {
            // A scope on its own is not a selector.
            run(tag -> tag.setScope("session"));
            fail();
        }
        catch (JspException e)
        {
            assertEquals("milogic.selector", e.getMessage());
        }
    }
}
