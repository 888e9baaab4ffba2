/*
 * Shows a full-screen charging screen over the lock screen with the clock, the date, a circular
 * battery gauge and three charging-stage labels, and it can be dismissed by dragging from the left
 * edge. start() launches it only when the battery-service setting is on and the call receiver's
 * unlock flag is clear. initViews binds the views, builds the charging animator, optionally wires
 * a draggable ad panel, and then creates a LockerReceiver whose callbacks feed the time, the date,
 * battery intents and home presses back into this screen. Each battery intent passes through
 * refreshBatteryData, which redraws the gauge, the colors, the stage icons and the time estimate.
 * Dragging the ad panel away stores a timestamp that keeps ads off this screen for one day.
 */
package com.solvatia.sdk.chargelocker.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvatia.sdk.chargelocker.battery.fragment.BatterySettingFragment;
import com.solvatia.sdk.chargelocker.battery.receiver.LockerReceiver;
import com.solvatia.sdk.chargelocker.battery.receiver.LockerReceiverCallback;
import com.solvatia.sdk.chargelocker.battery.receiver.PhoneCallReceiver;
import com.solvatia.sdk.chargelocker.battery.util.BatteryUtils;
import com.solvatia.sdk.chargelocker.battery.util.SettingsHelper;
import com.solvatia.sdk.chargelocker.battery.util.Utilities;
import com.solvatia.sdk.chargelocker.battery.view.CircularProgress;
import com.solvatia.sdk.chargelocker.battery.view.DragAdViewLayout;
import com.solvatia.sdk.chargelocker.battery.view.FlashTextView;
import com.solvatia.sdk.chargelocker.battery.view.SwipeBackActivity;
import com.solvatia.sdk.chargelocker.battery.view.SwipeBackLayout;

import mobi.rennovik.eraser.R;
import mobi.rennovik.eraser.utils.RemoteConfigHelper;

/**
 * Acts as the LockerReceiver callback, so every update from the receiver lands in one of the
 * receive methods at the bottom of this class.
 */
public class BatteryActivity extends SwipeBackActivity implements LockerReceiverCallback {

    private TextView mTimeTv;
    private TextView mDateTv;
    private TextView mChargingTimeTv;
    private TextView mChargingPercentTv;
    private CircularProgress mBatteryProgress;
    private ImageView mStateIv;
    private ImageView mChargingAnimIv;
    private TextView mBatteryPgSpeedTv;
    private TextView mBatteryPgContinuousTv;
    private TextView mBatteryPgTrickleTv;
    private ImageView mChargingBlurIv;
    /**
     * Created in registerBatteryReceiver and released in onDestroy, so onDestroy expects initViews
     * to have run.
     */
    private LockerReceiver mLockerReceiver;
    /**
     * Cached once in initViews and read by getTimeBuilder, refreshBatteryData and the dyeing code.
     */
    private Resources mResources;
    private LinearLayout mCenterPercentLl;
    private TextView mCenterPercentTv;
    private FrameLayout mChargingPbMainFl;
    private LinearLayout mChargingStateMainLl;
    private LinearLayout mChargingStateTextLl;
    /**
     * Built once in initChargingAnim. refreshBatteryData starts or cancels it depending on the
     * charging state, so it must exist before any battery data arrives.
     */
    private Animator mChargingAnimator;
    private RelativeLayout mAdMainRl;
    private ImageView mAdCoverImg;
    private ImageView mAdIconImg;
    private TextView mAdTitle;
    private TextView mCta;
    private FrameLayout mAdChoiceLayout;
    private DragAdViewLayout mDragAdViewLayout;
    /**
     * Assigned only on Lollipop and later, and only when a navigation bar is present. It stays
     * null otherwise.
     */
    private FlashTextView mUnlockTv;

