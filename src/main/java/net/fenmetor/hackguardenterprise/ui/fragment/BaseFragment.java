/*
 * Base for the app's fragments: it keeps the host activity, cast to FragmentActivity, from attach
 * time, wraps one progress dialog, and offers typed view lookups. Subclasses may use the activity
 * field from onCreate onward, because attach runs first.
 */
package net.fenmetor.hackguardenterprise.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {

    protected static final String TAG = "BaseFragment";
    protected FragmentActivity activity;
    /**
     * Holds only the most recent dialog, so a second showProgress call leaves the first dialog out
     * of reach of hideProgress.
     */
    private ProgressDialog progressDialog;

    protected void showProgress(String title, String message, boolean indeterminate) {
        progressDialog = ProgressDialog.show(getActivity(), title, message, indeterminate);
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null root falls back to the fragment's own view, which exists only after onCreateView has
     * returned. The cast is unchecked, so a wrong T fails with ClassCastException where the result
     * is assigned.
     */
    protected <T extends View> T getView(int id, View root) {
        if (root == null) {
            return getView(id);
        } else {
            return (T) root.findViewById(id);
        }
    }

    protected <T extends View> T getView(int id) {
        return (T) getView().findViewById(id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
