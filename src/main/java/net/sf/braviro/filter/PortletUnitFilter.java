/*
 * Servlet filter in front of the portal that ties every request to one HTTP session held in a
 * field, so tests can set and read session attributes between renders. Attributes set before any
 * request arrives wait in pendingAttributes and are copied into the session when the first request
 * creates it; after that setSessionAttribute and getSessionAttribute go straight to the session.
 */
package net.sf.braviro.filter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Filter on the portal's requests that gives a test access to their HTTP session.
 */
public class PortletUnitFilter implements Filter {

    /** Attributes set before the portal had a session, put into it on the first request. */
    private Map<String, Object> pendingAttributes = new HashMap<String, Object>();

    /** The HTTP session of the portal's requests. */
    private HttpSession session;

    public void init(final FilterConfig config) {
    }

    public void destroy() {
    }

    /**
     * Hands the request on with the one HTTP session that the portal's requests share, since each
     * renderPortlet starts a new browser that brings no session cookie.
     */
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
	    throws IOException, ServletException {
	// Holding the same lock as the synchronized setters makes the null check and the copy one
	// step: an attribute set at the same time lands either in pendingAttributes before the copy or
	// straight in the session, and is never lost.
	synchronized (this) {
	    if (session == null) {
		// pendingAttributes is not cleared after the copy, but nothing reads it once session is
		// set.
		session = ((HttpServletRequest) request).getSession(true);
		for (Map.Entry<String, Object> entry : pendingAttributes.entrySet()) {
		    session.setAttribute(entry.getKey(), entry.getValue());
		}
	    }
	}
	// Both getSession overloads return the one session whatever create says, so the portal never
	// gets a new session for a request.
	chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
	    public HttpSession getSession() {
		return session;
	    }

	    public HttpSession getSession(final boolean create) {
		return session;
	    }
	}, response);
    }

    /**
     * Sets an attribute of the portal's HTTP session, so that the portlet sees it on the next render.
     * @param name The attribute name, prefixed for portlet scope.
     * @param value The value.
     */
    public synchronized void setSessionAttribute(final String name, final Object value) {
	if (session == null) {
	    pendingAttributes.put(name, value);
	} else {
	    session.setAttribute(name, value);
	}
    }

    /**
     * Gets an attribute of the portal's HTTP session.
     * @param name The attribute name, prefixed for portlet scope.
     * @return The value, or null if none.
     */
    public synchronized Object getSessionAttribute(final String name) {
	// Before the first request, reads fall back to the pending values, so a value set then reads
	// back unchanged.
	return session == null ? pendingAttributes.get(name) : session.getAttribute(name);
    }
}