    /**
     * Does nothing when the setting is off or the call flag is set. NEW_TASK is required because
     * the caller may be a service or receiver context rather than an activity.
     */
    public static void start(Context context) {
        if (SettingsHelper.isOpenBatteryService(context) && !PhoneCallReceiver.mIsUnlockedForCalling) {
            Intent intent = new Intent(context, BatteryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_main;
    }

    @Override
    public void initViews() {
        // The window flags are applied before any view work so the screen appears over the
        // keyguard with its layout extended under the system bars.
        initWindow();
        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        mResources = getResources();

        mBatteryProgress = (CircularProgress)findViewById(R.id.battery_circular_pb);
        mBatteryProgress.setProgressColor(getResources().getColor(R.color.colorAccent));
        mTimeTv = (TextView) findViewById(R.id.battery_time);
        mDateTv = (TextView) findViewById(R.id.battery_date);

        mBatteryPgSpeedTv = (TextView) findViewById(R.id.battery_progress_speed);
        mBatteryPgContinuousTv = (TextView) findViewById(R.id.battery_progress_continuous);
        mBatteryPgTrickleTv = (TextView) findViewById(R.id.battery_progress_trickle);
        mChargingTimeTv = (TextView) findViewById(R.id.battery_charging_time);
        mChargingPercentTv = (TextView) findViewById(R.id.battery_charging_percent);
        mStateIv = (ImageView) findViewById(R.id.battery_state_iv);
        mChargingAnimIv = (ImageView) findViewById(R.id.battery_anim_iv);

        mChargingBlurIv = (ImageView) findViewById(R.id.battery_main_layout_bg);
        mCenterPercentLl = (LinearLayout) findViewById(R.id.battery_center_percent_ll);
        mCenterPercentTv = (TextView) findViewById(R.id.battery_center_percent_tv);
        mChargingPbMainFl = (FrameLayout) findViewById(R.id.battery_pb_main_fl);
        mChargingStateMainLl = (LinearLayout) findViewById(R.id.battery_state_main_ll);
        mChargingStateTextLl = (LinearLayout) findViewById(R.id.battery_charging_state_ll);

        // The window is laid out behind the navigation bar, so the unlock hint's bottom margin is
        // raised by the bar height plus the common margin. For example, a 16 px margin and a 48 px
        // bar give a 64 px bottom margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Utilities.hasNavBar(this)) {
                mUnlockTv = (FlashTextView) findViewById(R.id.unlock_tips_text);
                int commonPadding = (int)getResources().getDimension(R.dimen.settings_item_margin);
                Utilities.setMargins(mUnlockTv, 0, commonPadding, 0, Utilities.getNavigationBarHeight(this) + commonPadding);
            }
        }

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplication());
        // The background is a blurred copy of the current wallpaper, made by BatteryUtils.
        mChargingBlurIv.setImageBitmap(BatteryUtils.getBlurBg(wallpaperManager));

