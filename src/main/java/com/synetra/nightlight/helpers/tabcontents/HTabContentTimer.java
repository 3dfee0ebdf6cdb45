/*
 * Drives the settings tab, where three draggable filler bars set the sensor level, the sleep timer
 * and the screen brightness, and a fourth bar shows decibel readings from MSoundRecord. Each snap
 * of a bar arrives in onFillerBarSnapToGrid, which updates that bar's caption, logs an analytics
 * event and stores a value in HSensorAndTimer or HBrightness. The sensor and timer bars are
 * linked: turning the sensor on while the timer is off, or setting the timer off while the sensor
 * is on, puts the timer at position 1. Decibel sampling runs only while the tab is in view and
 * resumed, and mIsRecording keeps start and stop from repeating. Each accepted reading is eased
 * into the noise bar by a short ValueAnimator.
 */
package com.synetra.nightlight.helpers.tabcontents;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.customviews.FillerBar.interfaces.IFillerBarListener;
import com.synetra.nightlight.customviews.FillerBar.view.FillerBarView;
import com.synetra.nightlight.helpers.HBrightness;
import com.synetra.nightlight.helpers.HSensorAndTimer;
import com.synetra.nightlight.interfaces.ITabContentListener;
import com.synetra.nightlight.sound.interfaces.ISoundRecordDbListener;
import com.synetra.nightlight.sound.managers.MSoundRecord;
import com.synetra.nightlight.utils.UViews;

