/*
 * A lazily created single instance with two helpers: showProgressBar opens a ProgressDialog and
 * returns it for the caller to dismiss, and hideKeyboard closes the soft keyboard and keeps it
 * hidden for that window.
 */
package view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared dialogs and keyboard handling for the screens.
 */
public class UIView {

    private static UIView instance;

    /**
     * Created on the first call, and the same instance is returned afterwards.
     */
    public static UIView getInstance() {
        if (instance == null) {
            instance = new UIView();
        }
        return instance;
    }

    /**
     * Shows a spinner that the caller dismisses when its work is done.
     */
    public ProgressDialog showProgressBar(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // The dialog has no message set, so it shows only the spinner until the caller dismisses
        // it.
        dialog.show();
        return dialog;
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard with, but the soft
        // input mode below is still set.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // ALWAYS_HIDDEN keeps the keyboard from reopening when the window regains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
