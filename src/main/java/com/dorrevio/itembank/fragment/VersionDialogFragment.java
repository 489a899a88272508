/*
 * Shows a version dialog whose title, update details and ignorable flag come from the arguments
 * set in newInstance, and reports the user's choice by calling the target fragment's
 * onActivityResult directly. The update's remark is rendered as HTML with clickable links. When
 * ignorable is set, the ignore checkbox and a second button appear and the positive button sends
 * REQUEST_DOWNLOAD. Otherwise only the positive button exists, and it sends
 * REQUEST_DOWNLOAD_AND_EXIT. Each result carries the update object and, when the checkbox view
 * exists, its checked state.
 */
package com.dorrevio.itembank.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.CheckUpdate;
import com.dorrevio.itembank.util.ToastUtil;

public class VersionDialogFragment extends DialogFragment {

    private static final String TAG = VersionDialogFragment.class.getSimpleName();
    public static final String ALERT_DIALOG_KEY = "VersionDialog.ALERTDIALOG";
    public static final String TITLE_KEY = "VersionDialog.TITLE";
    public static final String MESSAGE_KEY = "VersionDialog.MESSAGE";
    public static final String IGNORE_KEY = "VersionDialog.IGNORE";

    private String title;
    private CheckUpdate update;
    private boolean ignorable;
    private CheckBox ignoreCheckBox;
    private TextView logView;
    /**
     * Counts calls to the dialog's key listener over this instance's life; nothing resets it.
     */
    private int keyPressCount = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is null unless the fragment was built by newInstance, so a fragment created
        // any other way fails here.
        Bundle args = getArguments();
        title = args.getString(TITLE_KEY);
        update = (CheckUpdate) args.getSerializable(MESSAGE_KEY);
        ignorable = args.getBoolean(IGNORE_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_version, null);

        ignoreCheckBox = (CheckBox) view.findViewById(R.id.cb_ignore);
        logView = (TextView) view.findViewById(R.id.tv_log);
        // The flag-taking fromHtml overload exists only from API 24; older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT>=24) {
            logView.setText(Html.fromHtml(update.getRemark(), Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
        }else{
            logView.setText(Html.fromHtml(update.getRemark()));// or for older api
        }
        // Without LinkMovementMethod, links in the remark would render but not respond to taps.
        logView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!ignorable) {
            ignoreCheckBox.setVisibility(View.GONE);
        }
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(R.string.updating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ignorable) {
                    sendResult(SplashFragment.REQUEST_DOWNLOAD_AND_EXIT);
                } else {
                    sendResult(SplashFragment.REQUEST_DOWNLOAD);
                }
            }
        });
        if (ignorable) {
            builder.setNegativeButton(R.string.updatinglater, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(SplashFragment.REQUEST_IGNORE_VERSION);
                }
            });
        }
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // onKey runs for every key event, down and up alike, so one physical press adds
                // two. With ignorable set, the activity finishes when the count is exactly 3. The
                // exit toast shows on every call, and returning false leaves the event to the
                // dialog's normal handling.
                keyPressCount++;
                if (ignorable && keyPressCount == 3) {
                    getActivity().finish();
                }
                ToastUtil.showToast(getActivity(), getString(R.string.exit_tips));
                return false;
            }
        });
        return builder.create();
    }

    public static VersionDialogFragment newInstance(String title, CheckUpdate update, boolean ignorable) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(MESSAGE_KEY, update);
        args.putBoolean(IGNORE_KEY, ignorable);

        VersionDialogFragment fragment = new VersionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * send the result back by the dialog
     */
    private void sendResult(int resultCode) {
        // With no target fragment there is nothing to receive the choice, and the button press
        // only closes the dialog.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("downloadurl", update);
        // A hidden checkbox is still non-null, so its state is sent even when the dialog is not
        // ignorable.
        if (ignoreCheckBox != null) {
            i.putExtra(IGNORE_KEY, ignoreCheckBox.isChecked());
        }
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
