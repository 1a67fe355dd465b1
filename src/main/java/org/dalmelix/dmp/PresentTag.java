package org.dalmelix.dmp;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Presentation action that evaluates nested body content of this tag if the
 * specified variable is present. The variable is specified by one of the
 * following tag attributes:
 * <ul>
 * <li><b>cookie</b> - Name of cookie to test for.</li>
 * <li><b>header</b> - Name of HTTP header to test for.</li>
 * <li><b>name</b> - Name of a JSP bean that is qualified by optional
 * <code>role</code> value.</li>
 * <li><b>parameter</b> - Name of HTTP parameter to test for.</li>
 * <li><b>property</b> - When set, the <code>name</code> test is never
 * satisfied.</li>
 * <li><b>role</b> - Access that must be listed in the
 * <code>ListAccesses</code> attribute (only used together with
 * <code>name</code>).</li>
 * <li><b>user</b> - Name of a user.</li>
 * </ul>
 * This tag supports the following attributes:
 * <ul>
 * <li><b>scope</b> - The scope to be searched to retrieve the specified
 * JavaBean (optional)</li>
 * </ul>
 */
public class PresentTag extends TagSupport
{

    /**
     * The delimiter to use for separating multiple role names.
     */
    public static final String ROLE_DELIMITER = ",";

    /**
     * Map of attribute scopes and corresponding PageContext constants.
     */
    private static Map scopes = new HashMap();

    static
    {
        scopes.put("page", Integer.valueOf(PageContext.PAGE_SCOPE));
        scopes.put("request", Integer.valueOf(PageContext.REQUEST_SCOPE));
        scopes.put("session", Integer.valueOf(PageContext.SESSION_SCOPE));
        scopes.put("application", Integer.valueOf(PageContext.APPLICATION_SCOPE));
    }

    /**
     * Cookie name.
     */
    protected String cookie = null;
    /**
     * Header name.
     */
    protected String header = null;

    /**
     * The name of the JavaBean to be tested.
     */
    protected String name = null;

    /**
     * Parameter name.
     */
    protected String parameter = null;

    /**
     * The name of the property to be tested.
     */
    protected String property = null;

    /**
     * The role to be tested.
     */
    protected String role = null;

    /**
     * The variable scope to be searched.
     */
    protected String scope = null;

    /**
     * The user to be tested.
     */
    protected String user = null;

    /**
     * Process the start tag.
     *
     * @return EVAL_BODY_INCLUDE if we should evaluate our body content
     *
     * @exception JspException if a JSP exception occurs
     */
    public int doStartTag() throws JspException
    {

        if (condition())
        {
            return (EVAL_BODY_INCLUDE);
        }
        else
        {
            return (SKIP_BODY);
        }

    }

    /**
     * Process the end tag.
     *
     * @return EVAL_PAGE
     *
     * @exception JspException if a JSP error occurs
     */
    public int doEndTag() throws JspException
    {

        return (EVAL_PAGE);

    }

    /**
     * Do property exist?
     *
     * @return <code>true</code> if property should be included, otherwise
     * <code>false</code>
     *
     * @exception JspException If evaluation result is unavailable
     */
    protected boolean condition() throws JspException
    {

        return (condition(true));

    }

    /**
     * Tests evaluation criterion based on tag actual attributes.
     *
     * @param desired desired condition result
     *
     * @return <code>true</code> if actual result equals to desired, otherwise
     * <code>false</code>
     *
     * @exception JspException If evaluation result is unavailable
     */
    protected boolean condition(boolean desired) throws JspException
    {

        // The result starts as absent so a branch that finds nothing leaves the test unsatisfied.
        boolean present = false;

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // Only the first non-null attribute in the order cookie, header, name, parameter, user is
        // tested; any later ones are ignored.
        if (cookie != null)
        {

            Cookie cookies[] = request.getCookies();
            // getCookies returns null when the request carries no cookies, so a missing array
            // means absent.
            if (cookies != null)
            {
                for (int i = 0; i < cookies.length; i++)
                {
                    // Cookie names are compared case-sensitively; only the name matters, not the
                    // value.
                    if (cookie.equals(cookies[i].getName()))
                    {
                        present = true;
                        break;
                    }
                }
            }

        }
        else if (header != null)
        {

            String value = request.getHeader(header);
            // A header sent with an empty value still counts as present.
            present = (value != null);

        }
        else if (name != null)
        {

            // The value stays null when property is set, so the name test is never satisfied in
            // that case.
            Object value = null;
            try
            {
                if (property == null)
                {
                    // When a role is given the scope attribute is not used; the bean and the
                    // ListAccesses list are found through findAttribute across all scopes.
                    if (role != null)
                    {
                        value = lookupr(pageContext, name, role);
                    }
                    else
                    {
                        value = lookup(pageContext, name, scope);
                    }
                }
            }
            catch (JspException e)
            {
                value = null;
            }
            present = (value != null);

        }
        else if (parameter != null)
        {

            String value = request.getParameter(parameter);
            // A parameter given with an empty value still counts as present.
            present = (value != null);

        }
        else if (user != null)
        {

            Principal principal = request.getUserPrincipal();
            // The user must be authenticated and match by exact, case-sensitive name.
            present = (principal != null)
                    && user.equals(principal.getName());

        }
        else
        {
            // Reached only when none of the selector attributes is set.
            throw new JspException("milogic.selector");

        }

        // Comparing with desired lets one test serve both present and not-present checks;
        // condition() asks for true.
        return (present == desired);

    }

