/*
 * Collects a Base64 digest of each signing certificate of the running app package.
 */
package com.cydara.mmedia.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class AppUtils
{

    /**
     * Returns one entry per signature, in package order. If the package lookup or the digest
     * algorithm fails, the list holds only what was added before the failure, often nothing.
     */
    public static ArrayList<String> getCertificateHash(Context ctx)
    {
        ArrayList<String> hash = new ArrayList<String>();
        try
        {
            String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                // The standard name "SHA" selects SHA-1, so each digest is 20 bytes.
                // Base64.DEFAULT also appends a newline to the encoded string.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashString = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                hash.add(hashString);
            }
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {

        }
        return hash;
    }
}
