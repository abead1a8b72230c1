package net.sf.braviro;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;

import net.sf.beanrunner.BeanRunner;

import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * Simple implementation of the PortletSession interface
 */
public class PortletUnitPortletSession implements PortletSession {
    
    /** Holder for default context dir. */
    private static String defaultContextDir = ".";
    
    /** Prefix for non application-scoped attributes. */
    String portletNameSpace = "pns.";
    
    /** Application-scope session attributes. */
    Map<String, Object> applicationAttributes = new HashMap<String, Object>();
    
    /** Application-scope session attribute names. */
    Set<String> applicationAttributeNames = new HashSet<String>();
    
    /** Portlet-scope session attribute names. */
    Set<String> portletAttributeNames = new HashSet<String>();
    
    /** Private portlet context instance. */
    private PortletUnitPortletContext portletContext;
    
    /** Creation time. */
    long creationTime = (new Date()).getTime();
    
    /** Max inactive interval. */
    private int maxInactiveInterval = -1;
    
    
    /** By default, check that session attributes are <CODE>Serializable</CODE>. */
    private boolean checkSerializable = true;
    
    /** Bean runner used to test <CODE>Serializable</CODE>. */
    private BeanRunner beanRunner = new BeanRunner();
    
    /** No-arg constructor that creates default portlet context. */
    public PortletUnitPortletSession() {
	// Use the default context directory
	portletContext = new PortletUnitPortletContext(defaultContextDir);
    }
    
    /**
     * Constructor that allows specification of the local context.
     * @param contextDir The local context directory.
     */
    public PortletUnitPortletSession(final String contextDir) {
	// Unlike the no-arg constructor, this ignores defaultContextDir; each session always gets its
	// own context instance.
	portletContext = new PortletUnitPortletContext(contextDir);
    }
    
    /** 
     * Gets the portlet attribute names.
     *
     * @return an Enumeration object containing
     * the portlet attribute names
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final Enumeration getAttributeNames() {
	
	return getAttributeNames(PortletSession.PORTLET_SCOPE);
	
    }
    
    /** 
     * Gets the specified scope attribute names
     *
     * @param scope the scope of the attributes
     * @return an Enumeration object containing
     * the specified scope attribute names 
     *
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final Enumeration getAttributeNames(final int scope) {

	// Any scope value other than APPLICATION_SCOPE is treated as portlet scope. The enumeration
	// walks a copy of the name set, so attributes may be changed while enumerating.
	if (scope == APPLICATION_SCOPE) {
	    return new IteratorEnumeration(new HashSet<String>(applicationAttributeNames).iterator());
	} 
	    
	return new IteratorEnumeration(new HashSet<String>(portletAttributeNames).iterator());
    }

    /** 
     * Gets the portlet attribute object value
     * 
     * @param name the name of the attribute
     * @return the attribute object value for the specified name in the portlet scope, 
     * null if the object name is not in the session
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final Object getAttribute(final String name) {
	return getAttribute(name, PORTLET_SCOPE);
    }

    /** 
     * Gets the specified scope attribute object value
     * 
     * @param name the name of the attribute
     * @param scope the scope of the attribute
     * @return the attribute object value in the specified scope, null if the object 
     * name is not in the session in the specified scope
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final Object getAttribute(final String name, final int scope) {
	
	// Null names are rejected
	if (name == null) {
	    throw new IllegalArgumentException("Argument to " + getClass().getName() 
		    + ".getAttribute(String, int) cannot be null");
	}
	
	// Both scopes share one map. Portlet-scope entries live under the "pns." prefix, so
	// getAttribute("x") reads key "pns.x" and getAttribute("x", APPLICATION_SCOPE) reads key "x".
	if (scope == APPLICATION_SCOPE) {
	    return applicationAttributes.get(name);
	} 
	    
	return applicationAttributes.get(portletNameSpace + name);
	
    }

    /** 
     * Sets the portlet attribute object
     * 
     * @param name the name of the attribute
     * @param value the attribute object
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final void setAttribute(final String name, final Object value) {
	
	setAttribute(name, value, PORTLET_SCOPE);
	
    }

    /** 
     * Sets the specified scope attribute object
     * 
     * @param name the name of the attribute
     * @param value the attribute object
     * @param scope the scope of the attribute
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final void setAttribute(final String name, final Object value, final int scope) {
	
	// Null names are rejected
	if (name == null) {
	    throw new IllegalArgumentException("Argument to " + getClass().getName() 
		    + ".setAttribute(String, Object, int) cannot be null");
	}
	
	// Test Serializable unless explicitly told not to!
	if (checkSerializable) {
	    try {
		// A value that does not implement Serializable fails this cast. That ClassCastException,
		// and IOException and ClassNotFoundException from the round-trip test, become
		// IllegalArgumentException.
		beanRunner.testSerializable((Serializable) value);
	    } catch (IOException | ClassCastException e) {
		throw new IllegalArgumentException("Argument to " + getClass().getName() 
			+ ".setAttribute(String, Object, int) must be Serializable");
	    } catch (ClassNotFoundException e) {
		throw new IllegalArgumentException("Argument to " + getClass().getName() 
			+ ".setAttribute(String, Object, int) must be Serializable");
	    }
	
	}
	
	// The name sets always hold the bare name while the map holds the stored key. Both must change
	// together, or getAttributeNames and getAttributeMap drift from the map.
	if (scope == APPLICATION_SCOPE) {
	    applicationAttributes.put(name, value);
	    applicationAttributeNames.add(name);
	} else {
	    applicationAttributes.put(portletNameSpace + name, value);
	    portletAttributeNames.add(name);
	}
	
    }

    /** 
     * Removes the portlet attribute object
     * 
     * @param name the name of the attribute
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final void removeAttribute(final String name) {
	
	removeAttribute(name, PORTLET_SCOPE) ;	
    }

    /** 
     * Removes the specified scope attribute object
     * 
     * @param name the name of the attribute
     * @param scope the scope of the attribute
     * @throws IllegalStateException if this method is called on an invalidated session
     */
    public final void removeAttribute(final String name, final int scope) {
	
	// The key must match what setAttribute stored: prefixed for portlet scope, bare for
	// application scope. Removing an absent name leaves both the map and the set unchanged.
	String key = scope == PortletSession.APPLICATION_SCOPE ? name
		: portletNameSpace + name;
	
	applicationAttributes.remove(key);
	if (scope == PortletSession.APPLICATION_SCOPE) {
	    applicationAttributeNames.remove(name);
	} else {
	    portletAttributeNames.remove(name);
	}
    }

