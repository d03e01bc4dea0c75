/*
 * Shows the order list for the fixed status waitReceipt in a pull-to-refresh RecyclerView, using
 * the same load, parse and render steps as ToPayFragment. Besides the first load in onCreateView,
 * a pull gesture, onRefresh, and a posted String event equal to recipientOrder each trigger a
 * reload. The fragment stays registered with the default EventBus from onCreateView until
 * onDestroyView, so events reach it only while its view exists. Unlike ToPayFragment, success is
 * judged by the code the callback receives, and the spinner is stopped after each response handled
 * on the UI thread.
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
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhenRecipientFragment extends BaseFragment {

    private static final String TAG = "WhenRecipientFragment";
    private View view;
    private OrderAdapter adapter;
    private RecyclerView recyclerview;
    private SharedPreferences sp;
    private List<Order_New> orders_new = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_norOrder;
    private Gson gson;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_layout, null);
        // This registration is paired with the unregister in onDestroyView, so each new view of
        // the fragment registers once and unregisters once.
        EventBus.getDefault().register(this);
        initView();
        initData();

        return view;
    }


    /**
     * EventBus delivers every posted String to this method on the posting thread. Only the exact
     * text recipientOrder starts a reload; any other string is ignored.
     */
    public void onEvent(String updateData) {
        if (updateData.equals("recipientOrder")) {
            initData();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        super.onResume();

        // The null check covers a call made before the layout is looked up. Posting runs the
        // spinner start and the load through the layout's message queue.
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

        // An empty result hides the list; a non-empty result shows it again.
        if (orders_new.size() == 0 || orders_new == null) {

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
                // The spinner is started here explicitly. Only the response path stops it; the
                // failure callback hides the layout instead.
                mSwipeRefreshLayout.setRefreshing(true);
                initData();
                // Besides reloading, a pull also posts a LoginAgainEvent carrying an empty string
                // to the default EventBus.
                EventBus.getDefault().post(new LoginAgainEvent(""));
            }
        });
    }


    private void initData() {

        // The uid comes from the SharedPreferencesUtil singleton rather than from a preferences
        // file read here, and the status string is fixed in this call.
        NetworkApi.getOrderList(SharedPreferencesUtil.INSTANCE.getUid(), "waitReceipt", new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException e) {
                // Each callback checks getActivity(), which is null after the fragment is
                // detached, before posting view work to the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure hides the list and shows the empty-state view,
                            // setting its text from a string resource.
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
                                // Here the code parameter passed to onResponse decides success. A
                                // 200 reply whose body lacks data or orderList throws, and the
                                // exception is caught below.
                                if (code == 200) {
                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray jsonArray = data.getJSONArray("orderList");
                                    Order_New order_new;
                                    // A fresh list replaces the field instead of clearing the old
                                    // one, so the previous adapter keeps its own list until
                                    // setData builds a new adapter.
                                    orders_new = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each array element is turned back into JSON text and
                                        // parsed by a new Gson instance; the gson field is not
                                        // used.
                                        order_new = new Gson().fromJson(jsonArray.get(i).toString(), Order_New.class);
                                        orders_new.add(order_new);
                                    }

                                    setData();

                                } else {
                                    // A non-200 code hides the list, shows the empty text and
                                    // toasts the body's msg. If msg is missing, the views have
                                    // already been switched before the throw.
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    tv_norOrder.setVisibility(View.VISIBLE);
                                    String msg = response.getString("msg");
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try so the spinner stops on the success, non-200
                            // and parse-error paths alike. The failure callback never reaches this
                            // line.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });


    }


}
