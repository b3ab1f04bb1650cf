/*
 * Drives the registration screen where the user types a verification code, acting as the view for
 * EmailVerificationPresenter. onCreateView binds the widgets and wires the listeners before it
 * creates the presenter, whose loadUserAddress call fills in the address label. User actions are
 * forwarded to the presenter, which reports back through the EmailVerificationView methods that
 * show dialogs, field errors or the verified state. The resend link and its 30-second countdown
 * share resendTimer and resendActive, which startCountdown, stopCountdown,
 * showEmailVerificationPrompt and onDestroy keep in step. Every dialog is stored in the single
 * dialog field, so hideProgress dismisses whichever dialog was shown last.
 */
package email.verification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evdaro.trs.R;

import activity.ActivityCallbacks;

import api.ApiError;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import base.BaseFragment;

import dialog.MessageDialog;

import alvalin.AlvaLinFragment;

public class EmailVerificationFragment extends BaseFragment implements EmailVerificationView, View.OnClickListener {
    private static AppLogger LOG = AppLogger.forClass(EmailVerificationFragment.class);
    private Button verifyButton, nextButton;
    private ImageView backButton, codeAvailableIcon;
    private EditText codeInput;
    /**
     * True while a resend countdown runs. startCountdown sets it, and stopCountdown or
     * showEmailVerificationPrompt clear it.
     */
    private Boolean resendActive = false;

    /**
     * Set in onAttach. bindViews reads strings through it, so views can only be bound after the
     * fragment is attached.
     */
    private Context context;
    /**
     * Stays null when the host activity does not implement ActivityCallbacks. openNextScreen uses
     * it to show the next fragment.
     */
    private ActivityCallbacks listener;
    private LinearLayout contentLayout;
    /**
     * Holds the most recently shown dialog, because each show method replaces it. As a result,
     * hideProgress may dismiss an error or info dialog rather than the progress one.
     */
    private MessageDialog dialog;
    private EmailVerificationPresenter presenter;
    private Button supportButton;
    private TextView emailLabel, resendLabel, supportLabel,
            verifiedMessage, resendTimeCountView;
    /**
     * Non-null once a countdown has started. onDestroy cancels it so that no further ticks arrive
     * after the fragment is destroyed.
     */
    private CountDownTimer resendTimer;

    /// Instanced Listeners
    private View.OnFocusChangeListener focusChangeListener =
            (v, focused) -> onCodeFocusChanged(v, focused);

