/*
 * Shows the tutorial as a swipeable pager of help fragments and then hands control to AMain.
 * onCreate reads two intent extras that choose the page set and whether a close button is shown,
 * and only then runs init. init builds the fragments in setupPages, turns each into a page
 * descriptor tagged with its class simple name, and gives both to AdapterHelp, which maps each
 * descriptor back to the prebuilt fragment. The shorter page set ends with FHelpTutorial, which
 * receives this activity as its ITutorial; both answers log an event and go through continueFlow,
 * and a negative answer also stores false under the show-tutorial preference first.
 */
package com.synetra.nightlight.activities;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.synetra.nightlight.R;
import com.synetra.nightlight.adapters.AdapterHelp;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.customviews.FreezableViewPager;
import com.synetra.nightlight.fragments.help.FHelpFeatures;
import com.synetra.nightlight.fragments.help.FHelpModes;
import com.synetra.nightlight.fragments.help.FHelpTutorial;
import com.synetra.nightlight.fragments.tutorial.FTutorialGift;
import com.synetra.nightlight.fragments.tutorial.FTutorialMenu;
import com.synetra.nightlight.fragments.tutorial.FTutorialNightlight;
import com.synetra.nightlight.fragments.tutorial.FTutorialSettings;
import com.synetra.nightlight.interfaces.ITutorial;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UPersistent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ATutorial extends ABase implements ITutorial, View.OnClickListener {

    /**
     * Read by shouldDisplayTutorial and set to false only by onTutorialNegativeBtnClicked.
     */
    public static final String SHARED_PREF_SHOW_TUTORIAL_BOOL = "show_tutorial";
    /**
     * Intent extra flag; continueFlow forwards it to AMain under the same key.
     */
    public static final String BUNDLE_CAME_FROM_SPLASHSCREEN = "came_from_splashscreen";

    /**
     * Although named like preference keys, these two are read as intent extras in onCreate.
     */
    public static final String SHARED_PREF_SHOW_ALL_SCREENS = "show_all_screens";
    public static final String SHARED_PREF_USE_CLOSE_BTN = "use_close_btn";

    private FreezableViewPager pager;
    private CirclePageIndicator circle_indicator;
    private View close_btn;

    private List<Fragment> mPages;
    private AdapterHelp mAdapter;
    /**
     * Both default to true, so an intent without these extras gets the full page set and a visible
     * close button.
     */
    private boolean mShowAllScreens = true;
    private boolean mUseCloseBtn = true;

    /**
     * Defaults to true, so the tutorial is shown until the user declines it once.
     */
    public static final boolean shouldDisplayTutorial(Context ctx) {
        return UPersistent.getBoolean(ctx, SHARED_PREF_SHOW_TUTORIAL_BOOL, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tutorial);

        HGA.setEvent(this, HGA.CATEG_TUTORIAL, "Tutorial_view", "Affichage tutoriel");

        if (getIntent().hasExtra(SHARED_PREF_SHOW_ALL_SCREENS)) {
            mShowAllScreens = getIntent().getBooleanExtra(SHARED_PREF_SHOW_ALL_SCREENS, true);
        }

        if (getIntent().hasExtra(SHARED_PREF_USE_CLOSE_BTN)) {
            mUseCloseBtn = getIntent().getBooleanExtra(SHARED_PREF_USE_CLOSE_BTN, true);
        }

        // Must run after the extras are read, because setupPages and the close button setup depend
        // on both flags.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back is always allowed when launched from the splashscreen in release builds, otherwise only with the close button in use
        if (getIntent().getExtras() == null || UDebug.isDebuggable() || !getIntent().getExtras().getBoolean(BUNDLE_CAME_FROM_SPLASHSCREEN, false)) {
            // Example: with no extras and mUseCloseBtn false, the press is ignored and the
            // activity stays open. In debug builds this branch is always taken.
            if (mUseCloseBtn) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View btn) {
        if (btn.getId() == R.id.a_help_close_btn) {
            setIsNotClosingViaHomeBtn();
            finish(); // calls onDestroy lifecycle callback
            // Called after finish so the slide-down animation replaces the default exit
            // transition.
            overridePendingTransition(R.anim.anim_stay_put, R.anim.anim_slide_out_to_bottom);
        }
    }

    @Override
    protected boolean shouldCheckSingletonValues() {
        return true;
    }

    @Override
    protected void onMemoryProblems() {
    }

    @Override
    public void onTutorialPositiveBtnClicked() {
        HGA.setEvent(this, HGA.CATEG_TUTORIAL, "Tutorial_agree", "Revoir le tutoriel > oui");
        continueFlow();
    }

    @Override
    public void onTutorialNegativeBtnClicked() {
        HGA.setEvent(this, HGA.CATEG_TUTORIAL, "Tutorial_disagree", "Revoir le tutoriel > non");
        // From now on shouldDisplayTutorial returns false.
        UPersistent.setBoolean(this, false, SHARED_PREF_SHOW_TUTORIAL_BOOL);
        continueFlow();
    }

    private void init() {
        pager = (FreezableViewPager) findViewById(R.id.a_tutorial_pager);
        circle_indicator = (CirclePageIndicator) findViewById(R.id.a_tutorial_circle_indicator);
        close_btn = findViewById(R.id.a_help_close_btn);
        close_btn.setOnClickListener(this);

        // Must come before the descriptor loop, which reads mPages.
        setupPages();
        if (mUseCloseBtn) {
            // The background is a GradientDrawable, so its fill colour can be set without
            // replacing the drawable.
            GradientDrawable bg = (GradientDrawable) close_btn.getBackground();
            bg.setColor(getResources().getColor(R.color.scheme_dark_orange));
        } else {
            close_btn.setVisibility(View.GONE);
        }

        // Create the adapter
        ArrayList<PageDescriptor> pageDescriptors = new ArrayList<>();
        // Each tag is the page's class simple name, which AdapterHelp.createFragment uses to find
        // the prebuilt instance. Every class appears once per set, so tags are unique.
        for (Fragment page : mPages) {
            SimplePageDescriptor pageDescriptor =
                    new SimplePageDescriptor(page.getClass().getSimpleName(), "");
            pageDescriptors.add(pageDescriptor);
        }
        mAdapter = new AdapterHelp(getFragmentManager(), pageDescriptors);
        // Must be set before the pager gets the adapter, because createFragment iterates this list
        // when pages are created.
        mAdapter.setData(mPages);

        // Set the view pages
        pager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one in memory.
        pager.setOffscreenPageLimit(1);

        // Set the indicator
        circle_indicator.setViewPager(pager);
    }

    private void setupPages() {
        mPages = new ArrayList<>();
        // Full set: six pages, starting with features and ending with modes. Short set: five
        // pages, ending with the FHelpTutorial page that receives this activity.
        if (mShowAllScreens) {
            mPages.add(new FHelpFeatures());
            mPages.add(new FTutorialNightlight());
            mPages.add(new FTutorialSettings());
            mPages.add(new FTutorialMenu());
            mPages.add(new FTutorialGift());
            mPages.add(new FHelpModes());
        } else {
            mPages.add(new FTutorialNightlight());
            mPages.add(new FTutorialSettings());
            mPages.add(new FTutorialMenu());
            mPages.add(new FTutorialGift());
            mPages.add(new FHelpTutorial(this));
        }
    }

    private void continueFlow() {
        Intent i = new Intent(this, AMain.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing AMain to the front and removes activities
        // above it, instead of stacking a new instance.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The splash flag is forwarded only under the same test used by onBackPressed: extras
        // present, release build, and flag true.
        if (getIntent().getExtras() != null && !UDebug.isDebuggable() && getIntent().getExtras().getBoolean(BUNDLE_CAME_FROM_SPLASHSCREEN, false)) {
            i.putExtra(BUNDLE_CAME_FROM_SPLASHSCREEN, true);
        }
        // The ad extra is copied only when the incoming intent has it.
        if (getIntent().hasExtra(AMain.BUNDLE_SHOW_AD)) {
            i.putExtra(AMain.BUNDLE_SHOW_AD, getIntent().getBooleanExtra(AMain.BUNDLE_SHOW_AD, false));
        }
        try {
            // startActivity runs before finish, so if it throws ActivityNotFoundException, finish
            // is skipped and the tutorial stays on screen.
            startActivity(i);
            setIsNotClosingViaHomeBtn();
            finish(); // calls onDestroy lifecycle callback
            overridePendingTransition(R.anim.anim_stay_put, R.anim.anim_slide_out_to_bottom);
        } catch (ActivityNotFoundException e) {
            // TODO :: Deal with exception
        }
    }
}
