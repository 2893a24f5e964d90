/*
 * Shows a paged, searchable list of machine events for the location and date range supplied by the
 * host activity, which must implement FragmentCallback. fetchData drives every load: page 0 clears
 * the list and shows a progress dialog, while later pages append a pagination placeholder row that
 * the response replaces with parsed events. Loads start from onStart when the list is empty, from
 * the scroll listener at the end of the list, from pull-to-refresh, and from search changes in the
 * action bar. The triggers and request callbacks share currentPage, isLoading and hasMoreItems;
 * onPause cancels the request and onResume restarts one it cancelled.
 */
package com.velmemex.revolution.view.location;

import android.content.Context;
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
import com.velmemex.revolution.view.overview.EventsAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsTabFragment extends Fragment {

    // Fetch data request
    private Request fetchEventsRequest;

    public BaseActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActionBarView actionBarView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing list shared with EventsAdapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<BaseModel> data;
    /**
     * The host activity, set in onAttach; it supplies the user, location and dates for every
     * request.
     */
    private FragmentCallback mListener;
    public Context instance;

    /**
     * Page to request next. fetchData sets it, a full response advances it, and it is saved across
     * recreation under ARG_PAGE.
     */
    private int currentPage;
    /**
     * True from the start of a load until its response is applied or fails; while set, the scroll
     * listener will not start another load.
     */
    private boolean isLoading;
    /**
     * Set only after a successful parse: true when the last page came back full.
     */
    private boolean hasMoreItems;

    /**
     * A single placeholder instance, so data.remove(paginationRow) finds the exact row that was
     * added.
     */
    private UIPaginationRow paginationRow;

    public EventsTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        // The cast requires the host to be a BaseActivity; its progress dialog and message methods
        // are used throughout.
        activity = (BaseActivity) getActivity();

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
        // Only an empty list triggers a load, so a fragment that kept its data does not refetch it
        // on every start.
        if (data.isEmpty()) {
            fetchData(0);
        }
    }

    private void setupUI() {

        setupActionBar();

        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        initAdapter();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastItem = mLayoutManager.findLastVisibleItemPosition();
                // Loads the next page only when the last row is visible, nothing is loading, and
                // the previous page was full. isLoading is set before the call so that further
                // scroll events are ignored.
                if (!isLoading && lastItem == totalItemCount - 1 && hasMoreItems) {
                    isLoading = true;
                    fetchData(currentPage);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once; fetchData(0) shows the progress dialog
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                fetchData(0);
            }
        });

        paginationRow = new UIPaginationRow();
    }

    private void setupActionBar() {
        actionBarView.clearAll();
        actionBarView.setActionIcon(ContextCompat.getDrawable(instance, R.drawable.ic_search));
        actionBarView.setActionName(String.format(getString(R.string.format_action_bar_name), getString(R.string.search_label)));
        actionBarView.setActionBarActionIcon(ContextCompat.getDrawable(instance, R.drawable.ic_input));
        actionBarView.setMode(ActionBarView.Mode.INPUT);
        actionBarView.attachActivity(activity);

        // The machine_events string array feeds the suggestion dropdown of the search field.
        String[] values = getResources().getStringArray(R.array.machine_events);
        // This list only feeds the suggestion dropdown.
        List<Object> suggestions = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            suggestions.add(values[i]);
        }

        final ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.row_value, suggestions);
        actionBarView.getInputField().setAdapter(adapter);
        actionBarView.getInputField().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                actionBarView.closeInputField();
                // Choosing a suggestion turns it into an action item with a cancel icon and
                // reloads from page 0; the request reads the action bar's value as its filter.
                actionBarView.setActionItem(new ActionBarItem(adapter.getItem(position).toString(), ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));
                fetchData(0);
            }
        });

        actionBarView.setActionsHandler(new ActionBarView.ActionsHandler() {
            @Override
            public void onItemClicked(ActionBarItem item) {
                // Tapping the current item reopens the input, prefilled with its name.
                actionBarView.displayInput(item.name);
            }

            @Override
            public void onItemActionClicked(ActionBarItem item) {
                // Tapping the item's cancel action removes the filter and reloads the first page.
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
                // Only the search key is handled. It closes the input and, if text was typed,
                // makes that text the filter and reloads page 0; the event is consumed either way.
                // Other actions return false so the field handles them.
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

    /**
     * Creates the list and adapter only once, so a recreated view reattaches the RecyclerView to
     * the existing data. It reads mListener, so it must run after onAttach.
     */
    private void initAdapter() {
        if (data==null) {
            data = new ArrayList<>();
        }
        if (mAdapter==null) {
            mAdapter = new EventsAdapter(instance, data, mListener.getLocationId());
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Loads one page from the server. The UI step is posted to the RecyclerView, so it runs after
     * this method returns and reads currentPage at that moment rather than page.
     */
    public void fetchData(int page) {
        currentPage = page;
        isLoading = true;
        /*
          Setup UI
         */
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage ==0) {
                    data.clear();
                    activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
                } else {
                    // Later pages show a placeholder row at the end while they load.
                    data.add(paginationRow);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Cancelling the previous request first keeps an older response from being merged into
        // this load.
        stopPendingRequests();
        /*
          Fetch data
         */
        fetchEventsRequest = CasinoRequests.getEvents(
                instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                null,
                mListener.getStartDate(),
                mListener.getEndDate(),
                actionBarView.getValue(),
                page,
                new CloudAPIUtils.APIResult() {

                    @Override
                    public void onSuccess(String response) {
                        /*
                          UI
                         */
                        activity.hideProgressDialog();

                        // Drops the trailing row, which after a later-page request is the
                        // placeholder added when that request started.
                        if (!data.isEmpty()) {
                            data.remove(data.size()-1);
                        }

                        try {
                            JSONArray json = new JSONArray(response);
                            for (int i=0; i<json.length(); i++) {
                                try {
                                    // Each element must hold event, slot and sala objects. An
                                    // element that fails to parse is skipped, and the rest still
                                    // load.
                                    Event event = new Event(json.getJSONObject(i).getJSONObject("event"));
                                    Machine machine = new Machine(json.getJSONObject(i).getJSONObject("slot"));
                                    Location location = new Location(json.getJSONObject(i).getJSONObject("sala"));
                                    data.add(new UIEvent(event, machine, location));
                                } catch (Exception e) {

                                }
                            }

                            // A full page means more items may follow
                            if (json.length() == Config.PAGINATION_LIMIT) {
                                // For example, if PAGINATION_LIMIT were 20, a response of 20
                                // elements for page 2 moves currentPage to 3 for the next scroll
                                // load, while 19 elements stop any further loads.
                                currentPage++;
                                hasMoreItems = true;
                            } else {
                                hasMoreItems = false;
                            }
                        } catch (JSONException e) {
                            // A response that is not a JSON array shows a format error and leaves
                            // hasMoreItems as it was.
                            activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }

                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                isLoading = false;
                            }
                        });
                    }

                    // Both failure paths remove the placeholder and clear isLoading so that
                    // scrolling can retry; currentPage still points at the failed page.
                    @Override
                    public void onError(String error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(error)));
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

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (isLoading && fetchEventsRequest != null && fetchEventsRequest.isCanceled()) {
            // The placeholder is removed first because fetchData adds it again for any page after
            // the first.
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPendingRequests();
        // A load cancelled here may have shown the progress dialog, and its callbacks will no
        // longer run to hide it.
        if (isLoading) activity.hideProgressDialog();
    }

    /**
     * Stop current pending requests.
     */
    private void stopPendingRequests() {
        if (fetchEventsRequest!=null) {
            fetchEventsRequest.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, with a message naming the host, if the host does not implement
        // FragmentCallback.
        try {
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallback");
        }
    }

    /**
     * Supplied by the host activity: the location and user that scope every request, and the date
     * range passed with it.
     */
    public interface FragmentCallback {
        String getLocationId();
        User getAppUser();
        Date getStartDate();
        Date getEndDate();
    }
}
