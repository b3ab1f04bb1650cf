/*
 * Shows call log history entries in a swipeable RecyclerView and turns taps on each row into
 * actions for a listener. Each row binds one CallLogHistory: a display name, a call type icon with
 * a type and time label, and either a circular contact photo or an initial letter. Tapping or
 * swiping a row reveals Clear, Add/Edit and Call buttons. Those clicks reach OnItemActionListener
 * as an ItemAction with the entry and its position. The inherited delegate tracks which rows are
 * open, and closeOpenItem, removeItem and most button clicks close them through it.
 */
package com.evdaro.trs.ui.callloghistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;
import app.ui.RecyclerSwipeAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.evdaro.trs.R;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import java.util.Collections;
import java.util.List;

public class CallLogHistoryAdapter extends RecyclerSwipeAdapter {
    /**
     * Used only to log exceptions raised while scheduling TalkBack focus in onClick.
     */
    private static AppLogger LOG = AppLogger.forClass(CallLogHistoryAdapter.class);
    private static final String TAG = CallLogHistoryAdapter.class.getSimpleName();

    /**
     * Raw list of CallLogHistory entries held by reference, not copied, so the constructor's sort
     * and replaceItems both change the caller's list.
     */
    private List items;
    private final Context context;
    private OnItemActionListener listener;
    private LayoutInflater inflater;
    /**
     * Pixel size passed to loadScaledBitmap for contact photos, read once from a dimension
     * resource and truncated to int.
     */
    private int profileWidth;

    public CallLogHistoryAdapter(Context context, List items, OnItemActionListener listener) {
        this.items = items;
        // Sorts by the elements' natural order, so they must be Comparable; an empty list is a
        // no-op, and only this initial list is ever sorted.
        Collections.sort(this.items);

        this.context = context;
        this.listener = listener;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.profileWidth = (int) context.getResources().getDimension(R.dimen.contact_default_profile_width);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, so position is ignored.
        return R.id.swipe;
    }

