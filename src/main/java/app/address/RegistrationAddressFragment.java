/*
 * Runs the address step of registration: it collects name, street, apartment, city, state, ZIP,
 * email, phone and two consent checkboxes, and hands every decision to
 * AddressRegistrationPresenter. Field listeners rebuild an AddressForm snapshot through
 * buildAddress and pass it to presenter.updateNextButton; the presenter answers through the
 * AddressView callbacks here, which show inline errors, spoken accessibility messages, progress
 * dialogs, the state list, a saved address or a verified-address dialog. The states list,
 * selectedState, the ready flag and the dialog field are shared between these callbacks and the
 * listeners. onAttach must run before onCreateView, because views read the stored context, and
 * setupViews must run before setupPresenter, because the presenter's first loads call straight
 * back into the views.
 */
package app.address;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.States;

import app.incomingcall.AppLogger;
import app.incomingcall.PhoneNumbers;
import app.incomingcall.RelayUtils;

import app.registration.RegistrationSecurityFragment;

import base.BaseFragment;

import dialog.MessageDialog;

import analytics.AnalyticsEvent;

import api.ApiError;

import activity.ActivityCallbacks;

import adapter.StateListAdapter;

import app.address2.AddressForm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Besides the AddressView callbacks, handles clicks for the back, Next and support buttons through
 * onClick; the other views get their own lambdas in bindListeners.
 */
public class RegistrationAddressFragment extends BaseFragment implements AddressView, View.OnClickListener {

    /**
     * Also returned by getScreenName.
     */
    private static final String TAG = RegistrationAddressFragment.class.getSimpleName();
    /**
     * Written to only when dismissing a dialog throws.
     */
    private static AppLogger LOG = AppLogger.forClass(RegistrationAddressFragment.class);

    /**
     * Set in onAttach and returned by the overridden getContext, so it is null until the fragment
     * is attached.
     */
    private Context context;

    private TextView toolbarTitle, advisoryLink, stateHint, verificationView, stateTick;
    private Button supportButton, nextButton;
    private EditText firstNameField, lastNameField, streetField, apartmentField, zipField, emailField, cityField,
            dobField, phoneField;
    private AddressRegistrationPresenter presenter;
    private ActivityCallbacks listener;
    private CheckBox advisoryCheck, eligibleCheck;
    private Spinner stateSpinner;
    private TextInputLayout dobLayout;

    private StateListAdapter stateAdapter;
    /**
     * The same list object backs stateAdapter, so changing it and calling notifyDataSetChanged
     * refreshes the spinner; index 0 is a slot holding the current or placeholder state, and the
     * loaded states follow it.
     */
    private List states;
    /**
     * Set only by fillAddress from a saved address; onStatesLoaded puts it into slot 0 when the
     * list arrives later.
     */
    private States selectedState;
    private ImageView backButton, emailTick;
    private ProgressBar emailProgress, stateProgress;

    /**
     * Holds the most recent progress or verified-address dialog; dismissProgress and the Change
     * button act on whichever one is stored here.
     */
    private MessageDialog dialog;
    private View addressProgress;

    /**
     * False until the first spinner selection callback, which fires during setup rather than from
     * the user; every later selection moves focus to ZIP.
     */
    private Boolean ready = false;


    public RegistrationAddressFragment() {

    }

