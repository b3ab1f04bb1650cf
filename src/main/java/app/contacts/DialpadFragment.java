/*
 * Dialer screen that searches contacts as the user types and routes a chosen or dialled number to
 * a conversation, lifeline or emergency flow. Each text change strips formatting and asks
 * DialpadPresenter to search; the presenter answers through showContactList, which fades the
 * result list and toggles the "add to contacts" row. Contact taps, dial presses and number
 * selections all go through presenter.lookupContact, which calls back openDialer, openLifeline or
 * openEmergencyCall; these start another screen and finish the host activity. Touching the result
 * list slides the dialpad away and reveals a button that brings it back.
 */
package app.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.conversation.ConversationActivity;

import app.incomingcall.RelayUtils;

import dialer.ui.DialpadController;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import com.evdaro.trs.core.contacts.entities.Contact;

import dialog.MessageDialog;

import api.ApiError;

/**
 * Dialer fragment to search contact from database/api. Allows to add new contact as well
 */
public class DialpadFragment extends BaseFragment implements View.OnClickListener, DialpadView, ContactsAdapter.ContactClickListener, DialpadController.DialListener {

    /**
     * Single adapter for the whole fragment; showContacts swaps its data and sets it on the list
     * again each time.
     */
    private ContactsAdapter contactsAdapter;
    private DialpadPresenter presenter;
    private RecyclerView contactsRecyclerView;
    private LinearLayout dialpadLayout;
    private Button hideDialpadButton;
    private LinearLayout showDialpadButton;
    private EditText dialpadInput;
    private LinearLayout addToContactsLayout;

