/*
 * The host's contract splits two kinds of showFragment: whole steps come with a slideRight flag,
 * while DialogFragments take none. EditAddressFragment uses the step form, passing true, to return
 * to the identity step.
 */
package activity;

import androidx.fragment.app.DialogFragment;

import base.BaseFragment;

/**
 * What a registration step asks of the activity hosting the steps (UserRegistrationActivity): the
 * fragment-changing calls. The fragments find it in onAttach (context instanceof ActivityCallbacks).
 */
public interface ActivityCallbacks {

    void replaceFragment(BaseFragment fragment, boolean slideRight);

    void addFragment(BaseFragment fragment, boolean slideRight);

    void addFragmentToBackStack(BaseFragment fragment);

    void showFragment(BaseFragment fragment, boolean slideRight);

    void showFragment(DialogFragment dialog);
}
