/*
 * Drives the contacts screen. onActivityCreated wires the views, creates the presenter and the
 * adapter, and asks for contacts; the presenter answers through showContacts, showSearchResults,
 * showError and the progress callbacks. Every change to the search text, and each start or resume,
 * queries the cached contacts again with the trimmed text and hides section markers while a query
 * is active. A row tap goes to the presenter. openDialer, openEmergencyCall and openLifeline start
 * the next screen or call and, when they go ahead, finish the host activity. The permission
 * alert's button either asks for the permission again or opens app settings.
 */
package app.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.ui.contacts.view.RecyclerViewFastScroller;
import com.evdaro.trs.ui.conversation.ConversationActivity;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import base.BaseFragment;

import com.evdaro.trs.core.contacts.entities.Contact;

import dialog.MessageDialog;

import api.ApiError;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists device contacts with section letters, a fast scroller and a search box. Loading, searching
 * and contact selection go through ContactPresenter, which calls back into the ContactView methods
 * here.
 */
public class ContactsFragment extends BaseFragment implements ContactView, ContactsAdapter.ContactClickListener, View.OnClickListener, TextView.OnEditorActionListener {
    private static AppLogger LOG = AppLogger.forClass(ContactsFragment.class);

    private ContactPresenter presenter;
    /**
     * Fragment-side copy of the last non-empty result. It drives search enablement and the
     * permission alert; the adapter gets its own copy.
     */
    private List contacts;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout progressBar;
    private TextView noContactsText;
    private ContactsAdapter adapter;
    private EditText searchView;
    private RecyclerViewFastScroller fastScroller;
    private View permissionAlert;
    private LinearLayout addToContactsLayout;
    /**
     * Request code for the speech result. Because it is a constant, it can serve as a switch case
     * label.
     */
    private final int speechRequestCode = 100;
    /**
     * True once a list has been handed to the adapter and false after a load error;
     * updateFastScrollerVisibility reads it.
     */
    private boolean listShown = false;