    private List<Contact> contacts;
    /**
     * Cached in initViews and used as the Context for the adapter, animations and intents.
     */
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dial, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because the three calls after it read fields that only
        // initViews assigns.
        initViews();
        // The list starts INVISIBLE, so here showDialpad only hides the show-dialpad button unless
        // the layout file starts the dialpad as GONE.
        showDialpad();
        addSearchWatcher();
        setContactsTouchListener();
    }

    private void setContactsTouchListener() {
        // Every touch on the result list hides the dialpad (see onContactsTouched).
        contactsRecyclerView.setOnTouchListener(this::onContactsTouched);
    }

    private void addSearchWatcher() {
        dialpadInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the input fades the list out and hides the add row instead of running a
                // search.
                if(TextUtils.isEmpty(charSequence.toString())) {
                    fadeContactsListView(false);
                    updateAddToContactsVisibility(false);
                } else {
                    // Parentheses, whitespace and hyphens are removed before searching, so "(555)
                    // 123-4567" is searched as "5551234567".
                    searchContacts(charSequence.toString().replaceAll("[()\\s-]+", ""));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initViews() {
        activity = getActivity();
        presenter = new DialpadPresenter();
        // Attached before any search or lookup can be triggered, so presenter callbacks reach this
        // view.
        presenter.attachView(this);
        dialpadInput = (EditText) getView().findViewById(R.id.edittext_dialpad);
        addToContactsLayout = (LinearLayout) getView().findViewById(R.id.add_to_contacts_layout_dialfragment);
        addToContactsLayout.setOnClickListener(this);
        RelayUtils.setNotImportantForAccessibility(getView().findViewById(R.id.plus_textview));
        contactsRecyclerView = (RecyclerView) getView().findViewById(R.id.contacts_recycler_view_dial_fragment);
        contactsAdapter = new ContactsAdapter(activity, false);
        contactsAdapter.setItemLayout(R.layout.fav_contact_list_item);
        contactsAdapter.setListener(this);
        contacts = new ArrayList<>();
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // INVISIBLE rather than GONE, so the first fade-out still animates: fadeContactsListView
        // returns early only on GONE.
        contactsRecyclerView.setVisibility(View.INVISIBLE);
        // Only the registered listener links the controller to this fragment; the controller
        // itself is not kept in a field.
        DialpadController controller = new DialpadController(activity);
        controller.setListener(this);
        dialpadLayout = (LinearLayout) getView().findViewById(R.id.dialpad_layout);
        hideDialpadButton = (Button) getView().findViewById(R.id.button_hide_dial_pad);
        showDialpadButton = (LinearLayout) getView().findViewById(R.id.button_show_dial_pad);
        hideDialpadButton.setOnClickListener(this);
        showDialpadButton.setOnClickListener(this);
        dialpadLayout.requestFocus();
        // The touch listener returns true, so touches on the dialpad panel stop there.
        dialpadLayout.setOnTouchListener(DialpadFragment::onDialpadTouched);
        onViewsInitialized();
    }

    // Consumes touches so they do not reach the views behind the dialpad
    private static boolean onDialpadTouched(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Returns false, so the RecyclerView still gets the touch for scrolling and item clicks after
     * the dialpad starts hiding.
     */
    private boolean onContactsTouched(View view, MotionEvent motionEvent) {
        hideDialpad();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_show_dial_pad:
                showDialpad();
                break;
            case R.id.button_hide_dial_pad:
                hideDialpad();
                break;
            case R.id.add_to_contacts_layout_dialfragment:
                addContact();
                break;
            // Clicks from any other view are ignored.
            default:
        }
    }

    private void addContact() {
        presenter.addContact();
    }

    private void searchContacts(CharSequence searchTerm) {
        presenter.searchContacts(searchTerm.toString());
    }

    private void openConversation(String contactName, String phoneNumber) {
        Intent intent = new Intent(activity, ConversationActivity.class);
        // NAME is added only when there is a name; NUMBER is always added.
        if (!TextUtils.isEmpty(contactName)) {
            intent.putExtra("NAME", contactName);
        }
        intent.putExtra("NUMBER", phoneNumber);
        startActivity(intent);
    }

    private void showContacts(List<Contact> contactList) {
        contactsAdapter.setContacts(contactList);
        // Setting the adapter again makes the list rebind to the new data.
        contactsRecyclerView.setAdapter(contactsAdapter);
    }

    @Override
    public void clearContacts() {
        showContacts(new ArrayList<>());
    }

    @Override
    public void onNumberSelected(String phoneNumber) {
        super.onNumberSelected(phoneNumber);
        // An empty name makes the presenter look the number up to find a contact name.
        presenter.lookupContact("", phoneNumber);
    }

    @Override
    public void onDial(String phoneNumber) {
        // Empty dial input is ignored; a null name also triggers the lookup.
        if (!TextUtils.isEmpty(phoneNumber)) {
            presenter.lookupContact(null, phoneNumber);
        }
    }

    @Override
    public void onItemClick(Contact contact) {
        // A contact with a non-empty name skips the lookup and goes straight to call handling.
        presenter.lookupContact(contact.getName(), contact.getNumber());
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        // The input is null until initViews has run. The text is only trimmed here, not stripped
        // of formatting, and an empty input is still searched.
        if (dialpadInput != null) {
            searchContacts(dialpadInput.getText().toString().trim());
        }
    }

    @Override
    public void openDialer(String contactName, String phoneNumber) {
        openConversation(contactName, phoneNumber);
        // The host activity is closed once the conversation screen is started.
        getActivity().finish();
    }

    @Override
    public void openLifeline(String contactName, String phoneNumber) {
        // Checked again here because this method is also reached from the emergency dialog's
        // positive button, possibly some time after the presenter's own network check.
        if (RelayUtils.isNetworkConnected()) {
            super.openLifeline(contactName, phoneNumber);
            getActivity().finish();
        } else {
            showNetworkError(null);
        }
    }

    @Override
    public void openEmergencyCall(final String contactName, final String phoneNumber) {
        String title;
        String message;
        // "911" gets the emergency-services text, with the number passed into the message; any
        // other number routed here gets the second title and warning.
        if ("911".equals(phoneNumber)) {
            title = getString(R.string.call_911_text);
            message = getString(R.string.call_emergency_services_warning, phoneNumber);
        } else {
            title = getString(R.string.call_accessibility_care_text);
            message = getString(R.string.call_accessibility_care_warning);
        }
        MessageDialog dialog =
                new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.yes))
                        .setListener(
                                new MessageDialog.AlertListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        super.onPositiveClick();
                                        // Confirming "911" goes through openLifeline, so it gets
                                        // the same network check and finish; other numbers go to
                                        // placeCallAndFinish. The negative button has no action
                                        // here.
                                        if ("911".equals(phoneNumber)) {
                                            openLifeline(contactName, phoneNumber);
                                        } else {
                                            placeCallAndFinish(contactName);
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.no))
                        .build();
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    public void placeCallAndFinish(String name) {
        super.placeCall(name);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before resources are released and the base class tears down.
        presenter.detachView(true);
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible) {
            // The keyboard is hidden whenever this page becomes visible.
            RelayUtils.hideKeyboard(getActivity(), getView());
        }
        super.setUserVisibleHint(visible);
    }

    @Override
    public void showError(ApiError apiError) {
    }

    @Override
    public void showContactList(List contactList) {
        if (contactList.size() > 0) {
            // With results, the list fades in only when there is typed text; a search for an empty
            // string fades it out instead.
            fadeContactsListView(dialpadInput.getText().length() > 0);
            updateAddToContactsVisibility(false);
        } else {
            // With no results, the add row appears, but only if the input has text (see
            // updateAddToContactsVisibility).
            updateAddToContactsVisibility(true);
        }
        showContacts(contactList);
    }

    @Override
    public void openAddContact() {
        Intent add = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        add.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // The raw input text, with its formatting, fills the phone field of the contacts app's
        // insert-or-edit screen.
        add.putExtra("finishActivityOnSaveCompleted", true);
        add.putExtra(ContactsContract.Intents.Insert.PHONE, dialpadInput.getText().toString());
        startActivity(add);
    }

    private void updateAddToContactsVisibility(boolean visibility) {
        // Both the flag and non-empty input are needed; any other case hides the row.
        if (visibility && dialpadInput.getText().length() > 0) {
            addToContactsLayout.setVisibility(View.VISIBLE);
        } else {
            addToContactsLayout.setVisibility(View.GONE);
        }
    }

    private void fadeContactsListView(boolean fadeIn) {
        if (fadeIn) {
            // Early returns in both branches stop the fade from replaying when the list is already
            // in the target state.
            if (contactsRecyclerView.getVisibility() == View.VISIBLE) {
                return;
            }
            Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_0_to_1);
            contactsRecyclerView.startAnimation(fadeInAnim);
            contactsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (View.GONE == contactsRecyclerView.getVisibility()) {
                return;
            }
            Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_1_to_0);
            contactsRecyclerView.startAnimation(fadeOutAnim);
            contactsRecyclerView.setVisibility(View.GONE);
        }

    }

    private void hideDialpad() {
        // Acts only while the dialpad is visible, so repeated touches on the list do not restart
        // the slide-down.
        if (dialpadLayout != null && dialpadLayout.getVisibility() == View.VISIBLE) {
            Animation fadeCompAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
            fadeCompAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_0_to_1);
                    showDialpadButton.startAnimation(fadeIn);
                    // The show button appears only after the slide-down finishes, but the dialpad
                    // is set to GONE right after the animation starts.
                    showDialpadButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dialpadLayout.startAnimation(fadeCompAnim);
            dialpadLayout.setVisibility(View.GONE);
        }
    }

    private void showDialpad() {
        // Slides up only from GONE; the show button is hidden in every case.
        if (dialpadLayout != null && dialpadLayout.getVisibility() == View.GONE) {
            Animation fadeCompAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
            dialpadLayout.startAnimation(fadeCompAnim);
            dialpadLayout.setVisibility(View.VISIBLE);
        }
        showDialpadButton.setVisibility(View.GONE);
    }

}
