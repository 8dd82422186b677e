/*
 * Tests a_2 against a local HTTP server started before each test on a free loopback port, which
 * logs each request's raw query and answers 200 with whatever reply holds at that moment. The
 * registered listener turns every callback into one line in results, such as "search 0/0 main".
 * Each step sets reply, calls center with a URL on that server, waits for results to grow and then
 * compares the line and, through signed(), the query the server saw.
 */
package com.zenvenor.finddoctor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;
import com.baidu.platform.comjni.map.cloud.a_2;
import com.sun.net.httpserver.HttpServer;
import com.zenvenor.finddoctor.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

/** a_2 against a cloud search server on this machine, which answers each request with the reply set */
public class CloudSearchTest extends AppTestBase {

    private HttpServer server;
    private String base;
    /**
     * Written on the test thread and read on the server's handler thread, hence volatile.
     */
    private volatile String reply;
    /**
     * Vectors, because the server and the callbacks append from other threads while the test
     * thread reads.
     */
    private final List<String> queries = new Vector<String>();
    /** what the listener got: the result's type, the status and whether on the main thread */
    private final List<String> results = new Vector<String>();
    private final a_2 center = new a_2();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stored before the reply is written, so once a result has arrived its query is
            // already in the list.
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        center.a(new CloudListener() {
            public void onGetSearchResult(CloudSearchResult result, int status) {
                got("search", result.status, status);
            }

            public void onGetDetailSearchResult(DetailSearchResult result, int status) {
                got("detail", result.status, status);
            }

            public void onGetCloudRgcResult(CloudRgcResult result, int status) {
                got("rgc", result.status, status);
            }
        });
    }

    private void got(String type, int resultStatus, int status) {
        // A search result with status 0, reported as 0 on the main thread, adds "search 0/0 main";
        // off the main thread the suffix is left out.
        results.add(type + " " + resultStatus + "/" + status + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** the query without its sign, after checking the sign is the MD5 of what comes before it */
    private String signed(String query) {
        int at = query.lastIndexOf("&sign=");
        // The sign is whatever follows the last "&sign=", six characters on: for "a=1&sign=XY", at
        // is 3, the signed text is "a=1" and the sign "XY".
        assertEquals(AppMD5.getSignMD5String(query.substring(0, at)), query.substring(at + 6));
        return query.substring(0, at);
    }

    @Test
    public void signedRequestsGiveTheParsedResultOfTheTypeAsked() {
        // The slash in the token checks that it reaches the query percent-encoded, as t0k%2Fen.
        HttpClient.setAuthToken("t0k/en");
        reply = "{\"status\":0,\"total\":3}";
        assertTrue(center.a(base + "/geosearch/v3/local?ak=k1&q=" + AppMD5.encodeUrlParamsValue("医院")));
        waitFor(() -> results.size() == 1);
        assertEquals("search 0/0 main", results.get(0));
        assertEquals("ak=k1&q=%E5%8C%BB%E9%99%A2&os=android&sv=35&mb=robolectric", signed(queries.get(0)));

        reply = "{\"status\":21}";
        assertTrue(center.b(base + "/geosearch/v3/detail/7?ak=k1"));
        waitFor(() -> results.size() == 2);
        assertEquals("detail 21/21 main", results.get(1));

        reply = "{\"status\":0}";
        assertTrue(center.c(base + "/cloudrgc/v1?location=39.9,116.4"));
        waitFor(() -> results.size() == 3);
        assertEquals("rgc 0/0 main", results.get(2));
        assertEquals("location=39.9,116.4&token=t0k%2Fen&os=android&sv=35&mb=robolectric", signed(queries.get(2)));
    }

    @Test
    public void aMissingTokenReportsMinus4AndANetworkFailureMinus3() throws Exception {
        HttpClient.setAuthToken(null);
        // With no token the call is expected to fail at once: false, a -4 reported on the main
        // thread and no request reaching the server.
        assertFalse(center.c(base + "/cloudrgc/v1?location=1,2"));
        assertEquals("rgc 0/-4 main", results.get(0));
        assertTrue(queries.isEmpty());

        HttpClient.setAuthToken("t");
        int closed;
        // A port that was free and is closed again right away, so a connection to it is refused
        // unless something else has taken it meanwhile.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertTrue(center.b("http://127.0.0.1:" + closed + "/geosearch/v3/detail/7?ak=k1"));
        waitFor(() -> results.size() == 2);
        assertEquals("detail 0/-3", results.get(1)); // reported on the request's thread
    }
}
