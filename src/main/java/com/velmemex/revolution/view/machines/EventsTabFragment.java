/*
 * Shows a paged, filterable list of events for the user, location, machine and date range that the
 * host activity supplies through FragmentCallback. fetchData is the single load path: page 0
 * clears the list and shows a progress dialog, while a later page appends a placeholder row. The
 * response then drops the list's last row, appends the parsed UIEvent rows and sets hasMoreItems
 * by whether the page came back full. Scrolling to the end, swipe-refresh, picking a suggestion, a
 * search key press and removing a filter item all call it. currentPage, isLoading and the pending
 * request are shared by those listeners, the callbacks and the pause/resume pair.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velmemex.revolution.R;
import com.velmemex.revolution.config.Config;
import com.velmemex.revolution.model.Event;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.ui.ActionBarItem;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIEvent;
import com.velmemex.revolution.model.ui.UIPaginationRow;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.actionbar.ActionBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsTabFragment extends Fragment {

    /**
     * The scroll listener reads item count and last visible position from this to decide when to
     * load the next page.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Kept across view recreation; initAdapter reuses it and only binds it to the new
     * RecyclerView.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Set in onAttach. It supplies every request argument except the filter value and the page.
     */
    private FragmentCallback mListener;

    public BaseActivity activity;
    public Context instance;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ActionBarView actionBarView;

    /**
     * The page the next load asks for. It is saved as "ARG_PAGE" and goes up by one only after a
     * full page arrives.
     */
    private int currentPage;
    /**
     * True only when the last response held exactly Config.PAGINATION_LIMIT rows, so a short or
     * empty page stops further scroll loads.
     */
    private boolean hasMoreItems;
    /**
     * Guards the scroll listener against starting a second load. It stays true across onPause so
     * onResume can tell a load was interrupted.
     */
    private boolean isLoading;

    /**
     * The latest events request. It is cancelled before a new one starts and in onPause, so only
     * one response at a time updates the data list.
     */
    private Request fetchEventsRequest;

    /**
     * The list EventsAdapter draws. It holds UIEvent rows plus, while a later page loads,
     * paginationRow at the end.
     */
    private List<BaseModel> data;

    /**
     * The placeholder row appended while a page above zero loads. It is removed by identity on
     * error and on resume.
     */
    private UIPaginationRow paginationRow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = getContext();
        activity = (BaseActivity) getActivity();

        // On a fresh start the first load asks for page 0. A restored fragment resumes at the
        // saved page.
        if (savedInstanceState == null) {
            currentPage = 0;
        } else {
            currentPage = savedInstanceState.getInt("ARG_PAGE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("ARG_PAGE", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);
        actionBarView = view.findViewById(R.id.action_bar);

        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // initAdapter runs from onViewCreated, before onStart, so data exists here. A list kept
        // from an earlier view is not reloaded.
        if (data.isEmpty()) {
            fetchData(0);
        }
    }

    private void setupUI() {
        setupActionBar();

        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);

        Drawable divider = ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1);

        dividerItemDecoration.setDrawable(divider);

        mRecyclerView.addItemDecoration(dividerItemDecoration);

        initAdapter();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 rows and row 19 the last visible one, the list is at its end.
                // If more items exist and nothing is loading, page currentPage is fetched.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && lastVisibleItem == totalItemCount - 1 && hasMoreItems) {
                    isLoading = true;
                    fetchData(currentPage);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; fetchData(0) shows the progress dialog
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                fetchData(0);
            }
        });

        // Created once, after initAdapter, so a recreated view still finds the row the kept list
        // holds; fetchData with a page above zero appends it to the list while the page loads.
        if (paginationRow == null)
            paginationRow = new UIPaginationRow();
    }

    private void setupActionBar() {
        actionBarView.clearAll();

        actionBarView.setActionIcon(ContextCompat.getDrawable(instance, R.drawable.ic_search));
        actionBarView.setActionName(String.format(getString(R.string.format_action_bar_name), getString(R.string.search_label)));
        actionBarView.setActionBarActionIcon(ContextCompat.getDrawable(instance, R.drawable.ic_input));
        actionBarView.setMode(ActionBarView.Mode.INPUT);
        actionBarView.attachActivity(activity);

        // Suggestions for the input field come from the machine_events string array, copied into a
        // list for the ArrayAdapter.
        final String[] values = getResources().getStringArray(R.array.machine_events);

        // Create a adapter for autocomplete field
        List<String> valuesList = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            valuesList.add(values[i]);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.row_value, valuesList);

        actionBarView.getInputField().setAdapter(adapter);
        actionBarView.getInputField().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionBarView.closeInputField();
                // The chosen suggestion becomes the action item, and the list reloads from page 0.
                // The request reads the filter through actionBarView.getValue().
                actionBarView.setActionItem(new ActionBarItem(adapter.getItem(position).toString(), ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));

                fetchData(0);
            }
        });

        actionBarView.setActionsHandler(new ActionBarView.ActionsHandler() {
            @Override
            public void onItemClicked(ActionBarItem item) {
                actionBarView.displayInput(item.name);
            }

            @Override
            public void onItemActionClicked(ActionBarItem item) {
                // Removing the filter item reloads from page 0 without it.
                actionBarView.removeActionItem(item);
                fetchData(0);
            }

            @Override
            public void onActionClicked() {
                actionBarView.displayInput(null);
            }

            @Override
            public void onReset() {

            }
        });

        actionBarView.setImeOption(EditorInfo.IME_ACTION_SEARCH);
        actionBarView.getInputField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled. Empty text just closes the field with no reload,
                // and returning true consumes the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    actionBarView.closeInputField();

                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        actionBarView.setActionItem(new ActionBarItem(v.getText().toString(), ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));

                        fetchData(0);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    private void initAdapter() {
        // Both checks keep the list and adapter from an earlier view, so a recreated view shows
        // the same rows without a new load.
        if (data == null)
            data = new ArrayList<>();

        if (mAdapter == null) {
            mAdapter = new EventsAdapter(instance, data);
        }

        mRecyclerView.setAdapter(mAdapter);
    }

    public void fetchData(int page) {
        // currentPage is set before the request goes out, so the scroll listener,
        // onSaveInstanceState and onResume all see the page being loaded.
        currentPage = page;
        isLoading = true;

        // Page 0 replaces the whole list, while a later page only adds paginationRow as a loading
        // row at the end.
        if (page == 0) {
            data.clear();
            activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        } else {
            data.add(paginationRow);
        }

        // The refresh is posted to run after the current layout or scroll pass, since fetchData
        // can be called from inside onScrolled.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });

        // The earlier request is cancelled so its response cannot add rows to the list just
        // cleared or extended.
        stopPendingRequests();

        fetchEventsRequest = CasinoRequests.getEvents(instance, mListener.getAppUser().externalId, mListener.getAppUser().company.externalId,
                mListener.getLocationId(), mListener.getMachineId(), mListener.getStartDate(), mListener.getEndDate(), actionBarView.getValue(), page, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String result) {
                        activity.hideProgressDialog();

                        // For a later page the last row is paginationRow, added by fetchData, so
                        // it is dropped here. For page 0 the list was cleared and is usually
                        // empty, so nothing is removed.
                        if (!data.isEmpty()) {
                            data.remove(data.size() - 1);
                        }

                        try {
                            JSONArray dataArray = new JSONArray(result);

                            // Each element needs "event", "slot" and "sala" objects. An element
                            // that fails to parse is skipped, and the rest of the page is still
                            // added.
                            for (int i = 0; i < dataArray.length(); i++) {
                                try {
                                    Event event = new Event(dataArray.getJSONObject(i).getJSONObject("event"));
                                    Machine machine = new Machine(dataArray.getJSONObject(i).getJSONObject("slot"));
                                    Location location = new Location(dataArray.getJSONObject(i).getJSONObject("sala"));

                                    data.add(new UIEvent(event, machine, location));
                                } catch (Exception ex) {
                                }
                            }

                            // Example, for a limit of 20: 20 rows move currentPage from 2 to 3 and
                            // allow another scroll load, while 7 rows end paging.
                            if (dataArray.length() == Config.PAGINATION_LIMIT) {
                                currentPage += 1;
                                hasMoreItems = true;
                            } else {
                                hasMoreItems = false;
                            }
                        } catch (JSONException ex) {
                            // A body that is not a JSON array leaves the rows unchanged apart from
                            // the dropped last row, and shows a format error.
                            activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }

                        // isLoading is cleared only after the adapter is told about the new rows,
                        // so the scroll listener never compares against a stale item count.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                isLoading = false;
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        // An error clears isLoading at once and takes out the placeholder. On page
                        // 0 the placeholder is not in the list, so remove leaves it unchanged.
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(message)));
                        isLoading = false;
                        data.remove(paginationRow);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();

                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                        isLoading = false;
                        data.remove(paginationRow);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void stopPendingRequests() {
        if (fetchEventsRequest != null) {
            fetchEventsRequest.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending requests are cancelled when the fragment leaves the foreground, so callbacks
        // don't touch a paused screen; onResume starts a cancelled load again.
        stopPendingRequests();
        // The dialog is hidden, but isLoading stays true, which lets onResume restart the
        // cancelled load.
        if (isLoading) activity.hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (isLoading && fetchEventsRequest != null && fetchEventsRequest.isCanceled()) {
            // The placeholder is taken out first because fetchData adds it again for any page
            // above zero; without this the list would hold it twice.
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    /**
     * The host activity implements this to supply the user, location, machine and date range that
     * each events request is built from.
     */
    public interface FragmentCallback {

        public User getAppUser();

        public String getLocationId();

        public String getMachineId();

        public Date getStartDate();

        public Date getEndDate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement FragmentCallback; otherwise attaching fails with a
            // ClassCastException naming that context.
            mListener = (EventsTabFragment.FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentCallback");
        }
    }
}
