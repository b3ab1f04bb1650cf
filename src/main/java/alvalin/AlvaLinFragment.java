/*
 * Shows the identity-verification step of registration and turns presenter callbacks into
 * navigation or dialogs. onAttach captures the host context and, when the host implements
 * ActivityCallbacks, the listener used for every fragment switch. onCreateView then builds the
 * views and only afterwards creates and starts AlvaLinPresenter, so its callbacks find the views
 * ready. The presenter reaches the screen through the AlvaLinView methods, each of which either
 * replaces this fragment through the listener or shows a MessageDialog. Every shown dialog is kept
 * in one shared field, so hideProgress dismisses whichever dialog was shown last.
 */
package alvalin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evdaro.trs.R;

import app.address.EditAddressFragment;
import app.incomingcall.AppLogger;
import app.signup.SignUpFailedFragment;

import nextstep.NextStepFragment;

import base.BaseFragment;

import dialog.MessageDialog;

import api.ApiError;

import activity.ActivityCallbacks;

public class AlvaLinFragment extends BaseFragment implements AlvaLinView, View.OnClickListener {

    /**
     * Set in initPresenter on each onCreateView; the 203 branch of handleServiceError calls back
     * into it.
     */
    private AlvaLinPresenter presenter;
    private static AppLogger LOG = AppLogger.forClass(AlvaLinFragment.class);
    private Button supportButton;
    /**
     * Host context stored in onAttach; setupViews reads resources through it, which works because
     * onAttach runs before onCreateView.
     */
    private Context context;
    /**
     * Last dialog shown by any show method; each new dialog overwrites it, and hideProgress
     * dismisses only this one.
     */
    private MessageDialog dialog;
    /**
     * Stays null unless the host activity implements ActivityCallbacks; every navigation method in
     * this class calls through it.
     */
    private ActivityCallbacks listener;

    private void bindSupportListener() {
        supportButton.setOnClickListener(this);
    }

    /**
     * Attaches this fragment as the view before start, so anything start reports can reach the
     * AlvaLinView methods.
     */
    private void initPresenter() {
        presenter = new AlvaLinPresenter();
        presenter.attachView(this);
        presenter.start();
    }

