/*
 * Runs HelloPortlet through PortletUnitTestCase under the portlet name hello, rendering it in
 * several modes and states and checking the page text, and seeds and reads session attributes in
 * both scopes around those renders.
 */
package example;

import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;

import net.sf.braviro.PortletUnitTestCase;

public class HelloPortletTest extends PortletUnitTestCase {

    public HelloPortletTest() {
        super("hello");
    }

    /**
     * With no argument renderPortlet renders in view mode and normal state; a mode or state
     * argument changes only that one, since the maximized render after the edit render is back in
     * view.
     */
    public void testRendersInEachModeAndState() {
        renderPortlet();
        assertTextPresent("Hello from the portlet: mode view, state normal");
        renderPortlet(PortletMode.EDIT);
        assertTextPresent("mode edit, state normal");
        renderPortlet(WindowState.MAXIMIZED);
        assertTextPresent("mode view, state maximized");
    }

    public void testSessionAttributesInBothScopes() {
        setSessionAttribute("name", "Ada", PortletSession.PORTLET_SCOPE);
        setSessionAttribute("colour", "blue", PortletSession.APPLICATION_SCOPE);
        renderPortlet();
        assertTextPresent("name Ada, colour blue");
        assertEquals("in view", getSessionAttribute("seen", PortletSession.PORTLET_SCOPE));
        assertEquals("in normal", getSessionAttribute("seenState", PortletSession.APPLICATION_SCOPE));
        // The session outlives each render: the new portlet-scope name shows up, and the
        // application-scope colour set before the first render is still blue.
        setSessionAttribute("name", "Grace", PortletSession.PORTLET_SCOPE);
        renderPortlet(PortletMode.EDIT);
        assertTextPresent("name Grace, colour blue");
        assertEquals("in edit", getSessionAttribute("seen", PortletSession.PORTLET_SCOPE));
    }
}
