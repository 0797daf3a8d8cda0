/*
 * Runs the screen where the user types a message with emoji, picks one or two avatars, has a
 * backend render an animated clip, then plays and shares it. Each text edit is parsed into
 * commands stored on the Toon singleton. The animate button then runs a chain of calls:
 * sendGenerationRequest, checkAbuse, checkVersion, sendAnimationRequest and
 * processAnimationResponseData, which downloads a preview and then a video into the player. A
 * non-network failure in that chain is retried once on a reserve backend. The
 * mCurentState/mPreviousState pair tracks which input panel is open: soft keyboard, emoji popup,
 * character popup or none. mKeyboardDummy reserves screen space for the popups. mIsGenerating
 * keeps a second request from starting while one is in flight.
 */
package com.taldavan.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.taldavan.BackendConfig;
import com.taldavan.BuildConfig;
import com.taldavan.CommandParser;
import com.taldavan.R;
import com.taldavan.ToonClient;
import com.taldavan.application.ActivityCheckoutWrapper;
import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.AbuseRequestData;
import com.taldavan.model.AbuseResponseData;
import com.taldavan.model.AppVersions;
import com.taldavan.model.Avatar;
import com.taldavan.model.Emoji;
import com.taldavan.model.KeyboardSize;
import com.taldavan.model.PackSku;
import com.taldavan.model.ShareRequestData;
import com.taldavan.model.SharedData;
import com.taldavan.model.Toon;
import com.taldavan.model.Versions;
import com.taldavan.ui.controls.EmojiImageSpan;
import com.taldavan.ui.controls.EmojiImageSpans;
import com.taldavan.ui.controls.ExtEditText;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.solderel.AnimationRequestData;
import net.solderel.AnimationResponseData;
import net.solderel.Command;
import net.solderel.Commands;

/**
 * Lets the user choose a pack and up to two avatars, type a message and request a rendered clip;
 * it also receives purchase settlement callbacks so the character grid can redraw when a pack's
 * purchase state changes.
 */
public class CreateToonActivity extends AppCompatActivity implements PackSku.OnSettlePurchaseStatusListener{
    private GridView mCharacterGridView;
    private View mChangeBottomView;
    private View mChangeCharacterRightView;
    private View mChangeCharacterLeftView;
    private View mScrollGradientStart;
    private View mScrollGradientEnd;
    private CharacterGridAdapter mCharacterGridAdapter;

    private View mEmojiKeyboardPopup;
    private PopupWindow mEmojiKeyboardWindow;
    /**
     * Set by the global layout listener from the measured visible frame, not by the show and hide
     * calls; hideSoftKeyboard and getViewForPopUp rely on it.
     */
    private boolean mIsKeyboardShown;
    /**
     * Bounds of the view under the most recent ACTION_DOWN, in parent coordinates; every
     * press-highlight touch listener shares this one field to tell whether a later move has left
     * the view.
     */
    private Rect mRect;
    private ExtEditText mMessageText;
    /**
     * Empty frame whose height is set to the keyboard height while a popup stands in for the soft
     * keyboard, so the layout above is pushed up as if the real keyboard were open.
     */
    private FrameLayout mKeyboardDummy;
    private Drawable mKeyboardImage;
    private Drawable mSmileImage;
    private ImageView mKeyboardImageView;
    private ImageView mCharacterImageView;
    private ImageButton mAnimateButton;
    /**
     * When true the animate button shares the last clip instead of requesting a new one;
     * afterTextChanged sets it when the text still matches the text of the last rendered clip.
     */
    private boolean mSendMode;
    /**
     * Read only on devices older than API 17, where onPrepared has no render-start event to wait
     * for; setToonStatus(STOPPED) sets it back to true.
     */
    private boolean mIsVideoStopped = true;
    private ProgressBar mWaitGeneration;

    private LinearLayout mToonControlLayout;
    private ImageView mToonStatus;
    private ImageButton mToonShare;
    /**
     * True when the activity was started with ACTION_PICK, the Messenger reply flow; it changes
     * how sharing finishes and whether the draft text is restored.
     */
    private boolean mPicking;
    private View mCharactersPopup;
    private PopupWindow mCharactersWindow;
    /**
     * Selects which avatar slot, first or second, the character grid is editing.
     */
    private boolean mIsFirstCharacter;

    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    /**
     * Playback state of the preview area; setToonStatus maps each value to the visibility of the
     * progress bar and control buttons.
     */
    enum ToonStatus{
        TOON_STATUS_IDLE,
        TOON_STATUS_GENERATING,
        TOON_STATUS_PLAYING,
        TOON_STATUS_STOPPED
    }

    /**
     * Which input panel currently occupies the bottom of the screen; NONE means the preview area
     * is fully usable and taps on it toggle playback.
     */
    enum KeyboardState{
        NONE,
        CHARACTERS,
        EMOJI,
        KEYBOARD
    }
    /**
     * Guards the generation chain; it is set in sendGenerationRequest and cleared on each success,
     * rejection or failure path, and while it is true a new request only shows a wait dialog.
     */
    private boolean mIsGenerating;

    private KeyboardState mCurentState;
    /**
     * Panel that was open before the current one, so closing the character popup can return to the
     * soft keyboard or emoji popup.
     */
    private KeyboardState mPreviousState;

    private FrameLayout mToonPreviewContainerLayout;
    private LinearLayout mToonPreviewLayout;
    private ImageView mFirstCharacterImage;
    private ImageView mSecondCharacterImage;

    private VideoView mToonPlayer;

    /**
     * Height of the bottom inset measured while the keyboard is closed, such as a navigation bar;
     * it is subtracted from later keyboard measurements so only the keyboard itself is counted.
     */
    private int mScreenPadding;

    private View mTalkz;
    private Toon.OnAvatarChangeListener mOnAvatarChangeListener;


    private ActivityCheckoutWrapper mCheckoutWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // prepareCheckout must run before prepareCharacterWindow because the grid adapter takes
        // mCheckoutWrapper; prepareDummyKeyboard must run before both popup windows are built
        // because it sets KeyboardSize.height; checkFbIntent must run before restoreMessageText
        // and trackStart, which read mPicking.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_toon);
        prepareCheckout();
        preparePurchaseStatusListener();

        checkFbIntent();

        prepareToonControlViews();
        // A null request makes checkVersion only refresh the backend flags (talkz visibility,
        // avatar visibility) without sending an animation.
        checkVersion(null);
        prepareToonPlayer();
        prepareInputBar();
        prepareTouchListeners();
        prepareDummyKeyboard();
        prepareCharacterWindow();
        prepareEmojiKeyboardWindow();
        prepareViewTreeObserver();
        // A reply started from Messenger begins with an empty message instead of the saved draft.
        if(!mPicking) {
            restoreMessageText();
        }
        restoreToonPlayer();

