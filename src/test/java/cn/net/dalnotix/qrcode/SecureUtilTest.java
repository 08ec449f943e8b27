/*
 * Checks that SecureUtil.decrypt reverses encrypt under the same key.
 */
package cn.net.dalnotix.qrcode;

import static org.junit.Assert.*;

import org.apache.commons.codec.DecoderException;
import org.junit.Test;

public class SecureUtilTest {

    @Test
    public void encryptDecrypt() throws Exception {
        String enc = SecureUtil.encrypt("key1", "{\"codeId\":\"c1\"}");
        assertEquals("{\"codeId\":\"c1\"}", SecureUtil.decrypt("key1", enc));
        // Two encryptions of the same text differ, so the ciphertext is not deterministic.
        assertNotEquals(enc, SecureUtil.encrypt("key1", "{\"codeId\":\"c1\"}"));
        // With the wrong key, the test passes if the text differs or a DecoderException is thrown.
        try {
            assertNotEquals("{\"codeId\":\"c1\"}", SecureUtil.decrypt("key2", enc));
        } catch (DecoderException e) {
        }
    }
}