    /**
     * The title goes to both the activity and the layout's toolbar_title; context is read here, so
     * this must run after onAttach.
     */
    private void setupViews(View view) {
        initBaseViews(view);
        requireActivity().setTitle(getString(R.string.registration_identity_verification));
        supportButton = view.findViewById(R.id.btnSupport);
        supportButton.setText(context.getResources().getString(R.string.contact_support_label));
        styleProgressIndicator(view);

        ((TextView) view.findViewById(R.id.toolbar_title)).setText(getString(R.string.registration_identity_verification));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> onBackClicked(v));
        bindSupportListener();
    }
    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Shows a new instance rather than reusing this one, so the retry gets a fresh presenter
     * through onCreateView.
     */
    private void reopenAlvaLin() {
        AlvaLinFragment alvaLinFragment = new AlvaLinFragment();
        listener.showFragment(alvaLinFragment, true);
    }

    /**
     * Marks the first three registration steps as finished and the fourth, identity, as the
     * current one.
     */
    private void styleProgressIndicator(View rootView) {

        View progressIndicator = rootView.findViewById(R.id.registration_progress);
        progressIndicator.setContentDescription(getString(R.string.cd_registration_step_four));
        TextView addressTrust = progressIndicator.findViewById(R.id.reg_progress_address);
        TextView addressSecurity = progressIndicator.findViewById(R.id.reg_progress_security);
        TextView emailVerification = progressIndicator.findViewById(R.id.reg_email_verification);
        TextView verifyIdentity = progressIndicator.findViewById(R.id.reg_progress_identity);

        View divider1 = progressIndicator.findViewById(R.id.divider_stage_1);
        View divider2 = progressIndicator.findViewById(R.id.divider_stage_2);
        View divider3 = progressIndicator.findViewById(R.id.divider_stage_3);

        //Address & Trust
        addressTrust.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step_green_check, null) );
        // Text is cleared so that only the check drawable shows on a finished step.
        addressTrust.setText("");
        divider1.setBackgroundColor(requireActivity().getResources().getColor(R.color.colorPrimary));

        //Security Questions
        addressSecurity.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step_green_check, null) );
        addressSecurity.setText("");
        divider2.setBackgroundColor(requireActivity().getResources().getColor(R.color.colorPrimary));

        //Email Verification
        emailVerification.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step_green_check, null) );
        emailVerification.setText("") ;

        divider3.setBackgroundColor(requireActivity().getResources().getColor(R.color.colorPrimary));
        //verify identity
        verifyIdentity.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step1_magenta, null) );
        verifyIdentity.setTextColor(requireActivity().getResources().getColor(R.color.color_fast_scrollbar_text));
    }


    @Override
    public void showAreaCodeStep() {

        SignUpFailedFragment fragment = new SignUpFailedFragment();
        listener.showFragment(fragment, true);

    }

    @Override
    public void showProgress(int title, int message) {
        // A value of -1 in either argument selects the default string: showProgress(-1, -1) shows
        // validating_security over registration_in_progress, while any other value is looked up
        // with getString.
        String dialogMessage;
        String dialogTitle;
        if(-1 != message){
            dialogMessage = getString(message);
        }else {
            dialogMessage = context.getResources().getString(R.string.registration_in_progress);
        }
        dialogTitle =  -1 != title ? getString(title) : getString(R.string.validating_security);

        MessageDialog.AlertBuilder builder = new MessageDialog.AlertBuilder(MessageDialog.AlertType.PROGRESS);
        MessageDialog info = builder.setMessage(dialogMessage)
                .setTitle(dialogTitle).build();
        // Storing the dialog here is what lets hideProgress dismiss it later.
        dialog = info;
        dialog.show(getParentFragmentManager(), "");
    }
    @Override
    public void showValidationError(ApiError apiError) {

        // Retry reopens this step and the negative button contacts support; each handler runs its
        // own action before the superclass handler.
        MessageDialog.AlertBuilder builder = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR);
        MessageDialog info = builder.setMessage(apiError.getMessage())
                .setTitle(getString(R.string.validating_failed))
                .setNegativeButton(getString(R.string.contact_support_label))
                .setPositiveButton(getString(R.string.retry))
                .setTextSize(14)
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        reopenAlvaLin();
                        super.onPositiveClick();
                    }

                    @Override
                    public void onNegativeClick() {
                        contactSupport();
                        super.onNegativeClick();

                    }
                })
                .build();
        dialog = info;
        dialog.show(getParentFragmentManager(), "");
    }

    @Override
    public void showAddressError() {

        // Same layout as the validation error, but the message is a fixed string and the positive
        // button opens the address form instead of retrying.
        MessageDialog.AlertBuilder builder = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR);
        MessageDialog info = builder.setMessage(getString(R.string.address_validation_message))
                .setTitle(getString(R.string.validating_failed))
                .setNegativeButton(getString(R.string.contact_support_label))
                .setPositiveButton(getString(R.string.update))
                .setTextSize(14)
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        openAddressForm();
                        super.onPositiveClick();
                    }

                    @Override
                    public void onNegativeClick() {
                        contactSupport();
                        super.onNegativeClick();

                    }
                })
                .build();
        dialog = info;
        dialog.show(getParentFragmentManager(), "");
    }

    @Override
    public void showServerError(ApiError apiError) {
        // Only one button here, and its positive click contacts support.
        MessageDialog.AlertBuilder builder = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR);
        MessageDialog info = builder.setMessage(apiError.getMessage())
                .setTitle(context.getResources().getString(R.string.validating_failed))
                .setPositiveButton(context.getResources().getString(R.string.contact_support_label))
                .setTextSize(14)
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        contactSupport();
                        super.onPositiveClick();
                    }
                })
                .build();
        dialog = info;
        dialog.show(getParentFragmentManager(), "");

    }

    @Override
    public void showNextSteps(String userName, String selfNumber) {
        // The user name and number go to the next step under the literal keys USERNAME and
        // SELF_NUMBER; a reader must use the same spelling.
        NextStepFragment nextStepFragment = new NextStepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SELF_NUMBER",selfNumber);
        bundle.putString("USERNAME",userName);
        nextStepFragment.setArguments(bundle);
        listener.showFragment(nextStepFragment, true);
    }

    @Override
    public void onExitRequested(MessageDialog.AlertInfo alert) {
        super.onExitRequested(new MessageDialog.AlertListener(){

            @Override
            public void onPositiveClick() {
                AlvaLinFragment.this.requireActivity().finish();
            }
        });
    }

    @Override
    public void handleServiceError(ApiError apiError, MessageDialog.AlertInfo alert) {
        if(203 ==  apiError.getCode()){
            super.showAlertDialog(getString(R.string.register_address), apiError.getMessage(), new MessageDialog.AlertListener(){
                @Override
                public void onPositiveClick() {
                    super.onPositiveClick();
                    presenter.onAddressAlertConfirmed();
                }
            });
        }else {
            super.handleServiceError(apiError, new MessageDialog.AlertListener(){
                @Override
                public void onPositiveClick() {
                    if(419 == apiError.getCode()){
                        openAddressForm();
                    }else {
                        AlvaLinFragment.this.requireActivity().finish();
                    }
                }

                @Override
                public void onNegativeClick() {
                    contactSupport();
                    super.onNegativeClick();

                }
            });

        }

    }
    @Override
    public Context getContext() {
        return  context;
    }

    @Override
    public void onAttach(Context context){
        this.context = context;
        if (context instanceof ActivityCallbacks) {
            listener = (ActivityCallbacks) context;
        }
        super.onAttach(context);

    }

    @Override
    public void hideProgress() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception exception) {
                LOG.error("hideProgress failed, error:", exception);
            }
        }

    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSupport) {
            contactSupport();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_identity_validation, container, false);
        setupViews(rootView);
        initPresenter();
        return rootView;
    }

    /**
     * Passes false where the other navigation methods pass true to showFragment.
     */
    private void openAddressForm() {
        EditAddressFragment addressFormFragment = new EditAddressFragment();
        listener.showFragment(addressFormFragment, false);
    }


}
