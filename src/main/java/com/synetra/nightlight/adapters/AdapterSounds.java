/*
 * Lists sounds from the HSounds singleton in a RecyclerView, one row per entry in its sound list.
 * Each bind resets the row's images. A locked sound gets a gift icon or a lock with its price, and
 * an available sound gets a play icon if it is the one MSoundPlayback is playing.
 * mCurrentlyPlayingPosition is shared between binding, which records the playing row, and
 * setCurrentlyPlaying, which rebinds the old and new rows. Missing singleton data exits the
 * application, so the context must be an Activity.
 */
package com.synetra.nightlight.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.callbacks.ListItemClickCallback;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.entities.ESounds;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.utils.UViews;
import com.squareup.picasso.Picasso;

@Deprecated
public class AdapterSounds extends RecyclerView.Adapter<AdapterSounds.RowHolder> {

    private ListItemClickCallback.OnListItemClickListener<Integer> mListItemClickListener;
    /**
     * -1 means no playing row is known yet.
     */
    private int mCurrentlyPlayingPosition = -1;
    private Context mCtx;
    private LayoutInflater mInflater;

    public AdapterSounds(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sound, null);
        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        try {
            ESound sound = HSounds.instance().getValues().getSounds().get(position);

            // Cancel previous requests and clear recycled images
            Picasso.with(mCtx).cancelRequest(holder.thumb);
            Picasso.with(mCtx).cancelRequest(holder.lock_img);
            Picasso.with(mCtx).cancelRequest(holder.center_img);
            // Cleared so a recycled row shows no image from its previous sound while Picasso loads
            // the new ones.
            holder.thumb.setImageDrawable(null);
            holder.lock_img.setImageDrawable(null);
            holder.center_img.setImageDrawable(null);

            Picasso.with(mCtx).load(sound.imageResId).into(holder.thumb);

            // A sound is available when it is owned, belongs to an owned pack, or is a redeemed
            // gift.
            if (!sound.isOwned() && !HSounds.instance().isPackOwned(sound) && !HSounds.instance().haveRedeemedGift(sound)) {
                // Locked sound : gift icon if daily gift, otherwise lock and price
                if (HSounds.instance().isDailyGift(sound)) {
                    // lock_img stays empty from the reset above, so only the gift icon shows.
                    Picasso.with(mCtx).load(R.drawable.ic_gift_small).into(holder.center_img);
                    UViews.makeVisible(holder.center_img);
                    UViews.makeInvisible(holder.price);
                } else {
                    UViews.makeVisible(holder.price, holder.lock_img);
                    Picasso.with(mCtx).load(R.drawable.ic_lock_small).into(holder.lock_img);
                    // Example: a locked sound with no price string shows the lock but no price
                    // text.
                    if (!UString.stringExists(sound.priceWithSymbol)) {
                        UViews.makeInvisible(holder.price);
                    } else {
                        holder.price.setText(UString.getString(sound.priceWithSymbol, "N/A"));
                    }
                }
            } else {
                // Available sound : show the play icon if it is the one currently playing
                holder.price.setText("");
                UViews.makeInvisible(holder.price, holder.lock_img);
                // Matching ids make this row the recorded playing position, so a later
                // setCurrentlyPlaying can rebind it to drop the icon.
                if (sound.id == MSoundPlayback.instance().getCurPlayingSoundId()) {
                    mCurrentlyPlayingPosition = position;
                    Picasso.with(mCtx).load(R.drawable.ic_sound_play_btn).into(holder.center_img);
                    UViews.makeVisible(holder.center_img);
                } else {
                    UViews.makeInvisible(holder.center_img);
                }
            }

            // Rows bound while no listener is set get no new click handler. A listener set later
            // reaches a row only when that row is rebound.
            if (mListItemClickListener != null) {
                // Clicks report the sound id and the row position.
                holder.list_item.setOnClickListener(new ListItemClickCallback<>(mListItemClickListener, sound.id, position));
            }
        } catch (SingletonDataUnavailable unavailable) {
            // Without a return value, the row is simply left as it was.
            HSingletonDataUnavailable.instance().exitApplication((Activity) mCtx);
        }
    }

    @Override
    public int getItemCount() {
        try {
            ESounds sounds = HSounds.instance().getValues();
            // A null ESounds or a null list gives an empty list.
            return sounds == null || sounds.getSounds() == null ? 0 : sounds.getSounds().size();
        } catch (SingletonDataUnavailable unavailable) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) mCtx);
        }
        return 0;
    }

    public void setListItemListener(ListItemClickCallback.OnListItemClickListener<Integer> listener) {
        mListItemClickListener = listener;
    }

    /**
     * Example: the previous position was 2 and 5 is passed, so rows 2 and 5 are rebound. Passing
     * -1 rebinds only the previous row and clears the record.
     */
    public void setCurrentlyPlaying(int soundId, int position) {
        int prevPlayingPosition = mCurrentlyPlayingPosition;
        mCurrentlyPlayingPosition = position;
        if (prevPlayingPosition != -1) {
            notifyItemChanged(prevPlayingPosition);
        }
        if (mCurrentlyPlayingPosition != -1) {
            notifyItemChanged(mCurrentlyPlayingPosition);
        }
    }

    /**
     * Caches the row's subviews so each bind avoids repeated lookups.
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        protected View list_item;
        protected ImageView thumb;
        protected TextView price;
        protected ImageView lock_img;
        protected ImageView center_img;

        public RowHolder(View v) {
            super(v);
            // The whole row view is the click target.
            list_item = v;
            thumb = (ImageView) v.findViewById(R.id.list_item_sound_thumb);
            price = (TextView) v.findViewById(R.id.list_item_sound_price);
            lock_img = (ImageView) v.findViewById(R.id.list_item_sound_lock_img);
            center_img = (ImageView) v.findViewById(R.id.list_item_sound_center_img);
        }
    }
}
