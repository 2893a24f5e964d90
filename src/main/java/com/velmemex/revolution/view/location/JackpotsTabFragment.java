/*
 * Hosts two child fragments, pending and history jackpots, and shows one at a time in a shared
 * container, chosen by a radio group. It implements both children's callback interfaces by
 * forwarding to its own host, so each child gets the user, location and date range through its
 * parent fragment. The chosen tab is saved across recreation and reapplied in onStart. fetchData
 * lets the host reload the visible child from its first page.
 */
package com.velmemex.revolution.view.location;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.view.BaseActivity;

import java.util.Date;

public class JackpotsTabFragment extends Fragment implements HistoryJackpotsTabFragment.FragmentCallback, PendingJackpotsTabFragment.FragmentCallback {
    public Context instance;
    public BaseActivity activity;
    private View switchContainer;
    private RadioGroup jackpotsTabGroup;

    private FragmentCallback mListener;
    /**
     * Holds a radio button id, not an index, and starts as tab_history.
     */
    private int currentTab;
    /**
     * Child instances are cached, so switching back reuses the same fragment with its loaded list,
     * which the history child reloads only when empty.
     */
    private HistoryJackpotsTabFragment historyTabFragment;
    private PendingJackpotsTabFragment pendingTabFragment;

    public JackpotsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        activity = (BaseActivity) getActivity();
        if (savedInstanceState == null)
            currentTab = R.id.tab_history;
        else
            currentTab = savedInstanceState.getInt("ARG_TAB");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the checked id read from the radio group, so the view must exist when state is
        // saved.
        outState.putInt("ARG_TAB", jackpotsTabGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_jackpots, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switchContainer = view.findViewById(R.id.switchContainer);
        jackpotsTabGroup = view.findViewById(R.id.rg_jackpots);

        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // check() fires the listener only when the selection changes, so the switch below shows
        // the child even when the saved tab is already checked.
        jackpotsTabGroup.check(currentTab);
        switch (jackpotsTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_pending:
                onPendingTab();
                break;
            case R.id.tab_history:
                onHistoryTab();
                break;
        }
    }

    private void setupUI() {
        jackpotsTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Takes the id from the group rather than checkedId, and keeps currentTab in step
                // for onStart.
                currentTab = jackpotsTabGroup.getCheckedRadioButtonId();
                switch (jackpotsTabGroup.getCheckedRadioButtonId()) {
                    case R.id.tab_pending:
                        onPendingTab();
                        break;
                    case R.id.tab_history:
                        onHistoryTab();
                        break;
                }
            }
        });

        jackpotsTabGroup.check(currentTab);
    }

    private void onHistoryTab() {
        if (historyTabFragment == null)
            historyTabFragment = new HistoryJackpotsTabFragment();

        // The child fragment manager makes this fragment the child's parent, which is where
        // HistoryJackpotsTabFragment.onAttach finds its callback when the activity does not
        // provide one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, historyTabFragment);
        transaction.commit();
    }

    private void onPendingTab() {
        if (pendingTabFragment == null)
            pendingTabFragment = new PendingJackpotsTabFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, pendingTabFragment);
        transaction.commit();
    }

    /**
     * Reloads page 0 of the visible tab. A child that has never been shown is null and is skipped.
     */
    public void fetchData() {
        switch (jackpotsTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_pending:
                if (pendingTabFragment != null)
                    pendingTabFragment.fetchData(0);
                break;
            case R.id.tab_history:
                if (historyTabFragment != null)
                    historyTabFragment.fetchData(0);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void stopPendingRequests() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without FragmentCallback fails at attach time with a message naming the
            // context.
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallback");
        }
    }

    /**
     * These four getters forward to the host's callback, so children read current values whenever
     * they build a request.
     */
    @Override
    public Date getStartDate() {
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

    /**
     * Must be implemented by the host context; it supplies the values passed on to both children.
     */
    public interface FragmentCallback {
        User getAppUser();
        String getLocationId();

        Date getStartDate();
        Date getEndDate();
    }
}