    /**
     * Builds a fresh snapshot on every call, so it reflects the fields at that moment. Most values
     * are trimmed, but apartment and date of birth are taken as typed.
     */
    private AddressForm buildAddress() {
        AddressForm address = new AddressForm();
        address.setFirstName(firstNameField.getText().toString().trim());
        address.setLastName(lastNameField.getText().toString().trim());
        address.setAddressStreet(streetField.getText().toString().trim());
        address.setAddressApartment(apartmentField.getText().toString());
        address.setEmail(emailField.getText().toString().trim());

        // Leaves the state abbreviation unset while the list is empty or nothing is selected.
        if (states.size() > 0 && stateSpinner.getSelectedItem() != null) {
            address.setStateAbbrev(((States) stateSpinner.getSelectedItem()).getStateAbbr());
        }

        // only the five-digit part of the ZIP code is sent
        String zip = zipField.getText().toString().trim();
        // For example "12345-6789" has length 10, so it becomes "12345"; a plain "12345" is kept
        // as it is.
        if (!TextUtils.isEmpty(zip) && zip.length() > 5) {
            zip = zip.substring(0, 5);
        }
        address.setZip(zip);
        address.setDateOfBirth(dobField.getText().toString());
        address.setCity(cityField.getText().toString().trim());
        // Strips the formatting added by PhoneNumberFormattingTextWatcher, e.g. "(555) 123-4567"
        // becomes "5551234567".
        address.setPhoneNumber(phoneField.getText().toString().trim().replaceAll("[()\\s-]+", ""));
        // The advisory box maps to valid and the eligibility box to verified.
        address.setValid(advisoryCheck.isChecked());
        address.setVerified(eligibleCheck.isChecked());
        return address;
    }


    /**
     * attachView comes first so the state-list and saved-address results can call onStatesLoaded
     * and fillAddress on a view that is already bound.
     */
    private void setupPresenter() {
        presenter = new AddressRegistrationPresenter();
        presenter.attachView(this);
        presenter.loadStateList();
        presenter.loadSavedAddress();
    }



    /**
     * Looks up every view, creates the adapter over an empty states list and wires the listeners;
     * the field lookups must finish before bindListeners, which touches them all.
     */
    private void setupViews(View view) {
        initBaseViews(view);
        getActivity().setTitle(context.getResources().getString(R.string.registration_profile));

        // Starts empty; onStatesLoaded or fillAddress fills it later.
        states = new ArrayList();
        stateAdapter = new StateListAdapter(context, R.layout.layout_state_list, states);

        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(context.getResources().getString(R.string.registration_profile));
        supportButton = view.findViewById(R.id.btnSupport);
        supportButton.setText(context.getResources().getString(R.string.contact_support_label));
        backButton = view.findViewById(R.id.btnBack);


        LinearLayout rootLayout = view.findViewById(R.id.root_layout_address);
        // A touch on empty layout space hides the keyboard; onLayoutTouch returns false, so the
        // touch is not consumed.
        rootLayout.setOnTouchListener((view1, event) -> onLayoutTouch(view1, event));

        firstNameField = view.findViewById(R.id.et_first_name_reg);
        lastNameField = view.findViewById(R.id.et_last_name_reg);

        streetField = view.findViewById(R.id.et_address_street_reg);
        apartmentField = view.findViewById(R.id.et_address_apartment_reg);
        zipField = view.findViewById(R.id.et_address_zip_code_reg);
        emailField = view.findViewById(R.id.et_address_email_reg);
        cityField = view.findViewById(R.id.et_address_city_reg);
        dobField = view.findViewById(R.id.et_user_dob_reg);
        dobLayout = view.findViewById(R.id.ti_layout_dob_reg);
        phoneField = view.findViewById(R.id.et_contact_no_reg);
        addressProgress = view.findViewById(R.id.address_registration_progress);
        addressProgress.setContentDescription(getString(R.string.cd_registration_step_one));
        verificationView = view.findViewById(R.id.address_verification_view);
        stateSpinner = view.findViewById(R.id.spinner_state_reg);
        stateSpinner.setAdapter(stateAdapter);

        advisoryCheck = view.findViewById(R.id.advisory_check_reg);
        advisoryCheck.setContentDescription(getString(R.string.registration_terms_advisory));
        advisoryLink = view.findViewById(R.id.advisory_text_link);
        // Colours the plain TextView like a link, using its default link colour.
        advisoryLink.setTextColor(advisoryLink.getLinkTextColors().getDefaultColor());

        SpannableString spanString = new SpannableString(getString(R.string.advisory));
        // Underlines the whole advisory text so it reads as a link; the click itself is handled by
        // onAdvisoryLinkClick.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

        advisoryLink.setText(spanString);
        advisoryLink.setMovementMethod(LinkMovementMethod.getInstance());
        eligibleCheck = view.findViewById(R.id.eligible_check_reg);
        nextButton = view.findViewById(R.id.registration_button_next);
        emailTick = view.findViewById(R.id.email_available_tick);
        emailProgress = view.findViewById(R.id.get_email_progress);

        stateProgress = view.findViewById(R.id.get_state_progress);
        stateHint = view.findViewById(R.id.hint_state);
        stateTick = view.findViewById(R.id.text_view_state_tick);

        bindListeners();

        // Passes the fragment's root view, not the spinner, so hiding the keyboard works from the
        // window that holds the focused field.
        stateSpinner.setOnTouchListener((view1, motionEvent) ->
                onStateSpinnerTouch(view, view1, motionEvent));

    }


    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * Runs on focus loss only: a blank or whitespace-only first name gets an inline error, a
     * spoken error 500 ms later, and a disabled Next button. Non-empty text changes nothing here.
     */
    private void validateFirstName(View view, boolean hasFocus) {
        if (!hasFocus && TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            postFieldError(firstNameField, getString(R.string.cd_first_name) + getString(R.string.error_field_required));
            firstNameField.setError(getString(R.string.error_field_required));
            setNextEnabled(false);
        }
    }

