/*
 * Calls EchoPortlet's doView directly on the PortletUnit request, response and session, with no
 * container, and checks the written text, the content type and the title.
 */
package net.sf.braviro;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.junit.Test;

public class PortletUnitRenderTest {

    /** Writes a request parameter, a session attribute, its mode and state, and a render URL. */
    public static class EchoPortlet extends GenericPortlet {
	/**
	 * doView is protected in GenericPortlet; the test can still call it because the nested class
	 * is in the same package.
	 */
	protected void doView(final RenderRequest request, final RenderResponse response) throws IOException {
	    response.setContentType("text/html");
	    response.setTitle("Echo");
	    response.getWriter().print(request.getParameter("who") + " " + request.getPortletSession().getAttribute("n")
		    + " " + request.getPortletMode() + " " + request.getWindowState() + " " + response.createRenderURL());
	}
    }

    @Test
    public void portletRendersIntoTheResponse() throws Exception {
	PortletUnitPortletSession session = new PortletUnitPortletSession();
	// The int is boxed to an Integer, which is Serializable, and prints as 3.
	session.setAttribute("n", 3);
	PortletUnitRenderRequest request = new PortletUnitRenderRequest(session);
	request.setParameter("who", "Ada");
	PortletUnitRenderResponse response = new PortletUnitRenderResponse();
	new EchoPortlet().doView(request, response);
	// The expected text prints a new render URL, so two equal render URLs have to print the same
	// string; view and normal come from the request's fixed mode and state.
	assertEquals("Ada 3 view normal " + new PortletUnitPortletURL(false), response.getOutputAsString());
	assertEquals("text/html", response.getContentType());
	assertEquals("Echo", response.getTitle());
    }
}
