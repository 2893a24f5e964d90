/*
 * Callback that receives the snackbar whose action was pressed.
 */
package com.velmemex.revolution.model.ui.info_message;

import com.google.android.material.snackbar.Snackbar;

public interface ISnackbarActionHandler
{
    void onAction(Snackbar snackbar);
}
