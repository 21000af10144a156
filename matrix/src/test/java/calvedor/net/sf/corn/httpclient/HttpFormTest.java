package calvedor.net.sf.corn.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

class HttpFormTest {
    @Test
    void formIsSentAndTheAnswerReadBack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with the method, the query and the body it was sent; a request without fields is refused
        server.createContext("/check", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            byte[] answer = (exchange.getRequestMethod() + " " + query + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "session=42");
            exchange.sendResponseHeaders(query == null && body.isEmpty() ? 403 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            HttpForm form = new HttpForm(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/check"));
            form.putFieldValue("user", "Alice");
            form.putFieldValue("key", "a b&c");

            HttpResponse post = form.doPost();
            assertFalse(post.hasError());
            assertEquals(200, post.getCode());
            assertEquals("POST null user=Alice&key=a+b%26c", post.getData());
            assertEquals("42", post.getCookies().get(0).getValue());

            HttpResponse get = form.doGet();
            assertEquals("GET user=Alice&key=a+b%26c ", get.getData());

            form.clearFieldValues();
            HttpResponse refused = form.doPost();
            assertTrue(refused.hasError());
            assertEquals(403, refused.getCode());
            assertEquals("POST null ", refused.getData());
        } finally {
            server.stop(0);
        }
    }
}
