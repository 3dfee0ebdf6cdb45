package com.synetra.nightlight.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Horizontal swipe on a single view that shows one item at a time. The view follows the finger
 * and fades; released past half its width, or flung, it slides out and onDismiss is called, then
 * it is put back in place (no height change) so it can show the next item. Every touch first goes
 * to the touch callback (taps, vertical drags); a gesture in which it consumed an event never
 * becomes a swipe.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Slowest release, in dp per second, that still counts as a fling.
     */
    private final int MIN_FLING_VELOCITY_DP = 400;

    private View mView;
    private Object mToken;
    private DismissCallbacks mCallbacks;
    private ListItemTouchCallback<?> mTouchCallback;

    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;

    private int mViewWidth = 1;
    private float mDownX, mDownY;
    private float mSwipingSlop;
    private boolean mSwiping;
    private boolean mAnimating;
    private boolean mCallbackConsumed;
    private VelocityTracker mVelocityTracker;

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        /**
         * Swiping to the left (towards the next item) is allowed.
         */
        boolean canDismissLeft();

        /**
         * Swiping to the right (towards the previous item) is allowed.
         */
        boolean canDismissRight();

        /**
         * Called once per gesture, when the view starts to follow the finger.
         */
        void startedSwiping();

        /**
         * dismissRight is true when the finger moved to the right.
         */
        void onDismiss(View view, Object token, boolean dismissRight);

        /**
         * Called after the view went back in place, only when swiping had started.
         */
        void onCancel();
    }

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * view.getContext().getResources().getDisplayMetrics().density);
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    /**
     * Callback that gets the touches first; null for none.
     */
    public void setTouchCallback(ListItemTouchCallback<?> touchCallback) {
        mTouchCallback = touchCallback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // No new gesture while the view slides out or back.
        if (mAnimating) {
            return true;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            resetGesture();
        }

        // Moves of a running swipe are not passed on, so a drifting finger does not change anything
        // under the swipe.
        if ((mTouchCallback != null) && !(mSwiping && (action == MotionEvent.ACTION_MOVE))) {
            if (mTouchCallback.onTouch(view, event)) {
                mCallbackConsumed = true;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mView.getWidth() > 1) {
                    mViewWidth = mView.getWidth();
                }
                // Raw coordinates, because the view itself moves under the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                trackMovement(event);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                trackMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                if (!mSwiping && !mCallbackConsumed && (Math.abs(deltaX) > mSlop) && (Math.abs(deltaY) < Math.abs(deltaX))
                        && isDirectionAllowed(deltaX > 0) && mCallbacks.canDismiss(mToken)) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    if (mView.getParent() != null) {
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mCallbacks.startedSwiping();
                }
                if (mSwiping) {
                    float translationX = deltaX - mSwipingSlop;
                    // The view does not go towards a side that is not allowed.
                    if (!isDirectionAllowed(translationX > 0)) {
                        translationX = 0;
                    }
                    mView.setTranslationX(translationX);
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(translationX) / mViewWidth));
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    float deltaX = event.getRawX() - mDownX;
                    trackMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean dismissRight = false;
                    if (Math.abs(deltaX) > mViewWidth / 2) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    } else if ((mMinFlingVelocity <= absVelocityX) && (absVelocityX <= mMaxFlingVelocity)
                            && (absVelocityY < absVelocityX) && ((velocityX < 0) == (deltaX < 0))) {
                        dismiss = true;
                        dismissRight = velocityX > 0;
                    }
                    if (dismiss && isDirectionAllowed(dismissRight)) {
                        animateOut(dismissRight);
                    } else {
                        animateBack();
                    }
                }
                resetGesture();
                return true;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    animateBack();
                }
                resetGesture();
                return true;
            }
        }
        return true;
    }

    /**
     * The view moves with the finger, so its translation is added back to measure the finger's
     * speed on the screen.
     */
    private void trackMovement(MotionEvent event) {
        float translationX = mView.getTranslationX();
        event.offsetLocation(translationX, 0);
        mVelocityTracker.addMovement(event);
        event.offsetLocation(-translationX, 0);
    }

    private boolean isDirectionAllowed(boolean right) {
        return right ? mCallbacks.canDismissRight() : mCallbacks.canDismissLeft();
    }

    private void resetGesture() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mSwiping = false;
        mCallbackConsumed = false;
    }

    private void animateOut(final boolean dismissRight) {
        mAnimating = true;
        mView.animate()
                .translationX(dismissRight ? mViewWidth : -mViewWidth)
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.animate().setListener(null);
                        mCallbacks.onDismiss(mView, mToken, dismissRight);
                        // Back in place: the same view now shows the next item.
                        mView.setTranslationX(0);
                        mView.setAlpha(1f);
                        mAnimating = false;
                    }
                });
    }

    private void animateBack() {
        mAnimating = true;
        mView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.animate().setListener(null);
                        mAnimating = false;
                        mCallbacks.onCancel();
                    }
                });
    }
}