        trackStart();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
        // Replaces the stored intent so checkFbIntent reads the new launch action rather than the
        // one the activity was first created with.
        setIntent(intent);
        checkFbIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedData sharedData = TaldavanApplication.getInstance().getSharedData();
        // The shared flag remembers whether the previous visit was a pick; when the mode has
        // switched, the old preview and clip are cleared so a clip made in one mode is not offered
        // in the other.
        if (mPicking != sharedData.lastStateWasPicked) {
            sharedData.lastStateWasPicked = mPicking;
            resetCharacterPreview();
            resetScreenStatus();
        }
        AppEventsLogger.activateApp(this);
        // The emoji set depends on the active pack and the second avatar, which may have changed
        // while the activity was paused.
        updateEmojiAdapter();
        mCharacterGridAdapter.notifyDataSetChanged();
        hideKeyboard();
    }

    @Override
	protected void onPause(){
		super.onPause();
        AppEventsLogger.deactivateApp(this);
        hideKeyboard();
        stopToonPlayer();
    }

    @Override
	protected void onStart(){
		super.onStart();
        updateEmojiImageSpans();
    }

    @Override
    protected void onStop(){
        super.onStop();
        hideKeyboard();
        stopToonPlayer();
        saveMessageText();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The VideoView loses its source across a stop, so the last clip path is set again and the
        // screen shows the play state rather than idle.
        String toonPath = Toon.getInstance().getLastVideoPath();
        if(toonPath != null){
            mToonPlayer.setVideoPath(toonPath);
            setToonStatus(ToonStatus.TOON_STATUS_STOPPED);
        }
        else {
            setToonStatus(ToonStatus.TOON_STATUS_IDLE);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Toon is a singleton that outlives this activity, so the listener is removed here to stop
        // callbacks into a destroyed screen.
        Toon.getInstance().removeOnAvatarChangeListener(mOnAvatarChangeListener);
        mCheckoutWrapper.onDestroy();
    }

    private void resetCharacterPreview() {
        Toon toon = Toon.getInstance();
        Drawable character = ResourcesCompat.getDrawable(getResources(), toon.getFirstAvatar().getIdleResourceId(), null);
        mFirstCharacterImage.setImageDrawable(character);
        // The second half of the preview is hidden when no second avatar is chosen.
        if (toon.getSecondAvatar() == null) {
            mSecondCharacterImage.setVisibility(View.GONE);
        } else {
            character = ResourcesCompat.getDrawable(getResources(), toon.getSecondAvatar().getIdleResourceId(), null);
            mSecondCharacterImage.setImageDrawable(character);
        }
    }

    private void trackStart() {
        Tracker tracker = TaldavanApplication.getInstance().getTracker();
        HitBuilders.EventBuilder startEvent = new HitBuilders.EventBuilder()
                .setCategory("app_start_success")
                .setAction(mPicking ? "reply" : "regular");
        tracker.send(startEvent.build());
    }

    private void checkFbIntent() {
        Intent intent = getIntent();
        // ACTION_PICK marks a reply from Messenger; the thread metadata is checked and, when
        // Common rejects it, the update dialog is shown.
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            mPicking = true;
            MessengerThreadParams threadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);

            if (!Common.handleFbMetadata(threadParams.metadata)) {
                AuxDialogs.showNeedUpdate(this, true);
            }
        } else {
            mPicking = false;
        }
    }

    private void prepareToonControlViews() {
        mWaitGeneration = (ProgressBar) findViewById(R.id.generation_progress);
        mToonControlLayout = (LinearLayout) findViewById(R.id.toon_controls);
        mToonStatus = (ImageView) mToonControlLayout.findViewById(R.id.toon_status);
        mToonShare = (ImageButton) mToonControlLayout.findViewById(R.id.toon_share);
	    final Activity activity = CreateToonActivity.this;

        // The fb build flavor shows a Messenger share icon on a ring background; other flavors use
        // the generic share icon.
        if("fb".equals(BuildConfig.FLAVOR)) {
            mToonShare.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fb_share, null));
            mToonShare.setBackgroundResource(R.drawable.ic_blue_ring_state);
        } else {
            mToonShare.setImageResource(R.drawable.ic_share_state);
        }
        mToonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("fb".equals(BuildConfig.FLAVOR)) {
                    shareToMessenger();
                } else {
                    // Both storage permissions must be granted before the share dialog opens;
                    // otherwise they are requested and onRequestPermissionsResult opens the dialog
                    // once the user answers.
                    if (PackageManager.PERMISSION_DENIED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            PackageManager.PERMISSION_DENIED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                        AuxDialogsShare.showShareDialog(activity, mPicking);
                    }else{
                        String[] PERMISSIONS_STORAGE = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_CODE_ASK_PERMISSIONS);
                    }
                }
            }
        });
    }

    private void showToonPlayer(){
        // The static character preview is hidden and the player background made fully transparent
        // (color 0) so the rendered frames show through.
        mToonPreviewLayout.setVisibility(View.INVISIBLE);
        mToonPlayer.setBackgroundColor(0);
        setToonStatus(ToonStatus.TOON_STATUS_PLAYING);
    }

    private void prepareToonPlayer() {
	    final Toon toon = Toon.getInstance();
	    mToonPlayer = (VideoView) findViewById(R.id.toon_player);
        mToonPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(false);
                // On API 17 and later the preview is swapped for the player only at the first
                // rendered frame, so the screen never shows the player blank; older devices switch
                // in onPrepared if playback was requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                            boolean result = false;
                            if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                showToonPlayer();
                                result = true;
                            }
                            return result;
                        }
                    });
                } else {
                    if (!mIsVideoStopped) {
                        showToonPlayer();
                    }
                }
            }
        });

        mToonPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reaching the end switches the control icon back to play.
                setToonStatus(ToonStatus.TOON_STATUS_STOPPED);
            }
        });

        mToonPreviewContainerLayout = (FrameLayout) findViewById(R.id.toon_preview_container);
        mToonPreviewLayout = (LinearLayout) findViewById(R.id.toon_preview);

        mFirstCharacterImage = (ImageView) findViewById(R.id.first_character);
        mSecondCharacterImage = (ImageView) findViewById(R.id.second_character);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        // The preview box takes the full screen width and a height from the clip aspect ratio; for
        // example a width of 1080 px and an aspect of 1.5 give 720 px.
        int height = (int) (screenWidth / toon.getVideoAspect());
        RelativeLayout.LayoutParams toonPreviewContainerParams = new RelativeLayout.LayoutParams(screenWidth, height);
        toonPreviewContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mToonPreviewContainerLayout.setLayoutParams(toonPreviewContainerParams);

        // The two character images each take half the width, side by side in the same box as the
        // video.
        mFirstCharacterImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, height));
        mSecondCharacterImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, height));
        mToonPlayer.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, height));

        resetCharacterPreview();
        // Redraws the preview when Toon reports an avatar or pack change; each change also calls
        // resetScreenStatus, because any clip rendered before no longer matches the cast.
        mOnAvatarChangeListener = new Toon.OnAvatarChangeListener() {
            @Override
            public void changeFirstAvatar(Avatar avatar) {
                Drawable character = ResourcesCompat.getDrawable(getResources(), toon.getFirstAvatar().getIdleResourceId(),
                        null);
                mFirstCharacterImage.setImageDrawable(character);
                resetScreenStatus();
            }

            @Override
            public void changeSecondAvatar(Avatar avatar) {
                // Some emoji are interactive and need a second avatar, so both the emoji grid and
                // the emoji spans already in the text are refreshed when that avatar is set or
                // removed.
                updateEmojiAdapter();
                updateEmojiImageSpans();

                if (avatar == null) {
                    mSecondCharacterImage.setVisibility(View.GONE);
                } else {
                    Drawable character = ResourcesCompat.getDrawable(getResources(), toon.getSecondAvatar().getIdleResourceId(),
                            null);
                    mSecondCharacterImage.setImageDrawable(character);
                    mSecondCharacterImage.setVisibility(View.VISIBLE);
                }
                resetScreenStatus();

                // Validity can change with the cast even if the text is unchanged; alpha 51 out of
                // 255 shows the button at about 20% opacity while disabled.
                boolean hasValidCommands = toon.getHasValidCommands();
                mAnimateButton.setEnabled(hasValidCommands);
                mAnimateButton.setImageAlpha(hasValidCommands ? 255 : 51);
            }

            @Override
            public void changePack(Common.Pack pack) {
                // A new pack has different avatars and emoji, so the message and the second avatar
                // are cleared.
                mMessageText.setText("");
                updateEmojiAdapter();
                toon.setSecondAvatar(null);
            }
        };
        toon.setOnAvatarChangeListener(mOnAvatarChangeListener);

        // Uses the talkz flag cached by the last successful checkVersion; any stored value other
        // than VISIBLE is shown as INVISIBLE.
        SharedPreferences prefs = getSharedPreferences("com.taldavan.fb", MODE_PRIVATE);
        int talkzVisibility = prefs.getInt("com.taldavan.fb.TALKZ_VISIBILITY", View.INVISIBLE);
        mTalkz = findViewById(R.id.talkz_container);
        mTalkz.setVisibility(talkzVisibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        Typeface talkzFont = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");
        TextView talkzTextView = (TextView) mTalkz.findViewById(R.id.talkz_voice);
        talkzTextView.setTypeface(talkzFont);
	}

    private void resetScreenStatus() {
        // Clearing the last video path turns off share mode and makes showControlLayout keep the
        // play and share buttons hidden.
        Toon.getInstance().setLastVideoPath(null);
        setToonStatus(ToonStatus.TOON_STATUS_IDLE);
        mSendMode = false;
        mAnimateButton.setImageResource(R.drawable.ic_animate_state);
        mToonPlayer.setBackgroundColor(Color.WHITE);
        mToonPreviewLayout.setVisibility(View.VISIBLE);
    }

    private void prepareInputBar() {
        mSendMode = false;
        mMessageText = (ExtEditText)findViewById(R.id.message_text);
        mMessageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // A press on the text field opens the soft keyboard if another panel is showing
                // and pauses the clip; returning false lets the EditText still place the cursor.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(mCurentState != KeyboardState.KEYBOARD){
                            showSoftKeyboard();
                        }
                        pauseToonPlayer();
                        break;
                }
                return false;
            }
        });
        // The system back key while typing closes whatever input panel is open rather than leaving
        // the activity.
        mMessageText.setOnBackPressListener(new ExtEditText.OnBackPressListener() {
            @Override
            public void onBackPress() {
                hideKeyboard();
            }
        });

        mMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reparses the whole text, including emoji spans, into lines of commands
                // stored on Toon, which decides whether the animate button is enabled.
                ArrayList<ArrayList<Command>> commands = CommandParser.getInstance().parse(mMessageText);

                Toon toon = Toon.getInstance();
                toon.setCommands(commands);
                boolean hasValidCommands = toon.getHasValidCommands();
                mAnimateButton.setEnabled(hasValidCommands);
                mAnimateButton.setImageAlpha(hasValidCommands ? 255 : 51);
                // If a clip exists and the text equals the text it was rendered from, the button
                // becomes share; for example after rendering "hi", typing "hi!" shows animate and
                // deleting the "!" shows share again.
                if(toon.getLastVideoPath() != null &&
                        toon.getLastMessageString().equals(mMessageText.getText().toString())){
                    if("fb".equals(BuildConfig.FLAVOR)) {
                        mAnimateButton.setImageResource(R.drawable.messenger_bubble_small_blue);
                    } else {
                        mAnimateButton.setImageResource(R.drawable.ic_share_small_state);
                    }
                    mSendMode = true;
                }else{
                    mAnimateButton.setImageResource(R.drawable.ic_animate_state);
                    mSendMode = false;
                }

            }
        });
        mKeyboardImageView = (ImageView)findViewById(R.id.keyboard_image);
        mKeyboardImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_smile_fill_state, null);
        mSmileImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_smile_state, null);
        mKeyboardImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The smile button toggles between the emoji popup and the soft keyboard.
                if(mCurentState == KeyboardState.EMOJI){
                    showSoftKeyboard();
                }else {
                    showEmojiKeyboardPopup();
                }
            }

        });
        mCharacterImageView = (ImageView)findViewById(R.id.btn_character);
        mCharacterImageView.setImageAlpha(128);
        mCharacterImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press highlight is the opposite of the resting state: bright when
                        // the popup is closed, dim when it is open.
                        mCharacterImageView.setImageAlpha(mCurentState != KeyboardState.CHARACTERS ? 255 : 128);
                        mRect = new Rect(v.getLeft(),
                                v.getTop(),
                                v.getRight(),
                                v.getBottom());
                        return false;
                    // A move still inside the pressed bounds changes nothing; once it leaves them,
                    // the case falls through to ACTION_CANCEL and the icon returns to its resting
                    // alpha.
                    case MotionEvent.ACTION_MOVE:
                        if (mRect.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            return false;
                        }
                    case MotionEvent.ACTION_CANCEL:
                        mCharacterImageView.setImageAlpha(mCurentState != KeyboardState.CHARACTERS ? 128 : 255);
                        return false;


                }
                return false;
            }
        });

        mCharacterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the character button while its popup is open closes it and returns to
                // the panel that was open before; with no earlier panel the preview controls come
                // back.
                if(mCurentState == KeyboardState.CHARACTERS){
                    mCharacterImageView.setImageAlpha(128);
                    switch (mPreviousState){
                        case NONE:
                            hideCharacterPopup(true);
                            mPreviousState = mCurentState;
                            mCurentState = KeyboardState.NONE;
                            showControlLayout();
                            break;
                        case KEYBOARD:
                            hideCharacterPopup(false);
                            showSoftKeyboard();
                            break;
                        case EMOJI:
                            hideCharacterPopup(false);
                            showEmojiKeyboardPopup();
                            break;
                    }
                }else{
                    showCharactersPopup();
                }
            }
        });
        mAnimateButton = (ImageButton)findViewById(R.id.animate_button);
        // Disabled until afterTextChanged finds valid commands in the text.
        mAnimateButton.setEnabled(false);
        mAnimateButton.setImageAlpha(51);
        final Activity activity = CreateToonActivity.this;
        mAnimateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // In send mode the clip is stopped first, then sharing is refused while a render
                // is running or when no clip exists.
                if(mSendMode) {
                    stopToonPlayer();
                    if(mIsGenerating){
                        AuxDialogs.showWaitGeneration(activity);
                    }else if(Toon.getInstance().getLastVideoPath() == null){
                        AuxDialogs.showNoShareAlert(activity);
                    }else{
                        if("fb".equals(BuildConfig.FLAVOR)) {
                            shareToMessenger();
                        } else {
                            AuxDialogsShare.showShareDialog(activity, mPicking);
                        }
                    }
                }else {
                    // Outside send mode the button starts a render and logs an analytics event.
                    sendGenerationRequest();
                    Tracker tracker = TaldavanApplication.getInstance().getTracker();
                    HitBuilders.EventBuilder buttonEvent = new HitBuilders.EventBuilder()
                            .setCategory("video_animate")
                            .setAction("video_animate");
                    tracker.send(buttonEvent.build());

                }

            }
        });
        if("fb".equals(BuildConfig.FLAVOR)) {
            // In the fb flavor the button dims to alpha 128 while pressed and returns to 255 on
            // release.
            mAnimateButton.setOnTouchListener(onTouchListenerImageButtonAlpha(255, 128));
        }
    }

    private void shareToMessenger() {
        // In a reply flow the clip is handed back to Messenger to finish the pick; otherwise
        // Messenger is opened to share with the request code used for the share result.
        if (mPicking) {
            MessengerUtils.finishShareToMessenger(this, Toon.getInstance().getFbMessagerShareParams());
        } else {
            MessengerUtils.shareToMessenger(this, REQUEST_CODE_SHARE_TO_MESSENGER, Toon.getInstance().getFbMessagerShareParams());
        }

        Tracker tracker = TaldavanApplication.getInstance().getTracker();
        HitBuilders.EventBuilder shareEvent = new HitBuilders.EventBuilder()
                .setCategory("video_share")
                .setAction(String.format("video_share_%s", Common.ShareServices.Facebook.name()));
        tracker.send(shareEvent.build());

        // Reports the share to the backend with the device language, the platform and the clip and
        // preview URLs.
        ShareRequestData data = new ShareRequestData(Locale.getDefault().getLanguage(), "android",
                Common.ShareServices.Facebook.name(), Toon.getInstance().getLastVideoUrl(), Toon.getInstance().getLastPreviewUrl());
        ToonClient.postShareData(getBaseContext(), data);
    }

    private void sendGenerationRequest() {
        hideKeyboard();
        // Only one render may run at a time; a second tap while rendering shows a wait dialog.
        if(mIsGenerating){
            AuxDialogs.showWaitGeneration(this);
        }else {
            // Unsupported symbols only trigger a warning toast; the render still goes ahead.
            notifyIfCommandsHaveInvalidSymbols();
            mIsGenerating = true;
            pauseToonPlayer();
            setToonStatus(ToonStatus.TOON_STATUS_GENERATING);
            Toon toon = Toon.getInstance();
            // The request is built from the current commands before talk commands are cached for
            // the abuse check and the text is recorded as the one being generated.
            final AnimationRequestData animationRequestData = toon.getAnimationRequestData();
            toon.cacheTallkCommands();
            toon.setGeneratingMessageString(mMessageText.getText().toString());
            // Each new render starts on the main backend; switchBackendConfig moves to the reserve
            // one only after a failure.
            BackendConfig.getInstance().setVersion(BackendConfig.VERSION_MAIN);
            checkAbuse(animationRequestData);
        }
    }

    private void switchBackendConfig(AnimationRequestData animationRequestData) {
        // Gives one retry on the reserve backend: main fails, reserve is tried through
        // checkVersion; if that also fails, main is restored, the status goes back to idle or
        // stopped and an error dialog is shown.
        if(BackendConfig.getInstance().getVersion() == BackendConfig.VERSION_MAIN){
            BackendConfig.getInstance().setVersion(BackendConfig.VERSION_RESERVE);
            checkVersion(animationRequestData);
        }else {
            BackendConfig.getInstance().setVersion(BackendConfig.VERSION_MAIN);
            setToonStatus(Toon.getInstance().getLastVideoPath() == null ?
                    ToonStatus.TOON_STATUS_IDLE : ToonStatus.TOON_STATUS_STOPPED);
            AuxDialogs.showGenerationError(this);
            mIsGenerating = false;
        }
    }
    private void checkAbuse(final AnimationRequestData animationRequestData) {
        ArrayList<Command> talkCommands = Toon.getInstance().getCachedTalkCommands();
        // With no spoken text there is nothing to screen, so the flow goes straight to the version
        // check.
        if(talkCommands.size() == 0) {
            checkVersion(animationRequestData);
        }else {
            AbuseRequestData abuseRequestData = new AbuseRequestData(Commands.toPlainText(talkCommands));
            final Context self = this;
            ToonClient.postAbuse(getApplicationContext(), new Gson().toJson(abuseRequestData), new ToonClient.ResponseHandler() {
                @Override
                public void onSuccess(final String response) {
                    try {
                        AbuseResponseData abuseResponseData = new Gson().fromJson(response, AbuseResponseData.class);
                        // A rejected text stops the render, restores the previous screen status
                        // and shows the abuse dialog.
                        if(abuseResponseData.approved){
                            checkVersion(animationRequestData);
                        }else {
                            ToonStatus status = Toon.getInstance().getLastVideoPath() == null ?
                                    ToonStatus.TOON_STATUS_IDLE : ToonStatus.TOON_STATUS_STOPPED;
                            setToonStatus(status);
                            mIsGenerating = false;
                            AuxDialogs.showAbuseAlert(self);
                        }
                    } catch (Exception ex) {
                        checkVersion(animationRequestData);
                    }
                }

                @Override
                public void onError(final Exception e) {
                    checkVersion(animationRequestData);
                }
            });
        }
    }

    private void checkVersion(final AnimationRequestData animationRequestData){
        final Activity activity = CreateToonActivity.this;
        ToonClient.getVersions(getApplicationContext(), new ToonClient.ResponseHandler() {
            @Override
            public void onSuccess(final String response) {
                try {
                    Versions versions = new Gson().fromJson(response, Versions.class);
                    // The hard-coded app version is compared with the backend minimum; a
                    // non-negative result means this build is still supported.
                    if (Common.versionCompare("1.1.1", versions.minActualVersion) >= 0) {
                        boolean talkz = false;
                        Map<String, Boolean> avatarsVisibility = null;
                        // An entry for this exact version wins and ends the loop; a "general"
                        // entry applies only until such an entry is found, so the exact entry wins
                        // in either order.
                        for (AppVersions appVersions : versions.apps) {
                            if (appVersions.version.equals("1.1.1")) {
                                talkz = appVersions.talkz;
                                avatarsVisibility = appVersions.characters;
                                break;
                            }
                            if (appVersions.version.equals("general")) {
                                talkz = appVersions.talkz;
                                avatarsVisibility = appVersions.characters;
                            }
                        }

                        int talkzVisibility = talkz ? View.VISIBLE : View.INVISIBLE;
                        // Guards against the talkz view not being set when the reply arrives.
                        if (mTalkz != null) {
                            mTalkz.setVisibility(talkzVisibility);
                        }

                        SharedPreferences prefs = activity.getSharedPreferences("com.taldavan.fb", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEdit = prefs.edit();
                        prefsEdit.putInt("com.taldavan.fb.TALKZ_VISIBILITY", talkzVisibility);
                        // Each avatar flag is applied to the matching known avatar and persisted
                        // under a key with the avatar name, so the next launch starts with the
                        // same visibility; unknown names are stored but not applied.
                        if (avatarsVisibility != null && !avatarsVisibility.isEmpty()) {
                            for (Map.Entry<String, Boolean> avatarEntry : avatarsVisibility.entrySet()) {
                                Avatar avatar = Common.AVATAR_BY_NAME.get(avatarEntry.getKey());
                                if (avatar != null) {
                                    avatar.setVisibility(avatarEntry.getValue());
                                }
                                prefsEdit.putBoolean("com.taldavan.fb." + avatarEntry.getKey(), avatarEntry.getValue());
                            }
                        }
                        prefsEdit.putString("com.taldavan.fb.PREVIOUS_VERSION", "1.1.1");
                        prefsEdit.apply();
                        // The onCreate refresh passes null and stops here; a render request
                        // continues to the animation call.
                        if (animationRequestData != null) {
                            sendAnimationRequest(animationRequestData);
                        }
                    } else {
                        ToonStatus status = Toon.getInstance().getLastVideoPath() == null ?
                                ToonStatus.TOON_STATUS_IDLE : ToonStatus.TOON_STATUS_STOPPED;
                        setToonStatus(status);
                        mIsGenerating = false;
                        // The build is below the backend minimum, so the render is dropped and an
                        // update dialog is shown.
                        AuxDialogs.showNeedUpdate(activity, false);
                    }
                } catch (Exception ex) {
                    // An unreadable version reply does not block a pending render.
                    if (animationRequestData != null) {
                        sendAnimationRequest(animationRequestData);
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                // An unknown host means no network, so no reserve backend is tried; any other
                // error switches the backend and retries.
                if(e instanceof UnknownHostException){
                    ToonStatus status = Toon.getInstance().getLastVideoPath() == null ?
                            ToonStatus.TOON_STATUS_IDLE : ToonStatus.TOON_STATUS_STOPPED;
                    setToonStatus(status);
                    mIsGenerating = false;
                    AuxDialogs.showNoInternetConnection(activity);
                }else {
                    switchBackendConfig(animationRequestData);
                }
            }
        });
    }
    private void sendAnimationRequest(final AnimationRequestData animationRequestData){
        String postData = new Gson().toJson(animationRequestData);
        // Both a failed call and an unreadable reply go to switchBackendConfig, which retries once
        // on the other backend.
        ToonClient.post(getApplicationContext(), postData, new ToonClient.ResponseHandler() {
            @Override
            public void onSuccess(final String response) {
                Log.e("response", response);
                try {
                    AnimationResponseData animationResponseData = new Gson().fromJson(response, AnimationResponseData.class);
                    processAnimationResponseData(animationResponseData);
                } catch (Exception e) {
                    switchBackendConfig(animationRequestData);
                }
            }

            @Override
            public void onError(final Exception e) {
                switchBackendConfig(animationRequestData);
            }
        });

    }
    private void processAnimationResponseData(AnimationResponseData animationResponseData){
        // Only an "ok" result, compared without case, leads to downloads; anything else ends in
        // rollbackDownload.
        if(animationResponseData.result.equalsIgnoreCase("ok")) {
            final Toon toon = Toon.getInstance();
            // The clip URL is the Toon base URL plus the name of the first rendered scenario.
            final String videoUrl = toon.getBaseUrl()+ animationResponseData.renderedScenario[0].name;
            // The preview URL swaps the last extension for ".preview.png"; for example "clip.mp4"
            // becomes "clip.preview.png".
            final String imageUrl = videoUrl.substring(0, videoUrl.lastIndexOf(".")) + ".preview.png";

            // The preview is downloaded first and the video only after it succeeds; a failure at
            // either step rolls back.
            downloadPreview(imageUrl, new ToonClient.DownloadHandler() {
                @Override
                public void onSuccess(final File previewFile) {
                    downloadVideo(videoUrl, new ToonClient.DownloadHandler() {
                        @Override
                        public void onSuccess(final File videoFile) {
                            mIsGenerating = false;
                            // Paths, URLs and the message are kept on Toon so share mode, restarts
                            // and the share report can use them later.
                            toon.setLastVideoPath(videoFile.getAbsolutePath());
                            toon.setLastPreviewPath(previewFile.getAbsolutePath());
                            toon.setLastVideoUrl(videoUrl);
                            toon.setLastPreviewUrl(imageUrl);
                            // Records the text this clip was rendered from; afterTextChanged
                            // compares against it to decide send mode.
                            toon.setLastMessageString();
                            mToonPlayer.setVideoPath(videoFile.getAbsolutePath());
                            mIsVideoStopped = false;
                            if("fb".equals(BuildConfig.FLAVOR)) {
                                mAnimateButton.setImageResource(R.drawable.messenger_bubble_small_blue);
                            } else {
                                mAnimateButton.setImageResource(R.drawable.ic_share_small);
                            }
                            mSendMode = true;
                            // Spins the play and share buttons into place to show that the clip is
                            // ready.
                            moveRotate(mToonStatus, mToonShare);
                            setToonStatus(ToonStatus.TOON_STATUS_STOPPED);

                        }

                        @Override
                        public void onError(final Exception e) {
                            rollbackDownload();
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                    rollbackDownload();
                }
            });
        }else{
            rollbackDownload();
        }
    }

    private void downloadPreview(String imageUrl, ToonClient.DownloadHandler downloadHandler) {
        // The suffix sets the extension of the downloaded file.
        ToonClient.download(getApplicationContext(), imageUrl, ".png", downloadHandler);
    }

    private void downloadVideo(String videoUrl, ToonClient.DownloadHandler downloadHandler) {
        ToonClient.download(getApplicationContext(), videoUrl, ".mp4", downloadHandler);
    }

    private void rollbackDownload() {
        // Restores the stopped state when an older clip is still available, otherwise idle, and
        // shows the generation error.
        mIsGenerating = false;
        setToonStatus(Toon.getInstance().getLastVideoPath() == null ?
                ToonStatus.TOON_STATUS_IDLE : ToonStatus.TOON_STATUS_STOPPED);
        AuxDialogs.showGenerationError(this);

    }


    private void prepareTouchListeners(){
        View rootView = findViewById(android.R.id.content);
        // A tap on empty screen area toggles playback when no panel is open, or closes the open
        // panel unless a render is running; returning true claims the gesture so the later events
        // arrive here.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mToonStatus.setPressed(true);
                        mRect = new Rect(view.getLeft(),
                                view.getTop(),
                                view.getRight(),
                                view.getBottom());
                        return true;
                    // A move that leaves the pressed bounds falls through and is handled like a
                    // release.
                    case MotionEvent.ACTION_MOVE:
                        if (mRect.contains(view.getLeft() + (int) event.getX(),
                                view.getTop() + (int) event.getY())) {
                            return true;
                        }
                    case MotionEvent.ACTION_UP:
                        if(mCurentState == KeyboardState.NONE){
                            toggleToonPlayer();
                        }else if(!mIsGenerating){
                            hideKeyboard();
                        }
                        mToonStatus.setPressed(false);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        mToonStatus.setPressed(false);
                        return true;


                }
                return true;
            }
        });
    }

    private void showControlLayout(){
        // The play and share controls appear only when a clip exists, no render is running and no
        // input panel covers the screen.
        if(Toon.getInstance().getLastVideoPath() != null && !mIsGenerating  && mCurentState == KeyboardState.NONE) {
            mToonControlLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideControlLayout(){
        mToonControlLayout.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // Resets the panel button icons for the panel being closed before everything is hidden.
        switch (mCurentState){
            case CHARACTERS:
                mCharacterImageView.setImageAlpha(128);
                break;
            case EMOJI:
                mKeyboardImageView.setImageDrawable(mSmileImage);
                mCharacterImageView.setImageAlpha(128);
                break;
        }
        hideSoftKeyboard();
        hideEmojiKeyboardPopup(true);
        hideCharacterPopup(true);
        // Remembers the closed panel so the character button can return to it later.
        mPreviousState = mCurentState;
        mCurentState = KeyboardState.NONE;
        showControlLayout();
        mMessageText.clearFocus();
    }

    private void showSoftKeyboard(){

        // The popups are closed first so only the soft keyboard occupies the bottom area.
        hideCharacterPopup(true);
        hideEmojiKeyboardPopup(true);

        mKeyboardImageView.setImageDrawable(mSmileImage);
        mCharacterImageView.setImageAlpha(128);
        mMessageText.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // restartInput before showSoftInput makes the input method attach to the field again after
        // the popups took over.
        inputMethodManager.restartInput(mMessageText);
        inputMethodManager.showSoftInput(mMessageText, 0);

        mPreviousState = mCurentState;
        mCurentState = KeyboardState.KEYBOARD;
        hideControlLayout();
    }

    private void hideSoftKeyboard() {
        // Skipped when the layout listener did not see a keyboard on screen.
        if(mIsKeyboardShown) {
            mMessageText.clearFocus();
            mIsKeyboardShown = false;
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.restartInput(mMessageText);
            inputMethodManager.hideSoftInputFromWindow(mMessageText.getWindowToken(), 0);
        }
    }
    private void prepareDummyKeyboard() {
        mKeyboardDummy = (FrameLayout)findViewById(R.id.keyboard_dummy);
        // Starts from the resource height; the layout listener replaces it with the measured
        // keyboard height once the soft keyboard has been shown.
        KeyboardSize.height = (int)getResources().getDimension(R.dimen.keyboard_height);
        mCurentState = KeyboardState.NONE;
        mPreviousState = KeyboardState.NONE;
    }

    private void prepareCharacterWindow(){

        SharedData sharedData = TaldavanApplication.getInstance().getSharedData();
        mIsFirstCharacter = true;

        mCharactersPopup = getLayoutInflater().inflate(R.layout.popup_characters, null);
        // The popup is the same height as the keyboard and not focusable, so the text field keeps
        // focus while it is open.
        mCharactersWindow = new PopupWindow(
                mCharactersPopup,
                ViewGroup.LayoutParams.MATCH_PARENT,
                KeyboardSize.height, false);

        mChangeBottomView = mCharactersPopup.findViewById(R.id.layout_bottom_change_character_popup);
        mChangeCharacterLeftView = mCharactersPopup.findViewById(R.id.layout_left_change_character_popup);
        mChangeCharacterRightView = mCharactersPopup.findViewById(R.id.layout_right_change_character_popup);
        mScrollGradientStart = mCharactersPopup.findViewById(R.id.scroll_gradient_start);
        mScrollGradientEnd = mCharactersPopup.findViewById(R.id.scroll_gradient_end);

        mCharacterGridView = (GridView)mCharactersPopup.findViewById(R.id.characters_grid);
        // As many avatar columns as fit across the screen; see getCharacterColumnCount.
        mCharacterGridView.setNumColumns(getCharacterColumnCount());
        mCharacterGridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.avatar_width));
        mCharacterGridAdapter = new CharacterGridAdapter(mIsFirstCharacter, mCheckoutWrapper, this);
        mCharacterGridView.setAdapter(mCharacterGridAdapter);

        final View parentLayout = mCharactersPopup.findViewById(R.id.characters_parent_layout);
        // The left and right arrows both flip which avatar slot is being edited; the grid scrolls
        // to the top and slides in from the side matching the new slot.
        View.OnClickListener changeCharacterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsFirstCharacter(!mIsFirstCharacter);

                mCharacterGridAdapter.setFirstCharacterState(mIsFirstCharacter);
                mCharacterGridView.smoothScrollToPosition(0);
                if(mIsFirstCharacter) {
                    animationLeftToRight(parentLayout);
                }else {
                    animationRightToLeft(parentLayout);
                }
            }
        };
        mChangeCharacterLeftView.setOnClickListener(changeCharacterClickListener);
        mChangeCharacterRightView.setOnClickListener(changeCharacterClickListener);
        final ImageView leftArrow = (ImageView) mChangeCharacterLeftView.findViewById(R.id.img_left_change_character_popup);
        final ImageView rightArrow = (ImageView) mChangeCharacterRightView.findViewById(R.id.img_right_change_character_popup);
        // Arrows rest at alpha 179 of 255, about 70% opacity, and go fully opaque while pressed.
        leftArrow.setImageAlpha(179);
        rightArrow.setImageAlpha(179);
        View.OnTouchListener changeCharacterTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        leftArrow.setImageAlpha(255);
                        rightArrow.setImageAlpha(255);
                        mRect = new Rect(v.getLeft(),
                                v.getTop(),
                                v.getRight(),
                                v.getBottom());
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (mRect.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            return false;
                        }
                    // A move outside the bounds, a release or a cancel all return the arrows to
                    // resting alpha.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        leftArrow.setImageAlpha(179);
                        rightArrow.setImageAlpha(179);


                }
                return false;
            }
        };

        mChangeCharacterLeftView.setOnTouchListener(changeCharacterTouchListener);
        mChangeCharacterRightView.setOnTouchListener(changeCharacterTouchListener);

        int visiblePackCount = 0;

        // TreeMap keeps the pack buttons in the natural order of the pack keys, which is the order
        // they are added to the bar.
        final Map<Common.Pack, ImageView> imageButtonsByPack = new TreeMap<>();
        imageButtonsByPack.put(Common.Pack.KOLOBOK, createImageButton(R.drawable.ic_4_pack));
        imageButtonsByPack.put(Common.Pack.BLOGGERS, createImageButton(R.drawable.ic_5_pack));
        imageButtonsByPack.put(Common.Pack.NEW_SOUTH_PARK, createImageButton(R.drawable.ic_new_south_park));
        imageButtonsByPack.put(Common.Pack.SHARARAM, createImageButton(R.drawable.ic_shararam));
        imageButtonsByPack.put(Common.Pack.SOUTH_PARK, createImageButton(R.drawable.ic_south_park));

        LinearLayout container = (LinearLayout) mCharactersPopup.findViewById(R.id.buttonContainer);
        for(final Map.Entry<Common.Pack, ImageView> buttonEntry : imageButtonsByPack.entrySet()){
            buttonEntry.getValue().setImageAlpha(128);
            buttonEntry.getValue().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView imageButton = (ImageView) v;
                    SharedData sharedData = TaldavanApplication.getInstance().getSharedData();
                    // The selected pack keeps full opacity, so press highlighting applies only to
                    // the other packs.
                    if (sharedData.getShowPack() != buttonEntry.getKey()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                imageButton.setImageAlpha(255);
                                mRect = new Rect(v.getLeft(),
                                        v.getTop(),
                                        v.getRight(),
                                        v.getBottom());
                                return false;
                            case MotionEvent.ACTION_MOVE:
                                if (mRect.contains(v.getLeft() + (int) event.getX(),
                                        v.getTop() + (int) event.getY())) {
                                    return false;
                                }
                            case MotionEvent.ACTION_CANCEL:
                                imageButton.setImageAlpha(128);
                                break;
                        }
                    }
                    return false;
                }
            });

            // Packs with no avatars get no click handler and are not added to the bar.
            if(Common.getAvatarCollection(buttonEntry.getKey()).length > 0) {
                buttonEntry.getValue().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView imageButton = (ImageView) v;
                        SharedData sharedData = TaldavanApplication.getInstance().getSharedData();
                        // Choosing another pack stores it as the shown pack, resets to the first
                        // avatar slot, highlights the pack and slides the grid up.
                        if (sharedData.getShowPack() != buttonEntry.getKey()) {
                            sharedData.setShowPack(buttonEntry.getKey());
                            setIsFirstCharacter(true);
                            selectPackButton(imageButtonsByPack.values(), imageButton);
                            mCharacterGridAdapter.setFirstCharacterState(mIsFirstCharacter);
                            mCharacterGridView.smoothScrollToPosition(0);
                            animationBottomToTop(mCharacterGridView);
                        }
                    }
                });
                ++visiblePackCount;
                container.addView(buttonEntry.getValue());
            }
        }

        View scroll =mCharactersPopup.findViewById(R.id.scroll);
        // With fewer than two usable packs the selector strip is hidden; with more than three it
        // takes the remaining width through a weight of 1.
        if(visiblePackCount < 2){
            scroll.setVisibility(View.GONE);
        } else {
            selectPackButton(imageButtonsByPack.values(), imageButtonsByPack.get(sharedData.getShowPack()));
            if(visiblePackCount > 3){
                scroll.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    private ImageView createImageButton(int resId) {
        ImageView imageButton = new ImageView(this);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageButton.setImageResource(resId);
        // Resource 0 clears the background.
        imageButton.setBackgroundResource(0);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageButton;
    }

    /**
     * Buttons are matched by reference; the matching one is opaque and the rest are dimmed to 128,
     * so a null target dims every button.
     */
    private void selectPackButton(Collection<ImageView> imageButtons, View selectHeaderButton) {
        for (ImageView button : imageButtons) {
            if (button == selectHeaderButton) {
                button.setImageAlpha(255);
            } else {
                button.setImageAlpha(128);
            }
        }
    }

    /**
     * The blue color marks the first avatar slot and dark blue the second; only the arrow pointing
     * to the other slot is shown.
     */
    private void setIsFirstCharacter(boolean state) {
        mIsFirstCharacter = state;

        if (mIsFirstCharacter) {
            mChangeBottomView.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));

            mScrollGradientStart.setBackgroundResource(R.drawable.gradient_blue);
            mScrollGradientEnd.setBackgroundResource(R.drawable.gradient_blue);

            mChangeCharacterLeftView.setVisibility(View.GONE);
            mChangeCharacterRightView.setVisibility(View.VISIBLE);
        } else {
            mChangeBottomView.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_dark));

            mScrollGradientStart.setBackgroundResource(R.drawable.gradient_blue_dark);
            mScrollGradientEnd.setBackgroundResource(R.drawable.gradient_blue_dark);

            mChangeCharacterLeftView.setVisibility(View.VISIBLE);
            mChangeCharacterRightView.setVisibility(View.GONE);
        }
    }


    @SuppressLint("InflateParams")
    private void prepareEmojiKeyboardWindow(){
        mEmojiKeyboardPopup = getLayoutInflater().inflate(R.layout.popup_emoji_keyboard, null);
        mEmojiKeyboardWindow = new PopupWindow(
                mEmojiKeyboardPopup,
                ViewGroup.LayoutParams.MATCH_PARENT,
                KeyboardSize.height, false);

        ImageButton backButton =(ImageButton) mEmojiKeyboardPopup.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sends a delete key press to the text field, so it removes the character before
                // the cursor like the soft keyboard would.
                mMessageText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        backButton.setImageAlpha(153);
        backButton.setOnTouchListener(onTouchListenerImageButtonAlpha(153, 255));

        ImageButton enterButton =(ImageButton) mEmojiKeyboardPopup.findViewById(R.id.enter_button);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Inserts a line break; restoreMessageText puts one between saved command groups,
                // so each line holds one group.
                mMessageText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        });
        // Both buttons rest at alpha 153 of 255, about 60%, and go fully opaque while pressed.
        enterButton.setImageAlpha(153);
        enterButton.setOnTouchListener(onTouchListenerImageButtonAlpha(153, 255));

        updateEmojiAdapter();
    }

    private View.OnTouchListener onTouchListenerImageButtonAlpha(final int alpha, final int alphaPressed) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the button's click listener still runs after the highlight is
                // applied.
                ImageButton imageButton = (ImageButton) v;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        imageButton.setImageAlpha(alphaPressed);
                        mRect = new Rect(v.getLeft(),
                                v.getTop(),
                                v.getRight(),
                                v.getBottom());
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (mRect.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            return false;
                        }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        imageButton.setImageAlpha(alpha);

                }
                return false;
            }
        };
    }
    private View getViewForPopUp() {
        View view = findViewById(android.R.id.content);
        // When the soft keyboard is not on screen, the dummy frame takes the keyboard height so
        // the popup does not cover the input bar; when it is on screen the window has already been
        // resized, so the frame stays at zero.
        int height = mIsKeyboardShown ? 0 : KeyboardSize.height;
        mKeyboardDummy.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
    private void showCharactersPopup(){

        mCharacterImageView.setImageAlpha(255);
        mKeyboardImageView.setImageDrawable(mSmileImage);
        // The popup always opens on the first avatar slot.
        setIsFirstCharacter(true);
        mCharacterGridAdapter.setFirstCharacterState(mIsFirstCharacter);
        mCharactersWindow.setHeight(KeyboardSize.height);
        mCharactersWindow.showAtLocation(getViewForPopUp(), Gravity.BOTTOM, 0, 0);
        mPreviousState = mCurentState;
        mCurentState = KeyboardState.CHARACTERS;
        hideControlLayout();
        // The emoji popup is closed without shrinking the dummy frame, so the layout does not jump
        // while one panel replaces the other.
        hideEmojiKeyboardPopup(false);

    }
    private void hideCharacterPopup(boolean removeDummy){
        if (mCharactersWindow.isShowing()) {
            mCharactersWindow.dismiss();
        }
        // Callers pass false when another popup is about to take the same space and true when the
        // bottom area should collapse.
        if(removeDummy) {
            mKeyboardDummy.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }
    private void showEmojiKeyboardPopup(){
        mKeyboardImageView.setImageDrawable(mKeyboardImage);
        mCharacterImageView.setImageAlpha(128);
        mEmojiKeyboardWindow.setHeight(KeyboardSize.height);
        mEmojiKeyboardWindow.showAtLocation(getViewForPopUp(), Gravity.BOTTOM, 0, 0);
        mPreviousState = mCurentState;
        mCurentState = KeyboardState.EMOJI;
        hideControlLayout();
        hideCharacterPopup(false);
    }
    private void hideEmojiKeyboardPopup(boolean removeDummy){
        if (mEmojiKeyboardWindow.isShowing()) {
            mEmojiKeyboardWindow.dismiss();
        }
        if(removeDummy) {
            mKeyboardDummy.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }
    private void animationRightToLeft(final View viewToAnimate) {
        // Slides in from one full width to the right over 300 ms; animationLeftToRight starts one
        // width to the left, animationBottomToTop one height below.
        TranslateAnimation animate = new TranslateAnimation(viewToAnimate.getWidth(),0,0,0);
        animate.setDuration(300);
        viewToAnimate.startAnimation(animate);
    }
    private void animationLeftToRight(final View viewToAnimate) {
        TranslateAnimation animate = new TranslateAnimation(-viewToAnimate.getWidth(),0,0,0);
        animate.setDuration(300);
        viewToAnimate.startAnimation(animate);
    }
    private void animationBottomToTop(final View viewToAnimate) {
        TranslateAnimation animate = new TranslateAnimation(0,0,viewToAnimate.getHeight(),0);
        animate.setDuration(300);
        viewToAnimate.startAnimation(animate);
    }

    private void updateEmojiAdapter() {
        // A new adapter is built on each call because the emoji set and the column count may have
        // changed.
        GridView emojiGridView = (GridView)mEmojiKeyboardPopup.findViewById(R.id.emoji_grid);
        emojiGridView.setNumColumns(getEmojiColumnCount());
        int emojiMargin = getResources().getDimensionPixelSize(R.dimen.grid_margin_emoji);
        LinearLayout.LayoutParams emojiLayoutParams = (LinearLayout.LayoutParams)emojiGridView.getLayoutParams();
        emojiLayoutParams.setMargins(emojiMargin,0,emojiMargin,0);
        emojiGridView.setLayoutParams(emojiLayoutParams);
        emojiGridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.emoji_size));


        // The emoji list depends on the active pack and on whether a second avatar is present.
        List<Emoji> emojiArrayList = Common.getEmojiCollection(TaldavanApplication.getInstance().getSharedData()
                .getActivePack(), Toon.getInstance().hasSecondAvatar());

        final Activity activity = CreateToonActivity.this;
        EmojiGridAdapter adapter = new EmojiGridAdapter(this, emojiArrayList, new EmojiGridAdapter.OnEmojiClickListener() {
            @Override
            public void clickEmoji(Emoji emoji) {
                // Interactive emoji need two avatars; with only one, a dialog asks for the second
                // character.
                if (Toon.getInstance().getSecondAvatar() == null && emoji.getInteractive()) {
                    AuxDialogs.shownNeedSecondCharacter(activity);
                } else {
                    Editable messageEditable = mMessageText.getText();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(messageEditable);
                    EmojiImageSpan is = new EmojiImageSpan(getBaseContext(), emoji);
                    // getSelectionStart and getSelectionEnd return -1 without a selection, so both
                    // are clamped to 0. Example: a selection from 3 to 7 is replaced and the
                    // cursor lands at 3 plus the emoji length. A reversed selection (7, 3) is
                    // replaced the same way.
                    int start = Math.max(mMessageText.getSelectionStart(), 0);
                    int end = Math.max(mMessageText.getSelectionEnd(), 0);
                    int startSel = Math.min(start, end);
                    int endSel = Math.max(start, end);
                    ssb.replace(startSel, endSel, emoji.getUnicode());
                    // The exclusive span covers only the inserted emoji, so text typed next to it
                    // is not drawn as part of the image.
                    ssb.setSpan(is, startSel, startSel + emoji.getUnicode().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Setting the text runs afterTextChanged, which reparses the commands.
                    mMessageText.setText(ssb);
                    mMessageText.setSelection(startSel + emoji.getUnicode().length());
                }
            }
        });
        emojiGridView.setAdapter(adapter);
    }
    private void stopToonPlayer(){
        Toon toon = Toon.getInstance();
        // Does nothing without a clip; otherwise playback stops and the static preview comes back.
        if(toon.getLastVideoPath() != null){
            if(mToonPlayer.isPlaying()) {
                setToonStatus(ToonStatus.TOON_STATUS_STOPPED);
                mToonPlayer.stopPlayback();
            }
            mToonPlayer.setBackgroundColor(Color.WHITE);
            mToonPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void pauseToonPlayer(){
        Toon toon = Toon.getInstance();
        // Unlike stop, pause keeps the player position so playback can resume.
        if(toon.getLastVideoPath() != null) {
            if (mToonPlayer.isPlaying()) {
                setToonStatus(ToonStatus.TOON_STATUS_STOPPED);
                mToonPlayer.pause();
            }
        }
    }

    private void toggleToonPlayer(){
        Toon toon = Toon.getInstance();
        if(toon.getLastVideoPath() != null) {
            if (mToonPlayer.isPlaying()) {
                mToonPlayer.pause();
                setToonStatus(ToonStatus.TOON_STATUS_STOPPED);
                Tracker tracker = TaldavanApplication.getInstance().getTracker();
                HitBuilders.EventBuilder buttonEvent = new HitBuilders.EventBuilder()
                        .setCategory("video_pause")
                        .setAction("video_pause");
                tracker.send(buttonEvent.build());

            }else{
                // Older devices have no render-start event, so the preview is swapped for the
                // player right away.
                mIsVideoStopped = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    showToonPlayer();
                }
                mToonPlayer.start();
                setToonStatus(ToonStatus.TOON_STATUS_PLAYING);
                Tracker tracker = TaldavanApplication.getInstance().getTracker();
                HitBuilders.EventBuilder buttonEvent = new HitBuilders.EventBuilder()
                        .setCategory("video_play")
                        .setAction("video_play");
                tracker.send(buttonEvent.build());

            }
        }
    }

    private void prepareViewTreeObserver(){
        // Listens on the first child of the content view; every layout pass remeasures how much of
        // the screen the soft keyboard takes.
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // The system status bar height is subtracted when the platform exposes it.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    keypadHeight -= getResources().getDimensionPixelSize(resourceId);
                }

                // Example: root height 1920, visible bottom 1000 and a 60 px status bar give 860;
                // with 84 px of padding measured while closed, the keyboard height becomes 776 and
                // the emoji grid is rebuilt for it.
                if (keypadHeight > getResources().getDimensionPixelSize(R.dimen.min_keyboard_height)) {
                    // keyboard is opened
                    keypadHeight -= mScreenPadding;
                    if (KeyboardSize.height != keypadHeight) {
                        KeyboardSize.height = keypadHeight;
                        updateEmojiAdapter();
                    }

                    mIsKeyboardShown = true;

                } else {
                    // keyboard is closed
                    mIsKeyboardShown = false;
                    // Below the threshold the keyboard is treated as closed, and the leftover
                    // height is kept as padding for the next measurement.
                    mScreenPadding = keypadHeight;
                }
            }
        });
    }

    private void setToonStatus(ToonStatus toonStatus){
        switch (toonStatus){
            case TOON_STATUS_IDLE:
                hideControlLayout();
                mWaitGeneration.setVisibility(View.INVISIBLE);
                break;
            case TOON_STATUS_GENERATING:
                hideControlLayout();
                mWaitGeneration.setVisibility(View.VISIBLE);
                break;
            case TOON_STATUS_PLAYING:
                showControlLayout();
                mToonStatus.setBackgroundResource(R.drawable.ic_pause_state);
                mWaitGeneration.setVisibility(View.INVISIBLE);
                break;
            case TOON_STATUS_STOPPED:
                // Marks playback as not requested, which the pre-API-17 onPrepared path checks.
                mIsVideoStopped = true;
                showControlLayout();
                mToonStatus.setBackgroundResource(R.drawable.ic_play_state);
                mWaitGeneration.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void notifyIfCommandsHaveInvalidSymbols(){
        ArrayList<ArrayList<Command>> commands = Toon.getInstance().getCommands();
        if (!CommandParser.getInstance().checkCommandsValidSymbols(commands)){
            // The toast warns about unsupported characters; rendering is not blocked.
            Toast toast = Toast.makeText(this, getResources().getString(R.string.language_warning), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void restoreMessageText(){

        // Rebuilds the draft from saved command groups: each group goes on its own line, "talk"
        // values as plain text, "gag" values as emoji spans, and other types are skipped.
        mMessageText.setText("");
        ArrayList<ArrayList<Command>> commands = Toon.getInstance().restoreLastCommands();
        for(ArrayList<Command> commandsArray:commands){
            if(!mMessageText.getText().toString().isEmpty()) {
                // Text is inserted at the cursor, which insertion moves forward, so groups keep
                // their saved order.
                mMessageText.getText().insert(mMessageText.getSelectionStart(), "\n");
            }
            for(Command command:commandsArray){
                if(command.type.equalsIgnoreCase("talk")){
                    mMessageText.getText().insert(mMessageText.getSelectionStart(), command.value);
                }else {
                    if (command.type.equalsIgnoreCase("gag")) {
                        // The emoji is looked up in the active pack, with the second-avatar flag
                        // deciding which variant applies.
                        Emoji emoji = Emoji.getEmojiByValue(TaldavanApplication.getInstance().getSharedData()
                            .getActivePack(), Toon.getInstance().hasSecondAvatar(), command.value);
                        Editable messageEditable = mMessageText.getText();
                        SpannableStringBuilder ssb = new SpannableStringBuilder(messageEditable);
                        EmojiImageSpan is = new EmojiImageSpan(getBaseContext(), emoji);
                        int start = Math.max(mMessageText.getSelectionStart(), 0);
                        int end = Math.max(mMessageText.getSelectionEnd(), 0);
                        int startSel = Math.min(start, end);
                        int endSel = Math.max(start, end);
                        ssb.replace(startSel, endSel, emoji.getUnicode());
                        ssb.setSpan(is, startSel, startSel + emoji.getUnicode().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mMessageText.setText(ssb);
                        mMessageText.setSelection(startSel + emoji.getUnicode().length());
                    }
                }
            }
        }
    }

    private void updateEmojiImageSpans() {
        boolean hasSecondCharacter = Toon.getInstance().hasSecondAvatar();
        EmojiImageSpan[] emojiImageSpans = mMessageText.getSpans(EmojiImageSpan.class);
        // Spans already in the text switch their interactive emoji to match whether a second
        // avatar is present, then the text is redrawn.
        EmojiImageSpans.updateInteractiveEmojis(emojiImageSpans, hasSecondCharacter);
        mMessageText.resetText();
    }

    private void saveMessageText(){
        // The saved commands are what restoreMessageText rebuilds from on the next create.
        Toon.getInstance().saveLastCommands();
    }

    private void restoreToonPlayer(){
        String lastVideoPath= Toon.getInstance().getLastVideoPath();
        if(lastVideoPath != null){
            // Points the player at the last clip and shows the play control without starting
            // playback.
            setToonStatus(ToonStatus.TOON_STATUS_STOPPED);
            mToonPlayer.setVideoPath(lastVideoPath);
        }
    }

    private int getEmojiColumnCount(){
        int emojiWidth = getResources().getDimensionPixelSize(R.dimen.emoji_size);
        int emojiMargin = getResources().getDimensionPixelSize(R.dimen.grid_margin_emoji);
        int emojiGridSize = Common.getDisplayWidth(this);

        // Example: a 1080 px display, 16 px margins and 96 px emoji give (1080 - 32) / 96 = 10
        // columns after integer division.
        return (emojiGridSize - emojiMargin * 2) / emojiWidth;
    }

    private int getCharacterColumnCount(){
        int characterWidth = getResources().getDimensionPixelSize(R.dimen.avatar_width);
        int characterMargin = getResources().getDimensionPixelSize(R.dimen.grid_margin_character);
        int characterGridSize = Common.getDisplayWidth(this);

        // Same calculation as the emoji grid, using the avatar width and the character grid
        // margin.
        return (characterGridSize - characterMargin * 2) / characterWidth;
    }

    private void moveRotate(View v1, View v2){
        int duration = 1000;
        // With true, both animations in each set share one interpolator, so the move and the spin
        // stay in step over the 1000 ms.
        final AnimationSet firstAnimationSet = new AnimationSet(true);
        final AnimationSet secondAnimationSet = new AnimationSet(true);
        // The first view starts just beyond the left edge of its parent (its x plus its width) and
        // spins clockwise into place.
        TranslateAnimation firstMove = new TranslateAnimation(-v1.getX() - (float) v1.getWidth(), 0.0f, 0.0f, 0.0f);
        firstMove.setDuration(duration);
        RotateAnimation firstRotate = new RotateAnimation(  0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        firstRotate.setDuration(duration);
        firstAnimationSet.addAnimation(firstRotate);
        firstAnimationSet.addAnimation(firstMove);


        // The second view starts offset to the right by its own x and spins counterclockwise into
        // place.
        TranslateAnimation secondMove = new TranslateAnimation(v2.getX(), 0.0f, 0.0f, 0.0f);
        secondMove.setDuration(duration);
        RotateAnimation secondRotate = new RotateAnimation(  0, -360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        secondRotate.setDuration(duration);
        secondAnimationSet.addAnimation(secondRotate);
        secondAnimationSet.addAnimation(secondMove);


        v1.startAnimation(firstAnimationSet);
        v2.startAnimation(secondAnimationSet);
    }

    private void preparePurchaseStatusListener(){
        // Each pack SKU reports settled purchases to this activity.
        for(PackSku packSku: Common.PACK_SKUS_BY_NAME.values()){
            packSku.setOnSettlePurchaseStatusListener(this);
        }
    }

    private void prepareCheckout() {
        mCheckoutWrapper = new ActivityCheckoutWrapper(this);
        mCheckoutWrapper.prepareCheckout();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if("regular".equals("fb")) {
            mCheckoutWrapper.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onSettlePurchaseStatus() {
        if (mCharacterGridAdapter != null) {
            // The grid refresh is posted with runOnUiThread, so it runs on the UI thread whichever
            // thread reports the purchase.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCharacterGridAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The share dialog opens whether or not access was granted; a denial of the first
                // requested permission, read access, shows a warning first.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, R.string.denied_external_storage, Toast.LENGTH_LONG).show();
                }
                AuxDialogsShare.showShareDialog(this, mPicking);
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
