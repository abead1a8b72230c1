/*
 * Render response for tests that inherits its MIME response behaviour; setting the next possible
 * portlet modes throws UnsupportedOperationException.
 */
package net.sf.braviro;

import java.util.Collection;

import javax.portlet.PortletMode;
import javax.portlet.RenderResponse;

public class PortletUnitRenderResponse extends PortletUnitMimeResponse implements RenderResponse {
    
    public void setNextPossiblePortletModes(Collection<PortletMode> portletModes) {
	throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
