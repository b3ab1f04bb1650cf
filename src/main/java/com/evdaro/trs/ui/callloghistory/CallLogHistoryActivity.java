/*
 * Runs the main call-history screen: it builds the toolbar, the navigation drawer, a floating dial
 * button and an ongoing-call header over a fragment that lists past calls. User actions go to a
 * presenter created in onCreate, and the presenter calls back through this class's view methods to
 * fill the list, show the dialing or connected state, report errors and move to other screens.
 * Call state switches three things together: the header with its overlay, the dial button, and
 * whether the drawer's customer-service and sign-out items are enabled. A non-exported broadcast
 * receiver and the foreground-status callback trigger list reloads and app validation. Contact add
 * and edit results are matched back to the chosen log entry through a saved request code.
 */
package com.evdaro.trs.ui.callloghistory;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.adobe.mobile.Config;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.entities.HamburgerMenuUserDetails;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;
import com.evdaro.trs.ui.contacts.DialpadAndContactsActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.emergencyserviceinfo.EmergencyServiceInfoActivity;
import com.evdaro.trs.ui.login.LoginActivity;
import com.evdaro.trs.ui.setting.SettingsActivity;

import callui.CallLogHistoryView;
import callui.CallTimer;

import app.incomingcall.AppLogger;
import app.incomingcall.Permissions;
import app.incomingcall.RelayUtils;

import app.notify.LoadingDialog;

import api.ApiError;
import base.BaseActivity;
import dialog.MessageDialog;
import com.evdaro.trs.ui.font.FontManager;

import java.util.List;

import lifecycle.ActivityLifecycleObserver;

