/*
 * Shares the STICKY_SECTION view type with UIStickyMachineProducerSection, and the machine
 * producers adapter casts every model of that type to the latter, so its lists must not hold this
 * one.
 */
package com.velmemex.revolution.playground;

import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;

/**
 * A sticky section header with two text values.
 */
public class TestStickySection implements BaseModel {
    public String val1;
    public String val2;

    public TestStickySection(String val1, String val2) {
        this.val1 = val1;
        this.val2 = val2;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.STICKY_SECTION;
    }
}
