/* Stand-in for the Facebook SDK (com.facebook), a sign-in and share service: plain stand-in written from the app's calls. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/** Routes activity results, by request code, to the callbacks registered with it. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    class Registry implements CallbackManager {
        private final HashMap<Integer, FacebookCallback<?>> mCallbacks = new HashMap<Integer, FacebookCallback<?>>();

        public <R> void register(int requestCode, FacebookCallback<R> callback) {
            mCallbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<?> callback = mCallbacks.get(requestCode);
            if (callback == null) return false;
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(null);
            else callback.onCancel();
            return true;
        }
    }
}
