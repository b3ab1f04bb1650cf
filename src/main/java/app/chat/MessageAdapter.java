/*
 * Turns a list of Conversation entries into chat bubbles in a RecyclerView. Sent messages sit on
 * the right, and received ones sit on the left beside the contact's photo. The list, settings,
 * contact and disabled flags are set from outside and read by the inner holder at bind time, so
 * changes show only after a rebind. The scroll helpers compare the last visible position with the
 * last index to decide whether to jump to the bottom, and they record the outcome in autoScroll.
 * With TalkBack on, the last message is read out 700 ms later, either as a lowercased toast or as
 * an accessibility announcement, depending on the lowercase setting.
 */
package app.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.conversation.entities.Conversation;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.evdaro.trs.core.contacts.entities.Contact;
import app.view.BubbleTheme;
import preferences.UserPreferences;

/**
 * Adapter for the chat conversation messages
 */
public class MessageAdapter extends RecyclerView.Adapter {

    private static AppLogger LOG = AppLogger.forClass(MessageAdapter.class);

    /**
     * Raw list whose elements are all cast to Conversation when bound or read out. Null counts as
     * zero items.
     */
    private List conversations;
    private Context context;
    private RecyclerView recyclerView;
    private int layoutId;
    private boolean autoScroll = false;
    private UserPreferences settings;
    private Contact contact;
    /**
     * Volatile because it is written both from the holders' accessibility delegate and through
     * setScrollingFlag.
     */
    private volatile boolean scrolling;
    /**
     * Prefixes put before the message text in spoken descriptions and toasts. They are loaded once
     * from string resources.
     */
    private String agentLabel, meLabel;
    /**
     * When either flag is true, the toast and the announcement of the last message are both
     * skipped.
     */
    private boolean inboundDisabled, outboundDisabled;
    /**
     * Set when the last message's text grew in place rather than a new message being added.
     */
    private boolean lastMessageUpdated;
    /**
     * Text colors for the bubble themes, parsed with Color.parseColor on each bind.
     */
    public static String BLACK_COLOR = "#000000";
    public static String WHITE_COLOR = "#FFFFFF";
    public static String YELLOW_COLOR = "#FFFF00";

    /**
     * Every row inflates layoutId, so that layout must contain message_text, meassage_time,
     * message_body_layout and user_profile_image. Without user_profile_image, the holder
     * constructor fails on setVisibility.
     */
    public MessageAdapter(Context context, int layoutId, RecyclerView recyclerView) {
        this.context = context;
        this.layoutId = layoutId;
        this.recyclerView = recyclerView;
        this.meLabel = context.getString(R.string.conversation_text_me);
        this.agentLabel = context.getString(R.string.conversation_text_agent);
    }

    /**
     * Set recyclerView auto scroll flag
     */
    private void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * Build the last message text to read it as toast or accessibility description
     */
    private String buildLastMessageText() {
        // Reads index getItemCount() - 1, so the list must be non-empty; both callers check size()
        // > 0 first.
        Conversation item = (Conversation) conversations.get(getItemCount() - 1);
        String msgText = item.getMessage();
        // For example, a sent "hi" becomes meLabel + "hi", and any other sender gets agentLabel +
        // "hi".
        if (item.messageFrom() == Conversation.MESSAGE_FROM.SEND) {
            msgText = meLabel + msgText;
        } else {
            msgText = agentLabel + msgText;
        }
        // Uses the same RelayUtils.spellOutGa step as the row descriptions in bind, so spoken text
        // matches the row.
        msgText = RelayUtils.spellOutGa(msgText);
        return msgText;
    }

    /**
     * Determine if a recyclerview is scrolled all the way down to the bottom
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        // An empty adapter counts as being at the bottom, so the scroll helpers then only clear or
        // set the flag.
        if (recyclerView.getAdapter().getItemCount()==0) {
            return true;
        }
        if (recyclerView.getAdapter().getItemCount() > 0) {
            // Assumes a LinearLayoutManager; any other manager throws ClassCastException. An index
            // of -1 means no item is visible yet, and that also counts as the bottom.
            int lastVisibleItemIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemIndex == -1) {
                return true;
            } else if (lastVisibleItemIndex == recyclerView.getAdapter().getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Announce the last message as an accessibility event
     */
    private void announceLastMessage() {
        // The flags and list size are checked again here because this runs after the 700 ms delay,
        // when they may have changed.
        if (!inboundDisabled && !outboundDisabled && conversations != null && conversations.size() > 0) {
            RelayUtils.announceEvent(RelayUtils.createRecyclerEvent(buildLastMessageText()));
        }
    }

