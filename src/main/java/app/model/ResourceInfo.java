/*
 * Plain holder for a resource's id, title, remote url and local path.
 */
package app.model;

public class ResourceInfo
{
	public long id;
	public String title;
	public String url;
	public String localPath;
}
