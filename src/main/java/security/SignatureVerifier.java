package security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks that the installed package is signed with the release certificate.
 */
public final class SignatureVerifier {

    /**
     * SHA-256 digest (hex) of the release signing certificate. The real digest is not part of these
     * files; this value is produced by no certificate, so no build here passes the check.
     */
    static final String RELEASE_CERT_SHA256 =
            "0000000000000000000000000000000000000000000000000000000000000000";

    private SignatureVerifier() {
    }

    /**
     * True when one of the package's signing certificates has the release digest; false when none
     * has it or the package reports no certificates.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSignatureValid(Context context)
            throws NoSuchAlgorithmException, PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info.signatures == null) {
            return false;
        }
        for (Signature signature : info.signatures) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            if (RELEASE_CERT_SHA256.equalsIgnoreCase(toHex(digest))) {
                return true;
            }
        }
        return false;
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
