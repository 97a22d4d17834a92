/*
 * A mutable pair of strings, code and label, with no behavior.
 */
package app.model2;

public class StringPair {
	public String code;
	public String label;
}
