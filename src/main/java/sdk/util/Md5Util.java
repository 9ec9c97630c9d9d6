/*
 * Hashes text with MD5 into lowercase hexadecimal, 32 characters for MD5's 16 bytes. Null, empty
 * or whitespace-only input yields null, as does any failure while digesting.
 */
package sdk.util;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String inputText){
        return digest(inputText, "md5");
    }

    private static String digest(String inputText, String algorithmName) {
        String result = null;
        if (inputText != null && inputText.trim().length() != 0) {
            // Unreachable from md5, which always passes "md5"; MessageDigest algorithm names are
            // not case-sensitive.
            if (algorithmName == null || algorithmName.trim().length() == 0) {
                algorithmName = "MD5";
            }

            try {
                MessageDigest m;
                (m = MessageDigest.getInstance(algorithmName)).reset();
                // Hashes the UTF-8 bytes, so non-ASCII text gives the same result on every
                // platform default charset.
                m.update(inputText.getBytes("UTF-8"));
                result = toHex(m.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            // ORing with 256 forces a three-digit hex string, so substring(1,3) keeps two digits
            // with any leading zero. Byte 0x0A gives "10a", which becomes "0a"; byte -1 masks to
            // 255, gives "1ff", and becomes "ff".
            String hex = Integer.toHexString(bytes[i] & 255 | 256);
            builder.append(hex.substring(1, 3));
        }

        return builder.toString();
    }
}
