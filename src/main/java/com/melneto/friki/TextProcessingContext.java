/*
 * A cursor over the source text plus an output buffer: formatters read characters around the index
 * and append output, and reads outside the text return (char) 0 instead of throwing.
 */
package com.melneto.friki;

/**
 * do not throw as much as we can
 */
public class TextProcessingContext {

	private String from;
	private StringBuffer to;
	private int index;

	public char getCurrent() {
		return isValidIndex(index) ? from.charAt(index) : (char) 0;
	}

	public char getPrevious() {
		return isValidIndex(index - 1) ? from.charAt(index - 1) : (char) 0;
	}

	public char getNext() {
		return isValidIndex(index + 1) ? from.charAt(index + 1) : (char) 0;
	}

	public char forward() {
		index++;
		return getCurrent();
	}

	public char backward() {
		index--;
		return getCurrent();
	}

	public void append(char c) {
		to.append(c);
	}

	public void append(Object o) {
		to.append(o.toString());
	}

	public String getResult() {
		return to.toString();
	}

	/**
	 * Copies the current character and moves on; returns false once the text is used up, which
	 * ends the formatter's loop.
	 */
	public boolean advance() {
		if (isValid())
			append(from.charAt(index++));
		return isValid();
	}

	public boolean isValid() {
		return isValidIndex(index);
	}

	private boolean isValidIndex(int i) {
		return i >= 0 && i < from.length();
	}

	public String toString() {
		return "context:'" + from + "' (" + index + "=>" + getCurrent() + ") '" + to
						+ "'";
	}

	public TextProcessingContext(String initial) {
		from = initial;
		to = new StringBuffer();
		index = 0;
	}
}
