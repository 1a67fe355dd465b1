/*
 * Runs SysCenterLifeTag on a mock page whose session holds the action list "ListAcctions". Each
 * run builds a fresh tag, sets accion, returns the doStartTag result and requires EVAL_PAGE from
 * doEndTag. The body is included only when the Session bean is present and the action is in the
 * list.
 */
package org.dalmelix.dmp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

/**
 * Runs SysCenterLifeTag as a compiled JSP page does.
 */
public class SysCenterLifeTagTest {

    private final MockPageContext page = new MockPageContext();

    @Before
    public void listActions() {
        // This runs before each test, so every test starts with "list" and "edit" allowed.
        page.getSession().setAttribute("ListAcctions", new ArrayList<String>(Arrays.asList("list", "edit")));
    }

    private int run(String accion) throws Exception {
        SysCenterLifeTag tag = new SysCenterLifeTag();
        tag.setPageContext(page);
        tag.setAccion(accion);
        int result = tag.doStartTag();
        assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
        return result;
    }

    @Test
    public void includesBodyWhenActionIsListed() throws Exception {
        page.getSession().setAttribute("Session", "ana");
        assertEquals(Tag.EVAL_BODY_INCLUDE, run("edit"));
    }

    @Test
    public void skipsBodyWhenActionIsNotListed() throws Exception {
        page.getSession().setAttribute("Session", "ana");
        assertEquals(Tag.SKIP_BODY, run("delete"));
    }

    @Test
    public void skipsBodyWithoutSessionBean() throws Exception {
        assertEquals(Tag.SKIP_BODY, run("edit"));
    }

    @Test
    public void skipsBodyWithoutActionList() throws Exception {
        page.getSession().setAttribute("Session", "ana");
        // Removing the list while keeping Session shows that a missing list also skips the body.
        page.getSession().removeAttribute("ListAcctions");
        assertEquals(Tag.SKIP_BODY, run("edit"));
    }
}
