/*
 * Builds the final registration screen from its arguments and shows no back button. The sign-in
 * button finishes the host activity.
 */
package nextstep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.trs.R;

import app.incomingcall.RelayUtils;
import base.BaseFragment;

/**
 * Last registration step: shows the new user id (argument USERNAME) and the relay number reserved
 * for it (SELF_NUMBER). Signing in closes registration and returns to the sign-in screen.
 */
public class NextStepFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_next_step, container, false);
        // The title is set twice, once on the activity window and once as the text of the layout's
        // own toolbar view.
        requireActivity().setTitle(getString(R.string.next_steps_title));
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(getString(R.string.next_steps_title));
        view.findViewById(R.id.btnBack).setVisibility(View.GONE);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments, so the host must always pass them. A missing key makes getString return null.
        Bundle arguments = requireArguments();
        ((TextView) view.findViewById(R.id.next_step_user_id)).setText(arguments.getString("USERNAME"));
        ((TextView) view.findViewById(R.id.next_step_number))
                .setText(RelayUtils.formatPhoneNumber(arguments.getString("SELF_NUMBER")));
        // Finishing the host activity ends the whole registration flow in one step.
        view.findViewById(R.id.next_step_sign_in).setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
