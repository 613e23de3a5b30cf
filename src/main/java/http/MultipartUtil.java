package http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST: the constructor opens the connection, form fields and file
 * parts are written as they are added, and finish() ends the body and hands back the connection
 * for reading the response.
 */
public class MultipartUtil {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtil(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        boundary = "----" + Long.toHexString(System.currentTimeMillis()) + Long.toHexString(System.nanoTime());

        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        // The same timeouts as the app server's form POST.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(3000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED
                + LINE_FEED
                + value + LINE_FEED);
    }

    public void addPart(Multipart part) throws IOException {
        String contentType = URLConnection.guessContentTypeFromName(part.getFileName());

        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + part.getPartName() + "\"; filename=\"" + part.getFileName() + "\"" + LINE_FEED
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_FEED
                + LINE_FEED);
        part.writeTo(out);
        write(LINE_FEED);
    }

    /**
     * Writes the closing boundary. Reading the connection's input stream then gives the response,
     * and throws for an error status.
     */
    public HttpURLConnection finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        out.close();
        return connection;
    }

    /**
     * Closes the request body, even after a failed write, and disconnects the connection.
     */
    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
        connection.disconnect();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }
}
