/*
 * Implements PortletRequest for tests: attributes and parameters live in HashMaps filled through
 * the setters, the session is either passed to the constructor or made as a
 * PortletUnitPortletSession on first demand, and mode, window state and locale are fixed. The four
 * parameter getters all read the one parameters map, so setParameter feeds every one of them.
 * Everything else throws UnsupportedOperationException.
 */
package net.sf.braviro;

import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.Cookie;

import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * Simple implementation of the PortletRequest interface.
 */
public class PortletUnitPortletRequest implements PortletRequest {

    /** The portlet session, created when first asked for if none was handed in. */
    private PortletSession session;

    /** Request attributes. */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /** Request parameters. */
    private Map<String, String[]> parameters = new HashMap<String, String[]>();

    /** Empty constructor. */
    public PortletUnitPortletRequest() {
    }

    /**
     * Constructor with the portlet session.
     * @param session The portlet session.
     */
    public PortletUnitPortletRequest(final PortletSession session) {
	// Passing null acts like the empty constructor: a session is then made on the first
	// getPortletSession().
	this.session = session;
    }

    public PortletSession getPortletSession() {
	// Always asks with create true, so this overload never returns null.
	return getPortletSession(true);
    }

    public PortletSession getPortletSession(final boolean create) {
	// Once made, the session is kept, so later calls with either flag return the same object; with
	// create false and no session yet the result is null.
	if (session == null && create) {
	    session = new PortletUnitPortletSession();
	}
	return session;
    }

    public Object getAttribute(final String name) {
	return attributes.get(name);
    }

    @SuppressWarnings("unchecked")
    public Enumeration<String> getAttributeNames() {
	return new IteratorEnumeration(attributes.keySet().iterator());
    }

    public void setAttribute(final String name, final Object value) {
	attributes.put(name, value);
    }

    public void removeAttribute(final String name) {
	attributes.remove(name);
    }

    /**
     * Sets a request parameter, replacing any earlier values.
     * @param name The parameter name.
     * @param value The parameter value.
     */
    public void setParameter(final String name, final String value) {
	// Each call stores a one-element array, so an earlier value for the name is dropped, not
	// appended.
	parameters.put(name, new String[] { value });
    }

    public String getParameter(final String name) {
	String[] values = parameters.get(name);
	// Gives the first value, or null for an unknown name; a value set as null also comes back as
	// null.
	return values == null ? null : values[0];
    }

    public String[] getParameterValues(final String name) {
	// Returns the stored array itself, so writing into it changes what later calls see.
	return parameters.get(name);
    }

    @SuppressWarnings("unchecked")
    public Enumeration<String> getParameterNames() {
	return new IteratorEnumeration(parameters.keySet().iterator());
    }

    public Map<String, String[]> getParameterMap() {
	// Returns the live map, so callers see later setParameter calls and can change the parameters
	// through it.
	return parameters;
    }

    public PortletMode getPortletMode() {
	// Always VIEW, whatever mode a test renders in; the echo test expects view in its output.
	return PortletMode.VIEW;
    }

    public WindowState getWindowState() {
	// Always NORMAL.
	return WindowState.NORMAL;
    }

    public Locale getLocale() {
	// Follows the JVM's default locale, so results can differ from machine to machine.
	return Locale.getDefault();
    }

    public boolean isWindowStateAllowed(final WindowState state) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isPortletModeAllowed(final PortletMode mode) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public PortletPreferences getPreferences() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getProperty(final String name) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Enumeration<String> getProperties(final String name) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Enumeration<String> getPropertyNames() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public PortalContext getPortalContext() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getAuthType() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getContextPath() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getRemoteUser() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Principal getUserPrincipal() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isUserInRole(final String role) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isSecure() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getRequestedSessionId() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isRequestedSessionIdValid() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getResponseContentType() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Enumeration<String> getResponseContentTypes() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Enumeration<Locale> getLocales() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getScheme() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getServerName() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getServerPort() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getWindowID() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Cookie[] getCookies() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Map<String, String[]> getPrivateParameterMap() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Map<String, String[]> getPublicParameterMap() {
	throw new UnsupportedOperationException("Not supported yet.");
    }
}
