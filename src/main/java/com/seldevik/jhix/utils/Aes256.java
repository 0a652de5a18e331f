/*
 * Static wrappers over the inherited AbstractAes256 primitives _encrypt and _decrypt that add
 * Base64 with flag 2. The String overloads encode both text and key as UTF-8; the byte[] overloads
 * work on raw bytes. Each decrypt expects the Base64 output of the matching encrypt.
 */
package com.seldevik.jhix.utils;

import android.util.Base64;

import com.github.mervick.aes_everywhere.AbstractAes256;

import java.nio.charset.StandardCharsets;

public class Aes256 extends AbstractAes256  {

    // Base64 flag 2 = no line wrapping

    public static String encrypt(String cleartext, String secret) throws Exception
    {
        byte[] rawKey = cleartext.getBytes(StandardCharsets.UTF_8);
        byte[] result = _encrypt(rawKey, secret.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(result, 2);
    }

    public static byte[] encrypt(byte[] cleartext, byte[] secret) throws Exception
    {
        byte[] result = _encrypt(cleartext,secret);
        // Returns Base64 text as bytes rather than raw ciphertext, so it pairs with
        // decrypt(byte[], byte[]), which decodes first.
        return Base64.encode(result, 2);
    }

    public static String decrypt(String encrypted, String key) throws Exception
    {
        byte[] enc = Base64.decode(encrypted, 2);
        byte[] result = _decrypt(enc, key.getBytes(StandardCharsets.UTF_8));
        return new String(result,StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(byte[] encrypted, byte[] secret) throws Exception
    {
        // The input must be Base64 bytes, not raw ciphertext.
        byte[] raw = Base64.decode(encrypted, 2);
        return _decrypt(raw,secret);
    }

}
