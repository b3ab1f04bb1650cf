/*
 * Drives an on-screen phone dial pad that is bound to views in the given Activity. Key presses
 * insert their label text into a number field at the cursor. Backspace deletes one character, and
 * a long press on it clears the field. The dial button, or the keyboard's Enter or Done action,
 * strips formatting and hands the result to a DialListener. The constructor binds the views before
 * it adds a formatting watcher, and setListener must be called before any dial action because
 * dialNumber calls the listener directly.
 */
package dialer.ui;

import android.app.Activity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.trs.R;

/**
 * One instance serves every key as both click and long-click listener, and it branches on the
 * clicked view's id.
 */
public class DialpadController implements View.OnClickListener,
    View.OnLongClickListener {

  /**
   * The digit, star and hash keys are TextViews, and their displayed text is exactly what onClick
   * inserts into the number field.
   */
  private TextView button0;

  private TextView button1;

  private TextView button2;

  private TextView button3;

  private TextView button4;

  private TextView button5;

  private TextView button6;

  private TextView button7;

  private TextView button8;

  private TextView button9;

  private TextView buttonAsterisk;

  private TextView buttonHash;

  private ImageButton buttonBackspace;

  /**
   * Holds the number being composed; key presses edit its Editable in place.
   */
  private EditText numberField;

  private ImageView buttonDial;

  /**
   * Receives the stripped number from dialNumber; it stays null until setListener is called.
   */
  private DialListener listener;

  public Activity activity;

  public DialpadController(Activity activity) {
    this.activity = activity;

    // The views must be bound first, because the next line dereferences numberField.
    bindViews();
    // The watcher reformats the text after every edit, including the inserts and setText calls
    // made by this class. The field can therefore show spaces, hyphens or parentheses, which
    // dialNumber later removes.
    numberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

  }

  /**
   * Nothing is sent when the field is empty.
   */
  private void dialNumber() {

    if (!TextUtils.isEmpty(numberField.getText())) {

      // Strip formatting characters from the number
      String number = numberField
          .getText()
          .toString()
          .replaceAll("-", "")
          .replaceAll("\\(", "")
          .replaceAll("\\)", "")
          .replaceAll(" ", "");

      // For example, "(555) 123-4567" becomes "5551234567"; other characters such as '+', '*' or
      // '#' are kept.
      this.listener.onDial(number);
    }
  }

  /**
   * Find dial pad views and attach their listeners
   */
  public void bindViews() {
    // Each lookup is cast without a null check, so the Activity's layout must already contain
    // every one of these ids, or the listener calls below throw.
    this.button0 = (TextView) activity.findViewById(R.id.button0_dialpad);
    this.button1 = (TextView) activity.findViewById(R.id.button1_dialpad);
    this.button2 = (TextView) activity.findViewById(R.id.button2_dialpad);
    this.button3 = (TextView) activity.findViewById(R.id.button3_dialpad);
    this.button4 = (TextView) activity.findViewById(R.id.button4_dialpad);
    this.button5 = (TextView) activity.findViewById(R.id.button5_dialpad);
    this.button6 = (TextView) activity.findViewById(R.id.button6_dialpad);
    this.button7 = (TextView) activity.findViewById(R.id.button7_dialpad);
    this.button8 = (TextView) activity.findViewById(R.id.button8_dialpad);
    this.button9 = (TextView) activity.findViewById(R.id.button9_dialpad);
    this.buttonAsterisk = (TextView) activity.findViewById(R.id.button_asterisk_dialpad);
    this.buttonHash = (TextView) activity.findViewById(R.id.button_hash_dialpad);
    this.buttonBackspace = (ImageButton) activity.findViewById(R.id.button_dialpad_backspace);
    this.numberField = (EditText) activity.findViewById(R.id.edittext_dialpad);
    this.buttonDial = (ImageView) activity.findViewById(R.id.button_dialpad_dial);

    // onClick Listeners
    this.button0.setOnClickListener(this);
    this.button1.setOnClickListener(this);
    this.button2.setOnClickListener(this);
    this.button3.setOnClickListener(this);
    this.button4.setOnClickListener(this);
    this.button5.setOnClickListener(this);
    this.button6.setOnClickListener(this);
    this.button7.setOnClickListener(this);
    this.button8.setOnClickListener(this);
    this.button9.setOnClickListener(this);

    this.buttonBackspace.setOnClickListener(this);
    // A long click on backspace clears the whole field; see onLongClick.
    this.buttonBackspace.setOnLongClickListener(this);
    this.buttonAsterisk.setOnClickListener(this);

    // Typing in the field also dials: either an Enter key event or the Done action routes to
    // dialNumber.
    numberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (
            actionId == EditorInfo.IME_ACTION_DONE)) {
          dialNumber();
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs, such as hiding the soft keyboard for Done.
        return false;
      }
    });

    this.buttonHash.setOnClickListener(this);
    this.buttonDial.setOnClickListener(this);
  }

  public void setListener(DialListener listener) {
    this.listener = listener;
  }

  /**
   * The key branches only record which key was pressed and where to insert it, and the single
   * insert at the end does the edit. Dial, backspace and unknown ids return early, before text or
   * numPressed, which are null for them, would be used.
   */
  @Override public void onClick(View v) {
    TextView numPressed = null;
    Editable text = null;
    int cursorPosition = 0;

    switch (v.getId()) {
      case R.id.button0_dialpad: {
        numPressed = this.button0;
        text = this.numberField.getText();
        // The selection start is the cursor, or the left edge of a selected range. The key text is
        // inserted there without replacing the selection.
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button1_dialpad: {
        numPressed = this.button1;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button2_dialpad: {
        numPressed = this.button2;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button3_dialpad: {
        numPressed = this.button3;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button4_dialpad: {
        numPressed = this.button4;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button5_dialpad: {
        numPressed = this.button5;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button6_dialpad: {
        numPressed = this.button6;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button7_dialpad: {
        numPressed = this.button7;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button8_dialpad: {
        numPressed = this.button8;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button9_dialpad: {
        numPressed = this.button9;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button_asterisk_dialpad: {

        numPressed = this.buttonAsterisk;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();

        break;
      }
      case R.id.button_hash_dialpad: {
        numPressed = this.buttonHash;
        text = this.numberField.getText();
        cursorPosition = this.numberField.getSelectionStart();
        break;
      }
      case R.id.button_dialpad_dial: {
        // Call method to dial number
        this.dialNumber();
        return;
      }
      // Deletes the one character just before the selection start, rewrites the field, and moves
      // the cursor back by one; with the cursor at 0 nothing happens. For example, with "12" and
      // the cursor at 2, index 1 is removed, which leaves "1" with the cursor at 1.
      case R.id.button_dialpad_backspace: {
        int length = this.numberField.getText().length();
        StringBuilder buffer = new StringBuilder(this.numberField.getText());
        if (length > 0) {
          int start = this.numberField.getSelectionStart();
          int end = this.numberField.getSelectionEnd();
          if (start > 0 && end > 0) {
            buffer.deleteCharAt(start - 1);
            this.numberField.setText(buffer.toString());
            this.numberField.setSelection(start - 1);
          }
        }
        return;
      }
      default:
        return;
    }
    // Inserting into the live Editable changes the field directly and moves the cursor past the
    // new text, and the formatting watcher then runs on the result.
    text.insert(cursorPosition, numPressed.getText());
  }

  /**
   * Returning false leaves the long press unconsumed, so a click may still follow on release. The
   * backspace branch then finds the field empty and does nothing.
   */
  @Override public boolean onLongClick(View v) {
    if (v.getId() == R.id.button_dialpad_backspace) {
      if (!TextUtils.isEmpty(numberField.getText())) {
        numberField.setText("");
      }
    }
    return false;
  }

  /**
   * Implemented by whatever owns the dial pad; onDial receives the text left after hyphens,
   * parentheses and spaces are stripped.
   */
  public interface DialListener {

    void onDial(String number);
  }
}