public class HTabContentTimer extends HTabContentBase
                              implements View.OnClickListener, IFillerBarListener, ISoundRecordDbListener
{
    private FillerBarView               sensor_bar;
    private FillerBarView               timer_bar;
    private FillerBarView               noise_bar;
    private FillerBarView               brightness_bar;

    private TextView                    sensor_bar_text;
    private TextView                    timer_bar_text;
    private TextView                    brightness_bar_text;

    /**
     * A change of at least this many dB starts a new animation; at zero, any finite reading
     * qualifies.
     */
    private final double                DB_DIFF_THRESHOLD                   = 0;
    private final long                  NOISE_BAR_ANIMATION_DURATION_MS     = 200l;
    /**
     * Fixed brightness levels for the first and last brightness positions, used instead of the
     * linear values 0 and 1.
     */
    private final float                 BRIGHTNESS_POS_0                    = 0.1f;
    private final float                 BRIGHTNESS_POS_MAX                  = 0.95f;
    /**
     * Fixed sensor values for positions 1 and 3, used instead of the linear values for those
     * positions.
     */
    private final float                 SENSOR_POS_MIN                      = 0.55f;
    private final float                 SENSOR_POS_MAX                      = 0.9f;

    /**
     * Caption string resources, indexed by the snapped position of the matching bar; a position
     * must be below the array's length.
     */
    private int[]                       mPositionsSensor =  { R.string.tab_container_timer_text_pos_off,
                                                              R.string.tab_container_timer_text_pos_minimum,
                                                              R.string.tab_container_timer_text_pos_medium,
                                                              R.string.tab_container_timer_text_pos_maximum
                                                            };

    private int[]                       mPositionsTimer =   { R.string.tab_container_timer_text_pos_off,
                                                              R.string.tab_container_timer_text_pos_5_min,
                                                              R.string.tab_container_timer_text_pos_10_min,
                                                              R.string.tab_container_timer_text_pos_15_min,
                                                              R.string.tab_container_timer_text_pos_30_min,
                                                              R.string.tab_container_timer_text_pos_45_min,
                                                              R.string.tab_container_timer_text_pos_60_min
                                                            };

    private int[]                       mPositionsBrightness =  { R.string.tab_container_timer_text_pos_minimum,
                                                                  R.string.tab_container_timer_text_pos_medium,
                                                                  R.string.tab_container_timer_text_pos_maximum
                                                                };

    private ValueAnimator mValueAnimator;
    /**
     * The last accepted decibel reading, which is also the start point of the next animation; it
     * begins at 0, so the first animation rises from 0.
     */
    private double                      mPrevDb;
    /**
     * True from a started sampling session until it is stopped.
     */
    private boolean                      mIsRecording;


    public HTabContentTimer(View tab_content_view, ITabContentListener tabContentListener)
    {
        super(tab_content_view, tabContentListener);
        init(tab_content_view);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tab_content_timer_info_btn)
        {
            HGA.setEvent(this.ctx, HGA.CATEG_PARAMS,"Info_view", "Affichage vue info");
            // Shows the info popup through the listener's shared dialog, which is reset before its
            // header, subheader and button are set.
            this.listener.getIosLikeDialog()
                    .reset()
                    .header(R.string.tab_container_timer_info_popup_header)
                    .subheader(R.string.tab_container_timer_info_popup_subheader)
                    .btn(R.string.tab_container_timer_info_popup_btn, true)
                    .show();
        }
    }


    @Override
    public void init(View view)
    {
        this.tab_content_container = view;
        this.close_btn             = view.findViewById(R.id.tab_content_timer_close_btn);

        this.sensor_bar         = (FillerBarView) view.findViewById(R.id.tab_content_timer_bar_sensor);
        this.noise_bar          = (FillerBarView) view.findViewById(R.id.tab_content_timer_bar_noise);
        this.timer_bar          = (FillerBarView) view.findViewById(R.id.tab_content_timer_bar_timer);
        this.brightness_bar     = (FillerBarView) view.findViewById(R.id.tab_content_timer_bar_brightness);

        this.sensor_bar_text     = (TextView) view.findViewById(R.id.tab_content_timer_text_position_sensor);
        this.timer_bar_text      = (TextView) view.findViewById(R.id.tab_content_timer_text_position_timer);
        this.brightness_bar_text = (TextView) view.findViewById(R.id.tab_content_timer_text_position_brightness);

        this.sensor_bar.setListener(this);
        this.timer_bar.setListener(this);
        this.brightness_bar.setListener(this);

        // The info button is tinted with this tab's color scheme, and its clicks go to onClick.
        this.setupInfoBtn((ImageView) view.findViewById(R.id.tab_content_timer_info_btn));
        super.init(view);
    }


    @Override
    protected int getTabContentColorScheme()
    {
        return R.color.scheme_dark_blue;
    }


    @Override
    public void onInView()
    {
        super.onInView();
        HGA.setEvent(this.ctx, HGA.CATEG_PARAMS,"Settings_view", "Affichage vue param");
        // Sensor position 1 stores 0.55, which is not where that position sits on the bar. The bar
        // is therefore filled at one third, index 1 of the four sensor captions, instead of at the
        // stored value.
        if(HSensorAndTimer.instance().getSensorPos() == 1)
            sensor_bar.setFillingAfterWait(1f / 3f, true);
        else
            sensor_bar.setFillingAfterWait(HSensorAndTimer.instance().getSensorValue(), true);
        timer_bar.setFillingAfterWait(HSensorAndTimer.instance().getTimeValue(), true);
        brightness_bar.setFillingAfterWait(HBrightness.instance().get(), true);
        // Sampling starts each time the tab comes into view; repeated calls are absorbed by the
        // mIsRecording guard.
        startRecording();
    }

    @Override
    public void onOutOfView()
    {
        super.onOutOfView();
        stopRecording();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resuming restarts sampling only when the tab is visible, while pausing always stops it.
        if(mIsInView)
            startRecording();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopRecording();
    }




    /**
     * Readings that arrive while an animation runs are dropped and do not update mPrevDb. For
     * example, with mPrevDb at 30, a reading of 50 animates from 30 to 50 over 200 ms. A 45 that
     * arrives mid-animation is ignored, and the next reading after it animates from 50.
     */
    @Override //ISoundRecordDbListener
    public void onNewDecibelsValue(double dbAsDouble)
    {
        if(mValueAnimator == null || !mValueAnimator.isStarted())
        {
            if(Math.abs(mPrevDb - dbAsDouble) >= DB_DIFF_THRESHOLD)
            {
                this.mValueAnimator = ValueAnimator.ofFloat((float)mPrevDb, (float)dbAsDouble);
                this.mValueAnimator.addUpdateListener(this.mValueAnimatorUpdateListener);
                this.mValueAnimator.setDuration(NOISE_BAR_ANIMATION_DURATION_MS);
                this.mValueAnimator.start();

            }
            this.mPrevDb = dbAsDouble;
        }
    }

    /**
     * Compares the bar with each field to tell the three user bars apart; snaps from any other bar
     * are ignored.
     */
    @Override //IFillerBarListener
    public void onFillerBarSnapToGrid(FillerBarView fillerBar, int position_index)
    {
        if(fillerBar.equals(sensor_bar))
        {
            HGA.setEvent(this.ctx, HGA.CATEG_PARAMS, position_index == 0 ? "Settings_disable_detection" : "Settings_enable_detection", "Activer/désactiver détection");
            this.sensor_bar_text.setText(constructPositionCaption(res.getString(mPositionsSensor[position_index])));
            // Turning the sensor on while the timer is off moves the timer to position 1, and that
            // snap comes back through this method as a timer-bar snap.
            if(position_index > 0 && this.timer_bar.getCurrentPosition() == 0)
                this.timer_bar.snapToPosition(1, true);

            // Index 1 stores 0.55 and index 3 stores 0.9. Other indexes store index/(positions-1),
            // so 0 gives 0 and, on a four-position bar, 2 gives 2/3. The index is saved along with
            // the value.
            if(position_index == 1)
                HSensorAndTimer.instance().setSensor(this.ctx, SENSOR_POS_MIN, position_index);
            else if(position_index == 3)
                HSensorAndTimer.instance().setSensor(this.ctx, SENSOR_POS_MAX, position_index);
            else
                HSensorAndTimer.instance().setSensor(this.ctx, position_index / (fillerBar.getTotalPositions() - 1f), position_index);
        }

        else if(fillerBar.equals(timer_bar))
        {
            HGA.setEvent(this.ctx, HGA.CATEG_PARAMS, position_index == 0 ? "Settings_disable_timer" : "Settings_enable_timer", "Activer/désactiver timer");
            timer_bar_text.setText(constructPositionCaption(res.getString(mPositionsTimer[position_index])));
            // While the sensor is on, the timer cannot be set to off. It is snapped back to
            // position 1, which that nested call saves.
            if(position_index == 0 && this.sensor_bar.getCurrentPosition() > 0) {
                this.timer_bar.snapToPosition(1, true);
                return;
            }
            // Stores index/(positions-1) along with the index; on a seven-position bar, index 3,
            // the 15-minute caption, gives 3/6 = 0.5.
            HSensorAndTimer.instance().setTime(this.ctx, position_index / (fillerBar.getTotalPositions() - 1f), position_index);

        }

        else if(fillerBar.equals(brightness_bar))
        {
            HGA.setEvent(ctx, HGA.CATEG_PARAMS, "Setting_change_luminosity", "Changer luminosité");
            brightness_bar_text.setText(constructPositionCaption(res.getString(mPositionsBrightness[position_index])));
            // The two ends use the fixed levels 0.1 and 0.95, while inner positions are linear, so
            // the middle of three positions gives 1/2.
            if(position_index == 0)
                HBrightness.instance().set(ctx, BRIGHTNESS_POS_0);
            else if(position_index == fillerBar.getTotalPositions()-1)
                HBrightness.instance().set(ctx, BRIGHTNESS_POS_MAX);
            else
                HBrightness.instance().set(ctx, position_index / (fillerBar.getTotalPositions() - 1f));
        }
    }




