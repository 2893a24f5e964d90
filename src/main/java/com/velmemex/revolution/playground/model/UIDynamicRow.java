package com.velmemex.revolution.playground.model;

import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;

import java.math.BigDecimal;
import java.util.List;

/**
 * A row with a name, two values and one cell per entry of values, so its height follows the list.
 */
public class UIDynamicRow implements BaseModel {
    public String name;
    public BigDecimal inValue;
    public BigDecimal outValue;
    public List<String> values;

    @Override
    public int getViewType() {
        // Uses the ROULETTE_METERS view type, so adapters keyed by type draw it with that type's
        // holder.
        return Constants.ViewType.ROULETTE_METERS;
    }
}