    private void setupSearchWatcher() {
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke queries again with the whole current text, not just the changed
                // span.
                filterContacts();
            }
        });
    }

    private void onAddContactClicked() {
        presenter.addContact();
    }

    private void setAddLayoutVisible(boolean visible) {
        addToContactsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setContacts(List contactList) {
        // Refills the field list, pushes a copy into the adapter, then rebuilds the section index.
        // The tracker reset must come before the build. Rows bind on the layout pass these calls
        // request, and by then the index is ready.
        if (!contacts.isEmpty())
            contacts.clear();

        contacts.addAll(contactList);

        updateAdapter();
        adapter.resetSectionTracker();
        adapter.buildSectionIndex();
    }

    private void setFastScrollerVisible(boolean visible) {
        fastScroller.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setNoContactsVisible(boolean visible) {
        noContactsText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateFastScrollerVisibility() {
        setFastScrollerVisible(listShown);
    }

    private void handleSpeechResult(Intent data) {
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first result is used, so the extra must hold at least one entry. Setting the
        // text fires the search watcher, which filters the list to the spoken text.
        String spokenText = results.get(0);
        searchView.setText(spokenText);
    }

    private void setupTouchListener() {
        recyclerView.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));
    }

    private void initViews() {
        // getView is non-null here because this runs from onActivityCreated, after onCreateView.
        // contacts is created before updateSearchEnabled reads its size, so search stays disabled
        // until a list arrives.
        activity = getActivity();
        presenter = new ContactPresenter();
        presenter.attachView(this);
        recyclerView = getView().findViewById(R.id.contacts_recycler_view_contact_fragment);
        permissionAlert = getView().findViewById(R.id.layout_contact_permission_alert);
        getView().findViewById(R.id.button_open_settings).setOnClickListener(this);
        RelayUtils.setNotImportantForAccessibility(getView().findViewById(R.id.plus_textview));
        addToContactsLayout = (LinearLayout) getView().findViewById(R.id.add_to_contacts_layout_contactfragment);
        addToContactsLayout.setOnClickListener(this);
        adapter = new ContactsAdapter(activity, true);
        adapter.setItemLayout(R.layout.fav_contact_list_item);
        progressBar = (LinearLayout) getView().findViewById(R.id.contact_progressbar);
        noContactsText = (TextView) getView().findViewById(R.id.no_contacts_textview);
        searchView = (EditText) getView().findViewById(R.id.search_view_contact);
        fastScroller = (RecyclerViewFastScroller) getView().findViewById((R.id.contacts_recycler_view_fastscroller));
        contacts = new ArrayList<>();
        adapter.setListener(this);
        updateSearchEnabled();
        onViewsInitialized();
        searchView.setOnEditorActionListener(this);
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        RelayUtils.hideKeyboard(getActivity(), getView());
        // Returns false so the touch still reaches the list and scrolling keeps working.
        return false;
    }

    private void openConversation(String contactName, String phoneNumber) {
        Intent i = new Intent(activity, ConversationActivity.class);
        i.putExtra("NAME", contactName);
        i.putExtra("NUMBER", phoneNumber);
        startActivity(i);
    }

    private void loadContacts() {
        presenter.loadContacts();
    }

    private void requestContactsPermission() {
        // When the rationale check is false, the app settings screen opens instead of a new
        // prompt. A request that is granted comes back through onRequestPermissionsResult with
        // code 5002.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            requestPermission(Manifest.permission.READ_CONTACTS, 5002);
        } else {
            openAppSettings();
        }
    }

    private void filterContacts() {
        // Whitespace is trimmed first, so a query of only spaces counts as empty: markers stay
        // shown and the presenter gets an empty query.
        String query = searchView.getText().toString().trim();
        adapter.setHideSectionHeaders(query.length() > 0);
        presenter.loadCachedContacts(query);
    }

    @Override
    public void onItemClick(Contact contact) {
        presenter.dialNumber(contact.getName(), contact.getNumber());
    }

    @Override
    public void openDialer(String name, String phoneNumber) {
        // The conversation starts with NAME and NUMBER extras before the host activity finishes.
        openConversation(name, phoneNumber);
        getActivity().finish();
    }

    @Override
    public void onSearchQuery(String searchQuery) {
        super.onSearchQuery(searchQuery);
        // The first lookup argument is passed empty; only the query goes along.
        presenter.lookupContact("", searchQuery);
    }

    @Override
    protected void refreshOnStart() {
        super.refreshOnStart();
        // Runs the current query again, so the list matches the search text when the fragment
        // starts again.
        filterContacts();
    }

    @Override
    public void openLifeline(String name, String mdn) {
        // When offline, the activity stays open and a network error shows instead.
        if (RelayUtils.isNetworkConnected()) {
            super.openLifeline(name, mdn);
            getActivity().finish();
        } else {
            showNetworkError(null);
        }
    }

    /**
     * Only the exact number "911" gets the emergency title and message, and only it goes through
     * openLifeline, with its network check. Every other number goes to placeCallAndFinish once
     * confirmed, which calls customer care under the name.
     */
    @Override
    public void openEmergencyCall(String name, String number) {
        String title = getString(R.string.call_accessibility_care_text);
        String msg = getString(R.string.call_accessibility_care_warning);

        if ("911".equals(number)) {
            title = getString(R.string.call_911_text);
            msg = getString(R.string.call_emergency_services_warning, number);
        }

        MessageDialog dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.yes))
                .setNegativeButton(getString(R.string.no))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();

                        if ("911".equals(number))
                            openLifeline(name, number);
                        else
                            placeCallAndFinish(name);
                    }
                }).build();
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    public void placeCallAndFinish(String name) {
        // Finishes the host activity right after the base class places the call.
        super.placeCall(name);
        getActivity().finish();
    }

    @Override
    public void showError(final ApiError error) {
        // Logs the API message, hides progress and marks the list as not shown, then shows a fixed
        // localized message through the String overload of showError.
        LOG.debug("Contact : Error : " + error.getMessage());

        setProgressVisible(false);
        listShown = false;

        showError(activity.getString(R.string.error_fetching_native_contacts));
    }

    @Override
    public void hideContactsProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void handleContactsResult(ApiError error, MessageDialog.AlertInfo alertInfo) {
        super.handleContactsResult(error, alertInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, because every later step uses its views, presenter or
        // adapter. listShown is true at updateFastScrollerVisibility only if a list was already
        // delivered during loadContacts.
        initViews();
        loadContacts();
        setupRecyclerView();
        setupSearchWatcher();
        setupSearchTouchListener();
        updateFastScrollerVisibility();
        setupTouchListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5001 reloads contacts whatever the result code is. The base class still sees every
        // result.
        switch (requestCode) {
            case speechRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSpeechResult(data);
                }
                break;

            case 5001:
                loadContacts();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_to_contacts_layout_contactfragment:
                onAddContactClicked();
                break;
            case R.id.button_open_settings:
                requestContactsPermission();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onDestroy() {
        presenter.detachView(true);
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done and Next hide the keyboard. Returning false lets the editor's default handling
        // run as well.
        if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {
            RelayUtils.hideKeyboard(activity, searchView);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5002:
                // On a grant, the list loads and the contacts observer is registered. A denial or
                // an empty result array does nothing here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContacts();
                    SprintIPRelayApplication.registerContactsObserver();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also queries again with the current search text.
        filterContacts();
    }

    @Override
    public void showSearchResults(List contacts) {
        // The parameter shadows the field. When the result is empty, the list fades out, and the
        // add row shows only if there is search text; openAddContact puts that text into the new
        // contact's phone field. The field keeps its previous contents on an empty result, so
        // search stays enabled.
        if (contacts.size() > 0) {
            hideContactsProgress();

            setAddLayoutVisible(false);
            setContacts(contacts);
            setListVisibleAnimated(true);
        } else {
            setListVisibleAnimated(false);
            setAddLayoutVisible(searchView.getText().length() > 0);
        }

        updateSearchEnabled();
    }

    @Override
    public void setPermissionAlertVisible(boolean visible) {
        // The permission alert shows only when asked for while nothing is listed yet. Any other
        // call hides it.
        if (visible && (contacts == null || contacts.isEmpty())) {
            permissionAlert.setVisibility(View.VISIBLE);
            setNoContactsVisible(false);
        } else {
            permissionAlert.setVisibility(View.GONE);
        }
    }

    @Override
    public void openAddContact() {
        // Opens the system insert-or-edit contact screen with the search text as the phone number.
        // The extra asks the contacts app to close after saving.
        Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        i.putExtra("finishActivityOnSaveCompleted", true);
        i.putExtra(ContactsContract.Intents.Insert.PHONE, searchView.getText().toString());

        startActivity(i);
    }

    @Override
    public void showContactsProgress() {
        // Announces the loading state for accessibility before showing the spinner.
        RelayUtils.sendAccessibilityText(activity, recyclerView, getString(R.string.cd_loading_contacts));
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContacts(List contacts) {
        // A null or empty list hides the scroller and the add row, but leaves the no-contacts text
        // as it was.
        if (contacts != null && contacts.size() > 0) {
            setNoContactsVisible(false);
            setContacts(contacts);
            setFastScrollerVisible(true);
            updateSearchEnabled();
        } else {
            setFastScrollerVisible(false);
            setAddLayoutVisible(false);
        }
    }

    private void setupSearchTouchListener() {
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the touch's raw screen X with the view's left edge plus the width
                    // of the leading drawable. The search view needs a leading drawable, or the
                    // bounds lookup throws. Returning false keeps normal editing.
                    if (event.getRawX() >= (searchView.getLeft() + searchView.getCompoundDrawables()[0].getBounds().width())) {
                        // Taps on the leading drawable currently trigger nothing.
                    }
                }
                return false;
            }
        });
    }

    private void setupRecyclerView() {
        // After each layout, the scroller shows only when the list is at the top and holds more
        // items than fit. Example: 30 items with rows 0–11 visible give a range of 12, and 30 > 12
        // shows it; 10 items all visible hide it. When scrolled away from the top, the visibility
        // is left as it is.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);

                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    int visibleRange = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                    fastScroller.setVisibility(adapter.getItemCount() > visibleRange ? View.VISIBLE : View.GONE);
                } else if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                    // List is empty
                    fastScroller.setVisibility(View.GONE);
                }
            }
        });

        // The scroller is tied to the list and given its bubble and handle views once the layout
        // manager is in place.
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setupViews(R.layout.contacts_recycler_view_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
    }

    private void updateAdapter() {
        // The adapter is set again on each refresh, and the list is marked as shown.
        adapter.setContacts(new ArrayList<>(contacts));
        recyclerView.setAdapter(adapter);
        listShown = true;
    }

    private void setListVisibleAnimated(boolean visible) {
        // Animates only when the visibility actually changes, so repeated calls with the same
        // value do not replay the fade.
        if (visible) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_0_to_1);
                recyclerView.startAnimation(animation);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (View.GONE != recyclerView.getVisibility()) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_1_to_0);
                recyclerView.startAnimation(animation);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void updateSearchEnabled() {
        // Search is usable only while the fragment's list holds at least one contact.
        searchView.setEnabled(contacts.size() > 0);
    }
}
