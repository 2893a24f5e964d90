/*
 * Shows a list of meter rows for machines, loaded from the server for the filters the host
 * activity supplies. onAttach stores the host as FragmentCallback, and onViewCreated builds the
 * RecyclerView and its adapter. onStart calls fetchData only while the list is empty. fetchData
 * clears the rows, shows a progress dialog, cancels any earlier request and sends a new one. That
 * request's callback parses the JSON into UIMachineMeters rows and refreshes the adapter. onPause
 * cancels a request still in flight, onResume starts it again, and pull-to-refresh also runs
 * fetchData.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIMachineMeters;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.view.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Custom fragment for handling the "Meters" tab...
 */
public class MetersTabFragment extends Fragment {

    /**
     * Host activity, set in onAttach; fetchData reads the user, the company and every filter value
     * from it when each request is built.
     */
    private FragmentCallback mListener;

    public Context instance;

    /**
     * Set by a cast in onCreate, so the host must be a BaseActivity as well as a FragmentCallback;
     * the fetch callbacks use it for the progress dialog and error messages.
     */
    public BaseActivity activity;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    /* RecyclerView Adapter */
    private MetersAdapter mAdapter;

    /* RecyclerView data */
    private List<BaseModel> data;

    /* Requests */
    private Request fetchMetersRequest;

    /* Constructor */
    public MetersTabFragment() {}

    /**
     -------------------------------------------------------------------------------------------
     Fragment lifecycle methods...
     -------------------------------------------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Obtain Context */
        instance = getContext();
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine_meters, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Initialize UI */
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);

        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        /* Fetch data */
        if (data.isEmpty()) {
            // initAdapter has already created data during onViewCreated, so rows kept from an
            // earlier view are reused here instead of being fetched again when the fragment
            // starts.
            fetchData();
        }
    }

    /**
     -------------------------------------------------------------------------------------------
     UI methods...
     -------------------------------------------------------------------------------------------
     */

    /* Initializes the UI */
    private void setupUI() {

        /* Initialize the layout manager */
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        /* Instantiate the RecyclerView adapter */
        initAdapter();

        /* Setup the SwipeRefreshLayout */
        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout's own spinner is stopped at once, because fetchData shows the
                // activity's progress dialog for the load.
                swipeRefreshLayout.setRefreshing(false);

                /* Fetch data again */
                fetchData();
            }
        });
    }

    /* Initialize the adapter for the RecyclerView */
    private void initAdapter() {
        /* Initialize list */
        if (data == null)
            data = new ArrayList<>();

        /* Initiate adapter */
        if (mAdapter == null)
            mAdapter = new MetersAdapter(instance, data);

        // data and mAdapter survive a recreated view, so a new RecyclerView gets the same adapter
        // and rows; the adapter is built on data itself, which fetchData changes before each
        // notifyDataSetChanged.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     -------------------------------------------------------------------------------------------
     Data request methods...
     -------------------------------------------------------------------------------------------
     */

    /* Fetch data for the list */
    public void fetchData() {

        /* Empty the list */
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying inside one posted runnable keeps the adapter from seeing
                // the list change without a notify in between.
                data.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));

        /* Cancel previous requests */
        stopPendingRequests();

        // The earlier request was cancelled just above, so a slower old response cannot add its
        // rows to the list this call cleared; the new request stays in fetchMetersRequest after it
        // finishes so onPause and onResume can check its state.
        fetchMetersRequest = CasinoRequests.getMachineMeters(
                instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                mListener.getSlotId(),
                mListener.getRouletteId(),
                mListener.getStartDate(),
                mListener.getEndDate(),
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        // The dialog is hidden before parsing, so it closes on every success, even
                        // when the body is malformed.
                        activity.hideProgressDialog();

                        try {

                            // The response must be a JSON array whose elements each hold a "slot"
                            // object and a "gaming_result" object. If one element fails, parsing
                            // stops there, the rows already added are kept and the format error is
                            // shown.
                            JSONArray dataArray = new JSONArray(response);

                            for (int i = 0; i < dataArray.length(); i ++) {
                                // A response of two elements gives two rows in server order; a
                                // missing "slot" or "gaming_result" key throws and sends control
                                // to the catch.
                                Machine m = new Machine(dataArray.getJSONObject(i).getJSONObject("slot"));
                                MachineResult mr = new MachineResult(dataArray.getJSONObject(i).getJSONObject("gaming_result"));
                    
                                data.add(new UIMachineMeters(m, mr));
                            }
                            
                        } catch (Exception e) {
                            // A parse failure is reported under the fixed error type
                            // BAD_FORMAT_ERROR, turned into text by the same helper as the other
                            // failures.
                            activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                        
                        // The notify runs after a failure as well, so the rows added before the
                        // bad element appear.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        
                    }

                    @Override
                    public void onError(String errorType) {
                        activity.hideProgressDialog();
                        // The error type string is wrapped in a CloudAPIError so the same message
                        // helper handles it; onFatal passes the Volley error to that helper
                        // directly.
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorType)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                }
        );
    }


    @Override
    public void onPause() {
        super.onPause();

        // In-flight requests are cancelled whenever the fragment pauses, so none of the callbacks
        // here run after that; the dialog of a cancelled fetch is hidden here and onResume starts
        // the fetch again.
        if (fetchMetersRequest != null && !fetchMetersRequest.hasHadResponseDelivered()) activity.hideProgressDialog();
        stopPendingRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (fetchMetersRequest != null && fetchMetersRequest.isCanceled() && !fetchMetersRequest.hasHadResponseDelivered()) {
            fetchData();
        }
    }

    /**
     * The cancelled request stays in fetchMetersRequest, so onResume can see through isCanceled
     * that the last load was cut off.
     */
    private void stopPendingRequests() {
        if (fetchMetersRequest != null) {
            fetchMetersRequest.cancel();
        }
    }

    /**
     -------------------------------------------------------------------------------------------
     Communication methods...
     -------------------------------------------------------------------------------------------
     */

    /* Callback iterface */
    public interface FragmentCallback {
        /**
         * fetchData reads both the user's externalId and its company's externalId, so the returned
         * user must have a company set.
         */
        User getAppUser();
        String getLocationId();
        String getSlotId();
        String getRouletteId();
        Date getStartDate();
        Date getEndDate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails when the host does not implement the interface, and the rethrow adds
            // the host's description to the message.
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallback");
        }
    }
}
