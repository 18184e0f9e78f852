/*
 * Turns the remembered login into a stable one-way identifier for the billing flow. It hashes the
 * login with SHA-256 and hex-encodes the result, so the same login always yields the same
 * 64-character string.
 */
package com.ua.velvabex.billing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Produces a one-way Play obfuscated account id from the locally remembered login. */
public final class BillingAccountId {

    private BillingAccountId() {
    }

    public static String fromLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Trimming and lower-casing with Locale.ROOT make " User " and "user" hash the same on
            // every device locale.
            byte[] hash = digest.digest(login.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte value : hash) {
                // The mask gives 0–255, so each byte prints as exactly two hex digits; byte -1
                // becomes 255, printed "ff".
                builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }
}
