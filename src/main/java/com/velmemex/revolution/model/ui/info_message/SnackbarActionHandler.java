/*
 * Click listener that hands the snackbar captured at construction to an ISnackbarActionHandler
 * when the action is pressed.
 */
package com.velmemex.revolution.model.ui.info_message;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public abstract class SnackbarActionHandler implements View.OnClickListener
{
    private Snackbar snackbar;
    private ISnackbarActionHandler actionHandler;

    public SnackbarActionHandler(Snackbar snackbar, ISnackbarActionHandler actionHandler)
    {
        this.snackbar = snackbar;
        this.actionHandler = actionHandler;
    }

    @Override
    public void onClick(View view)
    {
        // A null handler turns the click into a no-op.
        if (actionHandler != null)
        {
            actionHandler.onAction(snackbar);
        }
    }
}
