/*
 * A JSP tag that always writes a fixed HTML comment when it starts and skips its body. When it
 * ends with validate set, it checks that the session holds the bean named by name and, if key is
 * set, that key appears in the session's ListAccesses list. Each failed check forwards to an error
 * URL built from nivel, path, a message and a depth count, and sets forwarded so doEndTag returns
 * SKIP_PAGE. sessionValidate runs before control, and both set nivel to "../../" if it is still
 * null.
 */
package org.dalmelix.dmp;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that writes a banner comment and, when enabled, validates the session
 * and the access key, forwarding to an error page otherwise.
 */
public class SessionTag extends TagSupport {

    /**
     * Indicates if the session should be validated.
     */
    protected boolean validate = false;
    /**
     * Is the path where the file to go if no have inauguration of session.
     */
    protected String path = null;
    /**
     * Is the name of the session.
     */
    protected String name = "Session";
    /**
     * Is key of the session.
     */
    protected String key = null;
    /**
     * Relative prefix placed before every error URL; the first check that finds it null sets it to
     * "../../", and it keeps that value afterwards.
     */
    private String nivel = null;
    /**
     * Set when a check forwards to the error page, so the rest of the page is skipped.
     */
    private boolean forwarded = false;


    public void SessionTag() {
    }

    @Override
    public int doStartTag() throws JspException {
        // The banner is written on every start, whether or not validation is enabled; an
        // IOException from the write is caught and the tag still returns SKIP_BODY.
        String banner = "\n"+"<!--"+"\n"+"Copyright (c) 2010-2013 ExampleSoft. All Right Reserved."+"\n"+"Cel. 000000000 - E_Mail: dev@mail.example/support@mail.example"+"\n"+
        " \t\t Make by ExampleSoft S.A.C (Center of Research and Development Software) "+"\n"+
        "Sample City - ExampleSoft - SysCenterLife"+
        "-->"+"\n";
        try {
            this.pageContext.getOut().write(banner);
        } catch (IOException ex) {

            ex.getMessage();
        }
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        if (validate) {
            // Reset before the checks so that a value left over from an earlier use of this tag
            // instance cannot skip the page on its own.
            forwarded = false;
            try {
                // The session check runs first; control still runs afterwards when key is set, but
                // once forwarded is true the page is skipped either way.
                sessionValidate();
                if (key != null) {
                    control();
                }
            } catch (Exception ex) {
                ex.getMessage();
                // Any exception that escapes either check also ends page processing.
                return SKIP_PAGE;
            }
            if (forwarded) {
                return SKIP_PAGE;
            }
        }
        return SKIP_BODY;
    }

    /**
     * Forwards to the error page when the key is not in the session's access list.
     *
     * @throws ServletException
     * @throws IOException
     */
    protected void control() throws ServletException, IOException {
        String url = null;
        if (nivel == null) {
            nivel = "../../";
        }
        // Example: nivelFilesSesion("../../") splits into "..", ".." because trailing empty
        // strings are dropped, giving 2, so the URL ends with &profund=2.
        int sizeFileProfund=nivelFilesSesion(nivel);
        
        if (path == null) {
            url = nivel + "Error/error.jsp?message=Alert!. Privilegios insuficientes, su usuario ha sido grabado, vuelva a ingresar"+"&profund="+sizeFileProfund;
        } else {
            url = nivel + path + "?message=Alert!. Privilegios insuficientes, su usuario ha sido grabado, vuelva a ingresar"+"&profund="+sizeFileProfund;
        }
        // The access list is read only from the session, whereas PresentTag.lookupr searches every
        // scope; if the list is missing, search returns false and the forward happens.
        ArrayList r = (ArrayList) this.pageContext.getSession().getAttribute("ListAccesses");

        if (!search(r, key)) {
            forwarded = true;
            try {
                this.pageContext.forward(url);
            } catch (Exception ex) {
                ex.getMessage();
                try {
                    this.pageContext.forward(nivel + path + " No Funciona!");
                } catch (IOException exio) {
                    exio.getMessage();
                }
            }

        }
    }
    
    /**
     * Counts the pieces produced by splitting on "/", returning 0 for null or empty; a leading "/"
     * adds an empty first piece, so "/a/" gives 2.
     */
    int nivelFilesSesion(String nivel){
        int nivelSize=0;
        if(nivel!=null){
          if(nivel.isEmpty()){
              nivelSize=0;
          }  else {
             String []nombre=nivel.split("/");
             nivelSize=nombre.length;
          }
        } else {
              nivelSize=0;
        }
        
        return nivelSize;
        
    }
    

    /**
     * @param r ArrayList.
     * @param xkey String.
     * @return boolean.
     */
    boolean search(ArrayList r, String xkey) {
        // Compares with xkey on the left, so a null element never matches; a null list gives
        // false, and the first match stops the loop.
        boolean validatePri = false;
        if (r == null) {
            return validatePri;
        }
        for (int i = 0; i < r.size(); i++) {
            if (xkey.equals(r.get(i))) {
                validatePri = true;
                break;
            } else {
                validatePri = false;
            }
        }
        return validatePri;
    }

    /**
     * Forwards to the error page when there is no session or no session bean.
     *
     * @throws ServletException
     * @throws IOException
     */
    protected void sessionValidate() throws ServletException, IOException {
        String url = null;
        if (nivel == null) {
            nivel = "../../";
        }
        
        int sizeFileProfund=nivelFilesSesion(nivel);
        if (path == null) {
            url = nivel + "Error/error.jsp?message=Su sesión no es válido. Vuelva a Ingresar"+"&profund="+sizeFileProfund;
        } else {
            url = nivel + path + "?message=Su sesión no es válido. Vuelva a Ingresar"+"&profund="+sizeFileProfund;
        }
        // Forwards when there is no session, or when the session lacks an attribute under name,
        // which defaults to "Session".
        if (this.pageContext.getSession() != null) {
            Object bean = this.pageContext.getSession().getAttribute(name);
            if (bean == null) {
                forwarded = true;
                try {
                    this.pageContext.forward(url);
                } catch (Exception ex) {
                    ex.getMessage();
                    try {
                        this.pageContext.forward(nivel + path + " No Funciona!");
                    } catch (IOException exio) {
                        exio.getMessage();
                    }
                }
            }
        } else {
            forwarded = true;
            try {
                this.pageContext.forward(url);
            } catch (Exception ex) {
                ex.getMessage();
                try {
                    this.pageContext.forward(nivel + path + " No Funciona!");
                } catch (IOException exio) {
                    exio.getMessage();
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getValidate() {
        return validate;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * When key is left null, doEndTag checks only for the session bean and never consults
     * ListAccesses.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getNivel() {
        return nivel;
    }

    public void setNivel(String nivel) {
        this.nivel = nivel;
    }
}
