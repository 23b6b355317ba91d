/* Stand-in for the Facebook SDK (com.facebook), a sign-in and share service: plain stand-in written from the app's calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
