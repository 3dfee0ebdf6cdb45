/*
 * Pages a list of tweets, one page each, built by inflating page_tweet and filling it with a
 * CompactTweetView. instantiateItem adds the page to the pager container and returns the page view
 * itself as its key. That is why isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.synetra.nightlight.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.UDebug;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.TweetView;

import java.util.List;

@Deprecated
public class AdapterTweets extends PagerAdapter {

    private List<Tweet> mItems;
    private Context mCtx;

    public AdapterTweets(Context ctx) {
        mCtx = ctx;
    }

    @Override
    public int getCount() {
        // With no data set, the pager has zero pages.
        return mItems==null ? 0 : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ViewGroup topLayer;
        try {
            topLayer = (ViewGroup) LayoutInflater.from(mCtx).inflate(R.layout.page_tweet, container, false);
            FrameLayout.LayoutParams flps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            try {
                // If building the tweet view throws InflateException, the page is returned without
                // being added to the container.
                topLayer.addView(new CompactTweetView(mCtx, mItems.get(position)), flps);
            } catch (InflateException e) {
                // returned without being attached to the container
                return topLayer;
            }
            container.addView(topLayer);
        } catch (OutOfMemoryError e) {
            UDebug.printExceptionStackTrace(e);
            System.exit(0);
            return null;
        }
        return topLayer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of page_tweet to be a FrameLayout.
        container.removeView((FrameLayout)object);
    }

    public void setData(List<Tweet> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /*******************************************************************************************************************
     *                                                  ViewHolder
     * ****************************************************************************************************************/

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TweetView tweet;
        public FrameLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the container is looked up here, and tweet is left unassigned.
            container = (FrameLayout)itemView.findViewById(R.id.list_item_tweet_container);
        }
    }

}
