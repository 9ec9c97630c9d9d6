/*
 * Hashes the app's first signing certificate with the named algorithm and writes the digest as
 * hex; the three public getters differ only in the algorithm name they hand to the shared digest
 * helper.
 */
package sdk.game.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Digests of the app's signing certificate, sent with every request (signatureMD5 / SHA1 /
 * SHA256): lowercase hex of the first signature's bytes, "" when it cannot be read.
 */
public class SignatureUtil {

    public static String getSignatureMd5(Context context) {
        return digest(context, "MD5");
    }

    public static String getSignatureSha1(Context context) {
        return digest(context, "SHA-1");
    }

    public static String getSignatureSha256(Context context) {
        return digest(context, "SHA-256");
    }

    private static String digest(Context context, String algorithm) {
        if (context == null) {
            return "";
        }
        try {
            // Without GET_SIGNATURES the returned PackageInfo carries no signatures, so the null
            // check below would always return "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two digits: a 16-byte MD5 digest becomes 32 characters, a SHA-256 digest
                // 64.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown algorithm name or a failed package lookup ends here instead of throwing.
            return "";
        }
    }
}
