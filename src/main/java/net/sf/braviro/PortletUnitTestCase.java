package net.sf.braviro;

import com.bekk.boss.pluto.embedded.jetty.util.PlutoJettySessionManager;

import java.net.URL;

import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;

import net.sf.braviro.filter.PortletUnitFilter;
import net.sourceforge.jwebunit.junit.WebTestCase;

import org.apache.pluto.container.driver.PortletServlet;
import org.junit.After;
import org.junit.Before;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.FilterHolder;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.servlet.SessionHandler;
import org.mortbay.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-portlet test driver.
 */
public class PortletUnitTestCase extends WebTestCase {
    
    /** My logger. */
    private static Logger LOG = LoggerFactory.getLogger(PortletUnitTestCase.class);

    /** The default portal page path. */
    private static final String PAGE_PATH = "/portal";
    
    /** The web app context name. */
    private String contextName = "test";
    
    /** The portlet test server. */
    private Server server; 
    
    /** The portlet id. */
    private String portletName;
    
    /** Prefix for portlet-scoped PortletSession attributes */
    private String sessionPrefix;

    /** Unique id to attach to URL */
    private String id = "1522448015";
    
    /** The filter servicing requests. */
    private PortletUnitFilter filter = new PortletUnitFilter();
    
    /** Debug enabled indicator. */
    private boolean debugEnabled = false;
    
    /**
     * Constructor for single-portlet test driver.
     * @param portletName The name of the portlet.
     */
    public PortletUnitTestCase(final String portletName) {
	
	super(portletName);
	this.portletName = portletName;
    // Portlet-scope attributes in the HTTP session are stored under this prefix, built from the
    // same contextName and id as the renderPortlet URLs.
    this.sessionPrefix = String.format("javax.portlet.p.%s.%s!%s|0?", contextName, portletName, id);
	
    }

    @Before
    public void setUp() throws Exception {

        // These are JVM-wide system properties, so both branches set them. Otherwise a previous
        // test's debug setting would carry over.
        if (debugEnabled) {
            System.setProperty("DEBUG", "true");
            System.setProperty("VERBOSE", "true");
            System.setProperty("IGNORED", "true");
        } else {
            System.setProperty("DEBUG", "false");
            System.setProperty("VERBOSE", "false");
            System.setProperty("IGNORED", "false");
        }

	// This is the portlet ID used by Pluto
	System.setProperty("org.apache.pluto.embedded.portletIds", portletName);
	// getPort defaults to 0, which lets Jetty pick a free port; the real port is read back after
	// start.
	server = new Server(getPort());
	WebAppContext webapp = new WebAppContext("src/main/webapp", "/" + contextName);
	webapp.setDefaultsDescriptor("/WEB-INF/jetty-pluto-web-default.xml");
	
	// Servlet handler 
	ServletHolder portletServlet =  new ServletHolder(PortletServlet.class);
	portletServlet.setInitParameter("portlet-name", portletName);
	portletServlet.setInitParameter("portlet-guid", "pu." + portletName);
	portletServlet.setInitOrder(1);

	webapp.addServlet(portletServlet, "/PlutoInvoker/" + portletName);
	webapp.addFilter(new FilterHolder(filter), "/portal/*", 0);

    // Use the Pluto session manager for the Jetty session handler
    SessionHandler sh = new SessionHandler();
    PlutoJettySessionManager sm = new PlutoJettySessionManager();
    sh.setSessionManager(sm);
    webapp.setSessionHandler(sh);

	server.addHandler(webapp);
	// The server must start before the connector's local port is known.
	server.start();
	
	// Find the port the server actually listens on
	Connector connector = server.getConnectors()[0];
	int realPort = connector.getLocalPort();
	
	getTestContext().setBaseUrl("http://localhost:" + realPort 
		+ "/" + contextName);
	
	LOG.info("Using URL: {}", new URL("http://localhost:" + realPort));
	
    }
    
    public void renderPortlet() {
	
	beginAt(PAGE_PATH);
	
    }

    /**
     * Renders the portlet in the specified portlet mode.
     * 
     * @param pMode The portlet mode.
     */
    public void renderPortlet(final PortletMode pMode) {
	
	// For contextName "test", portlet "hello" and mode VIEW this gives
	// "/portal/__pmtest0x2hello!1522448015|0_view?". The window-state form below differs only in
	// "__ws".
	beginAt("/portal/__pm" + contextName + "0x2" + portletName 
		+ "!" + id + "|0_" + pMode.toString() + "?");
	
    }

    /**
     * Renders the portlet in the specified window state.
     *
     * @param wState The window state.
     */
    public void renderPortlet(final WindowState wState) {

	beginAt("/portal/__ws" + contextName + "0x2" + portletName 
			+ "!" + id + "|0_" + wState.toString() + "?");

    }

    @After
    public void tearDown() throws Exception {
	
	// Stopping the server frees its port, so the next test's setUp starts a fresh one.
	server.stop();
	
    }
    
    /**
     * Returns the port on which the locally running Jetty server should listen.  Can
     * be overridden by including the system property {@code portletunit.port}.
     *
     * @return The port on which the locally running Jetty server should listen.
     */
    protected int getPort() {
        // Integer.getInteger returns 0 when the property is missing or is not a valid integer.
        return Integer.getInteger("portletunit.port", 0);
    }


    /**
     * Sets a session attribute.
     *
     * @param name The name of the session attribute.
     * @param value The value of the session attribute.
     * @param scope The scope of the session attribute (APPLICATION_SCOPE or PORTLET_SCOPE).
     */
    protected void setSessionAttribute(String name, Object value, int scope) {
        String realName = fixAttributeName(name, scope);

        filter.setSessionAttribute(realName, value);
    }

    /**
     * Returns the value of the session attribute for the specified name.
     *
     * @param name The name of the session attribute.
     * @param scope The scope of the session attribute (APPLICATION_SCOPE or PORTLET_SCOPE).
     * @return The value of the session attribute or null if none.
     */
    protected Object getSessionAttribute(String name, int scope) {
        String realName = fixAttributeName(name, scope);

        return filter.getSessionAttribute(realName);
    }

    /**
     * Returns the actual attribute name used to prefix the attributes intended for a portlet.
     *
     * @param name The human-friendly name of the attribute.
     * @param scope The scope of the attribute.
     * @return The actual attribute name to use as a key in the session.
     */
    private String fixAttributeName(String name, int scope) {
        // Only PORTLET_SCOPE names get sessionPrefix; any other scope value is used as the bare
        // name. For example, "cart" becomes sessionPrefix + "cart".
        return scope == PortletSession.PORTLET_SCOPE ? sessionPrefix + name : name;
    }

    /** Get debug flag. */
    public boolean isDebugEnabled() {
    	return debugEnabled;
    }
    
    /**
     * Set debug enabled.
     * @param debugEnabled New flag value.
     */
    public void setDebugEnabled(final boolean debugEnabled) {
	
	this.debugEnabled = debugEnabled;
	
    }
    
}
