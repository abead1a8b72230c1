/*
 * Builds a portlet URL for tests as a plain string. Parameters are collected in a multi-valued
 * map, and toString joins them onto a fixed host and page path, using http or https as chosen by
 * setSecure. The constructor adds the action marker (action URLs only) and the tpst entry holding
 * the portlet ID, and setParameters puts both back after it clears the map. Mode, window state,
 * property, parameter-map and writer methods throw UnsupportedOperationException.
 */
package net.sf.braviro;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * Simple implementation of the PortletURL interface.
 */
public class PortletUnitPortletURL implements PortletURL
{
    /** Internal parameter store. **/
    private MultiValueMap parameterMap = new MultiValueMap();

    /** Protocol of the URL. */
    private String protocol = "http";

    /** Action flag */
    private boolean actionFlag;

    /** Portlet ID */
    private String portletId = "4f135526783a9090e5a68073e4744df9";

    /**
     * Constructor. Sets action flag and portlet ID parameters.
     *
     * @param action Action Flag
     */
    public PortletUnitPortletURL(final boolean action)
    {
	// The flag is kept so that setParameters can add the action entry again after clearing the
	// map.
	actionFlag = action;
	if (actionFlag) {
	    parameterMap.put("javax.portlet.action", "true");
	}
	// Every URL, action or render, carries the portlet ID under the tpst key.
	parameterMap.put("javax.portlet.tpst", portletId);
    }

    /** Unchecked exception for unsupported feature. */
    public void setWindowState(final WindowState state) throws WindowStateException
    {
	// This is an unchecked exception, so a caller's catch block for the declared
	// WindowStateException never sees it.
	throw new UnsupportedOperationException("setWindowState");
    }

    /** Unchecked exception for unsupported feature. */
    public void setPortletMode(final PortletMode mode) throws PortletModeException
    {
	throw new UnsupportedOperationException("setPortletMode");
    }

    /** Delegates to {@link PortletUnitPortletURL#setParameter(String, String[])} **/
    public void setParameter(final String name, final String value)
    {
	// The single value is wrapped as a one-element array, so it replaces earlier values just as
	// the array form does.
	this.setParameter(name, new String[] { value });
    }

    /** Sets the parameter, replacing any earlier values. */
    public void setParameter(final String name, final String[] values)
    {
	// For example, name "page" becomes the key "javax.portlet.prp_" plus the portlet ID plus
	// "_page".
	String key = "javax.portlet.prp_" + portletId + "_" + name;
	if (parameterMap.containsKey(key)) {
	    // Without this removal, MultiValueMap.put would add the new values to the old ones instead
	    // of replacing them.
	    parameterMap.remove(key);
	}
	// A null array throws NullPointerException here. An empty array leaves the key removed.
	for (int i = 0; i < values.length; i++) {
	    parameterMap.put(key, values[i]);
	}
    }

    @SuppressWarnings("unchecked")
    public void setParameters(final Map parameters)
    {
	// Clearing also drops the action and tpst entries added by the constructor, so they are put
	// back. The new keys are stored as given, without the prefix, each value its own entry.
	parameterMap.clear();
	if (actionFlag) {
	    parameterMap.put("javax.portlet.action", "true");
	}
	parameterMap.put("javax.portlet.tpst", portletId);
	for (Iterator iter = parameters.entrySet().iterator(); iter.hasNext();) {
	    Map.Entry element = (Map.Entry) iter.next();
	    // Every map value must be a String[], or the cast throws ClassCastException. Each array
	    // element is added as a separate value under the key.
	    parameterMap.putAll(element.getKey(), Arrays.asList((String[]) element.getValue()));
	}
    }

    public void setSecure(final boolean secure) throws PortletSecurityException
    {
	// The protocol only changes the scheme of the URL; this never throws PortletSecurityException.
	protocol = secure ? "https" : "http";
    }

    public String toString()
    {
	StringBuffer buf = new StringBuffer(protocol);
	buf.append("://portletunit.sf.net/pu_app/pu_page/");

	// The first pair gets "?" and every later pair gets "&". A key with values a and b yields
	// "key=a&key=b". Pairs follow the map's iteration order, and keys and values are appended
	// without encoding.
	String delimiter = "?";
	for (Iterator iter = parameterMap.entrySet().iterator(); iter.hasNext();) {
	    Map.Entry element = (Map.Entry) iter.next();
	    Collection values = (Collection) element.getValue();
	    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
		String value = (String) iterator.next();
		buf.append(delimiter);
		buf.append(element.getKey()).append("=").append(value);
		delimiter = "&";
	    }
	}
	return buf.toString();
    }

    /**
     * These remaining members throw UnsupportedOperationException.
     */
    public PortletMode getPortletMode() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public WindowState getWindowState() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removePublicRenderParameter(String name) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Map<String, String[]> getParameterMap() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void write(Writer out) throws IOException {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void write(Writer out, boolean escapeXML) throws IOException {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addProperty(String key, String value) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setProperty(String key, String value) {
	throw new UnsupportedOperationException("Not supported yet.");
    }
}
