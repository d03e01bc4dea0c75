/*
 * Shows one tab of the user's order list: it loads orders for a status string from the server and
 * renders them in a RecyclerView inside a pull-to-refresh layout. Creating the view looks up the
 * widgets and starts the first load, and a pull gesture or a call to onRefresh starts another. The
 * network callback moves to the UI thread, parses the order array into a fresh list that replaces
 * the field, and hands it to setData, which rebuilds the adapter and chooses between the list and
 * an empty-state text. The status comes from status(), so a subclass that overrides it reuses all
 * of these steps for another order state.
 */
package com.mellebex.xiaomi.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.OrderAdapter;
import com.mellebex.xiaomi.entity.Order_New;
import com.mellebex.xiaomi.event.LoginAgainEvent;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToPayFragment extends BaseFragment {

    private static final String TAG = "ToPayFragment";
    private View view;
    private OrderAdapter adapter;
    private RecyclerView recyclerview;
    private SharedPreferences sp;
    /**
     * Orders currently shown. Each successful response assigns a new list here rather than
     * clearing this one, and the adapter built in setData wraps whichever list was last assigned.
     */
    private List<Order_New> orders_new = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_norOrder;
    private Gson gson;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container. initView must run after this because it looks up its children in this view.
        view = inflater.inflate(R.layout.fragment_layout, null);

        // initView must come before initData, because the load's callbacks touch the refresh
        // layout and the empty-state text that initView looks up.
        initView();
        initData();
        return view;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();

        // The null check covers a call made before onCreateView has assigned the layout. Posting
        // runs the spinner start and the load through the layout's message queue.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    initData();
                }
            });
        }
    }


    private void setData() {

        // A new adapter and a new layout manager are set on every load instead of updating the
        // existing ones.
        adapter = new OrderAdapter(getActivity(), orders_new);
        recyclerview.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        mSwipeRefreshLayout.setRefreshing(false);//下拉刷新完成

        // A server list with no entries swaps the list for the no-order text.
        if (orders_new.size() == 0 || orders_new == null) {

            // Once hidden, the list is made visible again when a later load returns orders.
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tv_norOrder.setVisibility(View.VISIBLE);

        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            tv_norOrder.setVisibility(View.GONE);
        }
    }


    private void initView() {
        tv_norOrder = (TextView) view.findViewById(R.id.tv_norOrder);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue);

        /**
         * 请求服务器数据的时候就要启动动画，并且在触发也要启动动画
         */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d(TAG, "onRefresh");
                // The spinner is started here explicitly. setData stops it on success, while the
                // failure and non-200 paths hide the whole layout instead.
                mSwipeRefreshLayout.setRefreshing(true);
                initData();
                // Besides reloading, a pull also posts a LoginAgainEvent carrying an empty string
                // to the default EventBus, for whatever subscribers it has.
                EventBus.getDefault().post(new LoginAgainEvent(""));
            }
        });
    }


    /** The order status this tab asks the server for; the other order tabs give theirs. */
    protected String status() {
        return "noPay";
    }

    private void initData() {
        String status = status();
        //从Shared里面取出uid
        SharedPreferences sp = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        // When no uid is stored, the default from getString is passed on to the request as is.
        String uid = sp.getString("uid", "");

        // Both callback methods check getActivity(), which is null once the fragment is detached,
        // and post their view changes with runOnUiThread.
        NetworkApi.getOrderList(uid, status, new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure hides the list and shows the empty-state view,
                            // setting its text from a string resource in place of the no-order
                            // text.
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            tv_norOrder.setVisibility(View.VISIBLE);
                            tv_norOrder.setText(R.string.ordermanage_tv_wlqqsb);
                        }
                    });

                }
            }

            @Override
            protected void onResponse(int code, final JSONObject response) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Success is judged by the code field inside the JSON body, not by
                                // the code parameter the callback receives. For example, a body
                                // with code 200 and a data.orderList holding two objects yields a
                                // two-item list.
                                if (response.getInt("code") == 200) {
                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray jsonArray = data.getJSONArray("orderList");
                                    Order_New order_new;
                                    // A fresh list is assigned instead of clearing the old one, so
                                    // the adapter from the previous load keeps its old list until
                                    // setData replaces the adapter.
                                    orders_new = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is turned back into JSON text and parsed by
                                        // a new Gson instance; the gson field is not used here.
                                        order_new = new Gson().fromJson(jsonArray.get(i).toString(), Order_New.class);
                                        orders_new.add(order_new);
                                    }

                                    setData();

                                } else {
                                    // Any other code hides the list, shows the empty text and
                                    // toasts the server's msg. A missing msg throws JSONException
                                    // only after the views have already been switched.
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    tv_norOrder.setVisibility(View.VISIBLE);
                                    String msg = response.getString("msg");
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                // A body missing code, data or orderList is only printed, and the
                                // views keep whatever state they had.
                                e.printStackTrace();
                            }
                        }

                    });
                }
            }
        });
    }
}