    /**
     * Returns true only when the delegate reports at least one open item whose first position is
     * not -1, after closing all rows; e.g. open items [3] closes them and returns true, while []
     * returns false, so callers know whether a tap was used up by closing.
     */
    public boolean closeOpenItem() {
        List pos = delegate.getOpenItems();
        if( pos.size() > 0 && -1 != ((int) pos.get(0))) {
            delegate.closeAllItems();
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(@NonNull CallLogViewHolder holder, int position) {
        // Binds the data first, then lets the delegate set the open or closed state of this
        // recycled row for its position.
        holder.bind((CallLogHistory) items.get(position));
        delegate.bindView(holder.itemView, position);
    }

    @NonNull
    @Override
    public CallLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CallLogViewHolder(inflater.inflate(R.layout.layout_call_history_item, null));
    }

    /**
     * Removes the entry, animates its removal, then rebinds the rows from position onward so their
     * positions match the shifted list, and closes every menu; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
        delegate.closeAllItems();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((CallLogViewHolder)holder, position);
    }

    /**
     * Clears and refills the same list instance, without sorting; if mItems is that same instance,
     * clear empties it and nothing is added back.
     */
    public void replaceItems(List mItems) {
        items.clear();
        items.addAll(mItems);
        notifyDataSetChanged();
    }

    /**
     * Inner class so it can reach items, delegate, context and listener; it binds one row and
     * routes clicks from the row body and its three buttons.
     */
    public class CallLogViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView profileIcon;
        private TextView alphabetView;
        private ImageView callTypeIcon;
        private TextView contactName;
        private TextView callTypeTime;
        private Button addEditButton;
        private Button clearButton;
        private Button callButton;
        private SwipeLayout swipeLayout;

        /**
         * For phone numbers every non-digit is stripped first, e.g. "(555) 123" gives "5"; names
         * are title-cased, e.g. "alice" gives "A"; an empty result gives a single space.
         */
        private String initialLetter(String str, Boolean isPhoneNumber) {
            String ret;
            if (isPhoneNumber) {
                str = str.replaceAll("[^0-9]", "");
                ret = TextUtils.isEmpty(str) ? " " : String.valueOf(Character.toTitleCase(str.charAt(0)));
            } else {
                ret = TextUtils.isEmpty(str) ? " " : String.valueOf(Character.toTitleCase(str.charAt(0)));
            }
            return ret;
        }

        void bind(@NonNull CallLogHistory callLogHistory) {
            String name;
            int iconId;
            int textId;
            // True for entries with no contact name; it later chooses the Add label and the
            // digits-only initial.
            Boolean nameEmpty = TextUtils.isEmpty(callLogHistory.getName());
            // Falls back to the formatted number, and if formatting yields an empty string, to the
            // raw number.
            name = nameEmpty ? RelayUtils.formatPhoneNumber(callLogHistory.getPhoneNumber()) : callLogHistory.getName();

            name = TextUtils.isEmpty(name) ? callLogHistory.getPhoneNumber() : name;

            // onClick tells Edit from Add by this text, so both places must use the same string
            // resources.
            addEditButton.setText((TextUtils.isEmpty(callLogHistory.getName()) ?
                    itemView.getContext().getString(R.string.add) : itemView.getContext().getString(R.string.edit)));

            switch (callLogHistory.getType()) {
                case CallLogHistory.INCOMING_CALL:
                    iconId = R.drawable.ic_incoming_call_icon;
                    textId = R.string.incoming;
                    break;
                case CallLogHistory.OUTGOING_CALL:
                    iconId = R.drawable.ic_outgoing_call_icon;
                    textId = R.string.outgoing;
                    break;

                case CallLogHistory.MISSED_CALL:
                    iconId = R.drawable.ic_missed_call_icon;
                    textId = R.string.missed_call;
                    break;

                // Any other type yields -1 for both, which skips the icon and text update below.
                default:
                    iconId = -1;
                    textId = -1;
                    break;
            }

            //add different icon according to type.
            if (iconId != -1) {
                callTypeIcon.setImageResource(iconId);
                // Reads as the localized type label, a comma and a space, then the formatted
                // timestamp.
                callTypeTime.setText(String.format("%s, %s", itemView.getContext().getString(textId), callLogHistory.getTimestampFormatted()));
            }

            contactName.setText(name);

            // A photo is shown only when the URI is non-empty and the bitmap decodes; otherwise
            // the image is cleared and the initial letter is shown.
            Bitmap bitmap=null;
            if (!TextUtils.isEmpty(callLogHistory.getPhotoURI())) {
                // Hidden before loading; if decoding returns null it is made visible again below.
                alphabetView.setVisibility(View.INVISIBLE);
                bitmap = RelayUtils.loadScaledBitmap(context, Uri.parse(callLogHistory.getPhotoURI()), profileWidth);
                if (null != bitmap) {
                    bitmap = RelayUtils.toCircularBitmap(bitmap);
                }
            }

            if (bitmap != null) {
                profileIcon.setImageBitmap(bitmap);
            } else {
                profileIcon.setImageBitmap(null);
                alphabetView.setText(initialLetter(name, nameEmpty));
                alphabetView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up the views once and registers this holder as click listener for the foreground
         * and all three swipe buttons.
         */
        CallLogViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            profileIcon = view.findViewById(R.id.image_view_profile_icon);
            callTypeIcon = view.findViewById(R.id.image_view_call_type);
            contactName = view.findViewById(R.id.text_view_contact_name);
            alphabetView = view.findViewById(R.id.text_view_profile_alphabet);
            callTypeTime = view.findViewById(R.id.text_view_call_type_n_time);

            View foreGround = view.findViewById(R.id.layout_foreground_view);
            foreGround.setOnClickListener(this);

            clearButton = view.findViewById(R.id.swipe_button_clear);
            clearButton.setOnClickListener(this);

            addEditButton = view.findViewById(R.id.swipe_button_add_edit);
            addEditButton.setOnClickListener(this);

            callButton = view.findViewById(R.id.swipe_button_call);
            callButton.setOnClickListener(this);

            // Both avatar views get a non-breaking space as a fixed description rather than the
            // letter or photo.
            alphabetView.setContentDescription("\u00A0");
            profileIcon.setContentDescription("\u00A0");

            // Announces through RelayUtils whenever this row's swipe menu opens or closes.
            swipeLayout.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    RelayUtils.sendAccessibilityText(context, swipeLayout, context.getString(R.string.cd_open_overlay_calllog_history));
                    super.onOpen(layout);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    RelayUtils.sendAccessibilityText(context, swipeLayout, context.getString(R.string.cd_close_overlay_calllog_history));
                    super.onClose(layout);
                }
            });
        }

        /**
         * Moves focus to the Clear button and sends a focus event, so a screen reader lands on the
         * revealed actions.
         */
        private void focusClearButton() {
            clearButton.requestFocus();
            clearButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        @Override
        public void onClick(View view) {
            // Ignores clicks when there is no listener or the holder is no longer bound to a
            // position, e.g. during a removal animation.
            if (listener == null || getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {
                case R.id.layout_foreground_view:
                    // A tap on the row first closes any open menu; only if none was open does it
                    // open this row and announce it.
                    if(!closeOpenItem()) {
                        delegate.openItem(getBindingAdapterPosition());
                        RelayUtils.sendAccessibilityText(context, swipeLayout, context.getString(R.string.cd_open_overlay_calllog_history));
                    }
                    try {
                        if (RelayUtils.isTalkBackEnabled(context)) {
                            // The 150 ms delay lets the menu open before focus moves; an exception
                            // from the TalkBack check or the post is logged and ignored.
                            clearButton.postDelayed(this::focusClearButton, 150);
                        }
                    } catch (Exception e) {
                        LOG.error("layout_foreground_view onClick() e: " + e.getMessage());
                    }
                    break;
                case R.id.swipe_button_clear:
                    // Unlike Call and Add/Edit, Delete does not close the menus here.
                    listener.onItemAction(ItemAction.DELETE, (CallLogHistory) items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                    return;
                case R.id.swipe_button_call:
                    listener.onItemAction(ItemAction.CALL, (CallLogHistory) items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                    delegate.closeAllItems();
                    break;
                case R.id.swipe_button_add_edit:
                    Button button = (Button) view;
                    // Compares the button's current text with the Edit string set in bind to
                    // choose EDIT or ADD.
                    if (button.getText().equals(view.getContext().getString(R.string.edit)))
                        listener.onItemAction(ItemAction.EDIT, (CallLogHistory) items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                    else
                        listener.onItemAction(ItemAction.ADD, (CallLogHistory) items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                    delegate.closeAllItems();
                    break;
            }
        }
    }

    public interface OnItemActionListener {
        void onItemAction(ItemAction action, CallLogHistory callLogHistory, int position);
    }

    public enum ItemAction {
        DELETE,
        EDIT,
        ADD,
        CALL
    }
}
