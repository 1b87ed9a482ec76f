/*
 * runs each job end to end: copyTemplates puts the four shipped templates into a temporary folder,
 * start() optionally writes friki.prp there, boots Jetty on loopback and mounts FrikiServlet at
 * /friki with that folder as its dir, and the helpers speak HTTP to it. copyTemplates must run
 * before start, since the servlet reads its templates from that folder. The server field is shared
 * by start, the tests and stop, which shuts Jetty down after each test.
 */
package com.melneto.friki;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * one test a job: the servlet runs in Jetty as web.xml registers it, with
 * a temporary copy of the shipped templates, and is spoken to over HTTP
 */
public class FrikiServletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * stays null when a test fails before start, hence the null check in stop
	 */
	private Server server;
	private String url;

	@Before
	public void copyTemplates() throws IOException {
		// copies rather than uses the shipped files, so that saves made during a test never touch
		// src/main/webapp
		String[] names = { "get.html", "edit.html", "confirm.html", "match.html" };
		for (int i = 0; i < names.length; i++)
			Files.copy(new File("src/main/webapp/WEB-INF/friki", names[i]).toPath(),
							new File(folder.getRoot(), names[i]).toPath());
	}

	@After
	public void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	/**
	 * start the servlet, with friki.prp holding pages, or missing if null
	 */
	private void start(String pages) throws Exception {
		// with null, no friki.prp exists, so the servlet's start has nothing to read and logs that
		// failure
		if (pages != null) {
			OutputStream out = new FileOutputStream(new File(folder.getRoot(), "friki.prp"));
			out.write(pages.getBytes(StandardCharsets.ISO_8859_1));
			out.close();
		}
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(FrikiServlet.class);
		holder.setInitParameter("servlet", "friki");
		holder.setInitParameter("dir", folder.getRoot().getPath());
		holder.setInitParameter("startpage", "FrontPage");
		// loads the servlet when the server starts, so init runs and logs before the first request
		holder.setInitOrder(1);
		context.addServlet(holder, "/friki");
		server.setHandler(context);
		server.start();
		// read after start, because the connector binds a free port only when started
		url = "http://127.0.0.1:" + connector.getLocalPort() + "/friki";
	}

	private String read(HttpURLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		// \A matches only at input start, so the whole body comes back as one token; an empty body
		// has no token and yields ""
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String page = s.hasNext() ? s.next() : "";
		in.close();
		return page;
	}

	private String get(String query) throws IOException {
		return read((HttpURLConnection) new URL(url + query).openConnection());
	}

	private String action(String action, String name, String value) throws IOException {
		// only the action and the value are encoded; the parameter name must already be URL-safe
		return get("?action=" + URLEncoder.encode(action, "UTF-8") + "&" + name + "="
						+ URLEncoder.encode(value, "UTF-8"));
	}

	@Test
	public void startLogsMissingPages() throws Exception {
		start(null);
		assertTrue(get("?error").contains("try to read file"));
		// the error log is itself a page, listed under recent changes
		assertTrue(get("?recent_changes").contains("<a href=\"friki?error\">error</a>"));
	}

	@Test
	public void startPage() throws Exception {
		start("FrontPage=Welcome home\n");
		String page = get("");
		assertTrue(page.contains("<title>FrontPage</title>"));
		assertTrue(page.contains("Welcome home"));
	}

	@Test
	public void readPageByLink() throws Exception {
		start("Home=see @Known and @Missing\nKnown=k\nCaf\\u00e9=\\u041c\\u0438\\u0440\n");
		String page = get("?Home");
		assertTrue(page.contains("see <a href=\"friki?Known\">Known</a> and "));
		assertTrue(page.contains("<b>Missing<a href=\"friki?action=edit+this+page&name=Missing\">?</a></b>"));
		// a name beyond ASCII comes percent-encoded, and the text goes back whole
		assertTrue(get("?Caf%C3%A9").contains("<h1>Caf\u00e9</h1>\n<div style=\"white-space: pre-wrap\">\u041c\u0438\u0440</div>"));
		// a page never written shows a placeholder text
		assertTrue(get("?Unwritten").contains("Describe 'Unwritten' here."));
		// reading Home is recorded on the read_requests page
		assertTrue(get("?read_requests").contains("<a href=\"friki?Home\">Home</a>"));
	}

	@Test
	public void goToPageByName() throws Exception {
		start("Known=known text\n");
		String page = action("get", "name", "Known");
		assertTrue(page.contains("<h1>Known</h1>"));
		assertTrue(page.contains("known text"));
	}

	@Test
	public void editPageEscapesNameAndText() throws Exception {
		// a name and text holding & and < must come back escaped in the edit form
		start("A&B=<i>x</i> & y\n");
		String page = action("edit this page", "name", "A&B");
		assertTrue(page.contains("value=\"A&amp;B\""));
		assertTrue(page.contains("&lt;i&gt;x&lt;/i&gt; &amp; y</textarea>"));
		assertTrue(page.contains("value=\"commit changes\""));
	}

	@Test
	public void commitChanges() throws Exception {
		start(null);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// having output makes HttpURLConnection send a POST, so the form fields arrive as a body,
		// not in the query
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("action=commit+changes&name=New&text=fresh+words".getBytes("UTF-8"));
		out.close();
		assertTrue(read(c).contains("<h1>New saved</h1>"));
		String saved = new String(Files.readAllBytes(new File(folder.getRoot(), "friki.prp")
						.toPath()), StandardCharsets.ISO_8859_1);
		// the commit is written through to friki.prp at once
		assertTrue(saved.contains("New=fresh words"));
		assertTrue(get("?recent_changes").contains("<a href=\"friki?New\">New</a>"));
		assertTrue(get("?New").contains("fresh words"));
	}

	@Test
	public void findInName() throws Exception {
		start("Alpha=x\nBeta=alpha\n");
		// lph occurs in the name Alpha and in Beta's content, so only Alpha may be listed
		String page = action("find in name", "pattern", "lph");
		assertTrue(page.contains("<a href=\"friki?Alpha\">Alpha</a>"));
		assertFalse(page.contains("friki?Beta"));
	}

	@Test
	public void findInContent() throws Exception {
		start("Alpha=x\nBeta=alpha\n");
		// the same data as findInName, with the opposite page expected
		String page = action("find in content", "pattern", "lph");
		assertTrue(page.contains("<a href=\"friki?Beta\">Beta</a>"));
		assertFalse(page.contains("friki?Alpha"));
	}

	@Test
	public void keepPagesAcrossRestart() throws Exception {
		start(null);
		get("?Visited");
		server.stop();
		start(null);
		assertTrue(get("?read_requests").contains("<b>Visited<a"));
	}
}
