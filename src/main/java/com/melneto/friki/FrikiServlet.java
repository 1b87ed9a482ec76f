/*
 * Dispatches each HTTP request to the page model by its action parameter and sends back the HTML
 * the model produced. Init parameters name the link prefix, the page directory and the start page.
 * Pages are loaded once at init and saved at destroy. A request with no recognised action treats
 * its query string as a page title.
 */
package com.melneto.friki;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves friki pages over HTTP. The servlet is configured to use the
 * HTMLRenderer with a SimpleFormatter, and loads its existing pages
 * from a specified directory. The user can then view, create, edit
 * and search pages.
 * @see HTMLRenderer
 */
public class FrikiServlet extends HttpServlet {

	/**
	 * One instance serves all requests, so concurrent requests share a single page store.
	 */
	private FrikiModel friki;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// pass the name of this servlet to return
		FrikiFormatter formatter = new SimpleFormatter(new HTMLRenderer(
						getInitParameter("servlet")));
		// pass the directory in which to find/save pages
		friki = new FrikiModel(getInitParameter("dir"), formatter);
		friki.loadPages();
	}

	public void destroy() {
		friki.savePages();
	}

	private void showText(HttpServletResponse res, String html) throws IOException {
		// Set before getWriter so that the writer encodes UTF-8.
		res.setContentType("text/html; charset=UTF-8");
		Writer out = res.getWriter();
		res.setHeader("Pragma", "no-cache");
		out.write(html);
		out.flush();
		out.close();
	}
	/* 
	 * call FrikiModel, and process results
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
					throws ServletException, IOException {
		// The page is built in memory first, so the response is written only after the model has
		// finished.
		StringWriter html = new StringWriter();
		PrintWriter out = new PrintWriter(html);
		String action = req.getParameter("action");
		String host = req.getRemoteHost();
		// Falls back to the numeric address when the container gives no host name.
		if (host == null)
			host = req.getRemoteAddr();
		if ("get".equals(action))
			friki.getPage(req.getParameter("name"), host, out);
		else if ("edit this page".equals(action))
			friki.editPage(req.getParameter("name"), out);
		else if ("find in name".equals(action))
			friki.findName(req.getParameter("pattern"), out);
		else if ("find in content".equals(action))
			friki.findContent(req.getParameter("pattern"), out);
		else if ("commit changes".equals(action))
			friki.updatePage(req.getParameter("name"), req.getParameter("text"), host,
			out);
		else {
			// The query string itself is the title, e.g. ?Home%20Page gives Home Page and ?C+D
			// keeps C+D.
			String name = req.getQueryString();
			if (name == null || "".equals(name))
				name = getInitParameter("startpage");
			else // a link's name comes percent-encoded; a '+' in it stays a '+'
				name = URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
			friki.getPage(name, host, out);
		}
		showText(res, html.toString());
	}

	public String getServletInfo() {
		return "Friki :- Alex's Wiki";
	}
}