    /**
     * Re-evaluates the verify button on every edit. Only onTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Passing true skips setError, so typing never raises the required or invalid-code
            // message. Those messages appear only when focus leaves the field.
            updateVerifyButtonState(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected View.OnClickListener verifyClickListener = v -> onVerifyClicked(v);
    protected View.OnClickListener resendClickListener = v -> onResendClicked(v);
    protected View.OnClickListener supportLinkClickListener = v -> onSupportClicked(v);

    @Override
    public void onAttach(Context context) {
        this.context = context;
        if (context instanceof ActivityCallbacks) {
            listener = (ActivityCallbacks) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views that setupListeners registers with this fragment. Verify, resend
        // and the support label use their own lambda listeners instead.
        switch (v.getId()) {
            case R.id.btnBack:
                presenter.onBackClicked();
                break;
            case R.id.btnSupport:
                contactSupport();
                break;
            case R.id.verification_button_next:
                // The next button is made visible by showVerifiedState.
                presenter.onContinueClicked();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_verification,
                container, false);
        // Views are bound before initPresenter because loadUserAddress may call back into
        // showEmail, which writes to emailLabel.
        bindViews(view);
        initPresenter();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its callbacks no longer touch this fragment's views.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupListeners() {
        codeInput.setOnEditorActionListener(
                (v, actionId, event) -> onCodeEditorAction(v, actionId, event));

        backButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        verifyButton.setOnClickListener(verifyClickListener);
        resendLabel.setOnClickListener(resendClickListener);
        nextButton.setOnClickListener(this);
        supportLabel.setOnClickListener(supportLinkClickListener);

        // Draws the resend link in its enabled colour, since no countdown is running yet.
        setupResendText(true);
        setupSupportText();

        codeInput.setOnFocusChangeListener(focusChangeListener);
        codeInput.addTextChangedListener(textWatcher);
    }

    private void initPresenter() {
        presenter = new EmailVerificationPresenter();
        presenter.attachView(this);
        presenter.loadUserAddress();
    }

    private void bindViews(View view) {
        initBaseViews(view);
        // The activity title and the toolbar title are both set to the same registration string.
        getActivity().setTitle(getString(R.string.registration_verification));
        setupRegistrationProgress(view);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(context.getString(R.string.registration_verification));
        supportButton = view.findViewById(R.id.btnSupport);
        supportButton.setText(context.getResources().getString(R.string.contact_support_label));
        contentLayout = view.findViewById(R.id.email_verify_content);
        verifiedMessage = view.findViewById(R.id.email_verified_message);
        nextButton = view.findViewById(R.id.verification_button_next);
        backButton = view.findViewById(R.id.btnBack);
        emailLabel = view.findViewById(R.id.email_showing);
        codeInput = view.findViewById(R.id.code_verify);
        codeAvailableIcon = view.findViewById(R.id.code_available);
        verifyButton = view.findViewById(R.id.btnEmailVerify);
        // The button starts disabled, with the same greyed text colour that
        // updateVerifyButtonState uses for codes that are too short.
        verifyButton.setEnabled(false);
        verifyButton.setTextColor(getActivity().getResources().getColor(R.color.color_call_type_text));
        resendLabel = view.findViewById(R.id.email_resend);
        supportLabel = view.findViewById(R.id.email_support);
        resendTimeCountView = view.findViewById(R.id.resend_time_count);
        // The countdown text stays hidden until startCountdown shows it.
        resendTimeCountView.setVisibility(View.GONE);

        // Listeners are attached last, after every field they touch has been bound.
        setupListeners();
    }

    /**
     * Uses the field's error as the validity flag. An error set by the earlier focus loss blocks
     * submission and returns focus to the field. Otherwise the keyboard is hidden and the verify
     * button's listener is fired.
     */
    private void onCodeSubmitted(TextView v) {
        boolean codeValid = codeInput.getError() == null;
        if (!codeValid) {
            codeInput.requestFocus();
            return;
        } else {
            RelayUtils.hideKeyboard(getContext(), v);
            verifyButton.performClick();
        }
    }


