/*
 * Runs Parser.getInfo against local HTTP servers on free ports, one built by QrServer from
 * stubs/codes.json and one hand-built. A known code must come back as its record, an unknown one
 * as the raw 404 reply, and a bad hash or error status as null.
 */
package cn.net.dalnotix.qrcode;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;

public class ParserTest {

    /**
     * Uses uid u1 and keys ek and hk, which must match what the server was started with, or
     * QrServer answers 401; url and codeId are spliced in unescaped, so they must not contain
     * quotes.
     */
    static String getInfo(HttpServer server, String path, String codeId) throws IOException {
        String url = "http://localhost:" + server.getAddress().getPort() + path;
        return Parser.getInfo("{\"url\":\"" + url + "\",\"codeId\":\"" + codeId + "\"}", new String[]{"east"}, 1, "none", "u1", "ek", "hk");
    }

    @Test
    public void standInAnswersRecordOrRefusal() throws Exception {
        HttpServer server = QrServer.start(0, "u1", "ek", "hk", "stubs/codes.json");
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Compares JSON trees, so key order and spacing in the reply don't matter.
            assertEquals(objectMapper.readTree(new File("stubs/codes.json")).get("c1001"),
                    objectMapper.readTree(getInfo(server, "/", "c1001")));
            assertEquals("{\"result_code\":\"404\"}", getInfo(server, "/", "c9999"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void forgedHashOrErrorStatusGivesNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean forged = exchange.getRequestURI().getPath().equals("/forged");
            // For /forged the hash covers data plus a trailing 0 and the status is 200; any other
            // path gets a correct hash but status 500, so each assertion tests one check.
            String data = SecureUtil.encrypt("ek", "{\"product\":\"x\"}");
            byte[] body = ("{\"result_code\":\"200\",\"data\":\"" + data + "\",\"hash\":\""
                    + SecureUtil.hash("hk", forged ? data + "0" : data) + "\"}").getBytes();
            exchange.sendResponseHeaders(forged ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertNull(getInfo(server, "/forged", "c1001"));
            assertNull(getInfo(server, "/error", "c1001"));
        } finally {
            server.stop(0);
        }
    }
}
