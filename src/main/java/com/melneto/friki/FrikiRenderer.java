/*
 * Turns newlines and known or unknown page links into output markup.
 */
package com.melneto.friki;

/**
 * encapsulates the required interface for a friki page
 */
public interface FrikiRenderer {

	public String renderNewline();
	public String renderKnownLink(String name);
	public String renderUnknownLink(String name);
}
