/*
 * Forces the download path in a version dialog. The ignore checkbox is hidden whatever the
 * arguments say, there is no negative button, and the positive button always sends
 * REQUEST_DOWNLOAD_AND_EXIT to the target fragment's onActivityResult. Arguments from newInstance
 * supply the title, the update whose remark is shown as HTML with clickable links, and the
 * ignorable flag, which here only affects the key listener. The result intent carries the update
 * object but no ignore state.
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

public class VersionDialogMustFragment extends DialogFragment {

    private static final String TAG = VersionDialogFragment.class.getSimpleName();
    public static final String ALERT_DIALOG_KEY = "VersionDialog.ALERTDIALOG";
    public static final String TITLE_KEY = "VersionDialog.TITLE";
    public static final String MESSAGE_KEY = "VersionDialog.MESSAGE";
    public static final String IGNORE_KEY = "VersionDialog.IGNORE";
    public static final String RESULT_KEY = "VersionDialog.RESULT";
    private String title;
    private CheckUpdate update;
    private boolean ignorable;
    private CheckBox ignoreCheckBox;
    private TextView logView;
    private int keyPressCount = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments from newInstance; a fragment created otherwise has null arguments and
        // fails on this line.
        Bundle args = getArguments();
        title = args.getString(TITLE_KEY);
        update = (CheckUpdate) args.getSerializable(MESSAGE_KEY);
        ignorable = args.getBoolean(IGNORE_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_version, null);

        ignoreCheckBox = (CheckBox) view.findViewById(R.id.cb_ignore);
        ignoreCheckBox.setVisibility(View.GONE);
        logView = (TextView) view.findViewById(R.id.tv_log);
        // The two-argument fromHtml exists only from API 24; earlier releases take the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            logView.setText(Html.fromHtml(update.getRemark(), Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
        } else {
            logView.setText(Html.fromHtml(update.getRemark()));// or for older api
        }
        // Makes links inside the rendered remark respond to taps.
        logView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!ignorable) {
            ignoreCheckBox.setVisibility(View.GONE);
        }
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(R.string.updating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(SplashFragment.REQUEST_DOWNLOAD_AND_EXIT);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Every key event, down and up alike, increments the count, so one press adds two.
                // When ignorable is set, the activity finishes on exactly the third event. The
                // toast appears on each event, and returning false lets the dialog still process
                // the key.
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

    public static VersionDialogMustFragment newInstance(String title, CheckUpdate update, boolean ignorable) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(MESSAGE_KEY, update);
        args.putBoolean(IGNORE_KEY, ignorable);

        VersionDialogMustFragment fragment = new VersionDialogMustFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * send the result back by the dialog
     */
    private void sendResult(int resultCode) {
        // Without a target fragment the choice goes nowhere, and the button press only closes the
        // dialog.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("downloadurl", update);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
