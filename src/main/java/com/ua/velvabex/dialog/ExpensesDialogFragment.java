/*
 * Dialog for one category whose button opens `ExpensesByMonthActivity` for that category.
 * `newInstance` stores the category id and name in the arguments, and `onActivityCreated` copies
 * them into fields. The click handler passes those fields on as extras, starts the activity and
 * dismisses the dialog. The window has no title and a transparent background.
 */
package com.ua.velvabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.ua.velvabex.R;
import com.ua.velvabex.activity.ExpensesByMonthActivity;
import com.ua.velvabex.utils.Utils;

public class ExpensesDialogFragment extends DialogFragment {

    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";

    /**
     * Filled in `onActivityCreated`, which runs before the user can tap the button that reads
     * them.
     */
    private int categoryID;
    private String categoryName;
    private Context ctx;

    public static ExpensesDialogFragment newInstance(int categoryID, String categoryName) {
        ExpensesDialogFragment f = new ExpensesDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryID);
        bundle.putString(CATEGORY_NAME, categoryName);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // `getArguments()` is non-null only when the fragment was created through `newInstance`.
        Bundle bundle = getArguments();
        categoryID = bundle.getInt(CATEGORY_ID);
        categoryName = bundle.getString(CATEGORY_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_espenses_by_month, container, false);
        // The activity is started before `dismiss`, and the extras use the activity's own key
        // constants.
        view.findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendEventLog("EXPENSELIST_ACTION_VIEW");
                Intent intent = new Intent(getActivity(), ExpensesByMonthActivity.class);
                intent.putExtra(ExpensesByMonthActivity.CATEGORY_ID, categoryID);
                intent.putExtra(ExpensesByMonthActivity.CATEGORY_NAME, categoryName);
                startActivity(intent);

                dismiss();
            }
        });
        return view;
    }

    /**
     * Removes the title bar and clears the window background so the layout alone is drawn.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
