/*
 * Provides a two-button swipe control: the user drags the accept button rightward or the decline
 * button leftward, and letting go past the screen's midpoint calls the listener. initViews
 * inflates the layout, makes this view the touch listener of both buttons, records the screen
 * width and density used for the drag bounds, and starts the arrow animations. On each touch,
 * onTouch records the starting margins on down. On move it shifts the dragged button by changing a
 * margin and fades the opposite button and its arrows. On up it either calls the listener or
 * restores the margins and full opacity. A hosting screen must call setImageSliderChangedListener
 * before a swipe is completed, because onTouch calls the listener directly.
 */
package com.evdaro.trs.ui.incomingcall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdaro.trs.R;

public class IncomingCallView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Start X of the dragged view and the margins of both buttons, captured on ACTION_DOWN and
     * used to snap a button back when it is released short of the midpoint.
     */
    private float dragStartX = 0, acceptLeftMarginStart = 0, acceptRightMarginStart = 0, declineLeftMarginStart = 0, declineRightMarginStart = 0;
    private ImageSliderChangedListener sliderListener;
    private Context context;
    private ImageView acceptButton, declineButton, declineArrow1, declineArrow2, acceptArrow1, acceptArrow2;
    /**
     * Display width in pixels; half of it is the accept/decline threshold.
     */
    private int screenWidth;
    /**
     * Pixels per dp, used to turn the 15 dp edge gap into pixels.
     */
    private float density;

    private void initArrowAnimations() {
        acceptArrow1 = findViewById(R.id.image_view_arrow1);
        acceptArrow2 = findViewById(R.id.image_view_arrow2);
        declineArrow1 = findViewById(R.id.image_view_arrow3);
        declineArrow2 = findViewById(R.id.image_view_arrow4);
        // The accept arrows move left to right, matching the rightward accept drag, and the
        // decline arrows move right to left.
        acceptArrow1.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right));
        acceptArrow2.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right));
        declineArrow1.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_to_left));
        declineArrow2.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_to_left));
    }

    public void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children directly to this layout, so the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.call_response_view, this, true);
        acceptButton = findViewById(R.id.iv_accept_call);
        declineButton = findViewById(R.id.iv_decline_call);
        acceptButton.setOnTouchListener(this);
        declineButton.setOnTouchListener(this);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        screenWidth = outMetrics.widthPixels;
        initArrowAnimations();
    }

    public IncomingCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation runs in the constructor, so the buttons and arrows exist as soon as this view
        // is built from XML.
        initViews();
    }

    public interface ImageSliderChangedListener {
        void onDeclineSwipe();

        void onAcceptSwipe();
    }

    private void setAcceptAlpha(float alpha){
        acceptArrow1.setAlpha(alpha);
        acceptArrow2.setAlpha(alpha);
    }

    private void setDeclineAlpha(float alpha){
        declineArrow1.setAlpha(alpha);
        declineArrow2.setAlpha(alpha);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The dragged button's own params are edited in place and then applied with
        // setLayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int viewWidth = view.getWidth();
        float eventPoint;
        int viewId = view.getId();
        // Raw X is the finger's position on the screen, not within the button, so it can be
        // compared with screenWidth directly.
        eventPoint = motionEvent.getRawX();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = view.getX();
                RelativeLayout.LayoutParams acceptLayoutParams = (RelativeLayout.LayoutParams) acceptButton.getLayoutParams();
                //capturing the actual values at start for accept and decline view so that they can be used later for the return to
                //their actual position when released
                acceptLeftMarginStart = acceptLayoutParams.leftMargin;
                acceptRightMarginStart = acceptLayoutParams.rightMargin;

                RelativeLayout.LayoutParams declineLayoutParams = (RelativeLayout.LayoutParams) declineButton.getLayoutParams();
                declineLeftMarginStart = declineLayoutParams.leftMargin;
                declineRightMarginStart = declineLayoutParams.rightMargin;
                break;
            case MotionEvent.ACTION_UP:
                if (viewId == R.id.iv_accept_call) {
                    // Example: on a 1080 px wide screen the threshold is 540, so letting go of
                    // accept at X 600 calls onAcceptSwipe, while X 500 snaps it back.
                    if (eventPoint >= (screenWidth / 2)) {
                        sliderListener.onAcceptSwipe();
                        return true;
                    } else {
                        // Snapping back restores the accept margins and brings the decline button
                        // and its arrows back to full opacity.
                        layoutParams.leftMargin = (int) acceptLeftMarginStart;
                        layoutParams.rightMargin = (int) acceptRightMarginStart;
                        acceptButton.setLayoutParams(layoutParams);
                        declineButton.setAlpha(1.0f);
                        setDeclineAlpha(1.0f);
                    }
                } else if (viewId == R.id.iv_decline_call) {
                    // Mirror of accept: on a 1080 px screen, letting go of decline at X 500 calls
                    // onDeclineSwipe, while X 600 snaps it back.
                    if (eventPoint <= (screenWidth / 2)) {
                        sliderListener.onDeclineSwipe();
                        return true;
                    } else {
                        layoutParams.leftMargin = (int) declineLeftMarginStart;
                        layoutParams.rightMargin = (int) declineRightMarginStart;
                        declineButton.setLayoutParams(layoutParams);
                        acceptButton.setAlpha(1.0f);
                        setAcceptAlpha(1.0f);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (viewId == R.id.iv_accept_call) {
                    // Example: with density 2, width 1080 and a 150 px button, the move is handled
                    // only while X lies strictly between 30 and (1080 - 150) - 30 = 900.
                    if (eventPoint < (screenWidth - viewWidth) - 15 * density && eventPoint > 15 * density) { //keep the button within the screen bounds
                        // A leftMargin of finger X minus the button width puts the button's right
                        // edge under the finger.
                        layoutParams.leftMargin = (int) eventPoint - viewWidth;
                        // The new position is applied only while the finger is past the drag start
                        // plus one button width, and not beyond the decline button's original
                        // right edge.
                        if (eventPoint <= screenWidth - declineRightMarginStart && eventPoint > dragStartX+viewWidth) {
                            acceptButton.setLayoutParams(layoutParams);
                        }
                        // The decline side fades as the finger moves right: on a 1080 px screen, X
                        // 140 gives (540 - 140) / 1000 = 0.4 and X 440 gives 0.1.
                        float alpha = ((screenWidth / 2.f) - eventPoint) / 1000;
                        declineButton.setAlpha(alpha);
                        setDeclineAlpha(alpha);
                    }
                } else if (viewId == R.id.iv_decline_call) {
                    // Only the right bound is checked for decline; the check on the accept
                    // button's width below limits the left side.
                    if (eventPoint < (screenWidth - viewWidth) - 15 * density) { //keep the button within the screen bounds
                        // A rightMargin of (screenWidth - X) - viewWidth puts the button's left
                        // edge under the finger.
                        layoutParams.rightMargin = (int) (screenWidth - eventPoint) - viewWidth;
                        // Applied only while the finger is at least one accept-button width from
                        // the left edge.
                        if (eventPoint >= acceptButton.getWidth()) {
                            declineButton.setLayoutParams(layoutParams);
                        }
                        // The accept side fades as the finger moves left: X 1000 gives 1.0 - 0.3 =
                        // 0.7, and X 500 gives 0.2.
                        float alpha = (eventPoint / 1000) - 0.3f;
                        acceptButton.setAlpha(alpha);
                        setAcceptAlpha(alpha);
                    }
                }
                break;
        }
        return true; //if it returns false the view is not listening to further touches
    }

    /**
     * The hosting screen sets this after inflation; a later call replaces any earlier listener.
     */
    public void setImageSliderChangedListener(ImageSliderChangedListener listener) {
        sliderListener = listener;
    }

}
