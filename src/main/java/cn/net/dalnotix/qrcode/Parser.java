/*
 * Sends a scanned QR code's id, together with area, auth and other, to the url named inside the
 * code itself, and returns the server's answer. The request payload is AES-encrypted with enckey
 * and tagged with HMAC-SHA1 under hashkey. The reply's data is decrypted only after its HMAC under
 * the same hashkey matches.
 */
package cn.net.dalnotix.qrcode;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;

public class Parser {
    public static String  getInfo(String QRContent, String[] area, int auth, String other,String uid,String enckey,String hashkey) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // QRContent must be a JSON object; url and codeId come out null when absent.
        Map<String,String> QRMap = objectMapper.readValue(QRContent,Map.class);
        String url = QRMap.get("url");
        String codeId = QRMap.get("codeId");
        Map data = new HashMap();
        data.put("codeId",codeId);
        data.put("area",area);
        data.put("auth",auth);
        data.put("other",other);
        String dataStr = objectMapper.writeValueAsString(data);
        String encdata = SecureUtil.encrypt(enckey,dataStr);
        // The HMAC covers the hex string encdata, IV included, not the plaintext JSON.
        String hash = SecureUtil.hash(hashkey,encdata);
        Map param=new HashMap();
        param.put("type",2);
        param.put("uid",uid);
        param.put("hash",hash);
        param.put("data",encdata);
        String paramjson = objectMapper.writeValueAsString(param);
        String response = HttpUtil.postJson(url, paramjson);
        if(response != null) {
            Map<String,String> respMap = objectMapper.readValue(response, Map.class);
            String result_code = respMap.get("result_code");
            // A missing or non-"200" result_code returns the raw response body so the caller sees
            // the server's own error.
            if(!"200".equals(result_code)){
                return response;
            }
            String respHash = respMap.get("hash");
            String respData = respMap.get("data");
            if (respHash != null && respData != null) {
                String expectedHash = SecureUtil.hash(hashkey, respData);
                // The comparison does not stop at the first differing byte; hmacSha1Hex gives
                // lowercase hex, so the server's hash must match that case too.
                if (MessageDigest.isEqual(respHash.getBytes(StandardCharsets.UTF_8),
                        expectedHash.getBytes(StandardCharsets.UTF_8))) {
                    try {
                        return SecureUtil.decrypt(enckey,respData);
                    } catch (DecoderException e) {
                        // Undecodable or undecryptable data yields null, just as a null response,
                        // a missing hash or data field, or a hash mismatch do at the final return.
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
