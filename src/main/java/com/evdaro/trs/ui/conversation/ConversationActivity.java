/*
 * Drives the screen for one relay conversation. It binds the layout's controls and forwards user
 * actions (send, end call, back, transcript email or copy) to a shared CallPresenter. It also
 * carries out the presenter's ChatView callbacks, which update the title, message list, progress
 * dialog and ended-call layout. Outgoing calls pass through a location step first: the cached
 * fused location is used when present; otherwise one high-accuracy update is requested with a 10
 * second timeout, and dialCall receives latitude and longitude as strings. The presenter is
 * attached in initViews and again on every onResume, and unsent text is carried across pause,
 * resume and saved instance state.
 */
package com.evdaro.trs.ui.conversation;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ViewStubCompat;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.conversation.entities.CallRequest;
import com.evdaro.trs.core.conversation.entities.Conversation;
import com.evdaro.trs.ui.login.LoginActivity;

import api.ApiError;
import base.BaseActivity;
import app.chat.CallPresenter;
import app.chat.ChatView;
import app.chat.MessageAdapter;
import dialog.MessageDialog;
import com.evdaro.trs.core.contacts.entities.Contact;
import app.notify.LoadingDialog;
import preferences.UserPreferences;
import app.view.BubbleTheme;
import app.incomingcall.AppLogger;
import app.incomingcall.Permissions;
import app.incomingcall.RelayTypes;
import app.incomingcall.RelayUtils;

