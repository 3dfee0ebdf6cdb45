/*
 * Fills the sounds tab with an animated expandable list of sound groups built from the HSounds
 * data, plus a native express ad banner. init gives each group the sounds whose groupId equals its
 * id. Handing that data and a row size to the adapter waits until the tab container has been
 * measured, and creating the banner waits until the list has a width. onInView attaches the
 * adapter if it is missing and recomputes the group height. Child clicks go to the
 * ITabContentListener on an owned or not-owned path, and group clicks log an analytics event
 * before expanding or collapsing with animation.
 */
package com.synetra.nightlight.helpers.tabcontents;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.synetra.nightlight.R;
import com.synetra.nightlight.adapters.AdapterSoundsGroup;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.callbacks.ListItemClickCallback;
import com.synetra.nightlight.callbacks.ViewClickCallback;
import com.synetra.nightlight.customviews.AnimatedExpandableListView;
import com.synetra.nightlight.entities.banner.EBannerData;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.interfaces.ITabContentListener;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.entities.ESoundGroup;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.utils.UIntents;
import com.synetra.nightlight.utils.UMisc;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.utils.UViews;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

/**
 * Registers itself as the adapter's item click listener in init, and receives sound ids through
 * posOrId.
 */
public class HTabContentSound extends HTabContentBase
                              implements ListItemClickCallback.OnListItemClickListener<Integer>
{

    private AnimatedExpandableListView  sound_list_view;
    /**
     * Created in init; stays null if the HSounds data throws before that point, because the
     * exception skips its creation.
     */
    private AdapterSoundsGroup          mSoundAdapter;

    public HTabContentSound(View tab_content_view, ITabContentListener tabContentListener)
    {
        super(tab_content_view, tabContentListener);
        this.init(tab_content_view);
    }


    /**
     * Treats posOrId as a sound id. A sound is playable when it is owned, belongs to an owned pack
     * or was redeemed as a gift. For a playable sound the listener is told whether something is
     * playing and the adapter marks the playing id at the clicked position; otherwise the listener
     * takes the not-owned path. The method returns false on every path.
     */
    @Override
    public boolean onListItemClicked(View view, Integer posOrId, int position)
    {
        // While the listener reports a download in progress, the click is not handled.
        if(listener.isCurrentlyDownloading())
            return false;

        try
        {
            ESound elem = HSounds.instance().getSoundById(posOrId);
            if (elem.isOwned()
                ||
                HSounds.instance().isPackOwned(elem)
                ||
                HSounds.instance().haveRedeemedGift(elem) )
            {
                // The playing id is read after the listener has handled the click, so the flag and
                // the adapter highlight reflect playback as the listener left it; -1 means nothing
                // is playing.
                if(listener != null)
                    listener.onOwnedSoundListItemClicked(elem, MSoundPlayback.instance().getCurPlayingSoundId() != -1);
                if(mSoundAdapter != null)
                    mSoundAdapter.setCurrentlyPlaying(MSoundPlayback.instance().getCurPlayingSoundId(), position);
            }
            else
            {
                if(listener != null)
                    listener.onNotOwnedSoundListItemClicked(elem);
            }
        }
        catch (SingletonDataUnavailable e) {
            // Without the HSounds data this screen cannot work, so the app is shut down through
            // the list view's context, which must be an Activity.
            HSingletonDataUnavailable.instance().exitApplication((Activity) sound_list_view.getContext());
        }
        return false;
    }


    @Override
    protected int getTabContentColorScheme()
    {
        return R.color.scheme_dark_purple;
    }


    @Override
    public void onInView()
    {
        super.onInView();
        // An analytics event is logged every time the tab comes into view.
        HGA.setEvent(this.ctx, HGA.CATEG_SHARE, "Library_view", "Affichage vue librairie");

        // The adapter is attached on the first view only; later calls keep the one already set.
        if(this.sound_list_view.getAdapter() == null)
            this.sound_list_view.setAdapter(mSoundAdapter);

        // Group height depends on the container's measured height, so it is computed just before
        // the next draw.
        UViews.waitForOnPreDraw(tab_content_container, new UViews.IOnPreDawListener() {
            @Override
            public void onPreDraw(View root) {
                calculateGroupHeight();
            }
        });
    }


    @Override
    public void init(View root)
    {
        try
        {
            this.tab_content_container      = root;
            this.sound_list_view            = (AnimatedExpandableListView) root.findViewById(R.id.tab_content_sound_list_view);


            // Captured by the pre-draw callback below, which hands it to the adapter later.
            final ArrayList<AdapterSoundsGroup.SoundGroupItems> soundItems= new ArrayList<>();
            // For each group, scans all sounds and keeps those whose groupId equals the group id,
            // in getSounds order. A sound that matches no group is listed nowhere, and a group
            // with no sounds still gets an entry with an empty list.
            for(ESoundGroup groups : HSounds.instance().getValues().getGroups())
            {
                AdapterSoundsGroup.SoundGroupItems item = new AdapterSoundsGroup.SoundGroupItems();
                item.groupInfo                          = groups;
                item.children                           = new ArrayList<ESound>();
                for(ESound sounds : HSounds.instance().getValues().getSounds())
                    if(groups.id == sounds.groupId)
                        item.children.add(sounds);

                soundItems.add(item);
            }

            mSoundAdapter = new AdapterSoundsGroup(this.ctx);
            mSoundAdapter.setListItemListener(this);
            mSoundAdapter.setNoAdGroupItemListener(listener);


            this.sound_list_view.setGroupIndicator(null);
            this.sound_list_view.setChildIndicator(null);
            this.sound_list_view.setChildDivider(null);
            this.sound_list_view.setDivider(null);

            // Returns true so that the list's default expand and collapse do not run, and the
            // animated versions run instead. The adapter is flagged as animating before either one
            // starts.
            this.sound_list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    try {
                        ESoundGroup group = HSounds.instance().getSoundGroupByPosition(groupPosition);
                        if (group != null) {
                            // Logs one analytics event per known group, chosen by its predefined
                            // name resource. Other groups log nothing, and a null group or a data
                            // error only skips the logging.
                            if ("audio_group_list_03".equals(group.predefined_name_res))
                                HGA.setEvent(ctx, HGA.CATEG_SOUNDS, "Library_english", "Click section comptines EN");
                            else if ("audio_group_list_04".equals(group.predefined_name_res))
                                HGA.setEvent(ctx, HGA.CATEG_SOUNDS, "Library_japenese", "Click section comptines JAP");
                            else if ("audio_group_list_00".equals(group.predefined_name_res))
                                HGA.setEvent(ctx, HGA.CATEG_SOUNDS, "Library_whitenoise", "Click section Bruits blanc");
                            else if ("audio_group_list_01".equals(group.predefined_name_res))
                                HGA.setEvent(ctx, HGA.CATEG_SOUNDS, "Library_nature", "Click section Nature & Zen");
                            else if ("audio_group_list_02".equals(group.predefined_name_res))
                                HGA.setEvent(ctx, HGA.CATEG_SOUNDS, "Library_french", "Click section comptines FR");
                        }
                    }
                    catch (SingletonDataUnavailable singletonDataUnavailable) {singletonDataUnavailable.printStackTrace();}

                    mSoundAdapter.setIsDuringAnimation(true);
                    if (sound_list_view.isGroupExpanded(groupPosition))
                        sound_list_view.collapseGroupWithAnimation(groupPosition);
                    else
                        sound_list_view.expandGroupWithAnimation(groupPosition);

                    return true;
                }
            });

            // The adapter data waits until the container has a height. Its second argument is that
            // height halved and then divided by three in integer steps, so 1200 px gives 600 and
            // then 200.
            UViews.waitForOnPreDraw(tab_content_container, new UViews.IOnPreDawListener() {
                @Override
                public void onPreDraw(final View root)
                {
                    ((Activity)ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSoundAdapter.setData(soundItems, root.getHeight()/2 / 3);

                            try {
                                // When playback is not paused, the group of the playing sound is
                                // expanded. A position outside 0..size-1, such as a negative
                                // lookup result, is skipped.
                                if(!MSoundPlayback.instance().isPaused())
                                {
                                    int groupPos = HSounds.instance().getSoundGroupPositionFromSoundId(MSoundPlayback.instance().getCurPlayingSoundId());
                                    if(groupPos >= 0 && groupPos < soundItems.size())
                                        sound_list_view.expandGroup(groupPos);
                                }
                            }
                            catch (SingletonDataUnavailable singletonDataUnavailable) { singletonDataUnavailable.printStackTrace(); }
                            catch (NullPointerException e) { }
                        }
                    });
                }
            });

            // The banner waits for the list view's pre-draw so that the list width is known.
            final RelativeLayout bannerContainer = (RelativeLayout) root.findViewById(R.id.banner_container);
            UViews.waitForOnPreDraw(this.sound_list_view, new UViews.IOnPreDawListener() {
                @Override
                public void onPreDraw(View root) {
                    if(!UMisc.isContextInvalid(ctx))
                    {
                        try
                        {
                            bannerAdmob = new NativeExpressAdView(ctx);
                            // The ad width is the list width converted from pixels to dp, and the
                            // height is automatic.
                            bannerAdmob.setAdSize(new AdSize((int) UScreen.convertPixelsToDp(sound_list_view.getWidth(), ctx), AdSize.AUTO_HEIGHT));
                            bannerAdmob.setAdUnitId(ctx.getString(R.string.banner_id_custom_ad));

                            bannerContainer.addView(bannerAdmob);
                            refreshBannerAd();
                        }
                        catch (Exception e){ System.out.println("CACA MACA :: "+e.getMessage()); }
                    }

                }
            });
        }

        catch (SingletonDataUnavailable singletonDataUnavailable)
        {
            // If the HSounds data is unavailable, setup stops where the exception is thrown, and
            // the steps after that point never run.
            System.out.println("Custom banner ERROR TRY-CATCH" + singletonDataUnavailable.getMessage());
            singletonDataUnavailable.printStackTrace();
        }
    }

    /**
     * Requires init to have created the adapter.
     */
    public void notifyDataSetChanged()
    {
        mSoundAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the work to the UI thread. The group height is a sixth of the container height when
     * no-ads was bought and an eighth otherwise, so 1200 px gives 200 or 150; a result that
     * truncates to 0 is not applied.
     */
    public void calculateGroupHeight()
    {
        ((Activity)this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tab_content_container != null && mSoundAdapter != null)
                {
                    float fGroupHeight = tab_content_container.getHeight() / (com.synetra.nightlight.iab.NoAds.isBought() ? 6f : 8f);
                    if((int)fGroupHeight > 0)
                        mSoundAdapter.setGroupHeight((int)fGroupHeight);
                }
            }
        });
    }



    private NativeExpressAdView bannerAdmob;
    /**
     * Loads a fresh ad only when no-ads is not bought, the context is valid and the banner exists.
     * The banner is made visible once an ad loads and gone if loading fails.
     */
    public void refreshBannerAd()
    {
        if(!com.synetra.nightlight.iab.NoAds.isBought() && !UMisc.isContextInvalid(this.ctx) && this.bannerAdmob != null)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.bannerAdmob.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    UViews.makeVisible(bannerAdmob);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    UViews.makeGone(bannerAdmob);
                }
            });
            this.bannerAdmob.loadAd(adRequest);
        }
    }

    /**
     * Opens the banner's url only when the context is valid and UString.stringExists accepts the
     * url.
     */
    private ViewClickCallback.OnViewItemClickListener<EBannerData> mBannerClick = new ViewClickCallback.OnViewItemClickListener<EBannerData>() {
        @Override
        public void onViewItemClicked(View view, EBannerData elem)
        {
            if(!UMisc.isContextInvalid(ctx))
                if(UString.stringExists(elem.url))
                    UIntents.openURL(ctx, elem.url);
        }
    };
}