    /**
     * Same focus-loss check as validateFirstName, with the last-name message.
     */
    private void validateLastName(View view, boolean hasFocus) {
        if (!hasFocus && TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            postFieldError(lastNameField, getString(R.string.cd_error_last_name) + getString(R.string.error_field_required));
            lastNameField.setError(getString(R.string.error_field_required));
            setNextEnabled(false);
        }
    }

    /**
     * Same focus-loss check for the street field.
     */
    private void validateStreet(View view, boolean hasFocus) {
        if (!hasFocus && TextUtils.isEmpty(streetField.getText().toString().trim())) {
            postFieldError(streetField, getString(R.string.cd_error_home_address) + getString(R.string.error_field_required));
            streetField.setError(getString(R.string.error_field_required));
            setNextEnabled(false);
        }
    }

    /**
     * Same focus-loss check for the city; the error it sets is what focusStateSpinner checks
     * before opening the spinner.
     */
    private void validateCity(View view, boolean hasFocus) {
        if (!hasFocus && TextUtils.isEmpty(cityField.getText().toString().trim())) {
            postFieldError(cityField, getString(R.string.cd_error_city) + getString(R.string.error_field_required));
            cityField.setError(getString(R.string.error_field_required));
            setNextEnabled(false);
        }
    }

    /**
     * Unlike the name checks, this one never disables Next itself; the presenter reports the
     * result through showPhoneRequired or showPhoneInvalid.
     */
    private void validatePhone(View view, boolean hasFocus) {
        if (!hasFocus) {
            // On focus loss the raw phone text goes to presenter.validatePhoneNumber, and the
            // keyboard is hidden.
            presenter.validatePhoneNumber(phoneField.getText().toString());
            RelayUtils.hideKeyboard(context, view);
        }
    }

    /**
     * On focus loss the presenter checks the ZIP text and may answer with showZipError.
     */
    private void validateZip(View view, boolean hasFocus) {
        if (!hasFocus) {
            presenter.validateZip(zipField.getText().toString());
        }
    }



    /**
     * Runs 500 ms after Next on the city keyboard. If validateCity flagged the city, focus goes
     * back to it; otherwise the keyboard is hidden and the spinner dropdown opens.
     */
    private void focusStateSpinner(TextView v) {
        if (cityField.getError() != null) {
            cityField.requestFocus();
        } else {
            RelayUtils.hideKeyboard(getContext(), v);
            stateSpinner.performClick();
        }
    }

