/*
 * Encrypts and decrypts strings with AES-128 in CBC mode with PKCS5 padding and computes HMAC-SHA1
 * tags, all exchanged as hex text. encrypt draws a fresh random IV per call and prefixes it to the
 * ciphertext, and decrypt splits the first 32 hex characters back off as that IV. Both route
 * through AEScrypt, which turns the password into a key via generateKey, so the same password
 * yields the same key on both sides.
 */
package cn.net.dalnotix.qrcode;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.HmacUtils;

class SecureUtil {

    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 16 bytes is the AES block size, which CBC requires for its IV; hex-encoded it becomes the
     * 32-character prefix.
     */
    private static byte[] getIV() {
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        return iv;
    }

    // Derives the AES key deterministically from the password by seeding SHA1PRNG with it
    private static SecretKeySpec generateKey(byte[] key) {
        // Stays null if SHA1PRNG or AES is unavailable; cipher.init in AEScrypt then throws and
        // lands in its catch.
        SecretKeySpec genKey = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(key);
            // 128 gives a 16-byte key.
            keyGenerator.init(128, secureRandom);
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] encodeFormat = secretKey.getEncoded();
            genKey = new SecretKeySpec(encodeFormat, KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return genKey;
    }

    private static byte[] AEScrypt(int type, byte[] iv, String password, byte[] text)  {
        // Encryption failures fall through with this empty array; decryption failures return null
        // instead, which decrypt turns into a DecoderException.
        byte[] resultBytes = new byte[0];

        byte[] keyValue = password.getBytes(Charset.forName("UTF-8"));

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = generateKey(keyValue);

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(type, keySpec, ivSpec);
            // getOutputSize is only an upper bound: encrypting 20 bytes produces 32 (12 padding
            // bytes), and decrypting those 32 leaves 20 after unpadding, so conv_len tracks the
            // real count and the copy below trims the buffer to it.
            byte[] converted = new byte[cipher.getOutputSize(text.length)];
            int conv_len = cipher.update(text, 0, text.length, converted, 0);
            conv_len += cipher.doFinal(converted, conv_len);
            resultBytes = new byte[conv_len];
            for (int i = 0; i < resultBytes.length; i++) {
                resultBytes[i] = converted[i] ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (type == Cipher.DECRYPT_MODE) {
                return null;
            }
        }
        return resultBytes;
    }

    private static String bytesToString(byte[] text) {
        return Hex.encodeHexString(text);
    }

    /**
     * Throws DecoderException for odd-length or non-hex input.
     */
    private static byte[] stringToBytes(String text) throws DecoderException {
        return Hex.decodeHex(text.toCharArray());
    }


    // Result is the hex IV (32 chars) followed by the hex ciphertext
    static String encrypt(String key,String data)  {
        byte[] iv = getIV();
        byte[] text = data.getBytes(Charset.forName("UTF-8"));

        byte[] cipherText = AEScrypt(Cipher.ENCRYPT_MODE, iv, key, text);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(bytesToString(iv));
        stringBuilder.append(bytesToString(cipherText));

        return stringBuilder.toString();
    }

    static String decrypt(String key,String data) throws DecoderException {
        // Data shorter than 32 characters throws StringIndexOutOfBoundsException before any
        // decoding.
        String ivStr = data.substring(0, 32);
        String textStr = data.substring(32);

        byte[] iv = stringToBytes(ivStr);
        byte[] text = stringToBytes(textStr);

        byte[] retText = AEScrypt(Cipher.DECRYPT_MODE, iv, key, text);
        if (retText == null) {
            throw new DecoderException("Data does not decrypt under this key");
        }

        return new String(retText, Charset.forName("UTF-8"));
    }

    static String hash(String key, String data) {
        // Returns 40 lowercase hex characters for SHA-1's 20-byte tag; the key is used as its
        // UTF-8 bytes.
        return HmacUtils.hmacSha1Hex(key,data );
    }
}
