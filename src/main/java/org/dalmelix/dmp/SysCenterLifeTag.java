package org.dalmelix.dmp;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that includes its body only for a valid session whose action list
 * contains the given action.
 */
public class SysCenterLifeTag extends TagSupport {

    /**
     * The <code>accion</code> to be tested.
     */
    protected String accion = null;
    /**
     * The name of the session.
     */
    protected String name = "Session";

    @Override
    public int doStartTag() throws JspException {
        // This call runs sessionValidate a second time; its output goes only to standard output.
        System.out.println("resultado:"+sessionValidate());
        int valor = SKIP_BODY;
        // The body is included only when a session bean exists and the action is listed.
        if (sessionValidate()) {
            if (!control()) {
                valor = SKIP_BODY;
            } else {
                valor = EVAL_BODY_INCLUDE;
            }
        }
        return valor;

    }

    @Override
    public int doEndTag() throws JspException {
        return (EVAL_PAGE);
    }

    /**
     * Is the action allowed?
     *
     * @return <code>true</code> if the action is in the session's action
     * list, otherwise <code>false</code>
     *
     * @exception JspException If evaluation result is unavailable
     */
    protected boolean control() throws JspException {
        return (control(true));
    }

    /**
     * Is there a session holding the named bean?
     *
     * @return <code>true</code> if the session bean is present, otherwise
     * <code>false</code>
     *
     * @exception JspException If evaluation result is unavailable
     */
    protected boolean sessionValidate() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            // getSession() with no argument creates a session if none exists, so it is never null
            // here.
            System.out.println("VER Ultimo:"+request.getSession());
        boolean valid = false;
        // Since getSession() creates a session, this check is always true and only the bean
        // decides.
        if (request.getSession() != null) {
            Object bean = pageContext.getSession().getAttribute(name);
            if (bean != null) {
                valid = true;
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Tests whether the action is in the session's action list.
     *
     * @param validaAccionIn desired condition result
     *
     * @return <code>true</code> if actual result equals to desired, otherwise
     * <code>false</code>
     *
     * @exception JspException If evaluation result is unavailable
     */
    protected boolean control(boolean validaAccionIn) throws JspException {
        boolean validAccion = false;
        // The attribute name "ListAcctions" must match exactly what is stored in the session.
        ArrayList colAcciones = (ArrayList) pageContext.getSession().getAttribute("ListAcctions");
        if (!search(colAcciones, accion)) {
            validAccion = false;
        } else {
            validAccion = true;
        }
        return (validAccion == validaAccionIn);

    }

    boolean search(ArrayList r, String xaccion) throws JspException {
        boolean validatePri = false;
        // A missing list, as in SessionTag.search, means the action is not allowed.
        if (r != null && r.size() > 0) {
            for (int i = 0; i < r.size(); i++) {
                // accion must be set; a null action throws NullPointerException when the list is
                // not empty.
                if (xaccion.equals(r.get(i))) {
                    validatePri = true;
                    break;
                } else {
                    validatePri = false;
                }

            }
        } else {
            validatePri = false;
        }
        return validatePri;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
