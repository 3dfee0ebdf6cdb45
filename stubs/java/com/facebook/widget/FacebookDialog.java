// Stand-in: plain replacement of the social SDK's native share dialog; there is no app to share
// through, so canPresentShareDialog is false and present() shows nothing.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context ctx, ShareDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        return new PendingCall();
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        /**
         * Each setter here drops its value, unlike the SDK builder, which puts it into the shared
         * link.
         */
        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }

    public static class PendingCall {

        private PendingCall() {
        }
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }
}
