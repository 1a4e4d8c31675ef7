/*
 * Base for this app's fragments: on attach it caches the host activity as VideoRecordActivity and
 * its application as VideoRecordApplication, and offers helpers that show or hide the soft
 * keyboard for a text field.
 */
package nl.galvotor.selfideoclip.shared;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BaseFragment extends Fragment {

    protected VideoRecordActivity mParent;
    protected VideoRecordApplication mApp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a VideoRecordActivity; both fields stay
        // null until this runs.
        mParent = (VideoRecordActivity)activity;
        mApp = (VideoRecordApplication)mParent.getApplication();
    }

    protected void showKeyboard(EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(EditText input) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

}
