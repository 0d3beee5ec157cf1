/*
 * Immutable URL and name pair, constructed only within its package.
 */
package norronix;

public class Uploaded {
	public final String url;
	public final String name;
	Uploaded(String url, String name) {
		this.url = url;
		this.name = name;
	}
}
