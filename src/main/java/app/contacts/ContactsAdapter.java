/*
 * Binds a list of Contact rows into a RecyclerView. Each row shows the name, the formatted number,
 * the number type, a round photo or an initial avatar, and an optional section marker column. The
 * owner sets the row layout and the click listener, then calls setContacts, resetSectionTracker
 * and buildSectionIndex in that order. The index maps each section initial to the position of the
 * first non-favorite row in that section. When a row binds, it reads that index and the adapter's
 * two header flags to choose between a star, a letter or nothing.
 */
package app.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.contacts.view.RecyclerViewFastScroller;

import app.incomingcall.RelayUtils;

import com.evdaro.trs.core.contacts.entities.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends RecyclerView.Adapter implements RecyclerViewFastScroller.SectionNameProvider {

    private Context context;
    /**
     * Layout inflated for every row. It must be set through setItemLayout before the first holder
     * is created, because the default 0 names no layout.
     */
    private int itemLayoutRes;

    private List items = new ArrayList<>();
    private boolean showSectionHeaders;
    /**
     * When true, rows hide their section markers; the fragment sets it while a search query is
     * active. It is read only at bind time, so a change shows once rows rebind.
     */
    private volatile boolean hideSectionHeaders;

    private ContactClickListener listener;
    /**
     * Initial of the last section that buildSectionIndex recorded. It survives between builds, so
     * resetSectionTracker must clear it first. Example: if the old list ended in Z and the new one
     * starts with Z, a stale Z would keep the new Z section out of the index.
     */
    private String lastSection = "";
    /**
     * Static, so it is shared by all instances and rebuilt by buildSectionIndex. It must be built
     * before any non-favorite row binds with headers showing, because bindSectionMarker iterates
     * it.
     */
    private static Map<String, Integer> sectionIndex;

    public ContactsAdapter(Context context, boolean showSectionHeaders) {
        this.context = context;
        this.showSectionHeaders = showSectionHeaders;
    }

    /**
     * Gives the fast scroller bubble the upper-cased first character of the name at that position.
     * The name must be non-empty, or charAt(0) throws.
     */
    @Override
    public String getSectionName(int position) {
        return String.valueOf(((Contact) items.get(position)).getName().charAt(0)).toUpperCase();
    }

    public void resetSectionTracker() {
        lastSection = "";
    }

    /**
     * Holder most recently bound, written by onBindViewHolder.
     */
    private ContactViewHolder boundHolder;

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view type is ignored. Each holder keeps the listener that was current when it was
        // created, so setListener must run before any holders exist.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new ContactViewHolder(context, view, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means a holder is only recycled for the same
        // position, so a row's view state never moves to another position.
        return position;
    }

    /**
     * Walks a copy of items, skips favorites, and records the position of each row whose initial
     * differs, ignoring case, from the previous one. Example: [favorite Ann, Adam, Amy, Bob] gives
     * A→1 and B→3. A letter that comes back after another letter overwrites its earlier position.
     */
    public void buildSectionIndex() {
        sectionIndex = new HashMap<String, Integer>();
        List<Contact> contacts = new ArrayList<>(items);

        for (Contact contact : contacts) {
            if (!contact.isFavorite()) {
                String section = RelayUtils.getInitial(contact.getName());
                if (!section.equalsIgnoreCase(lastSection)) {
                    lastSection = section;
                    // indexOf returns the first element equal to contact, so equal duplicates
                    // resolve to the earliest position.
                    sectionIndex.put(section, contacts.indexOf(contact));
                }
            }
        }
    }

    /**
     * Replaces the list in place and redraws every row. The section index is not rebuilt here.
     */
    public void setContacts(List contacts) {
        items.clear();
        items.addAll(contacts);
        notifyDataSetChanged();
    }

    public void setHideSectionHeaders(boolean hideHeaders) {
        // Triggers no rebind by itself.
        this.hideSectionHeaders = hideHeaders;
    }

    public void setItemLayout(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Contact user = (Contact) items.get(position);

        boundHolder = (ContactViewHolder) holder;
        boundHolder.bind(user, position);
    }

    /**
     * Inner class, so binding reads the adapter's header flags and the shared sectionIndex
     * directly.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final View rootView;
        private TextView nameText, numberText, typeText, alphabetText, firstCharText;
        private ImageView profileImage;
        private LinearLayout firstCharLayout;

        private ContactClickListener listener;

        /**
         * Target size in pixels for the decoded photo, truncated from the dimension resource.
         */
        private int photoSize;
        /**
         * Marker sizes in dp: a letter cell here and the star cell below.
         */
        private final int alphabetWidthDp = 17;
        private final int alphabetHeightDp = 28;
        private final int starWidthDp = 20;
        private final int starHeightDp = 19;

        public ContactViewHolder(Context context, View root, ContactClickListener listener) {
            super(root);
            this.context = context;
            this.rootView = root;
            this.listener = listener;

            this.nameText = (TextView) root.findViewById(R.id.user_name_textview);
            this.numberText = (TextView) root.findViewById(R.id.user_number_textview);
            this.typeText = (TextView) root.findViewById(R.id.user_number_type_textview);
            this.profileImage = (ImageView) root.findViewById(R.id.user_imageview);
            this.alphabetText = (TextView) root.findViewById(R.id.user_image_alphabet_textview);
            this.firstCharText = (TextView) root.findViewById(R.id.contact_list_item_first_char);
            this.firstCharLayout = (LinearLayout) root.findViewById(R.id.contact_list_item_first_char_parent_layout);

            RelayUtils.setNotImportantForAccessibility(alphabetText);

            this.photoSize = (int) (context.getResources().getDimension(R.dimen.contact_default_profile_width));
        }

        private void onItemClicked(Contact contact, View view) {
            // Forwards only the contact; the clicked view is not passed on.
            listener.onItemClick(contact);
        }

        private void setFixedSize(final TextView tv, final int width, final int height) {
            // Replaces the layout params with new LinearLayout params of the given dp size
            // converted to pixels, so any margins or weight from the XML are dropped.
            tv.setLayoutParams(
                    new LinearLayout.LayoutParams(RelayUtils.dpToPx(width), RelayUtils.dpToPx(height)));
        }

        private void bindSectionMarker(Contact contact, int position) {
            // INVISIBLE rather than GONE, so the marker column keeps its width and the rows stay
            // aligned during a search.
            if (hideSectionHeaders) {
                firstCharText.setVisibility(View.INVISIBLE);
            } else {
                firstCharText.setVisibility(View.VISIBLE);

                // Only a favorite at position 0 gets the star. Other favorites get a blank, and
                // non-favorites get a letter only at a section start.
                if (contact.isFavorite() && position == 0) {
                    firstCharText.setText("");
                    firstCharText.setBackgroundResource(R.drawable.ic_star);
                    firstCharText.setContentDescription("Favorite");
                    firstCharText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    setFixedSize(firstCharText, starWidthDp, starHeightDp);
                } else if (contact.isFavorite() && position != 0) {
                    firstCharText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    firstCharText.setText(" ");
                } else {
                    firstCharText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    firstCharText.setBackgroundResource(0);
                    // Only the row at the start of a section gets its letter. Integer values
                    // unbox, so positions compare by value. Any other row shows none.
                    firstCharText.setText("");
                    for (Map.Entry<String, Integer> entry : sectionIndex.entrySet()) {
                        if (entry.getValue() == position) {
                            // The letter comes from this row's own name, which matches the entry's
                            // key when the index was built from the same items. Example: with A→1
                            // and B→3, row 3 shows B.
                            firstCharText.setText(RelayUtils.getInitial(contact.getName()));
                            setFixedSize(firstCharText, alphabetWidthDp, alphabetHeightDp);
                        }
                    }
                }
            }
        }

        private void setNameText(String username) {
            this.nameText.setText(username);
        }

        private void setNumberText(String number) {
            this.numberText.setText(RelayUtils.formatPhoneNumber(number));
        }

        private void setTypeText(String type) {
            this.typeText.setText(type);
        }

        private void bindPhoto(Contact contact) {
            String pictureUri = contact.getPhotoUri();
            String userName = contact.getName();
            Bitmap profilePic = null;

            // Falls back to the initial when there is no URI or decoding returns null. The
            // background is cleared only while a photo is shown.
            if (!TextUtils.isEmpty(pictureUri)) {
                // The bitmap is decoded during bind, scaled to photoSize, and then cropped into a
                // circle.
                Bitmap bitmap = RelayUtils.loadScaledBitmap(context, Uri.parse(pictureUri), photoSize);
                if (bitmap != null) {
                    profilePic = RelayUtils.toCircularBitmap(bitmap);
                }
            }

            if (profilePic != null) {
                profileImage.setBackground(null);
                profileImage.setImageBitmap(profilePic);
                alphabetText.setText("");
            } else {
                profileImage.setImageDrawable(null);
                profileImage.setBackgroundResource(R.drawable.bg_avatar);
                alphabetText.setText(RelayUtils.getInitial(userName));
            }
        }

        /**
         * Fills the texts, then the photo, then the marker. The whole marker column is GONE when
         * the adapter was created without section headers.
         */
        public void bind(final Contact contact, final int position) {
            setNameText(contact.getName());
            setNumberText(contact.getNumber());
            setTypeText(contact.getNumberType());

            bindPhoto(contact);

            if (showSectionHeaders) {
                firstCharLayout.setVisibility(View.VISIBLE);
                bindSectionMarker(contact, position);
            } else {
                firstCharLayout.setVisibility(View.GONE);
            }

            // Registered again on every bind, so a tap reports the contact bound most recently.
            this.rootView.setOnClickListener(v -> ContactViewHolder.this.onItemClicked(contact, v));
        }
    }

    /**
     * Callback for row taps, implemented by the list's owner.
     */
    public interface ContactClickListener {
        void onItemClick(Contact contact);
    }
}
