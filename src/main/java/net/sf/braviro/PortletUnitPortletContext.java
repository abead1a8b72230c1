/*
 * Serves a PortletContext from a folder on disk: resource lookups resolve paths against that
 * folder, attributes live in a HashMap, and request dispatchers render nothing but only announce
 * the dispatched path to observers through one shared Observable. A test adds observers with
 * addDispatcherObserver before the portlet dispatches, then checks which paths were included or
 * forwarded. All other methods throw UnsupportedOperationException.
 */
package net.sf.braviro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * Simple implementation of the PortletContext interface on a local folder.
 */
public class PortletUnitPortletContext implements PortletContext {

    /** The local context directory. */
    private File contextDir;

    /** Context attributes. */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /** Tells its observers each path that a request dispatcher includes or forwards. */
    private Observable dispatches = new Observable() {
	// Observable.notifyObservers tells nobody unless setChanged was called since the last
	// notification, and setChanged is protected, so this subclass sets it on every call; without
	// it no observer would ever hear of a dispatch.
	public void notifyObservers(final Object path) {
	    setChanged();
	    super.notifyObservers(path);
	}
    };

    /**
     * Constructor.
     * @param contextDir The local context directory.
     */
    public PortletUnitPortletContext(final String contextDir) {
	// The path is kept as given, so a relative one resolves against the JVM's working directory
	// whenever a file is opened.
	this.contextDir = new File(contextDir);
    }

    /**
     * Adds an observer that is told the path of each include or forward.
     * @param obs The observer.
     */
    public void addDispatcherObserver(final Observer obs) {
	dispatches.addObserver(obs);
    }

    /** Gives a dispatcher that tells the dispatcher observers its path. */
    public PortletRequestDispatcher getRequestDispatcher(final String path) {
	// Each call builds a new dispatcher holding path; include and forward ignore both arguments
	// and write nothing, so null request and response are accepted, as the session test passes
	// them.
	return new PortletRequestDispatcher() {
	    public void include(final RenderRequest request, final RenderResponse response) {
		dispatches.notifyObservers(path);
	    }

	    public void include(final PortletRequest request, final PortletResponse response) {
		dispatches.notifyObservers(path);
	    }

	    public void forward(final PortletRequest request, final PortletResponse response) {
		dispatches.notifyObservers(path);
	    }
	};
    }

    public String getRealPath(final String path) {
	// File joins the folder and the path, so "/page.jsp" under folder d gives d/page.jsp; the file
	// need not exist.
	return new File(contextDir, path).getPath();
    }

    public URL getResource(final String path) throws MalformedURLException {
	File file = new File(contextDir, path);
	// A missing file gives null, like getResourceAsStream; an existing folder still gets a URL.
	return file.exists() ? file.toURI().toURL() : null;
    }

    public InputStream getResourceAsStream(final String path) {
	// FileInputStream throws FileNotFoundException for a missing file or a folder, and both become
	// null; the caller has to close the stream it gets.
	try {
	    return new FileInputStream(new File(contextDir, path));
	} catch (FileNotFoundException e) {
	    return null;
	}
    }

    /** Lists the folder's entries, sub-folders ending in "/"; null if the path is no folder. */
    public Set<String> getResourcePaths(final String path) {
	// listFiles returns null when the path is not a folder or cannot be read, which becomes this
	// method's null.
	File[] files = new File(contextDir, path).listFiles();
	if (files == null) {
	    return null;
	}
	// Puts exactly one slash before each entry name: "/" with file page.jsp gives "/page.jsp", and
	// "/sub" with folder x gives "/sub/x/".
	String prefix = path.endsWith("/") ? path : path + "/";
	Set<String> paths = new HashSet<String>();
	for (File file : files) {
	    paths.add(prefix + file.getName() + (file.isDirectory() ? "/" : ""));
	}
	return paths;
    }

    public Object getAttribute(final String name) {
	return attributes.get(name);
    }

    @SuppressWarnings("unchecked")
    public Enumeration<String> getAttributeNames() {
	// The enumeration walks the map's live key set, so adding or removing attributes while
	// enumerating can throw ConcurrentModificationException.
	return new IteratorEnumeration(attributes.keySet().iterator());
    }

    public void removeAttribute(final String name) {
	attributes.remove(name);
    }

    public void setAttribute(final String name, final Object value) {
	attributes.put(name, value);
    }

    public String getServerInfo() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public PortletRequestDispatcher getNamedDispatcher(final String name) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getMajorVersion() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getMinorVersion() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getMimeType(final String file) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getInitParameter(final String name) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Enumeration<String> getInitParameterNames() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void log(final String msg) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void log(final String message, final Throwable throwable) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getPortletContextName() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Enumeration<String> getContainerRuntimeOptions() {
	throw new UnsupportedOperationException("Not supported yet.");
    }
}
