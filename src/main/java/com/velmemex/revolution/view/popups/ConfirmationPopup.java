/*
 * Shows a titled message with up to two labelled buttons in an AlertDialog built from the
 * popup_confirmation layout, and passes the user's choice to a ConfirmationActionHandler.
 * newInstance packs the title, text, button labels and an optional Parcelable into the fragment
 * arguments. onCreate unpacks them into fields, and onCreateDialog binds them to the views. The
 * handler comes from setActionHandler or, when none was set, from the host context in onAttach.
 */
package com.velmemex.revolution.view.popups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velmemex.revolution.R;

/**
 * Confirmation dialog with up to two buttons: button1 (or back, when cancelable) reports onCancel
 * and button2 reports onConfirm, and either click dismisses the dialog afterwards.
 */
public class ConfirmationPopup extends DialogFragment {

    /**
     * newInstance writes these keys and onCreate reads them, so both sides must use the same key
     * or the value is lost.
     */
    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_TEXT1 = "ARG_TEXT1";
    private static final String ARG_TEXT2 = "ARG_TEXT2";
    private static final String ARG_PARCELABLE = "ARG_PARCELABLE";

    private String mText;
    private String mTitle;
    private String button1Text;
    private String button2Text;
    /**
     * Stays null when newInstance got a null parcelable, because the key is then never written.
     */
    private Object mObject;

    /**
     * Both buttons stay null until onCreateDialog runs, so setActionHandler only rewires listeners
     * after the dialog exists.
     */
    private Button button1;
    private Button button2;

    /**
     * Because onAttach only fills this from the context while it is still null, a handler assigned
     * before attach takes precedence over the host.
     */
    public ConfirmationActionHandler mListener;

    public interface ConfirmationActionHandler {
        void onCancel(ConfirmationPopup popup);

        void onConfirm(ConfirmationPopup popup);

    }

    public ConfirmationPopup() {
    }

    /**
     * A non-null parcelable must implement Parcelable, or the cast below throws
     * ClassCastException. A null or empty label hides its button: for example, button1Text null
     * and button2Text "OK" gives a single button that reports onConfirm.
     */
    public static ConfirmationPopup newInstance(String title, String text, String button1Text, String button2Text, Object parcelable) {
        ConfirmationPopup fragment = new ConfirmationPopup();

        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT1, button1Text);
        args.putString(ARG_TEXT2, button2Text);

        if (parcelable != null) {
            args.putParcelable(ARG_PARCELABLE, (Parcelable) parcelable);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the no-argument constructor there are no arguments, so every field stays null: the
        // title and text show empty and both buttons are hidden.
        if (getArguments() != null) {
            mText = getArguments().getString(ARG_TEXT);
            mTitle = getArguments().getString(ARG_TITLE);
            button1Text = getArguments().getString(ARG_TEXT1);
            button2Text = getArguments().getString(ARG_TEXT2);

            if (getArguments().containsKey(ARG_PARCELABLE)) {
                mObject = getArguments().getParcelable(ARG_PARCELABLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is rethrown with the host's name so the message shows which activity lacks the
        // interface.
        try {
            if (mListener == null) {
                mListener = (ConfirmationActionHandler) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ConfirmationActionHandler");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_confirmation, null);
        builder.setView(contentView);
        // The fragment's own cancelable flag (setCancelable) overrides this one; when it is on,
        // back and outside taps close the dialog through onCancel below.
        builder.setCancelable(false);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        TextView tvText = contentView.findViewById(R.id.tv_text);
        tvText.setText(mText);


        button1 = contentView.findViewById(R.id.button1);
        button2 = contentView.findViewById(R.id.button2);

        // The handler must be non-null by the time of a click. It is told first, and the dialog is
        // dismissed afterwards.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCancel(ConfirmationPopup.this);
                dismiss();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onConfirm(ConfirmationPopup.this);
                dismiss();
            }
        });
        // GONE rather than INVISIBLE, so a hidden button takes up no space in the layout.
        if (TextUtils.isEmpty(button1Text)) {
            button1.setVisibility(View.GONE);
        } else {
            button1.setText(button1Text);
        }

        if (TextUtils.isEmpty(button2Text)) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setText(button2Text);
        }
        return builder.create();
    }

    /**
     * Back or an outside tap reports onCancel, as button1 does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // A dismiss() from a button does not reach this method, so button1 reports onCancel only
        // once.
        super.onCancel(dialog);
        mListener.onCancel(this);
    }

    /**
     * Replaces the handler and, if the dialog has already built its buttons, attaches fresh click
     * listeners that report to it.
     */
    public void setActionHandler(ConfirmationActionHandler actionHandler) {
        mListener = actionHandler;

        if (button1 != null) {
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onCancel(ConfirmationPopup.this);
                    dismiss();
                }
            });
        }
        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onConfirm(ConfirmationPopup.this);
                    dismiss();
                }
            });
        }
    }

    /**
     * Returns the fixed id 1 for every instance.
     */
    public long getItemId() {
        return 1;
    }
}
