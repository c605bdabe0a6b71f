/*
 * Drives a.a and a.b around real HttpURLConnection requests to a local HttpServer that records the
 * Cookie header it receives and always answers with two Set-Cookie headers. It checks that no
 * Cookie header arrives before a.b is called with the application context, and that afterwards
 * both cookies from one response come back together on the following request.
 */
package com.startapp.common.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {

    /**
     * Written on the server's handler thread; null when the request carried no Cookie header.
     */
    private String lastCookie;

    /** One request through the helper, as the ad SDK makes it: cookies added before, stored after. */
    private void request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        a.a(connection, url);
        connection.getResponseCode();
        a.b(connection, url);
        connection.disconnect();
    }

    @Test
    public void cookiesThatAResponseSetsGoBackAllTogetherOnTheNextRequest() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress() below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads";
            request(url);
            request(url);
            assertNull(lastCookie);

            a.b(RuntimeEnvironment.getApplication());
            request(url);
            assertNull(lastCookie);
            // Only this second request after a.b(context) follows a response given after that
            // call, and it is the one expected to carry the cookies.
            request(url);
            // HttpURLConnection hands multi-valued response headers back in reverse order.
            String[] cookies = lastCookie.split("; ");
            Arrays.sort(cookies);
            assertArrayEquals(new String[]{"a=1", "b=2"}, cookies);
        } finally {
            server.stop(0);
        }
    }
}
