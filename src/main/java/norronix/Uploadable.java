package norronix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One upload to the upload server, whose address is the system property "norronix.server"
 * (by default this machine's port 8093). The server answers with two lines: the URL and the
 * name of what it stored.
 */
public class Uploadable {
	public String charset;
	public String mimeType;
	public String content;
	public UploadTag tag;

	public Uploaded upload() throws IOException {
		final URL url = new URL(System.getProperty("norronix.server", "http://localhost:8093")
				+ "/upload?tag=" + URLEncoder.encode(tag.name, "UTF-8"));
		final HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", mimeType + "; charset=" + charset);
			final OutputStream out = c.getOutputStream();
			out.write(content.getBytes(charset));
			out.close();
			if(c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Upload refused: HTTP " + c.getResponseCode());
			}
			final BufferedReader answer = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			final Uploaded uploaded = new Uploaded(answer.readLine(), answer.readLine());
			answer.close();
			return uploaded;
		} finally {
			c.disconnect();
		}
	}
}
