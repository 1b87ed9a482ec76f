/*
 * Keeps every page as a title-to-text entry of a Properties table; the formatter given at
 * construction decides link syntax, newline text and rendering. Log lines are appended to ordinary
 * pages for reads, changes and errors, so they can be viewed and searched like any page. Rendering
 * passes this table to the formatter so links can tell existing pages from new ones.
 */
package com.melneto.friki;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class FrikiRepository extends Properties {

	private FrikiFormatter formatter;

	/**
	 * get unformatted content
	 */
	public String getRaw(String name) {
		// A missing title yields placeholder text naming the page, so the edit form is never
		// empty.
		return getProperty(name, "Describe '" + name + "' here.");
	}

	/**
	 * return rendere version of page
	 */
	public String getCooked(String name) {
		// The placeholder is formatted too, with this table serving as the set of known links.
		String raw = containsKey(name) ? getProperty(name) : "Describe '" + escapeHtml(name)
						+ "' here.";
		return formatter.format(raw, this);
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

	/**
	 * append text to an existing page
	 */
	public synchronized void append(String name, String text) {
		// Synchronized so concurrent appends to one page do not lose entries; on a new page the
		// text begins with a newline.
		put(name, getProperty(name, "") + formatter.makeNewline() + text);
	}

	/**
	 * match titles
	 */
	public Enumeration matchName(String pattern) {
		return match(pattern, false);
	}

	/**
	 * match content
	 */
	public Enumeration matchContent(String pattern) {
		return match(pattern, true);
	}

	/**
	 * bare link text
	 */
	public String makeLink(String name) {
		return formatter.makeLink(name);
	}

	/**
	 * formatted link text
	 */
	public String renderLink(String name) {
		return formatter.renderLink(name, this);
	}

	public void putRaw(String name, String text) {
		super.put(name, text);
	}

	/**
	 * log a read request
	 * 
	 * @param page
	 *            requested
	 * @param host
	 *            remote host
	 */
	public void logRead(String page, String host) {
		append("read_requests", pad(makeLink(page), 30, '.') + ' ' + new Date() + " "
						+ host);
	}

	/**
	 * save an updated page's details
	 * @param page updated
	 * @param host remote host
	 */
	public void logUpdate(String page, String host) {
		append("recent_changes", pad(makeLink(page), 30, '.') + ' ' + new Date() + " "
						+ host);
	}

	public void logError(String msg, Throwable e) {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(s);
		e.printStackTrace(p);
		p.flush();
		// Each append adds its own newline, so the entry spans four lines and is followed by a
		// recent-changes line pointing at the error page.
		append("error", "<hr>" + new Date());
		append("error", msg);
		append("error", e.toString());
		append("error", s.toString());
		logUpdate("error", "system");
	}

	/**
	 * A plain substring test in key enumeration order; an empty pattern matches every page.
	 */
	private Enumeration match(String pattern, boolean content) {
		Vector v = new Vector();
		Enumeration e = keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String s = content ? getProperty(name) : name;
			if (s.indexOf(pattern) >= 0)
				v.addElement(name);
		}
		return v.elements();
	}

	private String pad(String s, int width, char pad) {
		StringBuffer buf = new StringBuffer(s);
		buf.append(' ');
		for (int i = 1; i < width - s.length(); i++)
			buf.append(pad);
		return buf.toString();
	}

	public FrikiRepository(FrikiFormatter formatter) {
		this.formatter = formatter;
	}

}
