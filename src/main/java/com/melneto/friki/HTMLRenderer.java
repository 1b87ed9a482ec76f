package com.melneto.friki;

/**
 * handle the rendering of friki elements for the servlet/html case.  
 * Expects the creator to provide the name of the servlet as part of
 * all hyperlinks.
 * @see FrikiServlet
 */
public class HTMLRenderer implements FrikiRenderer {

	/**
	 * return html for new line
	 */
	public String renderNewline() {
		return "<p>";
	}

	/**
	 * return formatted html for known link
	 */
	public String renderKnownLink(String name) {
		String n = escapeHtml(name);
		// With servlet friki and name Home this gives <a href="friki?Home">Home</a>, a query
		// string the servlet reads as a title.
		return "<a href=\"" + servlet + "?" + n + "\">" + n + "</a>";
	}

	/**
	 * return formatted html for unknown link
	 */
	public String renderUnknownLink(String name) {
		String n = escapeHtml(name);
		// The name stays visible in bold, and a trailing ? links to the edit form for that title.
		return "<b>" + n + "<a href=\"" + servlet + "?action=edit+this+page&name="
						+ n + "\">?</a></b>";
	}

	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private String servlet;

	/**
	 * 
	 * @param servletName servlet in an url, prefix to std parameters
	 */
	public HTMLRenderer(String servletName) {
		servlet = servletName;
	}

}
