/*
 * Backs an animated expandable list in which each group is a sound category and each child is a
 * sound, with a lock, gift or play/pause state. getGroupCount reports one trailing position beyond
 * the data; it is drawn as an invisible 1px row and has no children. The data may also hold one
 * non-expandable group, which is dropped once NoAds reports a purchase. Expanding or collapsing a
 * non-expandable group is passed to the INoAdListener instead. Shared state is the data list, the
 * row height in pixels and the position of the group that holds the playing sound, and setData
 * must run before any rows are bound.
 */
package com.synetra.nightlight.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.callbacks.ListItemClickCallback;
import com.synetra.nightlight.customviews.AnimatedExpandableListView;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.iab.NoAds;
import com.synetra.nightlight.interfaces.INoAdListener;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.entities.ESoundGroup;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.utils.Dimensions;
import com.synetra.nightlight.utils.UViews;

import java.util.ArrayList;

public class AdapterSoundsGroup extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements
        AnimatedExpandableListView.IAnimationProgressListener{

    private Context mCtx;
    private ArrayList<SoundGroupItems> mItems;
    private LayoutInflater mInflater;
    /**
     * -1 means no group is marked as playing, and it never equals a real group position in
     * updateGroupRow.
     */
    private int mGroupPositionOfCurrentPlayingSong = -1;
    /**
     * Pixel height for group rows, child rows and the square child image. It stays -1 until
     * setData or setGroupHeight supplies it.
     */
    private int mGroupHeightPx = -1;
    private ListItemClickCallback.OnListItemClickListener<Integer> mListItemClickListener;
    private boolean mIsDuringanimation = false;
    private INoAdListener mNoAdListener;

    public AdapterSoundsGroup(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);

        try {
            // Looks up which group holds the sound that is playing now. If the sound data isn't
            // loaded, the NullPointerException is swallowed and the field keeps -1.
            mGroupPositionOfCurrentPlayingSong = HSounds.instance().getSoundGroupPositionFromSoundId(
                    MSoundPlayback.instance().getCurPlayingSoundId());
        } catch (SingletonDataUnavailable singletonDataUnavailable) {
            // This cast requires the Context passed in to be an Activity.
            HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
        } catch (NullPointerException npe){
           // sound data is not loaded yet
        }


        // Registers this adapter so that onAnimationProgress receives the progress of each expand
        // or collapse animation.
        super.setAnimationListener(this);

    }

    @Override
    public int getGroupCount() {
        // Five data groups give a count of 6, and the sixth position is the trailing row.
        if(mItems==null)
            return 0;
        else
            return mItems.size() + 1; // + 1 for no ads row
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        try {
            // For the trailing position the index equals mItems.size(), so get throws and the row
            // reports 0 children.
            return mItems.get(groupPosition).children.size();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException){
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for the trailing position instead of letting get throw.
        if(mItems!=null && groupPosition==mItems.size()) { // +1 inserted at end for no ads row
            return null;
        } else
            return mItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).children.get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RowHolderGroup rowHolder;

        if(convertView==null) {
            rowHolder = new RowHolderGroup();
            convertView = mInflater.inflate(R.layout.list_item_sounds_group, parent, false);

            rowHolder.image = (ImageView) convertView.findViewById(R.id.list_item_sounds_group_image);
            rowHolder.label = (TextView) convertView.findViewById(R.id.list_item_sounds_group_label);
            rowHolder.gift = (ImageView) convertView.findViewById(R.id.list_item_sounds_group_gift);
            rowHolder.arrow = (ImageView) convertView.findViewById(R.id.list_item_sounds_group_arrow);
            rowHolder.cur_playing_group = (ImageView) convertView.findViewById(R.id.list_item_sounds_group_cur_group_playing);

            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowHolderGroup)convertView.getTag();
        }
        // The trailing row is shrunk to 1px and hidden, and it skips both updateGroupRow and the
        // base class binding.
        if(mItems.size()==groupPosition) { // last row - no ad group
            UViews.setDimensions(convertView, new Dimensions().height(1));
            convertView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility and height are restored here because a recycled view may last have been
            // used as the hidden 1px row.
            convertView.setVisibility(View.VISIBLE);
            UViews.setDimensions(convertView, new Dimensions().height(mGroupHeightPx));
            updateGroupRow(groupPosition, isExpanded, convertView, parent, rowHolder);
            super.getGroupView(groupPosition, isExpanded, convertView, parent);
        }


        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolderChild rowHolder;

        if(convertView==null) {
            rowHolder = new RowHolderChild();
            convertView = mInflater.inflate(R.layout.list_item_sounds_child, parent, false);

            rowHolder.image = (ImageView) convertView.findViewById(R.id.list_item_sounds_child_image);
            rowHolder.label = (TextView) convertView.findViewById(R.id.list_item_sounds_child_label);
            rowHolder.play_pause = (ImageView) convertView.findViewById(R.id.list_item_sounds_child_play_pause_btn);
            rowHolder.lock = (ImageView) convertView.findViewById(R.id.list_item_sounds_child_lock);
            rowHolder.gift = (ImageView) convertView.findViewById(R.id.list_item_sounds_child_gift);
            rowHolder.white_overlay = convertView.findViewById(R.id.list_item_sounds_child_white_overlay);

            // Sizes are applied only when a row is first inflated, so a recycled child row keeps
            // the height it was created with.
            UViews.setDimensions(convertView, new Dimensions().height(mGroupHeightPx));
            UViews.setDimensions(rowHolder.image, new Dimensions().width(mGroupHeightPx).height(mGroupHeightPx));


            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowHolderChild)convertView.getTag();
        }

        updateChildRow(groupPosition, childPosition, isLastChild, convertView, parent, rowHolder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs on every refresh, so a purchase made after setData still removes the non-expandable
        // group on the next notify. At most one group is removed per call, and the removal changes
        // the caller's list, because mItems is the same object that setData received.
        if(NoAds.isBought() && mItems !=null && mItems.size()>0 &&
                !mItems.get(mItems.size()-1).groupInfo.expandable) { // in case ads were bought
            mItems.remove(mItems.size()-1);
        }
        super.notifyDataSetChanged();
    }

    public void setData(ArrayList<SoundGroupItems> data, int groupHeightPx) {
        // The list is kept by reference, not copied.
        mItems = data;
        if(NoAds.isBought() && mItems !=null && mItems.size()>0 &&
                !mItems.get(mItems.size()-1).groupInfo.expandable) { // in case ads were bought
            mItems.remove(mItems.size()-1);
        }
        mGroupHeightPx = groupHeightPx;
        // Calls this class's own override, so the purchase check runs a second time, with no
        // effect once the group is gone.
        notifyDataSetChanged();
    }

    private void updateGroupRow(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent,
                                RowHolderGroup rowHolder) {
        SoundGroupItems currentGroupItem = mItems.get(groupPosition);
        ESoundGroup currentGroup = currentGroupItem.groupInfo;

        // Background resource
        int bckgndResId;
        // Only the first group gets the background with rounded top corners.
        if(groupPosition==0)
            bckgndResId = R.drawable.selector_sound_list_group_top_rounded_bckgnd;
        else
            bckgndResId = R.drawable.selector_sound_list_group_bckgnd;
        convertView.setBackgroundResource(bckgndResId);

        rowHolder.image.setImageResource(currentGroup.group_image_res);
        rowHolder.label.setText(mCtx.getString(currentGroup.group_name_res));
        // The gift badge shows when at least one child is a daily gift that has not been redeemed.
        UViews.setVisibility(groupContainsDailyGift(currentGroupItem), rowHolder.gift);
        UViews.setVisibility(currentGroup.expandable, rowHolder.arrow);
        // 180 degrees when expanded matches the angle where an expand animation ends.
        rowHolder.arrow.setRotation(isExpanded ? 180 : 0);

        // The playing marker appears only on the group holding the current sound, and only while
        // playback is not paused.
        if((mGroupPositionOfCurrentPlayingSong == groupPosition) && !MSoundPlayback.instance().isPaused()){
            rowHolder.cur_playing_group.setVisibility(View.VISIBLE);
        } else {
            rowHolder.cur_playing_group.setVisibility(View.INVISIBLE);
        }
    }

    private void updateChildRow(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                ViewGroup parent, RowHolderChild rowHolder) {
        ESound currentSound = null;
        try {
            currentSound = mItems.get(groupPosition).children.get(childPosition);
            rowHolder.image.setImageResource(currentSound.imageResId);
            rowHolder.label.setText(currentSound.description);
            // Reset to the play icon first, because a recycled row may still show the pause icon
            // from another sound.
            rowHolder.play_pause.setImageResource(R.drawable.sound_list_play_btn); // in case it's current sound is playing
            // and we have just scrolled and changed it's page. So that it's icon can also change: play & pause.

            if (currentSound.isOwned() || HSounds.instance().isPackOwned(currentSound) ||
                    HSounds.instance().haveRedeemedGift(currentSound)) { // can play
                // The sound can be played when it, its pack, or its redeemed gift is owned, so
                // only the play/pause button stays visible.
                UViews.makeVisible(rowHolder.play_pause);
                UViews.makeInvisible(rowHolder.lock, rowHolder.gift, rowHolder.white_overlay);

                // The pause icon replaces play only for the sound that is playing now, and only
                // while playback is not paused.
                if (currentSound.id == MSoundPlayback.instance().getCurPlayingSoundId() &&
                        !MSoundPlayback.instance().isPaused()) {
                    rowHolder.play_pause.setImageResource(R.drawable.sound_list_pause_btn);
                }
            } else {
                // A locked sound shows the gift icon if it is a daily gift and the lock otherwise,
                // and in both cases the white overlay covers the row.
                if (HSounds.instance().isDailyGift(currentSound)) {
                    UViews.makeVisible(rowHolder.gift, rowHolder.white_overlay);
                    UViews.makeInvisible(rowHolder.lock, rowHolder.play_pause);
                } else {
                    UViews.makeVisible(rowHolder.lock, rowHolder.white_overlay);
                    UViews.makeInvisible(rowHolder.gift, rowHolder.play_pause);
                }
            }

            if (mListItemClickListener != null) {
                // A new click callback is made on each bind so that it carries this row's sound id
                // and child position.
                convertView.setOnClickListener(new ListItemClickCallback<Integer>(
                        mListItemClickListener, currentSound.id, childPosition));
            }

        } catch (SingletonDataUnavailable singletonDataUnavailable) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) mCtx);
        }
    }

    /**
     * Stops at the first unredeemed daily gift, and a group with no children returns false.
     */
    private boolean groupContainsDailyGift(SoundGroupItems group){
        for(ESound sound : group.children){
            if(HSounds.instance().isDailyGift(sound) && !HSounds.instance().haveRedeemedGift(sound)){
                return true;
            }
        }
        return false;
    }

    public void setCurrentlyPlaying(int curSoundId, int groupPos) throws SingletonDataUnavailable {
        // A sound id of -1 clears the playing marker. Any other id is mapped to its group through
        // HSounds.
        if(curSoundId == -1){
            mGroupPositionOfCurrentPlayingSong = -1;
        } else
            mGroupPositionOfCurrentPlayingSong = HSounds.instance().getSoundGroupPositionFromSoundId(curSoundId);
        notifyDataSetChanged();
    }

    public void setListItemListener(ListItemClickCallback.OnListItemClickListener<Integer> listener){
        mListItemClickListener = listener;
    }

    public void setNoAdGroupItemListener(INoAdListener noAdListener){
        mNoAdListener = noAdListener;
    }

    @Override
    public void onAnimationProgress(int groupPosition, View groupItem, float value, boolean isExpanding) {
        // A value below 1 means the animation is still running.
        mIsDuringanimation = value<1;
        if(groupItem!=null) {
            RowHolderGroup rowHolder = (RowHolderGroup) groupItem.getTag();
            // Expanding rotates the arrow from 0 to 180 degrees, so a value of 0.5 gives 90.
            // Collapsing goes from 180 to 360, which looks the same as the resting angle of 0.
            if (rowHolder != null)
                rowHolder.arrow.setRotation( (isExpanding ? 0 : 180) + (180 * value));
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // A non-expandable group treats its expand or collapse as a tap on the no-ads item.
        checkIfNoAddClicked(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        checkIfNoAddClicked(groupPosition);
    }

    public void setGroupHeight(int groupHeightPx){
        mGroupHeightPx = groupHeightPx;
        notifyDataSetChanged();
    }

    public void setIsDuringAnimation(boolean isDuringAnimation) {
        mIsDuringanimation = isDuringAnimation;
    }

    private void checkIfNoAddClicked(int groupPosition) {
        if(!(mItems.get(groupPosition).groupInfo.expandable) && // no ads row - is not expandable
                mNoAdListener!=null){
            mNoAdListener.onNoAdGroupItemClicked();
        }
    }

    /*******************************************************************************************************************
     *                                                  VIEW HOLDERS
     * ****************************************************************************************************************/

    private static class RowHolderGroup{
        public ImageView image;
        public TextView label;
        public ImageView gift;
        public ImageView arrow;
        public ImageView cur_playing_group;
    }

    private static class RowHolderChild {
        public ImageView image;
        public TextView label;
        public ImageView play_pause;
        public ImageView lock;
        public ImageView gift;
        public View white_overlay;
    }



    /*******************************************************************************************************************
     *                                                  SUB-CLASSES
     * ****************************************************************************************************************/

    public static class SoundGroupItems {
        /**
         * A group whose expandable flag is false is the one that is removed after the purchase and
         * passed to the no-ads listener.
         */
        public ESoundGroup groupInfo;
        public ArrayList<ESound> children;
    }

}
