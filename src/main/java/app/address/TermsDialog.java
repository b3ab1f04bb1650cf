/*
 * A DialogFragment that builds a fixed AlertDialog from string resources each time onCreateDialog
 * runs, so nothing needs restoring when it is recreated. The OK button passes a null listener, so
 * it does nothing beyond the dismissal AlertDialog performs on any button.
 */
package app.address;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdaro.trs.R;

/**
 * The advisory the registration address step links to, with a button that closes it.
 */
public class TermsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.advisory)
                .setMessage(R.string.advisory_terms_text)
                .setPositiveButton(R.string.dialog_positive_OK, null)
                .create();
    }
}
