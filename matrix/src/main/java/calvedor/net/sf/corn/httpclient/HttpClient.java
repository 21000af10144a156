package calvedor.net.sf.corn.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HttpClient sends data to the http server at its URI and wraps the answer in an HttpResponse.
 */
public class HttpClient {
    public enum HTTP_METHOD {
        GET, POST
    }

    // Flow flag of the build: non-zero on a normal run; nothing in this build changes it.
    private static int b = 1;

    private final URI uri;
    private final String charset = "UTF-8";

    public HttpClient(URI uri) {
        this.uri = uri;
    }

    public static int b() {
        return b;
    }

    public URI getURI() {
        return this.uri;
    }

    public String getCharset() {
        return this.charset;
    }

    /**
     * GET sends the data as the query string, POST as a form-encoded body. An answer code of 400
     * and above gives an HttpResponse with the error set and the error body as its data.
     */
    protected HttpResponse sendData(HTTP_METHOD method, String data) throws IOException {
        URL url = this.uri.toURL();
        if (method == HTTP_METHOD.GET && data != null && data.length() > 0) {
            url = new URL(url + (this.uri.getRawQuery() == null ? "?" : "&") + data);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method.name());
            if (method == HTTP_METHOD.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + this.charset);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((data == null ? "" : data).getBytes(this.charset));
                }
            }
            int code = connection.getResponseCode();
            boolean error = code >= 400;
            String body = read(error ? connection.getErrorStream() : connection.getInputStream());
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            List<HttpCookie> cookies = new ArrayList<HttpCookie>();
            for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
                // header names are matched without regard to case
                if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                    for (String header : field.getValue()) {
                        cookies.addAll(HttpCookie.parse(header));
                    }
                }
            }
            return new HttpResponse(error, code, body, connection.getResponseMessage(), cookies, headerFields);
        } finally {
            connection.disconnect();
        }
    }

    private String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(this.charset);
        }
    }
}
