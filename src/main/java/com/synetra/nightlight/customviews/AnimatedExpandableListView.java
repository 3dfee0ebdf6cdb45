package com.synetra.nightlight.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * ExpandableListView that animates expanding and collapsing a group. While a group animates, its
 * children are replaced by a single dummy child that draws the real rows and grows or shrinks.
 * A group with no real children is expanded or collapsed at once, so the adapter's
 * onGroupExpanded / onGroupCollapsed still run for it.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private final int ANIMATION_DURATION_MS = 300;

    /**
     * Null when the adapter set is not an AnimatedExpandableListAdapter; then both animated
     * methods fall back to plain expandGroup / collapseGroup.
     */
    private AnimatedExpandableListAdapter mAdapter;

    /**
     * Receives the progress of each animation on the UI thread: value goes 0..1 and the last call
     * has 1. groupItem is the group's row as last given to getGroupView, or null.
     */
    public interface IAnimationProgressListener {
        void onAnimationProgress(int groupPosition, View groupItem, float value, boolean isExpanding);
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (adapter instanceof AnimatedExpandableListAdapter) ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group, then grows its children. False if it was already expanded or animating.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        // A group with no real children has nothing to animate, so the list's own expandGroup
        // result is returned directly.
        if ((mAdapter == null) || (mAdapter.getRealChildrenCount(groupPos) == 0)) {
            return expandGroup(groupPos);
        }
        if (isGroupExpanded(groupPos) || mAdapter.isAnimating(groupPos)) {
            return false;
        }
        // Registering the animation first means that when expandGroup makes the list ask for
        // children, it already gets one dummy at fraction 0, of zero height, and not the full real
        // rows for a frame.
        mAdapter.startAnimation(groupPos, 0f);
        expandGroup(groupPos);
        runAnimation(mAdapter, groupPos, true);
        return true;
    }

    /**
     * Shrinks the group's children, then collapses it. False if it was not expanded or animating.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if ((mAdapter == null) || (mAdapter.getRealChildrenCount(groupPos) == 0)) {
            return collapseGroup(groupPos);
        }
        if (!isGroupExpanded(groupPos) || mAdapter.isAnimating(groupPos)) {
            return false;
        }
        // Starts at fraction 1 so the dummy first appears at the children's full height. The group
        // is already expanded, so notifyDataSetChanged is what makes the list swap its real rows
        // for the dummy.
        mAdapter.startAnimation(groupPos, 1f);
        mAdapter.notifyDataSetChanged();
        runAnimation(mAdapter, groupPos, false);
        return true;
    }

    private void runAnimation(final AnimatedExpandableListAdapter adapter, final int groupPos, final boolean expanding) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The adapter's fraction grows when expanding and shrinks when collapsing: an
                // animated value of 0.25 gives 0.25 on expand and 0.75 on collapse, three quarters
                // of the rows' height.
                adapter.setFraction(groupPos, expanding ? value : 1f - value);
                // The final 1 is sent once the list shows the group's real state.
                if (value < 1f) {
                    adapter.notifyProgress(groupPos, value, expanding);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation is removed before the list refreshes, so getChildrenCount is back
                // to the real count. On expand the refresh puts real rows in the dummy's place; on
                // collapse collapseGroup hides the group whose dummy has shrunk to zero height.
                adapter.stopAnimation(groupPos);
                if (expanding) {
                    adapter.notifyDataSetChanged();
                } else {
                    collapseGroup(groupPos);
                }
                adapter.notifyProgress(groupPos, 1f, expanding);
            }
        });
        animator.start();
    }

    /**
     * Adapter for AnimatedExpandableListView. Subclasses give their children through
     * getRealChildrenCount / getRealChildView; while a group animates, the list gets one dummy
     * child for it instead. Subclasses calling super.getGroupView let the listener get the row.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final int CHILD_TYPE_REAL = 0;
        private final int CHILD_TYPE_DUMMY = 1;

        /**
         * Animation per group position; a group is animating exactly while it has an entry here.
         */
        private SparseArray<GroupAnimation> mAnimations = new SparseArray<>();
        /**
         * Last row given to getGroupView for each group position, passed to the progress listener.
         */
        private SparseArray<View> mGroupRows = new SparseArray<>();
        private IAnimationProgressListener mAnimationListener;

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public void setAnimationListener(IAnimationProgressListener listener) {
            mAnimationListener = listener;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled, so a row is forgotten for the group it showed before.
            int previous = mGroupRows.indexOfValue(convertView);
            // indexOfValue compares by identity, so only the very same row object is unmapped from
            // its old position.
            if (previous >= 0) {
                mGroupRows.removeAt(previous);
            }
            mGroupRows.put(groupPosition, convertView);
            return convertView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Final so subclasses cannot bypass the dummy: while animating, the list sees one
            // child whatever the real count.
            return isAnimating(groupPosition) ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            // The two child types keep dummy and real rows in separate recycle pools, so a reused
            // DummyView is rebound here instead of a new one being built each time.
            DummyView dummy = (convertView instanceof DummyView) ? (DummyView) convertView : new DummyView(parent.getContext());
            dummy.bind(this, groupPosition, parent, animation.fraction);
            // The latest dummy bound is kept so setFraction can resize it on each animator update
            // without a full list refresh.
            animation.dummy = dummy;
            return dummy;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return isAnimating(groupPosition) ? CHILD_TYPE_DUMMY : CHILD_TYPE_REAL;
        }

        @Override
        public final int getChildTypeCount() {
            return 2;
        }

        private boolean isAnimating(int groupPosition) {
            return mAnimations.get(groupPosition) != null;
        }

        private void startAnimation(int groupPosition, float fraction) {
            GroupAnimation animation = new GroupAnimation();
            animation.fraction = fraction;
            mAnimations.put(groupPosition, animation);
        }

        private void stopAnimation(int groupPosition) {
            mAnimations.remove(groupPosition);
        }

        private void setFraction(int groupPosition, float fraction) {
            GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation != null) {
                animation.fraction = fraction;
                // Skips a dummy that the list has since rebound to another group, so that group's
                // height is not driven by this animation.
                if ((animation.dummy != null) && (animation.dummy.mGroupPosition == groupPosition)) {
                    animation.dummy.setFraction(fraction);
                }
            }
        }

        private void notifyProgress(int groupPosition, float value, boolean isExpanding) {
            if (mAnimationListener != null) {
                mAnimationListener.onAnimationProgress(groupPosition, mGroupRows.get(groupPosition), value, isExpanding);
            }
        }
    }

    /**
     * One running animation: its current fraction and the dummy last bound for it, which stays
     * null until the list asks for the child.
     */
    private static class GroupAnimation {
        /**
         * Shown part of the children's height, 0..1.
         */
        float fraction;
        DummyView dummy;
    }

    /**
     * Stand-in child of an animating group: draws the group's real rows one under the other and
     * shows only the given fraction of their total height.
     */
    private static class DummyView extends View {

        private ArrayList<View> mRows = new ArrayList<>();
        private int mGroupPosition = -1;
        private float mFraction;

        DummyView(Context context) {
            super(context);
        }

        void bind(AnimatedExpandableListAdapter adapter, int groupPosition, ViewGroup parent, float fraction) {
            int count = adapter.getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                // Row views from the previous bind are passed back as convertView, so the subclass
                // can reuse them.
                View previous = (i < mRows.size()) ? mRows.get(i) : null;
                View row = adapter.getRealChildView(groupPosition, i, i == count - 1, previous, parent);
                if (i < mRows.size()) {
                    mRows.set(i, row);
                } else {
                    mRows.add(row);
                }
            }
            // Rows beyond the group's current real count are dropped: 5 rows kept from an earlier
            // bind and 3 children now leaves 3.
            while (mRows.size() > count) {
                mRows.remove(mRows.size() - 1);
            }
            mGroupPosition = groupPosition;
            setFraction(fraction);
        }

        /**
         * requestLayout is needed because the fraction changes this view's measured height;
         * invalidate redraws the clipped rows.
         */
        void setFraction(float fraction) {
            mFraction = fraction;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int rowsHeight = 0;
            for (View row : mRows) {
                ViewGroup.LayoutParams lp = row.getLayoutParams();
                // Each row is measured at the list's width and, unless its layout params give a
                // fixed positive height, at its natural height.
                int heightSpec = ((lp != null) && (lp.height > 0)) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                rowsHeight += row.getMeasuredHeight();
            }
            // Only the height follows the fraction: rows of 48, 48 and 64 px total 160, so
            // fraction 0.5 gives 80 px.
            setMeasuredDimension(width, (int) (rowsHeight * mFraction));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Rows are stacked at their full heights even when this view is shorter; the lower
            // ones are cut off in onDraw.
            int rowTop = 0;
            for (View row : mRows) {
                row.layout(0, rowTop, row.getMeasuredWidth(), rowTop + row.getMeasuredHeight());
                rowTop += row.getMeasuredHeight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // The rows are not attached children of this view, so they are drawn by hand at their
            // laid-out offsets, clipped to the part shown.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View row : mRows) {
                canvas.save();
                canvas.translate(row.getLeft(), row.getTop());
                row.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }
    }
}