        refreshTime();
        // initChargingAnim runs before registerBatteryReceiver because battery callbacks
        // dereference mChargingAnimator.
        initChargingAnim();
        initAd();
        registerBatteryReceiver();
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the settings fragment into the charging content container. The back and
                // pause handlers later pop it from the back stack.
                BatterySettingFragment.add(getFragmentManager(), R.id.battery_charging_content);
            }
        });
    }

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static long ONE_DAY = 1 * 24 * 60 * 60 * 1000;
    /**
     * Preference key that holds the time the user last dragged the ad panel away.
     */
    private static final String SHOW_ADS_KEY = "SHOW_ADS_KEY";

    private void initAd() {
        // When ads are suppressed, none of the ad views or the drag listener are set up, so the ad
        // fields stay null.
        if (!isShowAd()) {
            return;
        }

        mAdMainRl = (RelativeLayout) findViewById(R.id.battery_ad_main_rl);
        mAdCoverImg = (ImageView) findViewById(R.id.battery_ad_iv);
        mAdIconImg = (ImageView) findViewById(R.id.battery_ad_icon);
        mAdTitle = (TextView) findViewById(R.id.battery_ad_title);
        mCta = (TextView) findViewById(R.id.battery_ad_cta);
        mAdChoiceLayout = (FrameLayout) findViewById(R.id.box_ad_choice);
        mDragAdViewLayout = (DragAdViewLayout) findViewById(R.id.battery_main_drag_layout);
        // Hands the ad panel to the swipe-back layout as its range view.
        getSwipeBackLayout().setRangeView(mDragAdViewLayout);
        mDragAdViewLayout.setOnDragListener(new DragAdViewLayout.OnDragListener() {
            @Override
            public void onDragOpen() {
                // Dragging the panel open restores the gauge layout without recording a removal,
                // then fires the panel's click. The end of that animation moves the panel back to
                // its start position.
                removeAdsAnim(false);
                mDragAdViewLayout.performClick();
            }

            @Override
            public void onDragRemove() {
                // Dragging the panel away records the current time once the reset animation ends,
                // which hides ads for the next day.
                removeAdsAnim(true);
            }
        });

        // The remote config value picks one loader by matching the constants 0 to 3. Any other
        // value loads nothing. Each branch reads the config value again.
        if (RemoteConfigHelper.getRemoteConfigLong("locker_ads_fill_with") == ADS_FILL_WITH_MV) {
            loadMobVistaNative();
        } else if (RemoteConfigHelper.getRemoteConfigLong("locker_ads_fill_with") == ADS_FILL_WITH_DU) {
            loadDuAds();
        } else if (RemoteConfigHelper.getRemoteConfigLong("locker_ads_fill_with") == ADS_FILL_WITH_PINGSTART) {
            loadPingstart();

        } else if (RemoteConfigHelper.getRemoteConfigLong("locker_ads_fill_with") == ADS_FILL_WITH_FB) {
            loadFacebookAds();
        }
    }


    /**
     * Matched against the remote config long. These int constants widen to long for the
     * comparison.
     */
    private final int ADS_FILL_WITH_FB = 0;
    private final int ADS_FILL_WITH_DU = 1;
    private final int ADS_FILL_WITH_MV = 2;
    private final int ADS_FILL_WITH_PINGSTART = 3;

    public void loadFacebookAds() {

    }

    private void loadDuAds() {

    }

    public void loadMobVistaNative() {

    }

    public void loadPingstart() {

    }






    // Ads stay hidden for a day after the user removed them.
    private boolean isShowAd() {
        // A default of 0 means no removal was ever stored, so the difference is huge and ads show.
        // If the panel was removed 3 hours ago, the difference is 10,800,000, which is less than
        // ONE_DAY, so ads stay hidden. Because the test is strictly greater, exactly one day is
        // still hidden.
        long lastTime = SettingsHelper.getPreferenceLong(getApplicationContext(), SHOW_ADS_KEY, 0);
        return (System.currentTimeMillis() - lastTime) > ONE_DAY;
    }

    public void setEnablePullToBack(boolean enable) {
        // Guards against the swipe layout not being available yet.
        if (getSwipeBackLayout() == null) {
            return;
        }
        getSwipeBackLayout().setEnablePullToBack(enable);
    }

    private void initWindow() {
        // Shows the activity above the keyguard and dismisses a non-secure keyguard. The
        // fullscreen flag hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw under the status and navigation bars and makes both bars
            // transparent. This is why the unlock hint is offset by the navigation bar height.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        }
    }

    private void refreshTime() {
        // Seeds the clock and date once. Later values come through receiveTime and receiveDate.
        mTimeTv.setText(BatteryUtils.getNowTimeStr(this));
        mDateTv.setText(BatteryUtils.getDateStr(this));
    }

    private void registerBatteryReceiver() {
        // Passes this activity as both the context and the callback target.
        mLockerReceiver = new LockerReceiver(this, this);
    }

    /**
     * Colors the first prefixStr.length() characters white and the rest in the default settings
     * color. timeStr must be at least as long as the prefix, otherwise setSpan throws. For
     * example, an 8-character prefix in a 15-character string makes characters 0–7 white and 8–14
     * the default color.
     */
    private SpannableStringBuilder getTimeBuilder(String timeStr) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(timeStr);
        ForegroundColorSpan whiteColorSpan = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan defaultColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.settings_set_def_text_color));
        String prefixStr = mResources.getString(R.string.battery_full_time_start_text);
        spannableStringBuilder.setSpan(whiteColorSpan, 0, prefixStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(defaultColorSpan, prefixStr.length(), timeStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    private void refreshBatteryData(Intent intent) {
        // Level and scale default to 0 when missing. BatteryUtils converts them into the
        // percentage used for every display below.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int progress = BatteryUtils.getBatteryPercent(level,scale);

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        // A full battery counts as charging, so a plugged-in full battery keeps the charging
        // layout and its animation.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        mBatteryProgress.setCircularProgress(progress);
        mBatteryProgress.setProgressColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
        getDyedDrawableToProgressTextView(progress);
        mChargingPercentTv.setText(progress + "%");
        if (isCharging) {
            // The running check keeps repeated battery broadcasts from restarting the animation
            // from the beginning.
            if (!mChargingAnimator.isRunning()) {
                mChargingAnimIv.setVisibility(View.VISIBLE);
                mChargingAnimator.start();
            }
            mStateIv.setVisibility(View.VISIBLE);
            // While charging, the center percentage is hidden and the percent and estimate lines
            // below the gauge take its place.
            mCenterPercentLl.setVisibility(View.INVISIBLE);
            mChargingTimeTv.setVisibility(View.VISIBLE);
            mChargingPercentTv.setVisibility(View.VISIBLE);
            String timeStr = BatteryUtils.getBatteryFullTimeStr(getApplicationContext(), intent, progress);
            // An empty estimate hides the time line. The "battery is full" text is shown plain.
            // Any other estimate gets the two-color prefix from getTimeBuilder.
            if (TextUtils.isEmpty(timeStr)) {
                mChargingTimeTv.setVisibility(View.INVISIBLE);
            } else if (mResources.getString(R.string.battery_is_full).equals(timeStr)) {
                mChargingTimeTv.setText(timeStr);
            } else {
                mChargingTimeTv.setText(getTimeBuilder(timeStr));
            }
        } else {
            // Cancelled only if running. The animated image is hidden so no frame is left on
            // screen once charging stops.
            if (mChargingAnimator.isRunning()) {
                mChargingAnimIv.setVisibility(View.INVISIBLE);
                mChargingAnimator.cancel();
            }
            mStateIv.setVisibility(View.INVISIBLE);
            mCenterPercentLl.setVisibility(View.VISIBLE);
            // When not charging, the gauge center shows the bare number without a percent sign.
            mCenterPercentTv.setText(String.valueOf(progress));
            mChargingTimeTv.setVisibility(View.INVISIBLE);
            mChargingPercentTv.setVisibility(View.INVISIBLE);
        }
    }

    private void initChargingAnim() {
        mChargingAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_charging_anim);
        mChargingAnimator.setTarget(mChargingAnimIv);
        // Fixes the duration at 1600 ms regardless of what the animator resource specifies.
        mChargingAnimator.setDuration(1600);
    }

    /**
     * Plays three animators together on the gauge frame, the state text row and the state row. The
     * ad panel becomes visible only after they finish, so it never appears over a layout that is
     * still moving.
     */
    private void showAdsAnim() {
        Animator layoutAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_scale);
        layoutAnimator.setTarget(mChargingPbMainFl);
        Animator percentAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_percent_layout_trans_y);
        percentAnimator.setTarget(mChargingStateTextLl);
        Animator progressAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_trans_y);
        progressAnimator.setTarget(mChargingStateMainLl);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(layoutAnimator, percentAnimator, progressAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mDragAdViewLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the ad panel at once, then plays the reset animators on the same three views as
     * showAdsAnim. When they end, isRemove chooses between storing the removal time and moving the
     * panel back to its start position.
     */
    private void removeAdsAnim(final boolean isRemove) {
        mDragAdViewLayout.setVisibility(View.GONE);
        Animator layoutAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_scale_reset);
        layoutAnimator.setTarget(mChargingPbMainFl);
        Animator percentAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_percent_layout_trans_y_reset);
        percentAnimator.setTarget(mChargingStateTextLl);
        Animator progressAnimator = AnimatorInflater.loadAnimator(this, R.animator.battery_pb_layout_trans_y_reset);
        progressAnimator.setTarget(mChargingStateMainLl);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(layoutAnimator, percentAnimator, progressAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isRemove) {
                    SettingsHelper.setPreferenceLong(getApplicationContext(), SHOW_ADS_KEY, System.currentTimeMillis());
                } else {
                    mDragAdViewLayout.moveToOriginal();
                }
            }
        });
    }

    /**
     * Picks the active charging stage from the percentage: below 80 is speed, 80–94 is continuous,
     * and 95 or more is trickle. Stages up to and including the active one are dyed with the
     * battery color, and later stages stay white. For example, 85 dyes speed and continuous,
     * leaves trickle white, and shows the continuous icon in mStateIv.
     */
    private void getDyedDrawableToProgressTextView(int progress) {
        Drawable speedDrawable;
        Drawable continuousDrawable;
        Drawable trickleDrawable;
        if (progress < 80) {
            speedDrawable = BatteryUtils.getDyeDrawable(mResources, mResources.getDrawable(R.drawable.battery_charging_speed), progress);
            continuousDrawable = BatteryUtils.getDyeWhiteDrawable(mResources.getDrawable(R.drawable.battery_continuous_normal));
            trickleDrawable = BatteryUtils.getDyeWhiteDrawable(mResources.getDrawable(R.drawable.battery_trickle_normal));
            mStateIv.setImageDrawable(speedDrawable);
            mBatteryPgSpeedTv.setTextColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
            mBatteryPgContinuousTv.setTextColor(Color.WHITE);
            mBatteryPgTrickleTv.setTextColor(Color.WHITE);
        } else if (progress < 95) {
            speedDrawable = BatteryUtils.getDyeDrawable(mResources, mResources.getDrawable(R.drawable.battery_charging_speed), progress);
            continuousDrawable = BatteryUtils.getDyeDrawable(mResources, mResources.getDrawable(R.drawable.battery_continuous_normal), progress);
            trickleDrawable = BatteryUtils.getDyeWhiteDrawable(mResources.getDrawable(R.drawable.battery_trickle_normal));
            mStateIv.setImageDrawable(continuousDrawable);
            mBatteryPgSpeedTv.setTextColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
            mBatteryPgContinuousTv.setTextColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
            mBatteryPgTrickleTv.setTextColor(Color.WHITE);
        } else {
            speedDrawable = BatteryUtils.getDyeDrawable(mResources, mResources.getDrawable(R.drawable.battery_charging_speed), progress);
            continuousDrawable = BatteryUtils.getDyeDrawable(mResources, mResources.getDrawable(R.drawable.battery_continuous_normal), progress);
            trickleDrawable = BatteryUtils.getDyeDrawable(mResources, mResources.getDrawable(R.drawable.battery_trickle_normal), progress);
            mStateIv.setImageDrawable(trickleDrawable);
            mBatteryPgSpeedTv.setTextColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
            mBatteryPgContinuousTv.setTextColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
            mBatteryPgTrickleTv.setTextColor(BatteryUtils.getCurrentBatteryColor(mResources, progress));
        }
        // Each stage icon is placed above its label, using the drawable's own size.
        mBatteryPgSpeedTv.setCompoundDrawablesWithIntrinsicBounds(null, speedDrawable, null, null);
        mBatteryPgContinuousTv.setCompoundDrawablesWithIntrinsicBounds(null, continuousDrawable, null, null);
        mBatteryPgTrickleTv.setCompoundDrawablesWithIntrinsicBounds(null, trickleDrawable, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver created in initViews so no callbacks reach the destroyed activity.
        mLockerReceiver.unregisterLockerReceiver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.battery_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.battery_action_settings) {
            // Opens the same settings fragment as the on-screen settings button.
            BatterySettingFragment.add(getFragmentManager(), R.id.battery_charging_content);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the settings overlay on pause means the screen reopens in its plain charging
        // state.
        popBatterySettingsFragment();
    }

    private void popBatterySettingsFragment() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // Turns drag-to-dismiss back on once the settings overlay is gone.
            setEnablePullToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings overlay if one is open, and only otherwise leaves the
        // screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            setEnablePullToBack(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void receiveTime(String time) {
        // Time text arrives already formatted from the receiver.
        mTimeTv.setText(time);

    }

    @Override
    public void receiveDate(String date) {
        // Date text arrives already formatted from the receiver.
        mDateTv.setText(date);

    }

    @Override
    public void receiveBatteryData(Intent intent) {
        // Every battery update from the receiver is routed through refreshBatteryData.
        refreshBatteryData(intent);

    }

    @Override
    public void receiveHomeClick() {
        // A home press reported by the receiver closes the charging screen.
        finish();

    }
}
