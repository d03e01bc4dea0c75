/*
 * Shows a back button, a title and a vertical RecyclerView of tracking steps. onCreate reads the
 * "logistics" extra, turns it into a list of Logistics.DataBean and hands that list to
 * LogisticsAdapter once; the list is not reloaded later.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.LogisticsAdapter;
import com.mellebex.xiaomi.entity.Logistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parcel tracking: lists the steps of the "logistics" extra, a list of Logistics.DataBean or its
 * JSON array text.
 */
public class LogisticsActivity extends BaseActivity implements View.OnClickListener {
    private View iv_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private List<Logistics.DataBean> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        iv_back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        iv_back.setOnClickListener(this);
        tv_title.setText(R.string.logistics_title);

        Serializable logistics = getIntent().getSerializableExtra("logistics");
        // A String extra is parsed as a JSON array with Gson, and any other value is cast to the
        // list directly.
        if (logistics instanceof String) {
            mData = new Gson().fromJson((String) logistics, new TypeToken<List<Logistics.DataBean>>() {
            }.getType());
        } else {
            mData = (List<Logistics.DataBean>) logistics;
        }
        // A missing extra ends up as an empty list, so the adapter gets no rows rather than null.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LogisticsAdapter(this, mData));
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