    /**
     * On the Done action, clearing focus runs onCodeFocusChanged with false, which sets an error
     * on a short code. The 500 ms delay lets that happen before onCodeSubmitted reads getError.
     * Returning true consumes the action, while other actions fall through to default handling.
     */
    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            codeInput.clearFocus();
            codeInput.postDelayed(() -> {
                onCodeSubmitted(v);
            }, 500);
            return true;
        }
        return false;
    }

    /**
     * Losing focus validates the code with errors set. Gaining focus hides the correct-code tick
     * because the code may be about to change.
     */
    private void onCodeFocusChanged(View v, boolean focused) {
        if (!focused) {
            updateVerifyButtonState(false);
        } else {
            codeAvailableIcon.setVisibility(View.GONE);
        }
    }

    private void onVerifyClicked(View v) {
        // The raw text is sent untrimmed, and the presenter ignores any code whose length is not
        // exactly 6.
        String code = codeInput.getText().toString();
        presenter.verifyCode(code);
    }

    /**
     * Clears the code, then disables and greys the link and starts the countdown before asking the
     * presenter for a new code. The link becomes usable again through stopCountdown, either when
     * the countdown finishes or when the resend fails.
     */
    private void onResendClicked(View v) {
        codeInput.getText().clear();
        resendLabel.setClickable(false);
        setupResendText(false);
        startCountdown();
        presenter.resendCode();
    }

    private void onSupportClicked(View v) {
        contactSupport();
    }

    /**
     * Enables the verify button once the trimmed code has at least 6 characters. For example,
     * 12345 keeps the button disabled and hides the tick, while 123456 enables it.
     */
    private void updateVerifyButtonState(Boolean showError) {
        String code = codeInput.getText().toString().trim();
        if (code.length() < 6) {
            verifyButton.setEnabled(false);
            verifyButton.setTextColor(getActivity().getResources().getColor(R.color.color_call_type_text));
            if (!showError) {
                // Only reached when showError is false. An empty code gets the required-field
                // message, and a code of 1 to 5 characters gets the invalid-code message.
                int codeError = code.isEmpty() ?
                        R.string.error_field_required :
                        R.string.error_invalid_code;
                codeInput.setError(getString(codeError));
            }
            codeAvailableIcon.setVisibility(View.GONE);
        } else {
            verifyButton.setEnabled(true);
            verifyButton.setTextColor(getActivity().getResources().getColor(R.color.text_white_gray_set));
        }
    }

    /**
     * Marks the first two registration steps as done with a check icon and primary-coloured
     * dividers, and highlights the third step. Clearing their text leaves only the icon showing on
     * the finished steps.
     */
    private void setupRegistrationProgress(View view) {
        View progressEl = view.findViewById(R.id.registration_progress);
        progressEl.setContentDescription(getString(R.string.cd_registration_step_three));
        TextView progressStage1 = progressEl.findViewById(R.id.reg_progress_address);
        View progressDividerStage1 = progressEl.findViewById(R.id.divider_stage_1);
        View progressDividerStage2 = progressEl.findViewById(R.id.divider_stage_2);
        TextView progressStage2 = progressEl.findViewById(R.id.reg_progress_security);
        TextView progressStage3 = progressEl.findViewById(R.id.reg_email_verification);

        progressStage1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step_green_check, null));
        progressStage1.setText("");
        progressDividerStage1.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        progressStage2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step_green_check, null));
        progressStage2.setText("");
        progressDividerStage2.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        progressStage3.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step1_magenta, null));
        progressStage3.setTextColor(getActivity().getResources().getColor(R.color.color_fast_scrollbar_text));

    }

    /**
     * Puts the error text on the code field, then shows an error dialog with only an OK button.
     */
    @Override
    public void showCodeNotFoundError() {
        showCodeResult(false);
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.validating_failed))
                .setMessage(getString(R.string.rgp_error_email_code_not_found))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .setListener(null)
                .build();
        dialog.show(getFragmentManager(), "");
    }

    /**
     * A valid result shows the tick icon. An invalid one sets the field error, which also makes
     * onCodeSubmitted refuse a Done action while that error stays.
     */
    private void showCodeResult(Boolean valid) {
        if (valid) {
            codeAvailableIcon.setVisibility(View.VISIBLE);
        } else {
            codeInput.setError("Incorrect code, please retry!");
        }
    }

    /**
     * Inserts the literal SUPPORT into the support_message format and draws it bold and underlined
     * in the link colour. The span's onClick only redraws the widget; the actual action comes from
     * the click listener set on supportLabel.
     */
    private void setupSupportText() {
        String supportSpannable = "SUPPORT";
        String support_string = String.format(getString(R.string.support_message), supportSpannable);
        SpannableStringBuilder builder = new SpannableStringBuilder(support_string);

        // indexOf finds the first occurrence, so if the format text itself contains SUPPORT
        // earlier, that earlier occurrence is the one styled.
        int supportStart = support_string.indexOf(supportSpannable);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }

        }, supportStart, (supportStart + supportSpannable.length()), 0);

        supportLabel.setText(builder);
    }

    /**
     * Follows the same pattern as the support text, using RESEND CODE. resendEnabled only chooses
     * the colour, link colour or light grey; callers set clickability separately on resendLabel.
     */
    private void setupResendText(Boolean resendEnabled) {
        String resendSpannable = "RESEND CODE";
        String resend2_string = String.format(getString(R.string.email_resend2), resendSpannable);
        SpannableStringBuilder builder = new SpannableStringBuilder(resend2_string);
        int resendStart = resend2_string.indexOf(resendSpannable);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(resendEnabled ? ds.linkColor : Color.LTGRAY);
                ds.setUnderlineText(true);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }, resendStart, (resendStart + resendSpannable.length()), 0);
        resendLabel.setText(builder);
    }

    private void startCountdown() {
        // 30000 ms total with 1000 ms ticks. Integer division truncates, so 29999 ms shows 29.
        // A countdown still running is cancelled first, so its finish cannot end the new one.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    String secLeft = Long.toString(millisUntilFinished / 1000);
                    // getString can throw once the fragment is detached. Any such exception is
                    // logged rather than escaping the timer callback.
                    resendTimeCountView.setText(String.format(getString(R.string.email_code_resend_time_left), secLeft));
                } catch (Exception e) {
                    LOG.error("CountDownTimer onTick error:", e);
                }
            }

            public void onFinish() {
                // When the full 30 seconds pass, the resend link is restored.
                stopCountdown();
            }
        }.start();

        resendTimeCountView.setVisibility(View.VISIBLE);
        resendActive = true;
    }

    /**
     * Restores the resend link in its enabled colour and makes it clickable again, and hides the
     * countdown text. resendTimer keeps its reference after cancel, so onDestroy cancels it again,
     * which does no harm.
     */
    private void stopCountdown() {
        resendActive = false;
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        setupResendText(true);
        resendTimeCountView.setVisibility(View.GONE);
        resendLabel.setClickable(true);
    }

    @Override
    public void showNetworkError() {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getResources().getString(R.string.dialog_title_error))
                .setMessage(getResources().getString(R.string.dialog_msg_network_unavailable))
                .setPositiveButton(getResources().getString(R.string.dialog_positive_OK))
                .setListener(null)
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void showEmail(String email) {
        String emailSpannable = email;
        String email_string = String.format(getString(R.string.email_showing), emailSpannable);
        SpannableStringBuilder builder = new SpannableStringBuilder(email_string);
        int emailStart = email_string.indexOf(emailSpannable);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }, emailStart, (emailStart + emailSpannable.length()), 0);

        emailLabel.setText(builder);
    }

    @Override
    public void showEmailVerificationPrompt() {
        showCodeResult(true);
        setupResendText(false);
        if (resendActive) {
            if (resendTimer != null) {
                resendTimer.cancel();
            }
            resendTimeCountView.setVisibility(View.GONE);
            resendActive = false;
        }
        resendLabel.setClickable(false);

        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.email_verification))
                .setMessage(getString(R.string.email_verification_message))
                .setPositiveButton(getString(R.string.label_continue))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        presenter.onContinueClicked();
                    }
                })
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void openNextScreen() {
        // Hands AlvaLinFragment to the host activity through listener.
        AlvaLinFragment fragment = new AlvaLinFragment();
        listener.showFragment(fragment, true);
    }

    @Override
    public void showCodeExpiredError() {
        showCodeResult(false);
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.validating_failed))
                .setMessage(getString(R.string.rgp_error_email_code_expired))
                .setPositiveButton(getString(R.string.resend_code))
                .setNegativeButton(getString(R.string.label_cancel))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        super.onPositiveClick();
                        resendLabel.setClickable(false);
                        setupResendText(false);
                        startCountdown();
                        presenter.resendCode();
                    }
                })
                .build();
        dialog.show(getFragmentManager(), "");
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void showLogoutPrompt(String email) {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setMessage(getString(R.string.msg_registration_logout, email))
                .setTitle(getString(R.string.registration))
                .setPositiveButton(getString(R.string.label_logout))
                .setNegativeButton(getString(R.string.label_cancel))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        goBack();
                    }
                })
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showVerifiedState() {
        contentLayout.setVisibility(View.GONE);
        verifiedMessage.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleServiceError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        if(alertInfo == null) {
            alertInfo = new MessageDialog.AlertListener() {
                @Override
                public void onNegativeClick() {
                    EmailVerificationFragment.this.contactSupport();
                    super.onNegativeClick();
                }
            };
        }
        super.handleServiceError(error, alertInfo);
    }

    @Override
    public void showProgress(int current, int total) {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.PROGRESS)
                .setMessage(getString(R.string.registration_in_progress))
                .setTitle(getString(R.string.validating_security))
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void showAlreadyVerified() {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.email_verification))
                .setMessage(getString(R.string.rgp_error_account_already_verified))
                .setPositiveButton(getString(R.string._continue))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        super.onPositiveClick();
                        presenter.onContinueClicked();
                    }
                })
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void showResendResult(Boolean success) {
        if (success) {
            dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                    .setTitle("Email Verification")
                    .setMessage("Code resend success!")
                    .setPositiveButton(getString(R.string.dialog_positive_OK))
                    .setListener(null)
                    .build();
            dialog.show(getFragmentManager(), "");
        } else {
            stopCountdown();
        }
    }
}
