/*
 * Stand-in for the Jetty-Pluto glue's portal servlet, set up by WEB-INF/jetty-pluto-web-default.xml:
 * a portal page without JSP that holds the portlets named in the system property
 * org.apache.pluto.embedded.portletIds, and hands each request to Pluto's portlet container.
 */
package com.bekk.boss.pluto.embedded.jetty.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.PortletException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pluto.container.PortletContainer;
import org.apache.pluto.container.PortletContainerException;
import org.apache.pluto.driver.AttributeKeys;
import org.apache.pluto.driver.config.AdminConfiguration;
import org.apache.pluto.driver.core.PortalRequestContext;
import org.apache.pluto.driver.core.PortalServletResponse;
import org.apache.pluto.driver.core.PortletWindowImpl;
import org.apache.pluto.driver.services.portal.PageConfig;
import org.apache.pluto.driver.services.portal.PortletWindowConfig;
import org.apache.pluto.driver.url.PortalURL;

public class PlutoPortalServlet extends HttpServlet {

    /** Name of the portal page, the default page of the Spring config. */
    public static final String PAGE_NAME = "Embedded Portlets";

    /** The portlet container that PortalStartupListener started. */
    private PortletContainer container;

    /** Registers the page with the portlets named in the system property. */
    public void init() {
	ServletContext context = getServletContext();
	container = (PortletContainer) context.getAttribute(AttributeKeys.PORTLET_CONTAINER);
	PageConfig page = new PageConfig();
	page.setName(PAGE_NAME);
	for (String name : System.getProperty("org.apache.pluto.embedded.portletIds").split(",")) {
	    page.addPortlet(context.getContextPath(), name.trim());
	}
	AdminConfiguration admin = (AdminConfiguration) context.getAttribute(AttributeKeys.DRIVER_ADMIN_CONFIG);
	admin.getRenderConfigAdminService().addPage(page);
	// PortletServlet registers its portlet from a timer thread that holds this lock meanwhile.
	synchronized (context) {
	}
    }

    protected void service(final HttpServletRequest request, final HttpServletResponse response)
	    throws ServletException, IOException {
	PortalURL url = new PortalRequestContext(getServletContext(), request, response).getRequestedPortalURL();
	try {
	    if (url.getActionWindow() != null) {
		container.doAction(window(url.getActionWindow(), url), request, response);
	    } else if (url.getResourceWindow() != null) {
		container.doServeResource(window(url.getResourceWindow(), url), request, response);
	    } else {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.print("<html><body>");
		for (String id : url.getPageConfig(getServletContext()).getPortletIds()) {
		    PortalServletResponse portletResponse = new PortalServletResponse(response);
		    container.doRender(window(id, url), request, portletResponse);
		    out.print(portletResponse.getInternalBuffer());
		}
		out.print("</body></html>");
	    }
	} catch (PortletException | PortletContainerException e) {
	    throw new ServletException(e);
	}
    }

    private PortletWindowImpl window(final String id, final PortalURL url) {
	return new PortletWindowImpl(container, PortletWindowConfig.fromId(id), url);
    }
}
