/*
 * Common contract for list rows: each model reports one integer view type code.
 */
package com.velmemex.revolution.model.ui;

public interface BaseModel {
    int getViewType();
}
