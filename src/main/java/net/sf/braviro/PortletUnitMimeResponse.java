/*
 * Collects a portlet's output in memory: the writer and the output stream both feed one UTF-8 byte
 * buffer, which getOutputAsString flushes and decodes once rendering is done. Content type and
 * title are only stored for later reads, the two URL factories return PortletUnitPortletURL
 * objects flagged as render or action, and every other MimeResponse method throws
 * UnsupportedOperationException.
 */
package net.sf.braviro;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.portlet.CacheControl;
import javax.portlet.MimeResponse;
import javax.portlet.PortletURL;
import javax.portlet.ResourceURL;
import javax.servlet.http.Cookie;

import org.w3c.dom.Element;

/**
 * Simple implementation of the MimeResponse interface, with the setTitle of RenderResponse.
 */
public class PortletUnitMimeResponse implements MimeResponse {

    /** Character encoding of the output. */
    private static final String ENCODING = "UTF-8";

    /** The output, written through the writer or the output stream. */
    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Writer on the output. */
    private PrintWriter writer;

    /** Content type. */
    private String contentType;

    /** Title. */
    private String title;

    /**
     * The writer is made on first call and kept, so every call returns the same PrintWriter; it
     * writes into the same buffer that getPortletOutputStream returns, but its text reaches that
     * buffer only when flushed.
     */
    public PrintWriter getWriter() throws UnsupportedEncodingException {
	if (writer == null) {
	    writer = new PrintWriter(new OutputStreamWriter(output, ENCODING));
	}
	return writer;
    }

    public OutputStream getPortletOutputStream() {
	return output;
    }

    /**
     * Gets what the portlet wrote.
     * @return The output as text.
     * @throws UnsupportedEncodingException Never, the encoding is UTF-8.
     */
    public String getOutputAsString() throws UnsupportedEncodingException {
	// The PrintWriter and its OutputStreamWriter hold characters until flushed, so without this
	// the text printed last would be missing from the result; if only the output stream was used
	// the writer is still null and there is nothing to flush.
	if (writer != null) {
	    writer.flush();
	}
	// Decodes with the same UTF-8 the writer encodes with, so non-ASCII text comes back unchanged;
	// bytes written straight to the stream are decoded the same way.
	return output.toString(ENCODING);
    }

    public String getContentType() {
	return contentType;
    }

    public void setContentType(final String type) {
	contentType = type;
    }

    /**
     * Gets the title set by the portlet.
     * @return The title.
     */
    public String getTitle() {
	return title;
    }

    public void setTitle(final String title) {
	this.title = title;
    }

    public String getNamespace() {
	// A fixed string, the same for every response and every portlet.
	return "portletunit_";
    }

    /**
     * false marks a render URL; createActionURL passes true, which the URL test shows adds
     * javax.portlet.action=true to the query.
     */
    public PortletURL createRenderURL() {
	return new PortletUnitPortletURL(false);
    }

    public PortletURL createActionURL() {
	return new PortletUnitPortletURL(true);
    }

    public ResourceURL createResourceURL() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getCharacterEncoding() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Locale getLocale() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setBufferSize(final int size) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getBufferSize() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void flushBuffer() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void resetBuffer() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isCommitted() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void reset() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public CacheControl getCacheControl() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addProperty(final String key, final String value) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setProperty(final String key, final String value) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String encodeURL(final String path) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addProperty(final Cookie cookie) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addProperty(final String key, final Element element) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Element createElement(final String tagName) {
	throw new UnsupportedOperationException("Not supported yet.");
    }
}
