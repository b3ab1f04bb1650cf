/*
 * A fragment for the address-update screen. On every edit it gathers the street, apartment, city,
 * state and ZIP into an AddressForm and hands that form to AddressUpdatePresenter, which enables
 * or disables Submit through setNextEnabled. The presenter is created and attached at the end of
 * onCreateView, after all listeners are set, and loadInitialData then drives fillAddress,
 * onStatesLoaded and the progress calls. showVerifiedAddress opens a dialog whose Continue saves
 * the address; the result dialog's Continue returns to AlvaLinFragment through the host's
 * ActivityCallbacks.
 */
package app.address;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.States;

import activity.ActivityCallbacks;
import adapter.StateListAdapter;
import alvalin.AlvaLinFragment;
import app.address2.AddressForm;
import base.BaseFragment;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Address update, opened from the identity step when the address could not be verified. Shows the
 * stored address (or the one the server has), lets it be changed, confirms the server-formatted
 * address and sends the update; then the identity step runs again.
 */
public class EditAddressFragment extends BaseFragment implements AddressView {

    private AddressUpdatePresenter presenter;
    /**
     * Set in onAttach; stays null if the host activity does not implement ActivityCallbacks.
     */
    private ActivityCallbacks listener;
    private TextView userNameView;
    private EditText streetField, apartmentField, cityField, zipField;
    private Spinner stateSpinner;
    private ProgressBar stateProgress;
    private Button submitButton;
    /**
     * Holds the most recent progress or formatted-address dialog, so dismissProgress closes
     * whichever of the two was shown last.
     */
    private MessageDialog dialog;
    /**
     * The backing list handed to stateAdapter; it is refilled in place so that the adapter keeps
     * working on the same list.
     */
    private final List<States> states = new ArrayList<>();
    private StateListAdapter stateAdapter;
    /**
     * Kept apart from the spinner so that a filled-in state can wait for the state list to arrive,
     * after which selectState applies it.
     */
    private String stateAbbrev;