public class CallLogHistoryActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,CallLogHistoryView,
        View.OnClickListener, CallLogHistoryFragment.PresenterProvider{
    /**
     * One logger shared by every instance of the screen.
     */
    private static AppLogger LOG = AppLogger.forClass(CallLogHistoryActivity.class);

    private FloatingActionButton fab;
    /**
     * Set in onCreate, either newly created or recovered by its tag after recreation; most view
     * callbacks check it for null before forwarding to it.
     */
    private CallLogHistoryFragment callLogFragment;
    private TextView userNameTextView;
    /**
     * Registered at the end of initViews and unregistered in onDestroy, so the two calls stay
     * paired for the activity's lifetime.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * The name last shown in the ongoing-call header; openConversation sends it as the NAME extra,
     * and it stays null until a dialing or connected view has been shown.
     */
    private String currentName;

    /**
     * Created and attached in onCreate right after initViews, and detached in onDestroy.
     */
    private CallLogHistoryPresenter presenter;
    private View ongoingCallHeader;
    private TextView ongoingCallTextView;
    private TextView callTimeTextView;
    private TextView phoneNumberTextView;
    private TextView alphabetTextView;
    /**
     * Null until the first connected call; replaced on each showOnGoingCallView and stopped
     * whenever the call views are hidden.
     */
    private CallTimer callTimer;
    private LinearLayout endCallLayout;
    private View overlayView;
    private TextView titleTextView;
    private Context context;
    private TextView userPhoneTextView;
    private TextView appVersionTextView;
    private LoadingDialog loadingDialog;
    /**
     * The log entry last picked, set by selectCallLog, addContact or editContact; the permission
     * result reads it and the contact result clears it.
     */
    private CallLogHistory selectedCallLog;
    /**
     * Request code of the last contact add or edit, equal to that entry's id; it stays 0 until one
     * of them starts.
     */
    private int pendingRequestCode=0;


    /**
     * Reloads the call log through the presenter when the refresh action arrives; the null checks
     * skip a broadcast that lands while the fragment or presenter is unset.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.evdaro.trs.ACTION_REFRESH_CALL_LOG".equals(intent.getAction()) &&
                    callLogFragment != null && presenter != null) {
                presenter.loadCallLogHistory();
            }
        }
    }

    /**
     * Wraps the whole title in one span so the item draws in the font from FontManager; the family
     * string is left empty because the span sets the typeface directly.
     */
    private void applyTypefaceToMenuItem(MenuItem menuItem) {
        Typeface typeface = FontManager.getInstance().getTypeface(this);
        SpannableString spanString = new SpannableString(menuItem.getTitle());


        spanString.setSpan(new CustomTypefaceSpan("", typeface), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        menuItem.setTitle(spanString);
    }

    /**
     * Ignores the family name and puts the given Typeface on both the drawing paint and the
     * measuring paint, so measured widths match the glyphs actually drawn.
     */
    public class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface typeface;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);

            this.typeface = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }

    /**
     * Turns only customer service and sign out on or off; the other drawer items stay enabled. It
     * is called with false while a call is dialing or connected, and with true when the call
     * clears or ends and on every resume. The font is re-applied to every item on each call.
     */
    private void setNavigationMenuEnabled(boolean isAvailable) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem customerServiceItem = menu.findItem(R.id.nav_customer_service);
        MenuItem signOutItem = menu.findItem(R.id.nav_sign_out);
        customerServiceItem.setEnabled(isAvailable);
        signOutItem.setEnabled(isAvailable);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            applyTypefaceToMenuItem(item);
        }
    }

    /**
     * callTimer is null before any connected call, hence the check; the overlay and header are
     * hidden in either case.
     */
    private void hideOngoingCallViews() {
        if(callTimer!=null)
        {
            callTimer.stop();
        }
        overlayView.setVisibility(View.GONE);
        ongoingCallHeader.setVisibility(View.GONE);
    }

    private void openDialpad(){
        Intent intent = new Intent(CallLogHistoryActivity.this, DialpadAndContactsActivity.class);
        startActivity(intent);
    }

    private void openLogin(){
        Intent intent = new Intent(CallLogHistoryActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * On Yes, logging out is announced for accessibility and then the presenter logs out; its
     * outcome comes back through showSignedOut or showApiError, and both paths finish this screen
     * and open login.
     */
    private void confirmSignOut() {
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.confirm_signout_title))
                .setMessage(getString(R.string.confirm_sign_out_message))
                .setPositiveButton(getString(R.string.yes))
                .setNegativeButton(getString(R.string.no))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositive() {
                        super.onPositive();
                        RelayUtils.sendAccessibilityText(CallLogHistoryActivity.this,
                                userNameTextView,
                                getString(R.string.cd_logging_out));
                        presenter.logout();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "");
    }

    /**
     * Only a non-empty name is shown, and only while the header is not already visible, so a late
     * dialing update cannot replace a connected view and its timer.
     */
    private void showDialingView(String name){
        if(((!TextUtils.isEmpty(name))
                && (ongoingCallHeader.getVisibility()!=View.VISIBLE)))
        {
            this.currentName=name;
            overlayView.setVisibility(View.VISIBLE);
            phoneNumberTextView.setText(name);
            // The title-cased first character becomes the avatar letter; for example "support"
            // shows "S", and a formatted number shows whatever character it starts with.
            char letter = Character.toTitleCase(name.charAt(0));
            alphabetTextView.setText(""+letter);

            callTimeTextView.setText(getString(R.string.dialing));
            // The blinking status text marks the dialing state; showOnGoingCallView clears this
            // animation when the call connects.
            callTimeTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
            ongoingCallTextView.setVisibility(View.GONE);
            ongoingCallHeader.setVisibility(View.VISIBLE);
            callLogFragment.closeOpenItems();
            RelayUtils.sendAccessibilityText(this, ongoingCallHeader,
                    getString(R.string.dialing)+name);
        }
    }

    /**
     * Switches the header to the connected state for a non-empty name and ignores an empty one.
     * The blink is cleared, the ongoing label is shown, and a new CallTimer is built from
     * callStartTime.
     */
    private void showOnGoingCallView(String name,long callStartTime){
        LOG.debug("showOnGoingCallView() : "+name);

        if(!TextUtils.isEmpty(name))
        {
            callTimeTextView.clearAnimation();
            this.currentName = name;
            ongoingCallTextView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            phoneNumberTextView.setText(name);
            char letter = Character.toTitleCase(name.charAt(0));
            alphabetTextView.setText(""+letter);
            // The previous timer is stopped before it is replaced, so two timers never write to
            // the same text view.
            if (callTimer != null) {
                callTimer.stop();
            }
            callTimer = new CallTimer(
                    new Handler(), callTimeTextView, callStartTime);

            ongoingCallHeader.setVisibility(View.VISIBLE);
            // Any list rows left swiped open are closed so they do not sit under the overlay.
            callLogFragment.closeOpenItems();
            RelayUtils.sendAccessibilityText(this, ongoingCallHeader,
                    getString(R.string.ongoing_call)+name);
        }
    }

    private void hideFab() {

        fab.setVisibility(View.GONE);
    }

    /**
     * Turns on the connectivity and session checks of the base activity, binds every view and
     * click listener, wires the drawer toggle and registers the refresh receiver. It runs before
     * the presenter exists, so presenter callbacks always find their views assigned.
     */
    private void initViews() {
        this.setConnectivityCheckEnabled(true);
        this.setSessionCheckEnabled(true);
        context = this;
        titleTextView = findViewById(R.id.toolbar_title);
        // setTitle is overridden below to copy the title into titleTextView, which is why that
        // view is looked up just before this call.
        setTitle(getString(R.string.app_name));
        ongoingCallHeader = findViewById(R.id.layout_ongoing_call_header);
        ongoingCallHeader.setOnClickListener(this);
        overlayView = findViewById(R.id.fragment_container_overlay);
        ongoingCallTextView = findViewById(R.id.textview_ongoing_call);
        callTimeTextView = findViewById(R.id.textview_call_time);
        phoneNumberTextView = findViewById(R.id.textview_phoneNumber);
        alphabetTextView = findViewById(R.id.user_image_alphabet_textview_onGoing);
        loadingDialog = new LoadingDialog(this);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        endCallLayout = findViewById(R.id.btnEndCallOnGoing_layout);
        endCallLayout.setOnClickListener(this);

        Toolbar toolbar =  findViewById(R.id.toolbar_calllog_history);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // toolbar_title shows it
        DrawerLayout drawer =  findViewById(R.id.activity_layout_root);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with whether the drawer is currently open.
        toggle.syncState();
        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The avatar letter is hidden from accessibility because the header announcement already
        // speaks the full name.
        RelayUtils.setNotImportantForAccessibility(alphabetTextView);

        refreshReceiver = new RefreshReceiver();
        IntentFilter refreshFilter;
        refreshFilter = new IntentFilter("com.evdaro.trs.ACTION_REFRESH_CALL_LOG");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver.
        context.registerReceiver(refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Runs from onCreate and again each time the app returns to the foreground.
     */
    private void validate()
    {
        presenter.validateApplication();
    }

    /**
     * Only NAME is passed; unlike startConversation, no NUMBER extra is sent.
     */
    private void openConversation() {
        Intent homeIntent = new Intent(this, ConversationActivity.class);
        homeIntent.putExtra("NAME",currentName);
        startActivity(homeIntent);
    }

    @Override
    public CallLogHistoryPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showSignedOut() {
        LOG.debug("Sign-Out Successful");
        finish();
        openLogin();
    }

    /**
     * Only the error message is logged; a failed sign-out still ends on the login screen, just as
     * a successful one does.
     */
    @Override
    public void showApiError(ApiError error) {
        LOG.debug("Sign-Out Failed. Error:"+error.getMessage());
        finish();
        openLogin();
    }

    /**
     * Both the number and the name of the chosen entry go to the conversation screen.
     */
    @Override
    public void startConversation(CallLogHistory callLogHistory) {
        Intent intent = new Intent (getContext(), ConversationActivity.class);
        intent.putExtra("NUMBER",callLogHistory.getPhoneNumber());
        intent.putExtra("NAME",callLogHistory.getName());
        getContext().startActivity(intent);
    }

    /**
     * The own number is read from the drawer header text, which is empty until showMenuUserDetails
     * has filled it; DATA carries the on-call flag.
     */
    @Override
    public void openSettings(boolean isOnCall) {
        Intent setting = new Intent(this, SettingsActivity.class);
        setting.putExtra("SELF_NUMBER", userPhoneTextView.getText().toString());
        setting.putExtra("DATA", isOnCall);
        startActivity(setting);
    }

    /**
     * The formatted callee number is shown when the callee name is empty, and the dial button and
     * restricted drawer items are then hidden or disabled.
     */
    @Override
    public void showOnGoingCall(OnGoingCall onGoingCall) {
        showOnGoingCallView(TextUtils.isEmpty(onGoingCall.getCalleeName())
                        ? RelayUtils.formatPhoneNumber(onGoingCall.getCalleePhoneNumber())
                        : onGoingCall.getCalleeName(),
                onGoingCall.getCallStartTime());
        hideFab();
        setNavigationMenuEnabled(false);
    }

    @Override
    public void showCallInProgress() {
        showMessage(getResources().getString(R.string.another_call_in_progress));
    }

    @Override
    public void returnToLogin() {
        openLogin();
        finish();
    }

    /**
     * Both resource ids are ignored. The loading dialog is shown only if it is not already
     * showing, so repeated calls do not stack it.
     */
    @Override
    public void showProgress(int titleResId, int messageResId) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Puts the screen into the dialing state, using the same name-or-formatted-number fallback as
     * showOnGoingCall.
     */
    @Override
    public void updateOnGoingCall(OnGoingCall onGoingCall) {
        hideFab();
        setNavigationMenuEnabled(false);
        showDialingView(TextUtils.isEmpty(onGoingCall.getCalleeName())
                ? RelayUtils.formatPhoneNumber(onGoingCall.getCalleePhoneNumber())
                : onGoingCall.getCalleeName());
    }

    /**
     * Restores the idle screen without any announcement; hideOnGoingCall does the same but also
     * announces the end of the call and opens the conversation.
     */
    @Override
    public void clearOnGoingCall() {
        fab.setVisibility(View.VISIBLE);
        setNavigationMenuEnabled(true);
        hideOngoingCallViews();
    }

    @Override
    public void showMenu() {

    }

    // Declared by the view interfaces this screen shares with others; nothing calls them here.
    @Override
    public void showMenuContact(ApiError error) {
    }

    @Override
    public void onScrolled() {
    }

    @Override
    public void openDialer(String name, String number) {
    }

    /**
     * Forwarded only when the fragment exists; the position is the fragment's own list index.
     */
    @Override
    public void removeCallLogAt(int position) {
        if (callLogFragment != null) {
            callLogFragment.removeItem(position);
        }
    }

    @Override
    public void showCallLogs(List<CallLogHistory> callLogHistories) {
        if (callLogFragment != null) {
            callLogFragment.showHistory(callLogHistories);
        }
    }

    /**
     * Only the foreground status triggers validation; every other status is ignored.
     */
    @Override
    public void onStatusChanged(int status) {
        if(status == ActivityLifecycleObserver.STATUS_FOREGROUND){
            LOG.debug("dln - call log history - state changed to foreground - calling validate");
            validate();
        }
    }
    /**
     * The call-ended announcement goes out first, and the conversation then opens with the last
     * shown name before the idle views are restored.
     */
    @Override
    public void hideOnGoingCall() {
        RelayUtils.sendAccessibilityText(this, titleTextView,
                getString(R.string.cd_call_ended));
        openConversation();
        fab.setVisibility(View.VISIBLE);
        hideOngoingCallViews();
        setNavigationMenuEnabled(true);
    }
    

    @Override
    public void showCallLogError(ApiError error) {
        if (callLogFragment != null) {
            callLogFragment.showCallLogError(error);
        }
    }

    @Override
    public void showSpanishEmergencyInfo() {
        EmergencyServiceInfoActivity.start(this, getString(R.string.spanish_emergency_service_info_url));
    }

    @Override
    public void refreshCallLog() {
        if (callLogFragment != null) {
            callLogFragment.refreshData();
        }
    }

    /**
     * A number equal to "911" picks the emergency title and a warning that includes the number,
     * and Yes opens the lifeline with the name and number. Any other number picks the
     * accessibility-care title and warning, and Yes places a call by name alone. No does nothing
     * beyond closing the dialog.
     */
    @Override
    public void openEmergencyCall(final String name, final String number) {
        final String alertTitle = getString("911".equals(number)
                ? R.string.call_911_text
                : R.string.call_accessibility_care_text);
        final String alertMessage = "911".equals(number)
                ? getString(R.string.call_emergency_services_warning, number)
                : getString(R.string.call_accessibility_care_warning);
        MessageDialog.AlertBuilder builder =
                new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                        .setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(getString(R.string.yes))
                        .setListener(new MessageDialog.AlertListener() {
                            @Override
                            public void onPositive() {
                                super.onPositive();
                                if ("911".equals(number)) {
                                    openLifeline(name, number);
                                } else {
                                    placeCall(name);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no));
        MessageDialog dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The three header views are looked up in onPrepareOptionsMenu, so the single null check on
     * the name view means they have not been bound yet. The version line is the label, one space,
     * then the app version.
     */
    @Override
    public void showMenuUserDetails(HamburgerMenuUserDetails hamburgerMenuUserDetails) {
        if (userNameTextView != null) {
            String userName = hamburgerMenuUserDetails.getDisplayName();
            userNameTextView.setText(userName);

            String userPhoneNumberFormat =RelayUtils.formatPhoneNumber(hamburgerMenuUserDetails.getPhoneNumber());
            userPhoneTextView.setText(userPhoneNumberFormat);

            String appVersion = context.getString(R.string.nav_drawer_app_version)+" "+ RelayUtils.getAppVersion(context);
            appVersionTextView.setText(appVersion);
        }
    }

    /**
     * Pressing the positive button asks the presenter to retry the failed call.
     */
    @Override
    public void showCallErrorDialog(ApiError error) {
        showErrorDialog(error, new MessageDialog.AlertListener() {
            @Override
            public void onPositive() {
                super.onPositive();
                presenter.retry();
            }
        });
    }

    /**
     * Upgrade opens the app store page; Cancel only closes the dialog and leaves the user signed
     * in.
     */
    @Override
    public void showUpgradePrompt() {
        LOG.debug("Validate successful but using old version");
        MessageDialog.AlertBuilder builder =
                new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                        .setTitle(getString(R.string.upgrade_app))
                        .setMessage(getString(R.string.older_app_version))
                        .setPositiveButton(getString(R.string.dialog_positive_upgrade))
                        .setNegativeButton(getString(R.string.label_cancel))
                        .setListener(new MessageDialog.AlertListener() {
                            @Override
                            public void onPositive() {
                             RelayUtils.openPlayStore(CallLogHistoryActivity.this);
                            }
                        });
        MessageDialog dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose between upgrading and signing out;
     * signing out is announced on the dial button before the presenter logs out.
     */
    @Override
    public void showVersionNotSupported() {
        MessageDialog.AlertBuilder alertBuilder = new MessageDialog.AlertBuilder(
                MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.title_version_not_supported))
                .setMessage(getString(R.string.version_not_supported))
                .setPositiveButton(getString(R.string.dialog_positive_upgrade))
                .setNegativeButton(getString(R.string.nav_drawer_item_sign_out))
                .setCancelable(false)
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositive() {
                        RelayUtils.openPlayStore(CallLogHistoryActivity.this);
                    }

                    @Override
                    public void onNegative() {
                        RelayUtils.sendAccessibilityText(CallLogHistoryActivity.this, fab, getString(R.string.cd_logging_out));
                        presenter.logout();
                    }
                });
        alertBuilder.build().show(getSupportFragmentManager(), "");
    }

    /**
     * The selection recorded here is the entry used by lookupContactByNumber when the 5005
     * permission result arrives.
     */
    @Override
    public void selectCallLog(CallLogHistory callLogHistory) {
        // Only records the selection, for the permission result to look it up.
        this.selectedCallLog = callLogHistory;

    }


    /**
     * The request code is the log entry's id, so an entry with id 42 starts the editor with code
     * 42 and onActivityResult accepts only code 42. The finishActivityOnSaveCompleted extra asks
     * the contacts editor to return here after a save.
     */
    @Override
    public void editContact(int contactId,CallLogHistory callLogHistory) {
        this.selectedCallLog = callLogHistory;
        pendingRequestCode = callLogHistory.getId();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, pendingRequestCode);
    }

    @Override
    public void showContactEditError() {
        showMessage(getResources().getString(R.string.error_unable_to_add_edit_contact));
    }

    @Override
    public void showEnglishEmergencyInfo() {
        EmergencyServiceInfoActivity.start(this, getString(R.string.english_emergency_service_info_url));
    }

    /**
     * ACTION_INSERT_OR_EDIT with the contact item type lets the user add the number to a new or an
     * existing contact, with the phone field prefilled from the entry; the request code is set the
     * same way as in editContact.
     */
    @Override
    public void addContact(CallLogHistory callLogHistory) {
        this.selectedCallLog = callLogHistory;
        pendingRequestCode = callLogHistory.getId();
        Intent insertIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        insertIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        insertIntent.putExtra("finishActivityOnSaveCompleted", true);
        insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, callLogHistory.getPhoneNumber());
        startActivityForResult(insertIntent, pendingRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request code matches the call log id saved by addContact or
        // editContact is handled, and only when the contacts screen returned data. A result with
        // no data is ignored and keeps the selection.
        if (requestCode==pendingRequestCode && data != null)
        {
            String selfNumber = null;
            if(selectedCallLog!=null)
            {
                // The number is taken before the selection is cleared, so a later result cannot
                // reuse a stale entry; it stays null if nothing was selected.
                selfNumber = selectedCallLog.getPhoneNumber();
                selectedCallLog = null;
            }
            // The presenter gets the returned data, the request code (which is the entry id) and
            // the number of the entry.
            presenter.updateCallLogContact(data,requestCode,selfNumber);
        }
    }

    /**
     * An open drawer takes the back press first; only with the drawer closed does back reach the
     * base behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.activity_layout_root);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the clicked view's id: the dial button opens the dialpad, the header opens the
     * conversation, and end-call is announced before the presenter hangs up. After any click,
     * swiped-open list rows are closed.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fab:
                openDialpad();
                break;
            case R.id.layout_ongoing_call_header:
                openConversation();
                break;
            case R.id.btnEndCallOnGoing_layout:
                RelayUtils.sendAccessibilityText(this, view,
                        getString(R.string.cd_ending_call));
                presenter.hangUpOngoingCall();
                break;
        }
        callLogFragment.closeOpenItems();
    }


    /**
     * The order matters: the layout must be set before initViews binds views, and the presenter
     * must be attached before the fragment and validate can call it. After recreation, the
     * fragment is found again by its tag so the existing instance is reused rather than
     * duplicated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log_history);
        // Config is given the application context rather than the activity, so it does not hold a
        // reference to this screen.
        Config.setContext(getApplicationContext());

        initViews();
        presenter = new CallLogHistoryPresenter();
        presenter.attachView(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState==null) {
            callLogFragment = CallLogHistoryFragment.newInstance();
        } else {
            callLogFragment = (CallLogHistoryFragment) fragmentManager.findFragmentByTag(CallLogHistoryFragment.TAG);
        }
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container,callLogFragment, CallLogHistoryFragment.TAG)
                .commit();
        validate();
    }

    /**
     * Refreshes the application's notification helper each time the activity finishes resuming.
     */
    @Override
    protected void onPostResume(){
        super.onPostResume();
        SprintIPRelayApplication.getNotificationHelper().refresh();
    }

    /**
     * No items are added; returning true keeps the menu panel active so onPrepareOptionsMenu runs
     * and loads the drawer header details.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The loading dialog is dismissed before teardown so it is not left attached to a destroyed
     * window, and the receiver registered in initViews is removed here.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        presenter.detachView(true);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Settings are not opened directly; the request goes through watchOngoingCall on the
        // presenter, and the 911 item goes through loadUserSetting.
        if (id == R.id.nav_settings) {
            presenter.watchOngoingCall();
        } else if (id == R.id.nav_customer_service) {
            presenter.loadCustomerCareContact();
        } else if (id == R.id.nav_sign_out) {
            confirmSignOut();
        } else if(id == R.id.nav_911_info) {
            presenter.loadUserSetting();
        }

        // Returning true marks the tapped drawer item as handled and selected.
        return true;
    }

    @Override
    protected void onPause() {
        // Pauses the lifecycle data collection that onResume starts again.
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

    /**
     * The drawer header views are bound here instead of in initViews, and the user details request
     * follows right away; showMenuUserDetails depends on these assignments.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        userNameTextView =findViewById(R.id.nav_drawer_header_user_name_textview);
        userPhoneTextView =findViewById(R.id.nav_drawer_header_user_phone_textview);
        appVersionTextView =findViewById(R.id.nav_drawer_app_version_textview);
        presenter.loadUserDetails();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with code 5005 starts a contact lookup for the last selected entry once
        // contacts permission is held; the entry may be null if none was selected.
        if (requestCode == 5005) {
            if (Permissions.hasContactsPermission()) {
                presenter.lookupContactByNumber(this.selectedCallLog);
            }
        }
        // This check runs for every permission result, whatever its request code, and registers
        // the application's contacts observer whenever contacts permission is held.
        if(Permissions.hasContactsPermission()){
            SprintIPRelayApplication.registerContactsObserver();
        }
    }

    /**
     * Every resume resets the screen to the idle state; call views return only if the presenter
     * later calls updateOnGoingCall or showOnGoingCall, and authentication is checked after the
     * reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
        fab.setVisibility(View.VISIBLE);
        setNavigationMenuEnabled(true);
        hideOngoingCallViews();
        presenter.checkAuthentication();
    }

    /**
     * Closes the drawer when the screen is no longer visible, so it is shut when the user comes
     * back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DrawerLayout drawer = findViewById(R.id.activity_layout_root);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Copies the title into the custom toolbar text view as well; before initViews binds that
     * view, only the base title is set.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleTextView != null)
        {
            titleTextView.setText(title);
        }
    }

}
