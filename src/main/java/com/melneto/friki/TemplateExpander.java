/*
 * Copies a template file from its directory to a writer, replacing each %name% with that name's
 * value from a Properties table. The array form pairs its strings into such a table before
 * expanding.
 */
package com.melneto.friki;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Properties;

/**
 * creates a custom view of a page
 */

public class TemplateExpander {

	// '%name%' substitute in value of name
	private static final char TAG = '%';

	private File dir;

	/**
	 * Called just after a %: %name% with a known name writes the value, while an unknown name or
	 * %% writes a single %. A % not closed right after its identifier is written back with the
	 * identifier and the character that ended it.
	 */
	private void processTag(Reader r, PrintWriter pw, Properties properties)
					throws IOException {
		StringBuffer b = new StringBuffer();
		int c = r.read();
		while (Character.isJavaIdentifierPart((char) c) && c != -1) {
			b.append((char) c);
			c = r.read();
		}
		String s = b.toString();
		if (c == TAG)
			pw
							.write(properties.containsKey(s) ? properties.getProperty(s)
											: TAG + "");
		else {
			pw.write(TAG + s);
			if (c != -1)
				pw.write((char) c);
		}
	}

	/**
	 * substitute values as required into a page
	 */
	public void showFile(String fileName, PrintWriter pw, Properties properties)
					throws IOException {
		Reader r = new BufferedReader(new FileReader(new File(dir, fileName)));
		try {
			int c = r.read();
			while (c != -1) {
				if (c == TAG)
					processTag(r, pw, properties);
				else
					pw.write(c);
				c = r.read();
			}
		} finally {
			r.close();
		}
	}

	/**
	 * substitute values as required into a page, via a hashtable
	 * @param fileName template to edit
	 * @param pw destination
	 * @param args paired strings name, value etc.
	 * @see #showFile(String,PrintWriter,Properties)
	 */
	public void showFile(String fileName, PrintWriter pw, String[] args)
					throws IOException {
		Properties p = new Properties();
		// A trailing unpaired string is ignored, e.g. five strings give two entries.
		for (int i = 0; i < args.length - 1; i += 2)
			p.put(args[i], args[i + 1]);
		showFile(fileName, pw, p);
	}

	/**
	 * constructor
	 * 
	 * @param folder
	 *            directory holding the templates
	 */
	public TemplateExpander(File folder) {
		dir = folder;
	}
}