    /**
     * Shared by the street, apartment and city fields: any edit rebuilds the form so that Submit's
     * state follows the fields.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            presenter.updateSubmitEnabled(buildAddress());
        }
    };

    @Override
    public void onAttach(Context context) {
        if (context instanceof ActivityCallbacks) {
            listener = (ActivityCallbacks) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_address, container, false);
        requireActivity().setTitle(getString(R.string.update_address));
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(getString(R.string.update_address));
        view.findViewById(R.id.btnBack).setOnClickListener(v -> requireActivity().onBackPressed());
        userNameView = view.findViewById(R.id.edit_address_user_name);
        streetField = view.findViewById(R.id.et_address_street_reg);
        apartmentField = view.findViewById(R.id.et_address_apartment_reg);
        cityField = view.findViewById(R.id.et_address_city_reg);
        zipField = view.findViewById(R.id.et_address_zip_code_reg);
        stateSpinner = view.findViewById(R.id.spinner_state_reg);
        stateProgress = view.findViewById(R.id.get_state_progress);
        submitButton = view.findViewById(R.id.edit_address_submit);
        stateAdapter = new StateListAdapter(getContext(), R.layout.layout_state_list, states);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the fragment's own list, which is also the adapter's list, so
                // both refer to the same item.
                stateAbbrev = states.get(position).getStateAbbr();
                stateAdapter.setSelectedPosition(position);
                presenter.updateSubmitEnabled(buildAddress());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        streetField.addTextChangedListener(textWatcher);
        apartmentField.addTextChangedListener(textWatcher);
        cityField.addTextChangedListener(textWatcher);
        zipField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed ZIP goes to the presenter first and the whole form second, so every
                // ZIP edit runs both calls.
                presenter.onZipEntered(s.toString().trim());
                presenter.updateSubmitEnabled(buildAddress());
            }
        });
        // Stays disabled until the presenter enables it through setNextEnabled.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> presenter.submitAddress(buildAddress()));

        // Assigned before loadInitialData, because fillAddress's setText calls trigger the text
        // watchers, and those call presenter.
        presenter = new AddressUpdatePresenter();
        presenter.attachView(this);
        presenter.loadInitialData();
        return view;
    }

    private AddressForm buildAddress() {
        // A new form each time; only these five fields are set here.
        AddressForm address = new AddressForm();
        address.setAddressStreet(streetField.getText().toString().trim());
        address.setAddressApartment(apartmentField.getText().toString().trim());
        address.setCity(cityField.getText().toString().trim());
        // May be null before a state has been picked or filled in.
        address.setStateAbbrev(stateAbbrev);
        address.setZip(zipField.getText().toString().trim());
        return address;
    }

    private void selectState() {
        // Does not stop at the first match; if nothing matches, the spinner keeps its current
        // item, and a null stateAbbrev matches nothing, because equals(null) is false.
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getStateAbbr().equals(stateAbbrev)) {
                stateSpinner.setSelection(i);
            }
        }
    }

    @Override
    public void fillAddress(AddressForm address) {
        // Set before the fields so selectState can find it; if the states have not loaded yet,
        // onStatesLoaded selects it later.
        stateAbbrev = address.getStateAbbrev();
        // Each setText fires the watchers, so filling the form also runs the presenter's ZIP and
        // submit checks.
        streetField.setText(address.getAddressStreet());
        apartmentField.setText(address.getAddressApartment());
        cityField.setText(address.getCity());
        zipField.setText(address.getZip());
        selectState();
        presenter.showUserName();
    }

    @Override
    public void setUserName(String userName) {
        userNameView.setText(userName);
    }

    @Override
    public void onStatesLoaded(List states) {
        // The abbreviation is kept aside across the refill and put back before selectState, so the
        // state chosen afterwards is the one filled in earlier.
        String selected = stateAbbrev;
        this.states.clear();
        this.states.addAll(states);
        stateAdapter.notifyDataSetChanged();
        stateAbbrev = selected;
        selectState();
    }

    @Override
    public void showStateProgress() {
        stateProgress.setVisibility(View.VISIBLE);
        // The spinner is disabled while states load, so no state can be picked from a list that is
        // being replaced.
        stateSpinner.setEnabled(false);
    }

    @Override
    public void hideStateProgress() {
        stateProgress.setVisibility(View.GONE);
        stateSpinner.setEnabled(true);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Override
    public void showZipError() {
        zipField.setError(getString(R.string.error_invalid_zip_code));
    }

    @Override
    public void hideZipError() {
        zipField.setError(null);
    }

    @Override
    public void showVerifiedAddress(AddressForm address) {
        // E.g. street "1 Main St", city "Springfield", state "IL" and ZIP "62701" give "1 Main St,
        // Springfield, IL 62701"; the apartment is not shown.
        String shown = address.getAddressStreet() + ", " + address.getCity() + ", "
                + address.getStateAbbrev() + " " + address.getZip();
        // Only onPositiveClick is overridden, so the address is saved only through Continue.
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.formatted_address))
                .setMessage(getString(R.string.address_verification_text) + getString(R.string.address_label) + shown)
                .setPositiveButton(getString(R.string._continue))
                .setNegativeButton(getString(R.string.change))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        // Saves the formatted address object, not the fields as typed.
                        presenter.saveAddress(address);
                    }
                }).build();
        // Because dialog now refers to this one, a later dismissProgress closes it.
        dialog.show(getParentFragmentManager(), "");
    }

    @Override
    public void showLoading() {
        showProgress(R.string.update_address, R.string.registration_in_progress);
    }

    @Override
    public void showProgress(int title, int message) {
        // -1 for either argument picks a default text, e.g. showProgress(-1, -1) shows
        // validating_address over registration_in_progress; showLoading passes real resource ids.
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.PROGRESS)
                .setTitle(getString(title == -1 ? R.string.validating_address : title))
                .setMessage(getString(message == -1 ? R.string.registration_in_progress : message))
                .build();
        dialog.show(getParentFragmentManager(), "");
    }

    @Override
    public void dismissProgress() {
        // isAdded skips a dialog that was never shown or has already gone, so calling this twice,
        // or with no dialog, does nothing.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAddressUpdateSuccess() {
        showUpdateResult(R.string.address_updated);
    }

    @Override
    public void showNoChanges() {
        showUpdateResult(R.string.address_no_changes);
    }

    /**
     * Either way the identity check runs again with the address the server now has.
     */
    private void showUpdateResult(int message) {
        // Not stored in dialog, so dismissProgress never closes this result dialog.
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.update_address))
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string._continue))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        // A new AlvaLinFragment starts the identity chain again from the stored
                        // credentials.
                        listener.showFragment(new AlvaLinFragment(), true);
                    }
                }).build()
                .show(getParentFragmentManager(), "");
    }
}
