/*
 * Ties the page store to HTML templates and the page file. Each public action looks pages up in
 * the inherited properties and fills a template from the directory with named values. It then
 * writes the expanded template to the caller's writer. Pages are read from and saved to one
 * properties file in that same directory. An I/O failure there is logged into the store's own
 * error page instead of being thrown, and read and change log lines are persisted by the next
 * save.
 */
package com.melneto.friki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

/**
 * Wrapper around Properties to facilitate I/O and HTML code generation
 */
public class FrikiModel extends FrikiRepository {

	/**
	 * Templates come from the same directory that holds the page file, set once by the
	 * constructor.
	 */
	private TemplateExpander expander;
	private File file;

	/**
	 * read all pages
	 */
	public void loadPages() {
		// A missing or unreadable file leaves the current pages unchanged and records the failure
		// in the error page, so a first start with no file still serves placeholder pages.
		try (FileInputStream in = new FileInputStream(file)) {
			load(in);
		} catch (IOException e) {
			logError("try to read file " + file, e);
		}
	}

	/**
	 * write pages to disk
	 */
	public void savePages() {
		// Writes every key, log pages included, replacing the whole file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			save(out, "Friki saved status");
		} catch (IOException e) {
			logError("try to write file " + file, e);
		}
	}

	/**
	 * get a page and show it
	 * 
	 * @param name
	 *            title
	 * @param host
	 *            remote host string
	 * @param out
	 *            destination
	 */
	public void getPage(String name, String host, PrintWriter out) throws IOException {
		// The title is escaped for the template, while the page text is the formatter's output and
		// is inserted as is.
		expander.showFile("get.html", out, new String[] { "name", escapeHtml(name), "text",
						getCooked(name) });
		logRead(escapeHtml(name), host);
	}

	/**
	 * edit a page
	 * 
	 * @param out
	 *            destination
	 * @param name
	 *            page title
	 */
	public void editPage(String name, PrintWriter out) throws IOException {
		// The raw text is escaped because it is shown for editing, not rendered.
		expander.showFile("edit.html", out, new String[] { "name", escapeHtml(name), "text",
						escapeHtml(getRaw(name)) });
	}

	/**
	 * update a page with cleaned up text
	 * 
	 * @param name
	 *            title
	 * @param text
	 *            new page text
	 * @param host
	 *            remote host string
	 * @param out
	 *            destination
	 */
	public void updatePage(String name, String text, String host, PrintWriter out)
					throws IOException {
		// The page is stored and logged before saving, so the recent-changes entry reaches disk in
		// the same write as the page.
		put(name, text);
		logUpdate(escapeHtml(name), host);
		savePages();
		expander.showFile("confirm.html", out, new String[] { "name", escapeHtml(name) });
	}

	/**
	 * show results of a text match
	 * 
	 * @param pattern
	 *            search pattern
	 * @param type
	 *            name, or content
	 * @param matches
	 *            Enumeration of matching titles
	 * @param out
	 *            destination
	 */
	public void showFind(String pattern, String type, Enumeration matches,
					PrintWriter out) throws IOException {
		expander.showFile("match.html", out, new String[] { "pattern", escapeHtml(pattern), "text",
						renderList(matches), "type", escapeHtml(type) });
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null gives
	 * null.
	 */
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
	 * show pages with a particular string in their titles
	 * 
	 * @param pattern
	 *            search pattern
	 * @param out
	 *            destination
	 */
	public void findName(String pattern, PrintWriter out) throws IOException {
		showFind(pattern, "Name", matchName(pattern), out);
	}

	/**
	 * show pages with a particular string in their text content
	 * 
	 * @param pattern
	 *            search pattern
	 * @param out
	 *            destination
	 */
	public void findContent(String pattern, PrintWriter out) throws IOException {
		showFind(pattern, "Content", matchContent(pattern), out);
	}

	/**
	 * Each matching title becomes one line holding its rendered link, so through the formatter
	 * known pages link to themselves and unknown ones to their edit form.
	 */
	private String renderList(Enumeration e) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		out.println("<ul>");
		while (e.hasMoreElements())
			out.println(renderLink((String) e.nextElement()));
		out.print("</ul>");
		return writer.toString();
	}

	public FrikiModel(String dirName, FrikiFormatter formatter) {
		super(formatter);
		File folder = new File(dirName);
		expander = new TemplateExpander(folder);
		file = new File(folder, "friki.prp");
	}

}