    /**
     * Show the last message as a toast
     */
    private void showLastMessageToast() {
        if (conversations != null && conversations.size() > 0) {
            if (!inboundDisabled && !outboundDisabled ) {
                String msgText = buildLastMessageText();
                // Lowercases the whole text, label prefix included.
                Toast.makeText(context, msgText.toLowerCase(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Enable auto scroll if the recyclerview is not at the bottom
     *
     * @param visible Is adapter visible
     */
    public void onVisibilityChanged(boolean visible) {
        // Sets autoScroll from the scroll position alone: it becomes true whenever the list is not
        // at the bottom.
        if (conversations != null) {
            setAutoScroll(!isAtBottom(recyclerView));
        }
    }

    public void setConversations(List conversations) {
        // Keeps the caller's list reference and redraws every row.
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the MESSAGE_FROM ordinal; the holder draws type 0 as the right-hand
        // bubble and every other type on the left.
        return conversations == null ? 0 : ((Conversation) conversations.get(position)).messageFrom().ordinal();
    }

    public void setSettings(UserPreferences userPreferences) {
        this.settings = userPreferences;
    }

    /**
     * Force recyclerview scroll to bottom if we are not at the bottom
     */
    public void scrollIfNeeded() {
        if (conversations != null) {
            // When already at the bottom, the flag is cleared. Otherwise the list jumps to the
            // last index and autoScroll is set to true.
            if (isAtBottom(recyclerView)) {
                setAutoScroll(false);
            } else {
                recyclerView.scrollToPosition(conversations.size() - 1);
                setAutoScroll(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    /**
     * Bind view holder
     */
    public void bindHolder(MessageAdapter.MessageViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Conversation item = (Conversation) conversations.get(position);
        // The view type only steers the bubble style and side; every type uses the same layout.
        holder.bind(item, position, viewType);
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Holders are recycled across view types, because all types inflate this same layout.
        View itemView = inflater.inflate(layoutId, parent, false);
        return new MessageAdapter.MessageViewHolder(itemView);
    }

    /**
     * Announce the last message with a delay when talkback is enabled
     */
    public void announceLastMessageDelayed() {
        if (recyclerView != null && RelayUtils.isTalkBackEnabled(context)) {
            // Posted on the RecyclerView so it runs after 700 ms, by which time the new row is
            // likely laid out. Nothing is posted without TalkBack.
            recyclerView.postDelayed(this::announceLastMessage, 700);
        }
    }

    /**
     * Show toast message with a delay
     */
    public void showToastDelayed() {
        if (recyclerView != null ) {
            recyclerView.postDelayed(this::showLastMessageToast, 700);
        }
    }

    /**
     * When talkback is enabled, show the last message as a toast or announce it
     */
    public void readOutLastMessage() {
        // The lowercase setting picks a toast over an announcement; null settings mean an
        // announcement.
        final boolean showAsToast = settings!=null?settings.isLowercaseEnabled():false;
        // Nothing is read out unless TalkBack is on and neither direction is disabled.
        if (RelayUtils.isTalkBackEnabled(context) && !inboundDisabled && !outboundDisabled ) {
            if (showAsToast) {
                showToastDelayed();
            } else {
                announceLastMessageDelayed();
            }
        }
    }

    /**
     * Unlike scrollIfNeeded, this clears autoScroll in every case, even after jumping to the
     * bottom.
     */
    public void resetScroll() {
        if (conversations != null) {
            if (!isAtBottom(recyclerView)) {
                recyclerView.scrollToPosition(conversations.size() - 1);
            }
        }
        setAutoScroll(false);
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setInboundDisabled(boolean inboundDisabled) {
        this.inboundDisabled = inboundDisabled;
    }

    public void setOutboundDisabled(boolean outboundDisabled) {
        this.outboundDisabled = outboundDisabled;
    }

    public void setLastMessageUpdated(boolean lastMessageUpdated) {
        this.lastMessageUpdated = lastMessageUpdated;
    }

    public void setScrollingFlag(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;
        LinearLayout bodyLayout;
        ImageView profileImage;

        public MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.message_text);
            timeText = view.findViewById(R.id.meassage_time);
            bodyLayout = view.findViewById(R.id.message_body_layout);
            profileImage = view.findViewById(R.id.user_profile_image);
            profileImage.setVisibility(View.GONE);
            // Each accessibility event built from a message text marks the adapter as scrolling.
            messageText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(host, event);
                    scrolling = true;
                }
            });
        }

        /**
         * Apply colors to the chat bubble
         */
        private void applyBubbleStyle(int viewType) {
            // Null settings and WHITE_GRAY both give black text. A theme index matching none of
            // the three branches leaves a recycled holder's old colors and background as they
            // were.
            if (settings==null||BubbleTheme.WHITE_GRAY.ordinal()==settings.getBubbleThemeIndex()) {
                messageText.setTextColor(Color.parseColor(BLACK_COLOR));
                if (viewType == 0) {
                    bodyLayout.setBackgroundResource(R.drawable.ic_message_bubble_white_right);
                } else {
                    bodyLayout.setBackgroundResource(R.drawable.ic_message_bubble_white_left);
                }
            }else if(BubbleTheme.BLACK_WHITE.ordinal()==settings.getBubbleThemeIndex()) {
                messageText.setTextColor(Color.parseColor(WHITE_COLOR));
                if (viewType == 0) {
                    bodyLayout.setBackgroundResource(R.drawable.ic_message_bubble_black_right);
                } else {
                    bodyLayout.setBackgroundResource(R.drawable.ic_message_bubble_black_left);
                }
            }else if(BubbleTheme.BLACK_YELLOW.ordinal()==settings.getBubbleThemeIndex()) {
                messageText.setTextColor(Color.parseColor(YELLOW_COLOR));
                if (viewType == 0) {
                    bodyLayout.setBackgroundResource(R.drawable.ic_message_bubble_black_right);
                } else {
                    bodyLayout.setBackgroundResource(R.drawable.ic_message_bubble_black_left);
                }
            }
        }

        /**
         * Position chat bubble left or right
         */
        private void applyLayoutParams(int viewType) {
            // Type 0 is aligned to the parent's right, with the time on the right and a 15 dp
            // right margin. Other types sit to the right of the profile image, with the time
            // indented 84 dp.
            if (viewType == 0) {
                //user message
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                bodyLayout.setLayoutParams(layoutParams);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bodyLayout.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                timeLayoutParams.gravity = Gravity.RIGHT;
                // The units are mixed: 6 and 10 are raw pixels, and only 15 is converted from dp.
                timeLayoutParams.setMargins(0, 6, RelayUtils.dpToPx(15), 10);
                timeText.setLayoutParams(timeLayoutParams);
            } else {
                //agent message
                profileImage.setVisibility(View.VISIBLE);
                loadProfileImage();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Anchors the bubble to the profile image's id, so the image must be a sibling in
                // the same RelativeLayout.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, profileImage.getId());
                layoutParams.setMargins(5, 0, 25, 0);
                bodyLayout.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
                timeLayoutParams.gravity = Gravity.LEFT;
                timeLayoutParams.setMargins(RelayUtils.dpToPx(84), 6, 0, 10);
                timeText.setLayoutParams(timeLayoutParams);
            }
        }

        /**
         * Load & scale contact's profile image
         */
        private void loadProfileImage() {
            Resources resources = context.getResources();
            // The dimension gives the target size in pixels for the scaled bitmap load.
            int size = (int) (resources.getDimension(R.dimen.contact_default_profile_width));
            profileImage.setBackground(null);
            // Sets the default picture first, so a missing URI, a failed load or a failed circular
            // crop leaves the placeholder.
            profileImage.setImageResource(R.drawable.ic_default_profile);
            Bitmap b = null ;
            if (contact != null) {
                String uri = contact.getPhotoUri();
                if (!TextUtils.isEmpty(uri)) {
                    Bitmap bitmap = RelayUtils.loadScaledBitmap(context, Uri.parse(uri), size);
                    if (bitmap != null) {
                        b = RelayUtils.toCircularBitmap(bitmap);
                    }
                    if (b != null) {
                        profileImage.setImageBitmap(b);
                    }
                }
            }
            // In lowercase mode the picture gets an empty description, so it is not described
            // aloud.
            if(settings!=null&& settings.isLowercaseEnabled()){
                profileImage.setContentDescription("");
            }else{
                profileImage.setContentDescription(context.getString(R.string.accessibility_profile_picture));
            }
        }

        public void bind(Conversation item, int position, int viewType) {
            String message = item.getMessage();
            // The settings arrive from the store a moment after the first rows may be bound; until
            // then the text is shown as it is, as the bubble style falls back for null settings.
            if(settings != null && settings.isLowercaseEnabled()) {
                message = message.toLowerCase();
            }
            if (!TextUtils.isEmpty(message)) {
                bodyLayout.setVisibility(View.VISIBLE);
                messageText.setText(message);
            } else {
                bodyLayout.setVisibility(View.GONE);
            }
            long timeStamp = item.getTime();
            // String.valueOf of a long is never empty, so every row shows a time; a timestamp of 0
            // shows the epoch in the local time zone.
            if (!TextUtils.isEmpty(String.valueOf(timeStamp))) {
                timeText.setVisibility(View.VISIBLE);
                Date date = new Date(timeStamp);
                // Twelve-hour format in the default locale, so 14:05 shows as "02:05 PM" in an
                // English locale.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                String formattedDate = sdf.format(date);
                timeText.setText(formattedDate);
            }
            RelayUtils.setNotImportantForAccessibility(timeText);
            applyBubbleStyle(viewType);
            applyLayoutParams(viewType);
            // The description is built from the original text, not the lowercased display text.
            String description = item.getMessage();
            if (item.messageFrom() == Conversation.MESSAGE_FROM.SEND) {
                // A sent message at position 0 gets no meLabel prefix, while later sent messages
                // do; received messages always get agentLabel.
                if (position > 0) {
                    description = meLabel + description;
                }
            } else {
                description = agentLabel + description;
            }
            description = RelayUtils.spellOutGa(description);
            messageText.setContentDescription(description);
        }
    }

}