/**
 ##############################
 #                            #
 #           PRIVATE          #
 #                            #
 ##############################
 */



    private void setupInfoBtn(ImageView imageView)
    {
        imageView.setImageResource(R.drawable.ic_menu_timer_info_btn);
        // The circle shape resource is colored with the tab's scheme before it becomes the button
        // background.
        GradientDrawable bckgnd = (GradientDrawable) res.getDrawable(R.drawable.shape_perfect_circle);
        bckgnd.setColor(res.getColor(this.getTabContentColorScheme()));
        UViews.setBackgroundDrawable(imageView, bckgnd);
        imageView.setOnClickListener(this);
    }

    private String constructPositionCaption(String positionText)
    {
        return "("+positionText+")";
    }


/**
 ##############################
 #                            #
 #            AUDIO           #
 #                            #
 ##############################
 */


    private void startRecording()
    {
        // Registers this object for readings and starts sampling, but only when the tab is visible
        // and no session is already running.
        if(mIsInView && !mIsRecording)
        {
            MSoundRecord.instance().listenDb(this).startFakeRecordingToCheckDb();
            mIsRecording = true;
        }
    }

    private void stopRecording()
    {
        // Stops only a session that this class started, so repeated pause and out-of-view calls do
        // nothing.
        if(mIsRecording)
        {
            MSoundRecord.instance().stopFakeRecordingToCheckDb();
            mIsRecording = false;
        }
    }

    /**
     * ValueAnimatorUpdateListener
     */

    private ValueAnimator.AnimatorUpdateListener mValueAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        // The fill is (dB - 15) / 55, so 42.5 dB gives 0.5. Readings below 15 or above 70 give
        // values outside 0..1, which are passed on unchanged.
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
            // maps the decibel range 15..70 onto the bar's 0..1 filling
            noise_bar.setFilling(((float)valueAnimator.getAnimatedValue() - 15f) / 55f, false);
        }
    };
}
