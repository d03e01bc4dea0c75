/*
 * Shows a vertical, divider-separated list for the order passed in the "order" extra, built by
 * WorkShowListAdapter. The order is read before setData because the adapter is constructed from
 * it, and the back view simply finishes.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.WorkShowListAdapter;
import com.mellebex.xiaomi.entity.Order_New;

public class ChooseWorkShowActivity extends BaseActivity {
    private RecyclerView workShowList;
    private WorkShowListAdapter adapter;
    private View iv_back;
    private Order_New order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before setData runs, since the adapter is created from this value.
        order = (Order_New) intent.getSerializableExtra("order");
        setContentView(R.layout.activity_workshowlist);
        initView();
        setData();
    }

    protected void initView(){
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        workShowList=(RecyclerView)findViewById(R.id.workShowList);
        workShowList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }


    private void setData(){

        adapter=new WorkShowListAdapter(this,order);
        workShowList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // The RecyclerView lays out rows only once both the adapter and a layout manager are set,
        // so setting them in either order works.
        workShowList.setLayoutManager(linearLayoutManager);

    }
}
