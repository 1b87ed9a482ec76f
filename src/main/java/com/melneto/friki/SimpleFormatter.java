/*
 * Converts page text to markup in one scan with a TextProcessingContext. An @ not preceded by a
 * word character starts a link, named by the run of identifier characters after it, and all other
 * characters are copied unchanged. The properties passed in decide whether a link is known, and
 * the renderer supplies the markup. processFormatting is a hook that does nothing here.
 */
package com.melneto.friki;

import java.util.Properties;

/**
 * parse text into formatted html.
 * this version handles hyperlink "@" prefixes only.
 */
public class SimpleFormatter implements FrikiFormatter {

	protected FrikiRenderer renderer;

	/**
	 * get the contextual meaning of a new line
	 */
	public String makeNewline() {
		return System.getProperty("line.separator");
	}

	/**
	 * make a link out of a bare identifier
	 * 
	 * @param name
	 *            bare link text
	 * @return formatted link
	 */
	public String makeLink(String name) {
		return "@" + name;
	}

	/**
	 * process links in a particular context
	 * 
	 * @param name
	 *            bare link text
	 * @param links
	 *            properties containing known links
	 * @return processed link in html
	 */
	public String renderLink(String name, Properties links) {
		// A bare @ with no name after it is kept as a literal @.
		return name.length() > 0 ? (links.containsKey(name) ? renderer
						.renderKnownLink(name) : renderer.renderUnknownLink(name)) : "@";
	}

	protected boolean isLinkChar(char c) {
		return c == '@';
	}

	/**
	 * Character.isJavaIdentifierPart is true for (char) 0, so without the zero test an @ at the
	 * very start of the text would not begin a link.
	 */
	protected boolean isWordChar(char c) {
		// (char) 0 stands for no character, before or after the text
		return c != 0 && Character.isJavaIdentifierPart(c);
	}

	protected boolean processLink(TextProcessingContext from, Properties links) {
		boolean ret;
		if (isLinkChar(from.getCurrent()) && (!isWordChar(from.getPrevious()))) {
			StringBuffer buf = new StringBuffer();
			char c;
			from.forward();
			while (from.isValid() && isWordChar(c = from.getCurrent())) {
				buf.append(c);
				from.forward();
			}
			from.append(renderLink(buf.toString(), links));
			ret = true;
		} else
			ret = false;
		return ret;
	}

	protected boolean processFormatting(TextProcessingContext c, Properties p) {
		return false;
	}

	/**
	 * format text in a particular context
	 * @param text unformatted text
	 * @param properties context of previous elements, within which to add this one
	 * @return formatted text
	 */
	public String format(String text, Properties properties) {
		// Each pass consumes a whole link or copies one character; e.g. "see @Home." copies "see
		// ", renders Home, then copies the dot, while "a@b" is copied as is.
		TextProcessingContext context = new TextProcessingContext(text);
		// loop while more results
		while (processLink(context, properties) || processFormatting(context, properties)
						|| context.advance());
		// get result
		return context.getResult();
	}

	/**
	 * constructor
	 * 
	 * @param renderer
	 *            provides context specific link rendering and new line char
	 */
	public SimpleFormatter(FrikiRenderer renderer) {
		this.renderer = renderer;
	}
}