    /**
     * Gets the Portlet Context corresponding to the current session.
     * @return The {@link PortletContext}.
     */
    public final PortletContext getPortletContext() {
        return portletContext;
    }

    /**
     * Set when the instance is created, in milliseconds since the epoch.
     */
    final public long getCreationTime() {
        return creationTime;
    }

    /**
     * The same fixed id is returned for every session instance.
     */
    final public String getId() {
        // TODO Pull in actual session ID?
        return "ANiceSessionId";
    }

    final public long getLastAccessedTime() {
        // TODO Return last accessed time?
        return 0;
    }

    final public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    /**
     * Clears the map and both name sets together, so no name is left pointing at a missing entry.
     */
    final public void invalidate() {
	applicationAttributeNames.clear();
	applicationAttributes.clear();
	portletAttributeNames.clear();
    }

    final public boolean isNew() {
        // TODO Track in Session
        return false;
    }

    final public void setMaxInactiveInterval(final int interval) {
        this.maxInactiveInterval = interval;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	// Prints the raw backing map, so portlet-scope keys appear with their "pns." prefix.
	return applicationAttributes.toString();
    }

    /**
     * Gets the portlet-scope attributes as a {@link Map}.
     * 
     * @return The attributes map.
     */
    public Map<String, Object> getAttributeMap() {
	
	return getAttributeMap(PortletSession.PORTLET_SCOPE);
	
    }
    
    /**
     * Gets the attributes for specified scope as a {@link Map}.
     * 
     * @param scope The scope.
     * 
     * @return The attributes map for the specified scope.
     */
    public Map<String, Object> getAttributeMap(final int scope) {
	
	// Portlet scope is the default. The result is a fresh map keyed by bare names, so writing to
	// it never reaches the session.
	Set<String> names = portletAttributeNames;
	String prefix = portletNameSpace;
	if (scope == PortletSession.APPLICATION_SCOPE) {
	    prefix = "";
	    names = applicationAttributeNames;
	}
	Map<String, Object> rtnval = new HashMap<String, Object>();
	for (String name : names) {
	    rtnval.put(name, applicationAttributes.get(prefix + name));
	}
	
	return rtnval;
	
    }
    
    /**
     * Returns the live backing map, including prefixed portlet-scope keys. Writes to it bypass the
     * name sets and the Serializable check.
     */
    public Map getApplicationAttributes() {
        return applicationAttributes;
    }

    /**
     * Sets the attributes using a {@link Map}.
     * @param applicationAttributes
     */
    public void setApplicationAttributes(final Map<String, Object> applicationAttributes) {
        // The given map becomes the backing store as is. Both name sets are rebuilt from its keys:
        // a "pns." key is a portlet-scope name without the prefix, any other key an application name.
        this.applicationAttributes = applicationAttributes;
	applicationAttributeNames.clear();
	portletAttributeNames.clear();
	// Add the new keys to the name sets
	for (String name : applicationAttributes.keySet()) {
	    if (name.startsWith(portletNameSpace)) {
		portletAttributeNames.add(name.substring(portletNameSpace.length()));
	    } else {
		applicationAttributeNames.add(name);
	    }
	}
    }

    /**
     * Allows for run-time addition of dispatcher observer.
     * @param obs The observer.
     */
    public void addDispatcherObserver(final Observer obs) {
	
	// Registers on this session's own context, so observers are not shared with separately created
	// sessions.
	portletContext.addDispatcherObserver(obs);
	
    }

    /**
     * Allows indication of whether <CODE>Serializable</CODE> objects 
     * should be enforced for session attributes.
     * @param check Whether check should be performed.
     */
    public void setCheckSerializable(final boolean check) {
	
    	// With the check off, setAttribute stores any value, including values that are not
    	// Serializable.
    	checkSerializable = check;
	
    }
    
    /**
     * Sets the default context dir used by sessions created with the no-arg constructor.
     * @param newContextDir
     */
    public static void setDefaultContextDir(final String newContextDir) {
	
	// Static, so it is shared by every test in the JVM. It affects only sessions created
	// afterwards through the no-arg constructor.
	defaultContextDir = newContextDir;
	
    }
    
}
