/*
 * Field-less header row that reports the STICKY_SECTION view type.
 */
package com.velmemex.revolution.model.ui;

public class UIStaticHeader implements BaseModel{

    @Override
    public int getViewType() {
        return Constants.ViewType.STICKY_SECTION;
    }
}
