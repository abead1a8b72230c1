/*
 * Prints one HTML paragraph with the request's portlet mode and window state, a portlet-scope and
 * an application-scope session attribute, then writes the mode and state back into the session in
 * both scopes, where a test can read them after the render.
 */
package example;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/** Greets, shows its mode, window state and two session values, and leaves two session values. */
public class HelloPortlet extends GenericPortlet {

    /**
     * Overriding doDispatch rather than doView sends every portlet mode, edit included, through
     * this one body; an attribute that is not set prints as the text null.
     */
    protected void doDispatch(RenderRequest request, RenderResponse response) throws IOException {
        PortletSession session = request.getPortletSession();
        response.setContentType("text/html");
        response.getWriter().print("<p>Hello from the portlet: mode " + request.getPortletMode()
                + ", state " + request.getWindowState() + ", name " + session.getAttribute("name")
                + ", colour " + session.getAttribute("colour", PortletSession.APPLICATION_SCOPE) + "</p>");
        session.setAttribute("seen", "in " + request.getPortletMode());
        session.setAttribute("seenState", "in " + request.getWindowState(), PortletSession.APPLICATION_SCOPE);
    }
}