import java.util.List;

    /**
     * Acts as the ChatView the presenter pushes UI changes to. It is also the single click
     * listener for every button and transcript option, and the touch listener of the message list.
     */
    public class ConversationActivity extends BaseActivity implements ChatView, View.OnClickListener, View.OnTouchListener {

        /**
         * Label attached to the plain-text ClipData that copyToClipboard puts on the primary clip.
         */
        private static final CharSequence CLIPBOARD_LABEL = "key_iprelay_conversation";

        private static AppLogger LOGGER = AppLogger.forClass(ConversationActivity.class);

        /**
         * Set to this activity in onCreate. It is used for accessibility announcements and string
         * lookups in callbacks.
         */
        private Context context;
        /**
         * Taken from the application object rather than created here, so its call state outlives
         * this activity instance.
         */
        private CallPresenter presenter;
        private Button endCallButton;
        private Button doneButton;
        private ImageButton backButton;
        private ImageButton jumpToLastButton;
        private TextView phoneNumberText;
        private LinearLayout sendButton;
        private EditText messageEditText;
        private RecyclerView conversationList;
        private LoadingDialog progressDialog;
        /**
         * Stays null until showConversation stores the presenter's list. The adapter holds the
         * same list, so edits made in incomingCallReceived reach the adapter once it is notified.
         */
        private List messages;
        private MessageAdapter adapter;
        private ScaleGestureDetector scaleGestureDetector;
        private View transcriptOptionsView;
        /**
         * Set when the user cancels the transcript options. After that, showEndedCallLayout no
         * longer brings them back for this instance.
         */
        private boolean transcriptDismissed;
        /**
         * Number of the current call, written by startNewCall, incomingCallReceived,
         * startEmergencyCall and startCustomerCareCall.
         */
        private String phoneNumber;
        /**
         * Created in onCreate and reused for every location lookup.
         */
        private FusedLocationProviderClient fusedLocationClient;
        /**
         * Non-null only while a location update request is pending; cancelLocationUpdate resets
         * it.
         */
        private LocationCallback locationCallback;
        /**
         * Non-null only while the location timeout is pending; cancelLocationUpdate resets it.
         */
        private Handler locationHandler;
        private static final int LOCATION_REQUEST_TIMEOUT_MILLIS = 10_000;
        /**
         * One Runnable instance is kept so that removeCallbacks in cancelLocationUpdate matches
         * the one posted by requestLocationUpdates. A fresh method reference at each call would
         * not be found and removed.
         */
        private final Runnable locationTimeoutTask = this::onLocationTimeout;

        /**
         * Asks the presenter to look up the contact for the NUMBER extra. A null or empty extra
         * skips the lookup.
         */
        private void readNumberFromIntent() {
            String number = getIntent().getStringExtra("NUMBER");
            if (!TextUtils.isEmpty(number)) {
                presenter.lookupContact(number);
            }
        }

        /**
         * Without location permission this returns at once: no call is placed and no error is
         * shown. With location services off, an ApiError with code 700 and the no-GPS message goes
         * through handleApiError, whose dialog confirmation runs checkShortConversation.
         */
        private void fetchLastLocationAndCall(String name, String ph_number) {
            if (!Permissions.hasLocationPermission()) {
                return;
            }

            if (RelayUtils.isLocationEnabled(this)) {
                LOGGER.debug("start getLastLocation() from cache");
                // The cached lookup is asynchronous. Success can still deliver a null location,
                // which placeCallWithLocation handles by asking for a fresh fix.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(location -> placeCallWithLocation(name, ph_number, location))
                        .addOnFailureListener(e -> showLocationError(e));
            } else {
                LOGGER.debug("LocationService is not enabled, showing error message");
                ApiError error = new ApiError(700);
                error.setMessage(getString(R.string.location_no_gps_msg));
                handleApiError(error, null);
            }
        }

        /**
         * Exists so focusMessageBox can post it by method reference.
         */
        private void readOutLastMessage() {
            adapter.readOutLastMessage();
        }

        /**
         * With a location, the call is dialed at once and the fix's age is logged. For example, a
         * current elapsed time of 5,000,000,000 ns and a fix taken at 3,000,000,000 ns log
         * 2,000,000,000 ns, that is 2 seconds. A null location falls back to an active update
         * request.
         */
        private void placeCallWithLocation(String name, String ph_number, Location location) {
            if (location != null) {
                LOGGER.debug("getLastLocation() success, location time duration (nanos): "
                        + (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()));
                presenter.dialCall(new CallRequest(name, ph_number,
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
            } else {
                LOGGER.debug("getLastLocation() returns null, re-fetch the location by requesting location update");
                requestLocationUpdates(name, ph_number);
            }
        }

        /**
         * Returns true for every action id, so the editor action is always consumed. Only
         * IME_ACTION_SEND actually sends.
         */
        private boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (EditorInfo.IME_ACTION_SEND == actionId) {
                sendMessage();
            }
            return true;
        }

        /**
         * Runs on the main looper 10 seconds after the request if no location arrived. Cancelling
         * first removes the callback, so a late result cannot dial after the error has been shown.
         */
        private void onLocationTimeout() {
            LOGGER.debug("Location request handler 10 secs timeout, cancel location update and show error message");
            cancelLocationUpdate();
            showLocationError(new Exception("Request Location Update TimeOut"));
        }

        /**
         * Returning false lets the Handler fall through to its own message handling. The handler
         * here is only used for postDelayed.
         */
        private static boolean ignoreMessage(Message msg) {
            return false;
        }

        /**
         * CLEAR_TOP brings an existing target back to the top. Finishing the calling activity
         * afterwards removes it from the back stack.
         */
        private void startActivityClearTop(Activity aActivity, Intent aIntent) {
            aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            aActivity.startActivity(aIntent);
            aActivity.finish();
        }

        /**
         * Uses the same code 700 as the no-GPS path but a different message. The confirmation
         * listener added in handleApiError therefore applies here too.
         */
        private void showLocationError(Exception e) {
            LOGGER.error("get device location failed: " + e.getMessage());
            ApiError error = new ApiError(700);
            error.setMessage(getString(R.string.location_fetch_fail_msg));
            handleApiError(error, null);
        }

        /**
         * Starts an active location request whose first non-empty result dials the call. Any
         * exception during setup is turned into the location error dialog.
         */
        private void requestLocationUpdates(String name, String ph_number) {
            try {
                // A new main-looper handler replaces the field on each request. The timeout posted
                // below runs on the UI thread next to the location callback.
                locationHandler = new Handler(Looper.getMainLooper(), msg -> ignoreMessage(msg));

                LocationRequest locationRequest = LocationRequest.create();
                // Updates are wanted every second, accepted as often as every 500 ms, at high
                // accuracy. The first usable fix ends the request.
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(500);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        List<Location> locationList = locationResult.getLocations();
                        // An empty batch is ignored. The request stays active until a later batch
                        // or the timeout.
                        if (!locationList.isEmpty()) {
                            // Updates are removed and the timeout cancelled before dialing, so
                            // later batches cannot place a second call.
                            cancelLocationUpdate();
                            // Only the first location of the batch is used; the batch size is
                            // logged beside it.
                            Location location = locationList.get(0);
                            LOGGER.debug("onLocationResult success, location time duration (nanos): "
                                    + (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos())
                                    + " location size:" + locationList.size());
                            presenter.dialCall(new CallRequest(name, ph_number,
                                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
                        }
                    }
                };

                LOGGER.debug("requestLocationUpdates() starting with interval of 1 sec, timeout is 10 secs");
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                // The timeout is posted only after the update request was registered. If
                // registration throws, no timeout is pending.
                locationHandler.postDelayed(locationTimeoutTask, LOCATION_REQUEST_TIMEOUT_MILLIS);
            } catch (Exception e) {
                // Any failure while building or registering the request (a SecurityException, for
                // example) ends in the same error dialog as a failed cached lookup.
                showLocationError(e);
            }
        }

        /**
         * Back navigation is left to the presenter. super is not called, so this activity is not
         * finished here.
         */
        @Override
        public void onBackPressed() {
            presenter.onBackPressed();
        }

        /**
         * Whitespace-only text is not sent: "   " trims to length 0. Clearing the box after a send
         * fires the text watcher, which disables the send button again.
         */
        private void sendMessage() {
            String message = messageEditText.getText().toString();
            if (!TextUtils.isEmpty(message) && message.trim().length() > 0) {
                presenter.sendMessage(message);
                RelayUtils.sendAccessibilityText(context, messageEditText, getString(R.string.reading_pending_messages_msg_sent));
                messageEditText.setText("");
            }
        }

        private void setClickListeners() {
            endCallButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            jumpToLastButton.setOnClickListener(this);
        }

        private void setPhoneNumberText(String numberText) {
            phoneNumberText.setText(numberText);
        }

        /**
         * The stub can be inflated only once; after that its id no longer resolves. The inflated
         * view is therefore cached and reused on later calls. The listeners are set again each
         * time, and the message box is hidden while the options show.
         */
        private void showCallEnded(long time) {
            if (transcriptOptionsView == null) {
                transcriptOptionsView = ((ViewStubCompat) findViewById(R.id.stub_transcript_options)).inflate();
            }
            RelayUtils.sendAccessibilityText(context, transcriptOptionsView, context.getString(R.string.call_ended_string));

            View messageBox = findViewById(R.id.layout_message_box);
            transcriptOptionsView.findViewById(R.id.button_email_transcript).setOnClickListener(this);
            transcriptOptionsView.findViewById(R.id.button_copy_transcript).setOnClickListener(this);
            transcriptOptionsView.findViewById(R.id.button_cancel_transcript).setOnClickListener(this);
            transcriptOptionsView.setVisibility(View.VISIBLE);
            messageBox.setVisibility(View.GONE);

            TextView dateText = transcriptOptionsView.findViewById(R.id.text_view_call_time);
            String date = RelayUtils.formatDateTime(time);
            // The call_ended_at format string gets the time formatted by
            // RelayUtils.formatDateTime.
            dateText.setText(String.format(getString(R.string.call_ended_at), date));
        }

        /**
         * The button shows only when lowercase mode is off and visible is true. Callers pass
         * adapter.isAutoScroll() as visible.
         */
        private void setJumpButtonVisible(boolean visible) {
            // hide jump button always in lowercase
            if (presenter.isLowercaseEnabled() || !visible) {
                jumpToLastButton.setVisibility(View.GONE);
            } else {
                jumpToLastButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Switches the header to the ended-call look: the end-call row is swapped for the done
         * button, and the title bar colour, back icon and name colour change. The transcript
         * options appear unless the user already dismissed them.
         */
        private void showEndedCallLayout() {
            findViewById(R.id.layout_end_call).setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);

            View titleParent = findViewById(R.id.titleParent);
            titleParent.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            backButton.setImageResource(R.drawable.ic_back_white_arrow);
            findViewById(R.id.textview_relaycalltext).setVisibility(View.GONE);
            phoneNumberText.setTextColor(getResources().getColor(R.color.color_contact_default_profile_alphabet));
            // The keyboard is hidden because the message box is about to be replaced by the
            // transcript options.
            RelayUtils.hideKeyboard(this, conversationList);

            if (!transcriptDismissed) {
                showCallEnded(System.currentTimeMillis());
            }
        }

        private void applyThemeColors(UserPreferences settings) {
            // Each branch compares the saved theme index with a BubbleTheme ordinal. An index
            // matching none of the three leaves the edit text colours unchanged.
            if (BubbleTheme.WHITE_GRAY.ordinal() == settings.getBubbleThemeIndex()) {
                messageEditText.setTextColor(Color.parseColor(MessageAdapter.BLACK_COLOR));
                messageEditText.setBackgroundColor(RelayUtils.getColorValue(this, android.R.color.white));
            } else if (BubbleTheme.BLACK_WHITE.ordinal() == settings.getBubbleThemeIndex()) {
                messageEditText.setTextColor(Color.parseColor(MessageAdapter.WHITE_COLOR));
                messageEditText.setBackgroundColor(RelayUtils.getColorValue(this, android.R.color.black));
            } else if (BubbleTheme.BLACK_YELLOW.ordinal() == settings.getBubbleThemeIndex()) {
                messageEditText.setTextColor(Color.parseColor(MessageAdapter.YELLOW_COLOR));
                messageEditText.setBackgroundColor(RelayUtils.getColorValue(this, android.R.color.black));
            }
        }

        /**
         * Each part is null-checked and nulled after use. A second call does nothing, so
         * onDestroy, the timeout and the first result can all call it.
         */
        private void cancelLocationUpdate() {
            if (locationCallback != null) {
                LOGGER.debug("cancelLocationUpdate: stop locationCallback");
                fusedLocationClient.removeLocationUpdates(locationCallback);
                locationCallback = null;
            }
            if (locationHandler != null) {
                LOGGER.debug("cancelLocationUpdate: remove callbacks");
                locationHandler.removeCallbacks(locationTimeoutTask);
                locationHandler = null;
            }
        }

        @Override
        public void copyToClipboard(String transcript) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(CLIPBOARD_LABEL, transcript);
            clipboard.setPrimaryClip(clipData);
            showToastMessage(getString(R.string.copied_to_clipboard));
        }

        /**
         * The presenter must be attached before readNumberFromIntent, since lookupContact goes
         * through it. CALL_TYPE defaults to -1 when missing, so only an explicit 0 resets the
         * presenter's call state.
         */
        private void initViews() {
            presenter = SprintIPRelayApplication.getCallPresenter();
            presenter.attachView(this);
            presenter.checkUserAuthenticated();
            Intent intent = getIntent();
            int callType = intent.getIntExtra("CALL_TYPE", -1);
            // call type 0 is an incoming call
            if (callType == 0) {
                LOGGER.debug("init() Resetting call object before initiating new incoming call");
                presenter.resetAll();
            }
            readNumberFromIntent();
            endCallButton = findViewById(R.id.btnEndCall);
            doneButton = findViewById(R.id.button_done);
            backButton = findViewById(R.id.btnBack);
            jumpToLastButton = findViewById(R.id.nav_jump_to_last_item);
            phoneNumberText = findViewById(R.id.textview_phoneNumber);
            sendButton = findViewById(R.id.btn_sendMessage);
            messageEditText = findViewById(R.id.edit_senderMessage);
            conversationList = findViewById(R.id.conversation_listview);
            // Lets onTouch pass two-finger gestures to the scale detector.
            conversationList.setOnTouchListener(this);
            LinearLayoutManager listViewManager = new LinearLayoutManager(getApplicationContext());
            conversationList.setLayoutManager(listViewManager);
            progressDialog = new LoadingDialog(this);
            messageEditText.setEnabled(true);
            messageEditText.addTextChangedListener(messageTextWatcher);
            // The shared delegate marks the adapter as scrolling whenever one of these controls
            // populates an accessibility event.
            endCallButton.setAccessibilityDelegate(accessibilityDelegate);
            sendButton.setAccessibilityDelegate(accessibilityDelegate);
            backButton.setAccessibilityDelegate(accessibilityDelegate);
            jumpToLastButton.setAccessibilityDelegate(accessibilityDelegate);
            jumpToLastButton.setVisibility(View.GONE);
            ((SimpleItemAnimator) conversationList.getItemAnimator()).setSupportsChangeAnimations(false);
            // The empty override drops accessibility events raised by the list itself. Spoken
            // output for messages comes from adapter.readOutLastMessage instead.
            conversationList.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                }
            });
            adapter = new MessageAdapter(this, R.layout.chat_layout, conversationList);
            conversationList.setAdapter(adapter);
            scaleGestureDetector =
                    new ScaleGestureDetector(this, scaleListener);
            setClickListeners();
            // Send starts disabled; the text watcher enables it once the box has text.
            setSendEnabled(false);
            messageEditText.setOnEditorActionListener(this::handleEditorAction);
        }

        @Override
        public void focusMessageBox() {
            messageEditText.setEnabled(true);
            messageEditText.requestFocus();
            RelayUtils.showKeyboard(messageEditText);
            // The read-out is posted 400 ms later instead of run now, so it happens after the input
            // method request above.
            conversationList.postDelayed(this::readOutLastMessage, 400);
        }

        /**
         * The only switch for the send button's enabled state; the text watcher, onResume and
         * initViews call it.
         */
        private void setSendEnabled(boolean enabled) {
            sendButton.setEnabled(enabled);
        }

        /**
         * Any non-empty text enables send and tells the adapter to disable inbound. Clearing the
         * text reverses both.
         */
        private final TextWatcher messageTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendEnabled(!TextUtils.isEmpty(s));
                adapter.setInboundDisabled(!TextUtils.isEmpty(s));
            }

            public void afterTextChanged(Editable s) {
            }
        };

        /**
         * Records the scale factor from each step and from the end of a pinch on the message list.
         */
        private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    float scaleFactor;
                    float finalScaleFactor;

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scaleFactor = detector.getScaleFactor();
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        finalScaleFactor = detector.getScaleFactor();

                    }
                };

        /**
         * Shared by the end-call, send, back and jump buttons. The null check covers events raised
         * before the adapter is created.
         */
        private final View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
                if (adapter != null) {
                    adapter.setScrollingFlag(true);
                }
            }
        };

        /**
         * Back and done share one path through the presenter. Email and copy are started by the
         * presenter, which later calls openIntent or copyToClipboard.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnEndCall:
                    RelayUtils.sendAccessibilityText(this, v, getString(R.string.cd_ending_call));
                    // Outbound is disabled before endCall, so the user cannot send while the call
                    // is ending.
                    adapter.setOutboundDisabled(true);
                    presenter.endCall();
                    break;
                case R.id.btnBack:
                case R.id.button_done:
                    presenter.onBackPressed();
                    break;
                case R.id.btn_sendMessage:
                    sendMessage();
                    break;
                case R.id.button_email_transcript:
                    presenter.startTranscriptEmail();
                    break;
                case R.id.button_copy_transcript:
                    presenter.startTranscriptCopy();
                    break;
                case R.id.button_cancel_transcript:
                    // Dismissing the options re-enables outbound and records the dismissal, so
                    // later ended-call layouts skip them.
                    adapter.setOutboundDisabled(false);
                    transcriptOptionsView.setVisibility(View.GONE);
                    transcriptDismissed = true;
                    break;
                case R.id.nav_jump_to_last_item:
                    adapter.resetScroll();
                    break;
            }
        }

        /**
         * The field setup runs before initViews. The NAME extra then overrides the header text.
         * Text saved in the instance state is restored after initViews, so the text watcher is in
         * place to enable send.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_conversation);

            context = this;
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            initViews();

            Intent intent = getIntent();
            if (intent != null) {
                String name = intent.getStringExtra("NAME");
                if (!TextUtils.isEmpty(name)) {
                    setPhoneNumberText(name);
                }
            }

            if (savedInstanceState != null) {
                String toSend = savedInstanceState.getString("com.evdaro.trs.KEY_MESSAGE_TO_SEND");
                if (toSend != null && toSend.length() > 0) {
                    messageEditText.setText(toSend);
                }
            }
        }

        @Override
        protected void onDestroy() {
            dismissProgress();
            RelayUtils.hideInputMethod(messageEditText);
            // Removing pending location work here stops a late result or timeout from dialing or
            // showing a dialog for a destroyed activity.
            cancelLocationUpdate();
            super.onDestroy();
        }

        @Override
        protected void onPause() {
            // The presenter is marked inactive, and the unsent text is stored with it so onResume
            // can restore it.
            presenter.setActive(false);
            String messageText = messageEditText.getText().toString();
            presenter.setSessionText(messageText);
            super.onPause();
        }

        /**
         * The session text kept by the presenter replaces the box only when it is non-empty. Send
         * is then enabled from whatever text the box holds. The presenter is re-attached before
         * initCall so its callbacks reach this instance.
         */
        @Override
        protected void onResume() {
            super.onResume();

            String messageToBeSent = presenter.getSessionText();
            LOGGER.info("onResume() messageToBeSent:" + messageToBeSent);
            if (!TextUtils.isEmpty(messageToBeSent) && messageToBeSent.length() > 0) {
                messageEditText.setText(messageToBeSent);
            }

            String messageString = messageEditText.getText().toString();
            LOGGER.info("onResume() messageString:" + messageString);
            if (!TextUtils.isEmpty(messageString) && messageString.length() > 0) {
                setSendEnabled(true);
                messageEditText.setEnabled(true);
            } else {
                setSendEnabled(false);
            }

            presenter.attachView(this);
            presenter.initCall(getIntent());
            presenter.loadUserSetting();
            // Pending notifications are flushed once the conversation is on screen.
            SprintIPRelayApplication.getNotificationHelper().flush();
            presenter.refreshCallStatus();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            // The unsent text is saved under the same key onCreate reads back.
            outState.putString("com.evdaro.trs.KEY_MESSAGE_TO_SEND", messageEditText.getText().toString());
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // User settings are saved by the presenter each time the screen stops.
            presenter.saveUserSetting();
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getPointerCount() == 2) {
                scaleGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
            return false;
        }

        /**
         * The presenter's state-change callback has no effect on this screen.
         */
        @Override
        public void onCallStateChanged(int state) {

        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onScrolled() {
        }

        @Override
        public void onCallEnded() {
            showEndedCallLayout();
        }

        @Override
        public void showCallStatus(RelayTypes.CallStatus callStatus) {
            LOGGER.info("updateUIbyCallStatus()");
            if (RelayTypes.CallStatus.CALL_CONNECTED != callStatus
                    && RelayTypes.CallStatus.CALL_EXCHANGE != callStatus
                    && RelayTypes.CallStatus.CALL_DISCONNECTED != callStatus) {
                RelayUtils.sendAccessibilityText(context, phoneNumberText, context.getString(R.string.call_connecting));
            } else {
                setTitle(getString(R.string.cd_conversation_screen));
                dismissProgress();
            }
        }

        @Override
        public void hideProgress() {
            if (adapter != null) {
                adapter.scrollIfNeeded();
                setJumpButtonVisible(adapter.isAutoScroll());
                adapter.readOutLastMessage();
            }
        }

        @Override
        public void applySettings(UserPreferences userPreferences) {
            adapter.setSettings(userPreferences);
            applyThemeColors(userPreferences);
            setJumpButtonVisible(adapter.isAutoScroll());
        }

        @Override
        public void onMessageReceived(boolean notify) {
            LOGGER.debug("messageReceived: " + notify);
            if (adapter != null) {
                if (notify) {
                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    adapter.scrollIfNeeded();
                    adapter.readOutLastMessage();
                } else {
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    adapter.setLastMessageUpdated(true);
                }
                setJumpButtonVisible(adapter.isAutoScroll());
            }
        }

        @Override
        public void showCallEndedAlert() {
            new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                    .setMessage(getString(R.string.call_ended))
                    .setTitle(getString(R.string.incoming_call) + phoneNumberText.getText())
                    .setPositiveButton(getString(R.string.dialog_positive_OK))
                    .setListener(new MessageDialog.AlertListener() {
                        @Override
                        public void onConfirmed() {
                            super.onConfirmed();
                            navigateToParent();
                        }
                    })
                    .build()
                    .show(getSupportFragmentManager(), "");

        }

        @Override
        public void showExistingCall(String name, String ph_number, List messageUiList) {
            LOGGER.debug("Existing Call in Progress. Showing existing call View");
            presenter.lookupContact(ph_number);
            if ("911".equals(ph_number) || "988".equals(ph_number)) {
                setPhoneNumberText(ph_number);
            } else {
                setPhoneNumberText(TextUtils.isEmpty(name) ? RelayUtils.formatPhoneNumber(ph_number) : name);
            }

        }

        @Override
        public void navigateToParent() {
            startActivityClearTop(this, NavUtils.getParentActivityIntent(this));
            messageEditText.setText("");
        }

        @Override
        public void startNewCall() {
            LOGGER.debug("Dialing a New call");

            String number = getIntent().getStringExtra("NUMBER");
            String name = getIntent().getStringExtra("NAME");
            if (!TextUtils.isEmpty(number)) {
                phoneNumber = number;
                if ("911".equals(phoneNumber) || "988".equals(phoneNumber)) {
                    setPhoneNumberText(number);
                } else {
                    setPhoneNumberText(TextUtils.isEmpty(name) ? RelayUtils.formatPhoneNumber(phoneNumber) : name);
                }

                fetchLastLocationAndCall(name, number);
            }
        }

        @Override
        public void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void showBackButton(boolean visible) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void showAlert(MessageDialog.AlertInfo alertInfo) {
            // A confirmation listener is built only when alertInfo is non-null. Confirming routes
            // back navigation through the presenter.
            MessageDialog.AlertListener listener = alertInfo != null ? new MessageDialog.AlertListener() {
                @Override
                public void onConfirmed() {
                    super.onConfirmed();
                    presenter.onBackPressed();
                }
            } : null;

            super.showAlert(listener);
        }

        @Override
        public void handleApiError(ApiError error, MessageDialog.AlertInfo alertInfo) {
            // A 401 resets the call state and signs out without a dialog. Any other error shows
            // the base dialog, and confirming it runs checkShortConversation.
            if (error.getCode() == 401) {
                presenter.resetAll();
                presenter.signOut();
            } else {
                MessageDialog.AlertListener listener = new MessageDialog.AlertListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.checkShortConversation();
                    }
                };

                super.handleApiError(error, listener);
            }
        }

        @Override
        public void showProgress(int titleRes, int messageRes) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public void incomingCallReceived() {
            String number = getIntent().getStringExtra("NUMBER");
            String name = getIntent().getStringExtra("NAME");
            LOGGER.debug("incomingCallReceived() phoneNumber: " + number);
            if (!TextUtils.isEmpty(number)) {
                phoneNumber = number;
                String title = number;
                if (!"911".equals(number) && !"988".equals(number)) {
                    title = TextUtils.isEmpty(name) ? RelayUtils.formatPhoneNumber(phoneNumber) : name;
                }
                setPhoneNumberText(title);
                String connectingText = getString(R.string.connecting_to) + title + "...";
                // messages stays null until showConversation supplies the list. When set, the first
                // entry is replaced by a "connecting" line.
                if (messages != null) {
                    if (messages.size() > 0) {
                        messages.remove(0);
                    }
                    messages.add(new Conversation(connectingText, System.currentTimeMillis(), Conversation.MESSAGE_FROM.SEND));
                }
                // Refreshes only when the adapter holds exactly one item, the case where the
                // connecting line is the whole conversation.
                refreshLastMessage("");
            }
        }

        @Override
        public void showEndedCall(String name, String ph_number, List messageUiList) {
            LOGGER.debug("Existing Call details Available. Call end View");
            adapter.setOutboundDisabled(true);
            showExistingCall(name, ph_number, messageUiList);
            showEndedCallLayout();
        }

        @Override
        public void showConversation(List messageUiList) {
            messages = messageUiList;
            adapter.setConversations(messages);
            adapter.scrollIfNeeded();
            setJumpButtonVisible(adapter.isAutoScroll());
        }

        @Override
        public void openIntent(Intent intent) {
            startActivity(Intent.createChooser(intent, getString(R.string.select_email_application)));
        }

        @Override
        public void openLogin() {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void refreshLastMessage(String message) {
            if (adapter != null && adapter.getItemCount() == 1) {
                adapter.notifyItemChanged(0);
                adapter.readOutLastMessage();
            }
        }

        @Override
        public void startEmergencyCall(String ph_number) {
            this.phoneNumber = ph_number;
            String name = getIntent().getStringExtra("NAME");
            if ("911".equals(phoneNumber)) {
                name = getResources().getString(R.string.emergency_services);
            } else if ("988".equals(phoneNumber)) {
                name = "988";
            }
            setPhoneNumberText(phoneNumber);

            fetchLastLocationAndCall(name, ph_number);
        }

        @Override
        public void setUserProfile(Contact userProfile) {
            adapter.setContact(userProfile);
            if (adapter.getItemCount() > 0)
                adapter.notifyItemChanged(0);
        }

        @Override
        public void startCustomerCareCall() {
            phoneNumber = "8005550100";
            String name = getIntent().getStringExtra("NAME");
            if (TextUtils.isEmpty(name)) {
                name = getResources().getString(R.string.tmo_accessibility_care);
            }
            setPhoneNumberText(name);

            fetchLastLocationAndCall(name, "8005550100");
        }
    }
