/*
 * Builds a demo screen for custom widgets: five gradient progress bars, single and two-sided fill
 * bars, and an action bar in search-input mode. bindViews looks up the widgets. onCreate then runs
 * setupUI to give them colors and values, and bindActions to wire the button. Each button press
 * appends a full fill bar to the container and rescales an existing one. A compare-style action
 * bar setup is also defined, which swaps a default placeholder item for generated entries.
 */
package com.velmemex.revolution.playground;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.ActionBarItem;
import com.velmemex.revolution.utils.UIUtils;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.ColoredFillBar;
import com.velmemex.revolution.view.custom.ColoredProgressBar;
import com.velmemex.revolution.view.custom.DoubleColoredFillBar;
import com.velmemex.revolution.view.custom.actionbar.ActionBarView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Playground extends BaseActivity {

    ColoredProgressBar pb1, pb2, pb3, pb4, pb5;

    ActionBarView actionBarView;

    MaterialButton btnAction;

    ViewGroup container;

    ColoredFillBar cfb1;

    DoubleColoredFillBar dcfb1, dcfb2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupUI and bindActions both use fields filled by bindViews, so they are called after
        // super.onCreate rather than before it.
        setupUI();

        bindActions();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_palette;
    }

    @Override
    public void bindViews() {
        pb1 = findViewById(R.id.pb1);
        pb2 = findViewById(R.id.pb2);
        pb3 = findViewById(R.id.pb3);
        pb4 = findViewById(R.id.pb4);
        pb5 = findViewById(R.id.pb5);

        actionBarView = findViewById(R.id.ab_actions);
        btnAction = findViewById(R.id.btn_action);
        container = findViewById(R.id.container);

        cfb1 = findViewById(R.id.cfb1);
        
        dcfb1 = findViewById(R.id.dcfb1);
        dcfb2 = findViewById(R.id.dcfb2);
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    private void setupUI() {
        UIUtils.fixInputFieldsLabel(findViewById(R.id.parentView));

        pb1.setColorStart(ContextCompat.getColor(this, R.color.green));
        pb1.setColorEnd(ContextCompat.getColor(this, R.color.red));

        pb2.setColorStart(ContextCompat.getColor(this, R.color.green));
        pb2.setColorEnd(ContextCompat.getColor(this, R.color.red));

        pb3.setColorStart(ContextCompat.getColor(this, R.color.green));
        pb3.setColorEnd(ContextCompat.getColor(this, R.color.red));

        pb4.setColorStart(ContextCompat.getColor(this, R.color.green));
        pb4.setColorEnd(ContextCompat.getColor(this, R.color.red));

        pb5.setColorStart(ContextCompat.getColor(this, R.color.green));
        pb5.setColorEnd(ContextCompat.getColor(this, R.color.red));

        // Values are passed as fractions, from 0 to 1 in steps of .25, one per bar.
        pb1.setPercentageValue(0);
        pb2.setPercentageValue(.25);
        pb3.setPercentageValue(.5);
        pb4.setPercentageValue(.75);
        pb5.setPercentageValue(1);

        // cfb1 starts at 500 of a 1000 maximum; the button handler later raises that maximum to
        // 2000.
        cfb1.setMaxValue(BigDecimal.valueOf(1000));
        cfb1.setValue(BigDecimal.valueOf(500));

        // Each two-sided bar gets only the limit on its own side: dcfb1 the negative one, with
        // -5000 of -10000, and dcfb2 the positive one, with 5000 of 10000.
        dcfb1.setMaxNegativeValue(BigDecimal.valueOf(-10000));
        dcfb1.setValue(BigDecimal.valueOf(-5000));

        dcfb2.setMaxPositiveValue(BigDecimal.valueOf(10000));
        dcfb2.setValue(BigDecimal.valueOf(5000));

        setupSearchActionBar();
    }

    /**
     * Placeholder entry shown while no comparison is chosen. It is kept in a field so the handlers
     * can remove it and add it back by reference.
     */
    ActionBarItem defaultCompareItem;
    private void setupCompareActionBar() {
        actionBarView.setActionIcon(ContextCompat.getDrawable(this, R.drawable.ic_compare));
        actionBarView.setActionName(getString(R.string.compare_label).concat(":"));
        actionBarView.setActionBarActionIcon(ContextCompat.getDrawable(this, R.drawable.ic_add));
        defaultCompareItem = new ActionBarItem(getString(R.string.choose_date_label), ContextCompat.getDrawable(this, R.drawable.ic_chevron_down_boxed),
                new ActionBarItem.ActionHandler() {
                    @Override
                    public void onItemClicked(ActionBarItem item) {
                        // Clicking the placeholder or its icon swaps it for a generated entry
                        // named "Compare" plus a random digit from 0 to 9, for example "Compare
                        // 4". The code uses instance because this inside the listener refers to
                        // the listener, not the activity.
                        actionBarView.removeActionItem(defaultCompareItem);
                        actionBarView.addActionItem(new ActionBarItem("Compare ".concat(String.valueOf(new Random().nextInt(10))),
                                ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));
                    }

                    @Override
                    public void onItemActionClicked(ActionBarItem item) {
                        actionBarView.removeActionItem(defaultCompareItem);
                        actionBarView.addActionItem(new ActionBarItem("Compare ".concat(String.valueOf(new Random().nextInt(10))),
                                ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));
                    }
                });
        actionBarView.addActionItem(defaultCompareItem);
        // Clicking a generated entry or its icon removes that entry and restores the placeholder.
        // The add action appends another generated entry without removing anything.
        actionBarView.setActionsHandler(new ActionBarView.ActionsHandler() {
            @Override
            public void onItemClicked(ActionBarItem item) {
                showMessage("onItemClicked: " + item.name);
                actionBarView.removeActionItem(item);
                actionBarView.addActionItem(defaultCompareItem);
            }

            @Override
            public void onItemActionClicked(ActionBarItem item) {
                actionBarView.removeActionItem(item);
                actionBarView.addActionItem(defaultCompareItem);
            }

            @Override
            public void onActionClicked() {
                actionBarView.addActionItem(new ActionBarItem("Compare ".concat(String.valueOf(new Random().nextInt(10))),
                        ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));
            }

            @Override
            public void onReset() {
            }
        });
    }

    private void setupSearchActionBar() {
        actionBarView.setActionBarActionIcon(ContextCompat.getDrawable(this, R.drawable.ic_search));
        actionBarView.setMode(ActionBarView.Mode.INPUT);
        actionBarView.attachActivity(instance);

        // A fixed list of suggestions is copied into an ArrayList and served to the input field
        // through a one-line ArrayAdapter.
        String[] OS = {"Android", "iPhone", "WindowsMobile", "Blackberry", "WebOS", "Ubuntu", "Windows7", "Max OS X", "Linux"};
        List<String> OS_List = new ArrayList<String>();
        for(int i = 0; i < OS.length; i++)
            OS_List.add(OS[i]);

        final ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,OS_List);

        actionBarView.getInputField().setAdapter(adapter);
        // Picking a suggestion closes the input and sets the adapter's item at that position as
        // the single action item.
        actionBarView.getInputField().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionBarView.closeInputField();
                actionBarView.setActionItem(new ActionBarItem(adapter.getItem(position).toString(),
                        ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));
            }
        });
        // Tapping the item reopens the input prefilled with its name, and tapping its icon removes
        // it. The action icon opens an empty input by passing null.
        actionBarView.setActionsHandler(new ActionBarView.ActionsHandler() {
            @Override
            public void onItemClicked(ActionBarItem item) {
                actionBarView.displayInput(item.name);
            }

            @Override
            public void onItemActionClicked(ActionBarItem item) {
                actionBarView.removeActionItem(item);
            }

            @Override
            public void onActionClicked() {
                actionBarView.displayInput(null);
            }

            @Override
            public void onReset() {
            }
        });
    }

    private void bindActions() {
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press appends another bar whose value equals its maximum, 2000 of 2000. It
                // also raises cfb1's maximum from 1000 to 2000 and calls updateValue, so the
                // existing 500 is measured against the larger range.
                ColoredFillBar coloredFillBar = new ColoredFillBar(instance);
                coloredFillBar.setMaxValue(BigDecimal.valueOf(2000));
                coloredFillBar.setValue(BigDecimal.valueOf(2000));

                cfb1.setMaxValue(BigDecimal.valueOf(2000));
                cfb1.updateValue();

                container.addView(coloredFillBar);
            }
        });
    }
}
