// Stand-in for the QR code server, which cannot be had here: answers what Parser.getInfo posts,
// with SecureUtil's AES and HMAC scheme, from a JSON file of codes (codeId to record).
package cn.net.dalnotix.qrcode;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class QrServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, String uid, String enckey, String hashkey, String codesFile) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        Map codes = objectMapper.readValue(new File(codesFile), Map.class);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String,String> req = objectMapper.readValue(exchange.getRequestBody(), Map.class);
            String data = req.get("data");
            Map resp = new HashMap();
            resp.put("result_code", "401");
            if (uid.equals(req.get("uid")) && SecureUtil.hash(hashkey, data).equals(req.get("hash"))) {
                resp.put("result_code", "404");
                Object record = null;
                try {
                    record = codes.get(objectMapper.readValue(SecureUtil.decrypt(enckey, data), Map.class).get("codeId"));
                } catch (Exception e) {
                }
                if (record != null) {
                    String encdata = SecureUtil.encrypt(enckey, objectMapper.writeValueAsString(record));
                    resp.put("result_code", "200");
                    resp.put("data", encdata);
                    resp.put("hash", SecureUtil.hash(hashkey, encdata));
                }
            }
            byte[] body = objectMapper.writeValueAsBytes(resp);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
