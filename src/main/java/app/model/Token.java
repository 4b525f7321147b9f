/*
 * Wraps one string value, fixed at construction and read through getValue.
 */
package app.model;

public class Token {
	private final String value;

	public Token(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