    /**
     * Clearing focus fires validateCity, and the delay gives that check time to set its error
     * before focusStateSpinner reads it. Returning true consumes the action, so the default focus
     * move does not happen; other actions return false and keep their default handling.
     */
    private boolean onCityEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            cityField.clearFocus();
            cityField.postDelayed(() -> focusStateSpinner(v), 500);
            return true;
        }
        return false;
    }

    /**
     * Moves on only when the email field has no error. bindListeners hides the date-of-birth
     * field, so in that state focus goes straight to the phone field.
     */
    private void focusDobField(TextView view) {
        if (emailField.getError() == null) {
            if (dobField.getVisibility() == View.VISIBLE) {
                dobField.performClick();
                RelayUtils.hideKeyboard(getContext(), view);
            } else {
                phoneField.requestFocus();
            }
        }
    }

    /**
     * Clearing focus sends the email to presenter.checkEmail with hasFocus false; the delayed
     * focusDobField then reads whatever error has been set by that time.
     */
    private boolean onEmailEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            emailField.clearFocus();
            emailField.postDelayed(() -> focusDobField(v), 500);
            return true;
        }
        return false;
    }


    /**
     * Moves accessibility focus, not input focus, to the advisory checkbox and announces its text,
     * and only when the phone has no error.
     */
    private void focusAdvisoryCheck() {
        if (phoneField.getError() == null) {
            advisoryCheck.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            advisoryCheck.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            RelayUtils.sendAccessibilityText(getContext(), advisoryCheck, advisoryCheck.getText().toString());
        }
    }

    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            phoneField.clearFocus();
            // The delay is posted on the checkbox, which focusAdvisoryCheck acts on once the
            // phone's focus-loss validation has run.
            advisoryCheck.postDelayed(() -> focusAdvisoryCheck(), 500);
            return true;
        }
        return false;
    }


    /**
     * The terms dialog opens only when the network is connected; otherwise the network error is
     * shown without a listener.
     */
    private void onAdvisoryLinkClick(View view) {

        if (RelayUtils.isNetworkConnected()) {
            presenter.showTermsDialog();
        } else {
            showNetworkError(null);
        }

    }

    /**
     * Only announces the text through accessibility; the visible error is set separately by each
     * caller.
     */
    private void showFieldError(View view, String error) {
        RelayUtils.sendAccessibilityText(getContext(), view, error);
    }


    /**
     * Opening goes through the presenter rather than calling showDatePicker directly.
     */
    private void onDobClick(View view1) {
        presenter.showDatePicker();
    }


    private boolean onLayoutTouch(View view, MotionEvent event) {
        RelayUtils.hideKeyboard(context, view);
        return false;
    }

    /**
     * Waits 500 ms before announcing, so the announcement comes after the focus change that
     * triggered validation.
     */
    void postFieldError(View view, String error) {
        view.postDelayed(() -> showFieldError(view, error), 500);
    }

    /**
     * Returning true on that release consumes it, so the nearly empty dropdown does not open while
     * the list reloads; every other touch returns false and opens the spinner as usual.
     */
    private boolean onStateSpinnerTouch(View root, View spinner, MotionEvent event) {
        RelayUtils.hideKeyboard(context, root);
        // reload the states if only the placeholder entry is present
        if (event.getAction() == MotionEvent.ACTION_UP && stateSpinner.getCount() <= 1) {
            presenter.loadStateList();
            return true;
        }
        return false;
    }


    /**
     * Passes hasFocus on both gaining and losing focus, so the presenter decides when a check
     * should run.
     */
    private void onEmailFocusChanged(View v, boolean hasFocus) {
        presenter.checkEmail(emailField.getText().toString().trim(), hasFocus);
    }


    /**
     * DatePicker months are zero-based, so one is added and both parts are zero-padded: year 1990,
     * month 0, day 5 gives "01/05/1990", the format showDatePicker parses back.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        String mm = (month + 1) < 10 ? "0" + (month + 1) : String.valueOf(month + 1);
        String dd = day < 10 ? "0" + day : String.valueOf(day);
        String formatedDate = mm + "/" + dd + "/" + year;
        dobField.setText(formatedDate);
        // Focus moves on to the phone field and the keyboard is toggled for it.
        phoneField.requestFocus();
        RelayUtils.toggleKeyboard(getActivity());
    }

    /**
     * Reverses the IMPORTANT_FOR_ACCESSIBILITY_NO set in onStatesLoaded once the list has settled.
     */
    private void restoreStateAccessibility() {
        stateSpinner.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }


    /**
     * Removes every compound drawable, including the tick that onEmailValid places on the right.
     */
    @Override
    public void clearEmailDrawable() {
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * -1 for either resource id picks a default: message -1 shows registration_in_progress, title
     * -1 shows validating_address. The new dialog replaces the stored reference.
     */
    @Override
    public void showProgress(int title, int message) {
        String registrationMessage = -1 != message ? getString(message) : context.getResources().getString(R.string.registration_in_progress);
        String titleMessage = getString(-1 == title ? R.string.validating_address : title);

        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.PROGRESS)
                .setMessage(registrationMessage)
                .setTitle(titleMessage)
                .build();
        dialog.show(getParentFragmentManager(), "");

    }

    /**
     * An empty error picks the invalid-email text and any non-empty one picks the generic
     * validation-failed text; the passed string is never displayed.
     */
    @Override
    public void showEmailError(String error) {
        String errorText;
        if (TextUtils.isEmpty(error)) {
            errorText = context.getResources().getString(R.string.error_invalid_email);
        } else {
            errorText = getString(R.string.email_validation_failed);
        }
        postFieldError(emailField, getString(R.string.cd_error_email) + errorText);
        emailField.setError(errorText);
    }

    /**
     * Replacement goes through listener, which onAttach sets only when the host implements
     * ActivityCallbacks.
     */
    @Override
    public void showSecurityStep() {
        RegistrationSecurityFragment securityFragment = new RegistrationSecurityFragment();
        listener.replaceFragment(securityFragment, true);

    }


    /**
     * Puts the correct-mark drawable at the end of the email field, then re-evaluates Next with a
     * fresh snapshot.
     */
    @Override
    public void onEmailValid() {
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_form_correct_copy, 0);
        presenter.updateNextButton(buildAddress());
    }

    @Override
    public void showEmailRequired() {
        postFieldError(emailField, getString(R.string.cd_error_email) + getString(R.string.error_field_required));
        emailField.setError(getString(R.string.error_field_required));
    }


    /**
     * Announces immediately instead of through postFieldError's 500 ms delay.
     */
    @Override
    public void showPhoneRequired() {
        RelayUtils.sendAccessibilityText(getContext(), phoneField,
                getString(R.string.cd_error_phone) + getString(R.string.error_field_required));
        phoneField.setError(getString(R.string.error_field_required));
    }

    @Override
    public void hideEmailProgress() {
        emailProgress.setVisibility(View.GONE);
    }

    @Override
    public void showEmailProgress() {
        emailProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void showEmailInUse() {
        postFieldError(emailField, getString(R.string.cd_error_email) +
                getString(R.string.rgp_error_email_id_already_used));
        emailField.setError(getString(R.string.rgp_error_email_id_already_used));
    }


    /**
     * Leaves the screen through the activity's own back handling.
     */
    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    /**
     * Shown through listener.showFragment rather than by this fragment's own fragment manager.
     */
    @Override
    public void showTermsDialog() {
        TermsDialog dialog = new TermsDialog();
        listener.showFragment(dialog);
    }

    @Override
    public void showZipError() {
        postFieldError(zipField, getString(R.string.cd_error_zip) + getString(R.string.error_invalid_zip_code));
        zipField.setError(getString(R.string.error_invalid_zip_code));

    }


    /**
     * Returns the context stored in onAttach, which every context-based call here depends on.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Counterpart of showStateProgress: hides the loader and re-enables the spinner and its items.
     */
    @Override
    public void hideStateProgress() {
        stateProgress.setVisibility(View.GONE);
        stateAdapter.setItemsEnabled(true);
        stateSpinner.setEnabled(true);
    }

    /**
     * Does nothing when no dialog has been shown; exceptions thrown by dismiss are logged and not
     * rethrown.
     */
    @Override
    public void dismissProgress() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LOG.error("hideProgress failed, error:", e);
            }
        }
    }

    /**
     * Both refresh callbacks do the same thing: rebuild the snapshot and let the presenter
     * re-evaluate Next.
     */
    @Override
    public void refreshAddress() {
        presenter.updateNextButton(buildAddress());
    }

    @Override
    public void refreshAddressAgain() {
        presenter.updateNextButton(buildAddress());
    }

    /**
     * Disables the spinner and its adapter items while the state list loads, so a half-loaded list
     * cannot be picked.
     */
    @Override
    public void showStateProgress() {
        stateProgress.setVisibility(View.VISIBLE);
        stateAdapter.setItemsEnabled(false);
        stateSpinner.setEnabled(false);
    }

    /**
     * Shows the fixed state-list message whatever error is passed; pressing OK finishes the whole
     * activity.
     */
    @Override
    public void showStateError(String error) {
        RelayUtils.hideKeyboard(getContext(), getView());
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
                .setTitle(getString(R.string.dialog_title_error))
                .setMessage(getString(R.string.state_list_error))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        super.onPositiveClick();
                        getActivity().finish();
                    }
                })
                .build()
                .show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * With no alertInfo a default listener is used: OK finishes the activity unless the error code
     * is 419, in which case only the dialog closes, and the negative button opens support.
     */
    @Override
    public void showServerError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        super.showServerError(error, alertInfo == null ? new MessageDialog.AlertListener() {
            @Override
            public void onPositiveClick() {
                if (419 != error.getCode()) getActivity().finish();
            }

            @Override
            public void onNegativeClick() {
                contactSupport();
                super.onNegativeClick();
            }
        } : alertInfo);

    }

    /**
     * Stores the context before super.onAttach and casts the host to ActivityCallbacks only when
     * it implements it.
     */
    @Override
    public void onAttach(Context context) {

        this.context = context;
        if (context instanceof ActivityCallbacks) {
            listener = (ActivityCallbacks) context;
        }
        super.onAttach(context);
    }

    /**
     * Back asks the presenter to reset the fields instead of navigating itself; Next sends a fresh
     * snapshot to confirmAddress. Other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                presenter.resetFields();
                break;
            case R.id.registration_button_next:
                presenter.confirmAddress(buildAddress());
                break;
            case R.id.btnSupport:
                contactSupport();
                break;
        }
    }


    /**
     * Inflates the layout, builds the views, then starts the presenter, whose loads need those
     * views. It finally reports a screen view with section, subsection and app version to
     * analytics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_register_address, container, false);
        setupViews(fragmentView);
        setupPresenter();
        SprintIPRelayApplication application = (SprintIPRelayApplication) SprintIPRelayApplication.getAppContext();
        application.getComponent().trackScreen("ExampleMessengerClient : Registration : Address", new AnalyticsEvent.Builder()
                .put("app.siteSection", "ExampleMessengerClient")
                .put("app.siteSubSection", "Registration").put("app.releaseVersionInformation",
                        RelayUtils.getAppVersion(fragmentView.getContext())).build());
        return fragmentView;
    }


    /**
     * Joins the verified parts as "street, apartment, city, ST zip-zip4"; the apartment and its
     * comma appear only when non-empty.
     */
    @Override
    public void showVerifiedAddress(AddressForm address) {
        StringBuilder displayAddress = new StringBuilder();
        displayAddress.append(address.getAddressStreet());
        displayAddress.append(", ");
        if (!TextUtils.isEmpty(address.getAddressApartment())) {
            displayAddress.append(address.getAddressApartment());
            displayAddress.append(", ");
        }
        displayAddress.append(address.getCity());
        displayAddress.append(", ");
        displayAddress.append(address.getStateAbbrev());
        displayAddress.append(" ");
        displayAddress.append(address.getZip());

        // Adds the four-digit extension only when present, e.g. zip "12345" and zip4 "6789" give
        // "12345-6789".
        if (address.getZip4() != null && !TextUtils.isEmpty(address.getZip4())) {
            displayAddress.append("-");
            displayAddress.append(address.getZip4());
        }

        // Continue saves the presenter-verified address, not the form snapshot; Change dismisses
        // this dialog so the user can edit.
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(context.getResources().getString(R.string.formatted_address))
                .setMessage(context.getResources().getString(R.string.address_verification_text) + getString(R.string.address_label) + displayAddress.toString())
                .setPositiveButton(getString(R.string._continue))
                .setNegativeButton(getString(R.string.change))
                .setTextSize(20)
                .setListener(new MessageDialog.AlertInfo() {
                    @Override
                    public void onPositiveClick() {
                        presenter.saveRegistrationProgress(address);
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                }).build();

        dialog.show(getParentFragmentManager(), "");
    }

    /**
     * Hides the spinner from accessibility while its contents are swapped;
     * restoreStateAccessibility turns it back on 1500 ms later.
     */
    @Override
    public void onStatesLoaded(List states) {
        stateSpinner.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.states.clear();
        this.states.addAll(states);
        // the first entry holds the currently selected state
        if (selectedState == null) {
            // With no saved state the first loaded state is duplicated into the slot: loaded [A,
            // B, C] becomes [A, A, B, C].
            this.states.add(0, states.get(0));
        } else {
            // A saved state S gives [S, A, B, C]; indexOf finds the same object at index 0, so the
            // selection is the slot.
            this.states.add(0, selectedState);
            stateSpinner.setSelection(this.states.indexOf(selectedState));
        }
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setEnabled(true);
        stateAdapter.setItemsEnabled(true);
        stateSpinner.postDelayed(() -> restoreStateAccessibility(), 1500);
    }

    /**
     * Fills the form from a saved address and checks both consent boxes. setText fires the text
     * watchers, so updateNextButton may run several times before the final call.
     */
    @Override
    public void fillAddress(AddressForm address) {
        firstNameField.setText(address.getFirstName());
        lastNameField.setText(address.getLastName());
        streetField.setText(address.getAddressStreet());
        apartmentField.setText(address.getAddressApartment());
        zipField.setText(address.getZip());
        phoneField.setText(address.getPhoneNumber());
        cityField.setText(address.getCity());
        dobField.setText(address.getDateOfBirth());
        emailField.setText(address.getEmail());
        advisoryCheck.setChecked(true);
        eligibleCheck.setChecked(true);
        // Only the abbreviation is known here, so a States object is built with just that value
        // and placed in slot 0.
        selectedState = new States();
        selectedState.setStateAbbr(address.getStateAbbrev());

        // An empty list gets the slot added; otherwise the existing slot entry is replaced.
        if (states.size() < 1) {
            states.add(0, selectedState);
        } else {
            states.set(0, selectedState);
        }
        stateSpinner.setSelection(states.indexOf(selectedState));
        stateAdapter.notifyDataSetChanged();
        presenter.updateNextButton(buildAddress());
    }


    /**
     * Shared by the name, email, street, apartment, city and date-of-birth fields. Only non-empty
     * text triggers the update, so an edit that empties a field skips it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                presenter.updateNextButton(buildAddress());
            }
        }
    };


    /**
     * Either consent checkbox toggling re-evaluates Next with a fresh snapshot.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            presenter.updateNextButton(buildAddress());
        }
    };

    /**
     * Uses the no_number text both for the inline error and, prefixed with the phone label, for
     * the delayed announcement.
     */
    @Override
    public void showPhoneInvalid() {
        postFieldError(phoneField, getString(R.string.cd_error_phone) + getString(R.string.no_number));
        phoneField.setError(getString(R.string.no_number));
    }


    private View.OnFocusChangeListener focusListener = (v, hasFocus) -> onEmailFocusChanged(v, hasFocus);

    private DatePickerDialog.OnDateSetListener dateListener = (datePicker, year, month, day) ->
            onDateSet(datePicker, year, month, day);

    /**
     * Opens the picker at the stored date, or at the defaults below. The text is split on "/" as
     * month, day, year, the format onDateSet writes, so "07/04/1990" opens at month 6, day 4, year
     * 1990.
     */
    @Override
    public void showDatePicker() {
        int mYear, mMonth, mDay;
        Calendar c = Calendar.getInstance();

        // default to 18 years ago when no date of birth was entered
        if (TextUtils.isEmpty(dobField.getText())) {
            // Same month and day as today, eighteen years back.
            mYear = c.get(Calendar.YEAR) - 18;
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] strings = dobField.getText().toString().split("/");
            mMonth = Integer.parseInt(strings[0]) - 1;
            mDay = Integer.parseInt(strings[1]);
            mYear = Integer.parseInt(strings[2]);
        }

        RelayUtils.hideKeyboard(getContext(), getView());
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog,
                dateListener,
                mYear, mMonth, mDay);
        // Future dates cannot be picked because the maximum is the current time.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Shows the chosen abbreviation in the selected row view and puts the full state name in the
     * spinner's content description.
     */
    private AdapterView.OnItemSelectedListener stateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            TextView selectedStateAbbrv = view.findViewById(R.id.selected_state_abbrev);
            selectedStateAbbrv.setText(((States) states.get(i)).getStateAbbr());

            stateSpinner.setContentDescription(getString(R.string.cd_address_state) + ((States)
                    states.get(i)).getStateName());

            if (stateSpinner.getSelectedItem() != null) {
                // Copies the chosen state into slot 0, so the slot always mirrors the current
                // choice, and marks that position in the adapter.
                states.set(0, (States) stateSpinner.getSelectedItem());
                stateAdapter.setSelectedPosition(i);
                stateAdapter.notifyDataSetChanged();
            }

            // skip moving focus on the initial selection made when the spinner is set up
            if (ready) {
                zipField.requestFocus();
                zipField.performClick();
                RelayUtils.toggleKeyboard(getContext());
            }
            // Set after the check, so only the first callback skips the focus move.
            ready = true;

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Wires all editor actions, clicks, text watchers and focus checks. The date-of-birth field
     * and its layout are hidden here, although their listeners are still attached.
     */
    private void bindListeners() {
        cityField.setOnEditorActionListener((v, actionId, event) -> onCityEditorAction(v, actionId, event));
        emailField.setOnEditorActionListener((v, actionId, event) -> onEmailEditorAction(v, actionId, event));
        phoneField.setOnEditorActionListener((v, actionId, event) -> onPhoneEditorAction(v, actionId, event));
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        advisoryLink.setOnClickListener(view -> onAdvisoryLinkClick(view));
        // The formatting watcher is added before the validation watcher below. The separators it
        // inserts are removed again in buildAddress.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Every edit is checked with PhoneNumbers.isValidNumber. An empty or invalid
                // number disables Next immediately. A valid one is sent to validatePhoneNumber, and
                // then Next is re-evaluated.
                if (!TextUtils.isEmpty(charSequence) && PhoneNumbers.isValidNumber(charSequence.toString())) {
                    presenter.validatePhoneNumber(charSequence.toString());
                    presenter.updateNextButton(buildAddress());
                } else {
                    setNextEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        emailField.setOnFocusChangeListener(focusListener);
        stateSpinner.setOnItemSelectedListener(stateSelectedListener);
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);

        emailField.addTextChangedListener(textWatcher);

        streetField.addTextChangedListener(textWatcher);
        apartmentField.addTextChangedListener(textWatcher);
        cityField.addTextChangedListener(textWatcher);

        // Both the field and its layout are hidden, which is why focusDobField falls through to
        // the phone field.
        dobField.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);
        dobField.addTextChangedListener(textWatcher);
        dobField.setOnClickListener(view -> onDobClick(view));
        // Long-press is turned off, so a plain click that opens the date picker is the only way to
        // edit the field.
        dobField.setLongClickable(false);
        eligibleCheck.setOnCheckedChangeListener(checkedListener);
        advisoryCheck.setOnCheckedChangeListener(checkedListener);

        firstNameField.setOnFocusChangeListener((v, hasFocus) -> validateFirstName(v, hasFocus));
        lastNameField.setOnFocusChangeListener((v, hasFocus) -> validateLastName(v, hasFocus));

        streetField.setOnFocusChangeListener((v, hasFocus) -> validateStreet(v, hasFocus));

        cityField.setOnFocusChangeListener((v, hasFocus) -> validateCity(v, hasFocus));
        phoneField.setOnFocusChangeListener((v, hasFocus) -> validatePhone(v, hasFocus));
        zipField.setOnFocusChangeListener((v, hasFocus) -> validateZip(v, hasFocus));
        // An invalid ZIP disables Next right away, but updateNextButton runs after every edit
        // whatever the result, so the presenter has the final say.
        zipField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (!presenter.isValidZip(charSequence.toString())) {
                    setNextEnabled(false);
                }

                presenter.updateNextButton(buildAddress());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
}
