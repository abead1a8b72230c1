/*
 * Stand-in for the Jetty-Pluto glue's session manager: Jetty 6's own HashSessionManager serves the
 * portal and its portlet, which run in one web app, in both PortletSession scopes.
 */
package com.bekk.boss.pluto.embedded.jetty.util;

import org.mortbay.jetty.servlet.HashSessionManager;

public class PlutoJettySessionManager extends HashSessionManager {
}
