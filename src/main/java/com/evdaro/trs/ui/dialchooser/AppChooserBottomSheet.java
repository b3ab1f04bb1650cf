/*
 * Shows a bottom sheet over a transparent activity that lets the user route a call to the number
 * from the "NUMBER" extra, either through the relay flow or through the device dialer. setUp
 * builds the sheet, attaches AppChooserPresenter and tells it the view is ready. A tap on either
 * row passes the choice and the remember-choice state to the presenter, and the call or relay
 * screen is started from callDirectly, openIpRelay or openConversation. Any dismissal of the sheet
 * finishes the activity, so the activity lives only as long as the sheet.
 */
package com.evdaro.trs.ui.dialchooser;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evdaro.trs.R;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

import appchooser.AppChooserPresenter;
import appchooser.AppChooserView;
import base.BaseActivity;
import app.receiver.BaseReceiver;
import app.incomingcall.AppLogger;
import app.incomingcall.Permissions;
import app.incomingcall.RelayUtils;

import java.util.List;

/*
 * App chooser activity.
 * This is a transparent activity used to pick app app either IP Relay or Native dialer for call.
 */
public class AppChooserBottomSheet extends BaseActivity implements AppChooserView, View.OnClickListener {

    private static AppLogger LOG = AppLogger.forClass(AppChooserBottomSheet.class);

    private BottomSheetDialog dialog;

    private String number;

    private AppChooserPresenter presenter;

    /**
     * Mirrors the checkbox; it starts false and is read only when a row is tapped.
     */
    private boolean rememberChoice;

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Registered as the sheet's dismiss listener in setUp, so both the dismissal in onClick and
     * any other dismissal end the activity.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    private void onRememberChanged(CompoundButton checkbox, boolean isChecked) {
        rememberChoice = isChecked;
    }

    /*
     * Query PackageManage for the system dialer, and if found replace
     * the calling app icon on the dialog with the dialer icon as a visual
     * queue to the user.
     */
    private void loadDialerIcon() {
        // Builds the same ACTION_CALL intent that callDirectly uses, so the icon comes from the
        // first activity that would handle that call; if nothing resolves, the layout's own icon
        // stays.
        Intent sysDialer = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sysDialer, PackageManager.GET_META_DATA);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            ResolveInfo info = resolveInfos.get(0);
            ImageView imageView = dialog.findViewById(R.id.image_view_native_dialer_icon);
            imageView.setImageDrawable(info.loadIcon(packageManager));
        }
    }

    private void setUp() {
        number = getIntent().getStringExtra("NUMBER");
        // Create the bottom sheet, and set dismiss listener to close activity
        presenter = new AppChooserPresenter();
        presenter.attachView(this);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.layout_app_chooser);
        dialog.setOnDismissListener(this::onDialogDismissed);
        // Touching outside does not cancel, so the sheet closes only through a row tap or another
        // dismissal path.
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.layout_item_ip_relay).setOnClickListener(this);
        dialog.findViewById(R.id.layout_item_voice_call).setOnClickListener(this);
        ((CheckBox) dialog.findViewById(R.id.checkbox_remember_choice)).setOnCheckedChangeListener(this::onRememberChanged);

        //Call show sheet method on view created
        presenter.onViewReady();
    }

    @Override
    public void callDirectly() {
        // Sets the receiver's shared active flag before placing the call, then finishes this
        // activity.
        BaseReceiver.setActive(true);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
        finish();
    }

    @Override
    public void openIpRelay() {
        LOG.debug("openIpRelayApplication: " + number);
        Intent intent = new Intent(this, TermsAndConditionActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the target as the root of a fresh task and
        // removes the activities already in it, so Back does not return to this chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("NUMBER", number);
        startActivity(intent);
    }

    @Override
    public void openConversation() {
        LOG.debug("openConversationScreen: " + number);
        Intent intent = new Intent(this, ConversationActivity.class);
        // Uses the same task-clearing flags as openIpRelay; besides the number, it passes a true
        // "number_from_devices_dialer" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("NUMBER", number);
        intent.putExtra("number_from_devices_dialer", true);
        startActivity(intent);
    }

    @Override
    public void onErrorCleared(int errorCode) {

    }

    @Override
    public void showSheet() {
        if (dialog != null) {
            // The sheet's views exist only after setContentView in setUp, so the icon is loaded
            // here, just before the sheet is shown.
            loadDialerIcon();
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including one from a view not listed below, ends in dismissDialog, which
        // finishes the activity through the dismiss listener.
        switch (v.getId()) {
            case R.id.layout_item_ip_relay:
                presenter.onIpRelaySelected(rememberChoice);
                break;

            case R.id.layout_item_voice_call:
                presenter.onVoiceCallSelected(rememberChoice);
                break;
        }

        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //window background should be transparent
        getWindow().setBackgroundDrawable(null);

        //Load all view and wire click event
        setUp();
    }

    @Override
    protected void onDestroy() {
        //Call destroy method in presenter
        presenter.detachView(true);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Callback for the managed permissions request for this activity either after read state.

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Validate call phone permission.
        if (Permissions.hasPhonePermission()) {
            callDirectly();
        } else {
            // When permission is missing, the request is repeated only if the system says a
            // rationale should be shown; otherwise nothing further happens and no call is placed.
            String phonePermission;
            // Android 11 and later check READ_PHONE_NUMBERS, and earlier versions check
            // READ_PHONE_STATE.
            if (RelayUtils.isAndroid11OrLater()) {
                phonePermission = Manifest.permission.READ_PHONE_NUMBERS;
            } else {
                phonePermission = Manifest.permission.READ_PHONE_STATE;
            }
            //Check permission rationale
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, phonePermission)) {
                requestPermission(phonePermission, 5004);
            }
        }
    }
}
