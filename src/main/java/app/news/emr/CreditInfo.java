/*
 * Serializable record of a credit type, a credit amount and a package flag.
 */
package app.news.emr;

import java.io.Serializable;

public class CreditInfo implements Serializable {
	public int creditType;
	public int	credits;
	public int listPackageFlag;
}
