/*
 * String helpers: an MD5 hex digest of a string, and a guard that turns null into an empty string.
 */
package com.cydara.mmedia.core.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils
{
    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String MD5(String in)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes(Charset.forName("UTF-8")));
            // Signum 1 makes the digest a positive number. %032x pads with leading zeros, so a
            // digest that starts with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this branch turns a checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String safeNonNullString(String in)
    {
        return in == null ? "" : in;
    }
}
