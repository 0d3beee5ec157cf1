package norronix;

/**
 * Names what an upload is; the server files each upload under its tag.
 */
public class UploadTag {
	final String name;
	private UploadTag(String name) {
		this.name = name;
	}

	public static UploadTag custom(String name) {
		return new UploadTag(name);
	}
}
