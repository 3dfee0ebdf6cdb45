// Stand-in: plain replacement of the social SDK's web feed dialog; there is no posting service, so
// show() shows nothing and posts onComplete(null, FacebookException("no service")) to the main looper.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    private final OnCompleteListener mListener;

    private WebDialog(OnCompleteListener listener) {
        mListener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onComplete(null, new FacebookException("no service"));
            }
        });
    }

    public static class FeedDialogBuilder {

        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context ctx, Session session, Bundle params) {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mListener);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }
}
