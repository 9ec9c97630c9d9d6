package sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Encoder {

    /**
     * Base64 of the text's UTF-8 bytes, on one line.
     */
    public static String encode(String text) {
        // NO_WRAP keeps the result on one line, which even a long text needs.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