    /**
     * Get Scope from String.
     *
     * @param scopeName Scope name
     *
     * @return Scope id
     *
     * @exception JspException
     */
    public static int getScope(String scopeName)
            throws JspException
    {

        // Lower-casing makes scope names case-insensitive, so "Session" and "session" match.
        Integer scope = (Integer) scopes.get(scopeName.toLowerCase());
        // An unknown scope name is an error, not a silent fallback to page scope.
        if (scope == null)
        {

            throw new JspException("lookup.scope");

        }
        return (scope.intValue());

    }

    /**
     * Lookup and return a bean.
     *
     * @param pageContext The page context to be searched
     * @param name The name of the bean to be looked up
     * @param scopeName The scope to be searched (page, request, session,
     * application) or <code>null</code> to use
     * <code>findAttribute()</code> instead
     *
     * @exception JspException if the bean is not found or an invalid scope is
     * specified
     */
    public static Object lookup(PageContext pageContext, String name,
            String scopeName)
            throws JspException
    {

        // With no scope, findAttribute searches page, request, session and application scopes in
        // that order.
        if (scopeName == null)
        {
            return (pageContext.findAttribute(name));
        }
        else
        {
            return (pageContext.getAttribute(name, getScope(scopeName)));
        }

    }

    /**
     * Returns the matching entry of the <code>ListAccesses</code> attribute
     * when the named bean exists and the role is listed there.
     *
     * @param pageContext The page context to be searched
     * @param name The name of the bean to be looked up
     * @param role The role to be looked up or <code>null</code> if no role
     *
     * @return the matching role, or <code>null</code>
     */
    public static Object lookupr(PageContext pageContext, String name, String role)
            throws JspException
    {
        Object bean = null;
        // The bean only has to exist; its value is never read.
        if (pageContext.findAttribute(name) != null)
        {
            if (role != null)
            {
                // If ListAccesses is not present in any scope, no role is granted.
                ArrayList roles = (ArrayList) pageContext.findAttribute("ListAccesses");
                for (int i = 0; roles != null && i < roles.size(); i++)
                {
                    // The whole role string is compared with each entry, so "a,b" is not split on
                    // ROLE_DELIMITER.
                    if (role.equals(roles.get(i)))
                    {
                        // The entry found equals role, so a non-null result means the role is
                        // granted.
                        bean = roles.get(i);
                        break;
                    }
                }
                return (bean);
            }
            // With no role this is always null, so a bean found without a role never counts as
            // present.
            return (bean);
        }
        return (null);

    }

    /**
     * Set the cookie name.
     */
    public void setCookie(String cookie)
    {
        this.cookie = cookie;
    }

    /**
     * Set the header name.
     */
    public void setHeader(String header)
    {
        this.header = header;
    }

    /**
     * Set the name of the JavaBean to be tested.
     */
    public void setName(String name)
    {

        this.name = name;

    }

    /**
     * Set the parameter name.
     */
    public void setParameter(String parameter)
    {
        this.parameter = parameter;
    }

    /**
     * Set the name of the property to be tested.
     */
    public void setProperty(String property)
    {

        this.property = property;

    }

    /**
     * Set the role to be tested.
     */
    public void setRole(String role)
    {

        this.role = role;

    }

    /**
     * Set the scope to be searched.
     */
    public void setScope(String scope)
    {

        this.scope = scope;

    }

    /**
     * Set the user to be tested.
     */
    public void setUser(String user)
    {

        this.user = user;

    }

    /**
     * Returns the ROLE_DELIMITER value.
     */
    public static String getROLE_DELIMITER()
    {
        return ROLE_DELIMITER;
    }

    /**
     * Returns the cookie value.
     */
    public String getCookie()
    {
        return cookie;
    }

    /**
     * Returns the header value.
     */
    public String getHeader()
    {
        return header;
    }

    /**
     * Returns the name value.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the parameter value.
     */
    public String getParameter()
    {
        return parameter;
    }

    /**
     * Returns the property value.
     */
    public String getProperty()
    {
        return property;
    }

    /**
     * Returns the role value.
     */
    public String getRole()
    {
        return role;
    }

    /**
     * Returns the scope value.
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * Returns the user value.
     */
    public String getUser()
    {
        return user;
    }
}
