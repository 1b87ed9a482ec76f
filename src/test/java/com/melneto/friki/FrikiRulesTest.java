/*
 * checks the rules the servlet's jobs rest on, without a server: link markup through a
 * FrikiRepository built with SimpleFormatter, tag filling by TemplateExpander from a temporary
 * folder, and matching on names and content. Each test builds its own repository through pages(),
 * so no state passes between tests.
 */
package com.melneto.friki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * the rules that the jobs rest on: links, template tags and finds
 */
public class FrikiRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * a fresh repository holding two pages, which is why an empty content pattern must find
	 * exactly 2
	 */
	private FrikiRepository pages() {
		FrikiRepository pages = new FrikiRepository(new SimpleFormatter(new HTMLRenderer("friki")));
		pages.put("Known", "k");
		pages.put("Other", "o");
		return pages;
	}

	@Test
	public void formatterLinks() {
		FrikiRepository pages = pages();
		// only an @ that starts a word and is followed by a name makes a link; a lone @ and
		// mail@Known stay plain text
		pages.put("Text", "@Known, @Unknown, a lone @ and mail@Known");
		// an unknown name renders bold, with a ? link that opens its edit form
		assertEquals("<a href=\"friki?Known\">Known</a>, <b>Unknown<a href=\"friki?"
						+ "action=edit+this+page&name=Unknown\">?</a></b>, a lone @ and mail@Known",
						pages.getCooked("Text"));
	}

	@Test
	public void templateTags() throws Exception {
		FileWriter template = new FileWriter(new File(folder.getRoot(), "t.html"));
		// the template mixes a known tag, an unknown tag and stray % signs, which must pass
		// through as text
		template.write("[%name%] [%unknown%] 50% off %");
		template.close();
		StringWriter out = new StringWriter();
		new TemplateExpander(folder.getRoot()).showFile("t.html", new PrintWriter(out),
						new String[] { "name", "value" });
		assertEquals("[value] [%] 50% off %", out.toString());
	}

	@Test
	public void emptyPatternFindsEveryPage() {
		int found = 0;
		for (Enumeration e = pages().matchContent(""); e.hasMoreElements(); e.nextElement())
			found++;
		assertEquals(2, found);
		assertFalse(pages().matchName("Zzz").hasMoreElements());
	}
}
