/*
 * Checks how PortletUnitPortletURL prints: the scheme follows setSecure, render parameters appear
 * under a prefixed name, a fixed tpst pair is always present, and action URLs carry
 * javax.portlet.action=true, while setParameters replaces earlier parameters.
 */
package net.sf.braviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PortletUnitPortletURLTest {

    /**
     * A pair that every printed URL is expected to contain, in both tests.
     */
    private static final String TPST = "javax.portlet.tpst=4f135526783a9090e5a68073e4744df9";

    @Test
    public void printsRenderUrlWithItsParameters() throws Exception {
	PortletUnitPortletURL url = new PortletUnitPortletURL(false);
	url.setParameter("page", "2");
	url.setSecure(false);
	String text = url.toString();
	assertTrue(text, text.startsWith("http://portletunit.sf.net/pu_app/pu_page/?"));
	assertTrue(text, text.contains("javax.portlet.prp_4f135526783a9090e5a68073e4744df9_page=2"));
	assertTrue(text, text.contains(TPST));
	url.setSecure(true);
	assertTrue(url.toString().startsWith("https://"));
    }

    @Test
    public void setParametersKeepsTheActionEntriesAndEachValue() {
	PortletUnitPortletURL url = new PortletUnitPortletURL(true);
	url.setParameter("old", "x");
	Map<String, String[]> parameters = new HashMap<String, String[]>();
	parameters.put("a", new String[] { "1", "2" });
	url.setParameters(parameters);
	// Counting each query pair catches missing and repeated pairs in any order: old must be gone
	// after setParameters, and each of a's two values must appear exactly once.
	String query = url.toString().substring(url.toString().indexOf('?') + 1);
	Map<String, Integer> pairs = new HashMap<String, Integer>();
	for (String pair : query.split("&")) {
	    pairs.put(pair, pairs.containsKey(pair) ? pairs.get(pair) + 1 : 1);
	}
	Map<String, Integer> expected = new HashMap<String, Integer>();
	for (String pair : new String[] { "a=1", "a=2", "javax.portlet.action=true", TPST }) {
	    expected.put(pair, 1);
	}
	assertEquals(expected, pairs);
    }
}
