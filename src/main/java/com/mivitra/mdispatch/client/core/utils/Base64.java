package com.mivitra.mdispatch.client.core.utils;

import java.nio.charset.Charset;

/**
 * Text kept in Base64: UTF-8 bytes XOR-ed with a repeating key (none for the one-argument calls)
 * and Base64-encoded. Null stays null.
 */
public class Base64 {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String data) {
        return data == null ? null : android.util.Base64.encodeToString(data.getBytes(UTF_8), android.util.Base64.NO_WRAP);
    }

    public static String decrypt(String data) {
        return decrypt(data, "");
    }

    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        byte[] bytes = android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
        byte[] keyBytes = key.getBytes(UTF_8);
        for (int i = 0; keyBytes.length > 0 && i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(bytes, UTF_8);
    }
}
