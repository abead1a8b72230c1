/*
 * JUnit tests of PortletUnitPortletSession: same-named attributes kept apart by scope,
 * setApplicationAttributes sorting names into the two scopes, removal while enumerating, the
 * Serializable check and its switch, an unusual scope number, and the PortletContext the session
 * builds on a temporary folder, dispatcher observers included.
 */
package net.sf.braviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PortletUnitPortletSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PortletUnitPortletSession session = new PortletUnitPortletSession();

    @Test
    public void keepsAttributesApartByScope() {
	session.setAttribute("x", "portlet");
	session.setAttribute("x", "application", PortletSession.APPLICATION_SCOPE);
	assertEquals("portlet", session.getAttribute("x"));
	assertEquals("application", session.getAttribute("x", PortletSession.APPLICATION_SCOPE));
	// With no scope, getAttributeMap gives only the portlet-scope entry, even though x exists in
	// both scopes.
	assertEquals(Collections.singletonMap("x", "portlet"), session.getAttributeMap());
	assertEquals(Collections.list(session.getAttributeNames(PortletSession.APPLICATION_SCOPE)),
		Collections.singletonList("x"));
	session.removeAttribute("x");
	assertNull(session.getAttribute("x"));
	assertEquals("application", session.getAttribute("x", PortletSession.APPLICATION_SCOPE));
    }

    @Test
    public void setApplicationAttributesReplacesTheNamesOfBothScopes() {
	session.setAttribute("old", "o", PortletSession.APPLICATION_SCOPE);
	Map<String, Object> attributes = new HashMap<String, Object>();
	attributes.put("app", "1");
	// The test expects this prefixed name to land in portlet scope as mine, app to become the only
	// application attribute, and the earlier old to be gone.
	attributes.put("pns.mine", "2");
	session.setApplicationAttributes(attributes);
	assertEquals(Collections.singletonMap("app", "1"),
		session.getAttributeMap(PortletSession.APPLICATION_SCOPE));
	assertEquals(Collections.singletonMap("mine", "2"), session.getAttributeMap());
    }

    @Test
    public void removesAttributesWhileEnumeratingTheirNames() {
	session.setAttribute("x", "1");
	session.setAttribute("y", "2");
	// The test expects no exception from removing names while their enumeration is still being
	// walked, and an empty getApplicationAttributes once both are gone.
	for (Enumeration names = session.getAttributeNames(); names.hasMoreElements();) {
	    session.removeAttribute((String) names.nextElement());
	}
	assertEquals(0, session.getApplicationAttributes().size());
    }

    @Test
    public void refusesValuesThatAreNotSerializableUnlessTheCheckIsOff() {
	try {
	    session.setAttribute("x", new Object());
	    fail("a value that is not Serializable was stored");
	} catch (IllegalArgumentException e) {
	    // The message names the three-argument setAttribute even though the two-argument form was
	    // called.
	    assertEquals("Argument to " + PortletUnitPortletSession.class.getName()
		    + ".setAttribute(String, Object, int) must be Serializable", e.getMessage());
	}
	Object value = new Object();
	// With the check off, the value that is not Serializable is stored, and assertSame shows the
	// very same object comes back.
	session.setCheckSerializable(false);
	session.setAttribute("x", value);
	assertSame(value, session.getAttribute("x"));
    }

    @Test
    public void removesWithAnOtherScopeWhatItStoredWithIt() {
	// 7 is neither PORTLET_SCOPE nor APPLICATION_SCOPE; the test expects removing with the same
	// number to undo the store and leave no application attribute behind.
	session.setAttribute("x", "v", 7);
	session.removeAttribute("x", 7);
	assertNull(session.getAttribute("x", 7));
	assertEquals(0, session.getApplicationAttributes().size());
    }

    @Test
    public void contextReadsResourcesFromItsFolderAndTellsDispatches() throws Exception {
	FileWriter writer = new FileWriter(new File(folder.getRoot(), "page.jsp"));
	writer.write("hello");
	writer.close();
	// This constructor takes the folder that backs the resource reads of getPortletContext.
	PortletUnitPortletSession local = new PortletUnitPortletSession(folder.getRoot().getPath());
	PortletContext context = local.getPortletContext();
	assertEquals("hello", new BufferedReader(new InputStreamReader(
		context.getResourceAsStream("/page.jsp"))).readLine());
	// The folder's one file is listed with a leading slash.
	assertEquals(Collections.singleton("/page.jsp"), context.getResourcePaths("/"));
	final List<Object> paths = new ArrayList<Object>();
	local.addDispatcherObserver(new Observer() {
	    public void update(final Observable o, final Object path) {
		paths.add(path);
	    }
	});
	// Observers added through the session hear the context's dispatches, in call order; null
	// request and response are fine because the dispatchers only notify.
	context.getRequestDispatcher("/page.jsp").include(null, null);
	context.getRequestDispatcher("/other.jsp").forward(null, null);
	assertEquals(Arrays.asList("/page.jsp", "/other.jsp"), paths);
    }
}
