package com.melneto.friki;

import java.util.Properties;

/**
 * must be able to turn plain text into formatted html
 */
public interface FrikiFormatter {

	/**
	 * get the contextual meaning of a new line
	 */
	public String makeNewline();

	/**
	 * make a link out of a bare identifier
	 * 
	 * @param name
	 *            bare link text
	 * @return formatted link
	 */
	public String makeLink(String name);

	/**
	 * process links in a particular context
	 * 
	 * @param name
	 *            bare link text
	 * @param links
	 *            properties containing known links
	 * @return processed link in html
	 */
	public String renderLink(String name, Properties links);

	/**
	 * format text in a particular context
	 * @param text unformatted text
	 * @param properties context of previous elements, within which to add this one
	 * @return formatted text
	 */
	public String format(String text, Properties properties);
}
