/*
 * Switches a statistics screen between a by-manufacturer child fragment and a by-month child
 * fragment, chosen from a radio group. The checked button id is kept in checkedTabId, saved in the
 * instance state, and reapplied when the view is created and on each start. Every selection
 * replaces the child in content_container with an instance that is created lazily and then reused.
 * The host context must implement FragmentCallback, and the children's date range, user, location
 * and tab queries are answered by forwarding to it. fetchData and updateData act only on the child
 * of the currently checked tab.
 */
package com.velmemex.revolution.view.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.view.BaseActivity;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class StatisticsTabFragment extends Fragment implements
        StatisticsByManufacturerTabFragment.FragmentCallback, StatisticsByMonthTabFragment.FragmentCallback {

    public Context instance;
    public BaseActivity activity;
    private FragmentCallback mListener;

    private View switchContainer;
    private RadioGroup displayByTabGroup;
    /**
     * Id of the radio button to show; it carries the choice from the listener to onStart and
     * across recreation through ARG_TAB.
     */
    private int checkedTabId;
    /**
     * Each child is built the first time its tab is shown and then reused, so it stays null until
     * then.
     */
    private StatisticsByManufacturerTabFragment byManufacturerTabFragment;
    private StatisticsByMonthTabFragment byMonthTabFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        // The cast throws ClassCastException when the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();

        // Restore last state for checked position.
        if (savedInstanceState == null) {
            checkedTabId = R.id.tab_by_manufacturer;
        } else {
            checkedTabId = savedInstanceState.getInt("ARG_TAB");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the checked button id, so a tab picked by the user survives recreation.
        outState.putInt("ARG_TAB", displayByTabGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switchContainer = view.findViewById(R.id.switchContainer);

        displayByTabGroup = view.findViewById(R.id.rg_group_by);

        // setupUI needs displayByTabGroup, so it runs only after the lookup.
        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // setupUI has already checked this id, so check usually finds it current and does not fire
        // the listener. The switch below is what shows the matching child on every start,
        // including a return from the background.
        displayByTabGroup.check(checkedTabId);
        switch (displayByTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_by_manufacturer:
                onByManufacturer();
                break;
            case R.id.tab_by_month:
                onByMonth();
                break;
        }
    }

    private void setupUI() {
        displayByTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Recording the selection here lets the next onStart restore the same tab.
                checkedTabId = checkedId;
                switch (displayByTabGroup.getCheckedRadioButtonId()) {
                    case R.id.tab_by_manufacturer:
                        onByManufacturer();
                        break;
                    case R.id.tab_by_month:
                        onByMonth();
                        break;
                }
            }
        });

        // Runs after the listener is attached, so a check that changes the selection also shows
        // the matching child at once.
        displayByTabGroup.check(checkedTabId);
    }
    private void onByMonth() {
        // One instance is kept per tab, so switching away and back shows the same fragment object
        // again.
        if (byMonthTabFragment == null) {
            byMonthTabFragment = new StatisticsByMonthTabFragment();
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever child is in content_container, so only one tab's fragment is
        // attached at a time; commit is asynchronous, so the swap happens on a later pass of the
        // main thread.
        transaction.replace(R.id.content_container, byMonthTabFragment);
        transaction.commit();
    }

    private void onByManufacturer() {
        if (byManufacturerTabFragment == null) {
            byManufacturerTabFragment = new StatisticsByManufacturerTabFragment();
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_container, byManufacturerTabFragment);
        transaction.commit();
    }
    /**
     * Reloads the first page of the currently selected tab.
     */
    public void fetchData() {
        switch (displayByTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_by_manufacturer:
                // The child is null until its tab has been shown once, and in that case nothing is
                // fetched.
                if (byManufacturerTabFragment != null) {
                    byManufacturerTabFragment.fetchData(0);
                }
                break;
            case R.id.tab_by_month:
                if (byMonthTabFragment != null) {
                    byMonthTabFragment.fetchData(0);
                }
                break;
        }
    }

    /**
     * Refreshes the data and adapter of the currently selected tab.
     */
    public void updateData() {
        switch (displayByTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_by_manufacturer:
                // Uses the same null guard as fetchData; the child refreshes its data first and
                // then its adapter.
                if (byManufacturerTabFragment != null) {
                    byManufacturerTabFragment.updateData();
                    byManufacturerTabFragment.updateAdapter();
                }
                break;
            case R.id.tab_by_month:
                if (byMonthTabFragment != null) {
                    byMonthTabFragment.updateData();
                    byMonthTabFragment.updateAdapter();
                }
                break;
        }
    }

    private void stopPendingRequests() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement the interface, and the exception
            // is rethrown with a message naming the context.
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentCallback");
        }
    }

    @Override
    public Date getStartDate() {
        // Answers the children's callback by forwarding to the host; mListener is set only in
        // onAttach, so these calls need the fragment to be attached.
        return mListener.getStartDate();
    }

    @Override
    public Date getEndDate() {
        return mListener.getEndDate();
    }

    @Override
    public User getAppUser() {
        return mListener.getAppUser();
    }

    @Override
    public String getLocationId() {
        return mListener.getLocationId();
    }

    @Override
    public int getCurrentTab() {
        return mListener.getCurrentTab();
    }

    /**
     * The overridden getters above come from the children's callbacks and are passed on to the
     * host through this interface.
     */
    public interface FragmentCallback {
        Date getStartDate();

        Date getEndDate();

        User getAppUser();

        int getCurrentTab();

        String getLocationId();
    }
}
