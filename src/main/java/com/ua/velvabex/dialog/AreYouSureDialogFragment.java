/*
 * Two-button confirmation dialog that reports the user's answer to an `AreYouSureInterface`
 * listener, with an optional title taken from the arguments. The listener is passed to
 * `newInstance`. A listener that is a fragment is also stored as the target fragment, so
 * `onCreate` can find it again after recreation, and otherwise falls back to the host activity. OK
 * calls `closeDialog` and then `okDialog`; No calls `noDialog`. Each button then dismisses this
 * dialog.
 */
package com.ua.velvabex.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ua.velvabex.R;
import com.ua.velvabex.utils.Utils;

public class AreYouSureDialogFragment extends DialogFragment {

    private Button btnClose;
    private Button btnOk;
    private AreYouSureInterface areYouSureInterface;
    private String title;
    private TextView dialogTitle;
    private static final String TITLE = "title";

    /**
     * Callbacks into the caller; OK always calls `closeDialog` before `okDialog`.
     */
    public interface AreYouSureInterface {
        void okDialog();

        void noDialog();

        void closeDialog();
    }

    /**
     * Sets no arguments, so the title text from the layout stays.
     */
    public static AreYouSureDialogFragment newInstance(AreYouSureInterface areYouSureInterface) {
        AreYouSureDialogFragment f = new AreYouSureDialogFragment();
        f.setListener(areYouSureInterface);
        return f;
    }

    /**
     * The title is kept in the arguments so it survives recreation, unlike the listener field.
     */
    public static AreYouSureDialogFragment newInstance(AreYouSureInterface areYouSureInterface, String title) {
        AreYouSureDialogFragment f = new AreYouSureDialogFragment();
        f.setListener(areYouSureInterface);

        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        f.setArguments(bundle);

        return f;
    }

    /** A fragment listener is kept as the target fragment, so that a recreated dialog reaches the live one. */
    private void setListener(AreYouSureInterface areYouSureInterface) {
        this.areYouSureInterface = areYouSureInterface;
        if (areYouSureInterface instanceof Fragment) {
            setTargetFragment((Fragment) areYouSureInterface, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (areYouSureInterface == null) { // recreated: the listener is the target fragment, else the activity
            // When no target fragment is set, the host activity must implement the interface, or
            // the cast throws `ClassCastException`.
            areYouSureInterface = (AreYouSureInterface) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
    }

    /**
     * Runs after `onCreateView`, so `dialogTitle` is already found; a null or empty title leaves
     * the layout's own text.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }

        if (!TextUtils.isEmpty(title)) {
            if (dialogTitle != null) {
                dialogTitle.setText(title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_are_you_sure, container, false);
        setView(view);
        setListener();

        Utils.sendEventLog("ACTUALIZE_DIALOG_ARE_YOU_SURE");

        return view;
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendEventLog("ACTUALIZE_DIALOG_ARE_YOU_SURE_NO");
                areYouSureInterface.noDialog();

                dismiss();
            }
        });

        // `closeDialog` runs first; for `ActualizeDialogFragment` it dismisses the caller before
        // this dialog dismisses itself.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendEventLog("ACTUALIZE_DIALOG_ARE_YOU_SURE_OK");
                areYouSureInterface.closeDialog();
                areYouSureInterface.okDialog();

                dismiss();
            }
        });
    }

    /**
     * Drops the title bar and uses a transparent window background so only the layout shows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    public void setView(View view) {
        btnClose = (Button) view.findViewById(R.id.btn_close);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
    }
}
