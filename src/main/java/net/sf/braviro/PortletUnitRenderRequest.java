/*
 * Render request for tests that reuses the parent portlet request behaviour and can be bound to a
 * given session; getETag throws UnsupportedOperationException.
 */
package net.sf.braviro;

import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

public class PortletUnitRenderRequest extends PortletUnitPortletRequest implements RenderRequest {

    /**
     * Empty constructor.
     */
    public PortletUnitRenderRequest() {
	    super();
    }

    public PortletUnitRenderRequest(PortletSession session) {
	    super(session);
    }

    public String getETag() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

}
