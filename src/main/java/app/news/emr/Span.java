/*
 * Serializable pair of integer start and end positions.
 */
package app.news.emr;

import java.io.Serializable;

public class Span implements Serializable{
	public int start;
	public int end;
}
