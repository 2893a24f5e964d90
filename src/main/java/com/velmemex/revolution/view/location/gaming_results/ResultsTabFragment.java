/*
 * Hosts two result views, by machine and by manufacturer, and swaps them in content_container as
 * the RadioGroup selection changes. The checked radio id is kept across recreation under ARG_TAB,
 * and defaults to the by-machine tab. This fragment sits between the host activity and the child
 * fragments. Children call getData and fetchData here, which forward to the activity's
 * FragmentCallback, and updateResults pushes the activity's current data into whichever child is
 * selected.
 */
package com.velmemex.revolution.view.location.gaming_results;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.view.BaseActivity;

import java.util.Date;

import org.json.JSONArray;

public class ResultsTabFragment extends Fragment implements ResultsByMachineTabFragment.FragmentCallback, ResultsByManufacturerTabFragment.FragmentCallback {
    public Context instance;
    public BaseActivity activity;

	private FragmentCallback mListener;

	private RadioGroup groupByTabGroup;
	private ResultsByMachineTabFragment resultsByMachineTabFragment;
	private ResultsByManufacturerTabFragment resultsByManufacturerTabFragment;
	/**
	 * Radio button id to select when the view starts.
	 */
	private int currentTab;

	/**
	 * Contract the host activity must meet; its first two methods match the child fragments'
	 * callbacks so calls can be forwarded as-is.
	 */
	public interface FragmentCallback {
		JSONArray getData();
		void fetchData();
		User getAppUser();
		String getLocationId();
		Date getStartDate();
		Date getEndDate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getContext();
        activity = (BaseActivity) getActivity();

        if (savedInstanceState == null) {
            currentTab = R.id.tab_by_machine;
        } else {
            currentTab = savedInstanceState.getInt("ARG_TAB");
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the checked id straight from the RadioGroup, so a tab the user picked survives
        // recreation.
        outState.putInt("ARG_TAB", groupByTabGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupByTabGroup = view.findViewById(R.id.rg_group_by);
        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calling check with an id that is already checked does not fire the listener, so the
        // switch below attaches the child explicitly.
        groupByTabGroup.check(currentTab);
        switch (groupByTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_by_machine:
                onByMachineTab();
                break;
            case R.id.tab_by_manufacturer:
                onByManufacturerTab();
                break;
        }
    }

    private void setupUI() {
        groupByTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (groupByTabGroup.getCheckedRadioButtonId()) {
                    case R.id.tab_by_machine:
                        onByMachineTab();
                        break;
                    case R.id.tab_by_manufacturer:
                        onByManufacturerTab();
                        break;
                }
            }
        });
        // The listener is set before this call, so if the id differs from the group's current
        // check, the listener fires and attaches the matching child.
        groupByTabGroup.check(currentTab);
    }

    private void onByManufacturerTab() {
        // Child fragments are created once and reused; replace only changes which instance sits in
        // the container.
        if (resultsByManufacturerTabFragment == null) {
            resultsByManufacturerTabFragment = new ResultsByManufacturerTabFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, resultsByManufacturerTabFragment);
        transaction.commit();
    }

    private void onByMachineTab() {
        if (resultsByMachineTabFragment == null) {
            resultsByMachineTabFragment = new ResultsByMachineTabFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, resultsByMachineTabFragment);
        transaction.commit();
    }

	@Override
    public JSONArray getData () {
		return mListener.getData();
	}

	@Override
    public void fetchData () {
		if(mListener != null)
			mListener.fetchData();
	}

	public void updateResults() {
		// Only the child for the checked tab is refreshed, and that child must already exist,
		// which the tab selection in onStart ensures.
		switch (groupByTabGroup.getCheckedRadioButtonId()) {
			case R.id.tab_by_machine:
				resultsByMachineTabFragment.updateResults(mListener.getData());
				break;
			case R.id.tab_by_manufacturer:
				resultsByManufacturerTabFragment.updateResults(mListener.getData());
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement FragmentCallback fails here, with its name in the
			// exception message.
			mListener = (FragmentCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()	+ " must implement FragmentCallback");
		}
	}
}
