/*
 * Runs checkout in two server calls. onCreate shows the cart price from the intent, then initOrder
 * asks the server to price the order with the current address id, promotion and orderInfos.
 * Picking an address through AddressManagerActivity stores it in address and calls initOrder
 * again, so postage and the payable amount follow the address. submitOrder needs that address and
 * sends the same orderInfos; on success it opens OrderDetailsActivity with the new order id and
 * closes this screen. Both calls read the user id from the "data" preferences and switch to the UI
 * thread before touching views.
 */
package com.mellebex.xiaomi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellebex.xiaomi.Activity.Old.AddressManagerActivity;
import com.mellebex.xiaomi.Activity.Old.OrderDetailsActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout: the works CarActivity put in MyApplication.orderItems, the cart's "price" and the
 * promotion code it matched ("PromoCode"). The user picks the delivery address; the server prices
 * the order (initOrder) and creates it (submitOrder), then the order's details screen opens, where
 * it is paid.
 */
public class SettlementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for picking an address; onActivityResult matches it together with result code
     * 5.
     */
    private static final int REQUEST_ADDRESS = 5;
    private View iv_back;
    private TextView tv_title, tv_name, tv_phoneNumber, tv_address, tv_promotion;
    private TextView tv_orderPrice, tv_postage, tv_actualPrice;
    private RelativeLayout rl_address;
    private Button btn_settlement;
    private SharedPreferences sp;
    /**
     * Null until the user picks an address; submitOrder refuses to run while it is null, and
     * getAddressId sends "" instead.
     */
    private Address address;
    private String promoCode;
    /**
     * Order items text, sent unchanged to both initOrder and submitOrder.
     */
    private String orderInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        initViews();
        sp = getSharedPreferences("data", MODE_PRIVATE);

        // The unit is stripped and added back, so "128元" and "128 元" both show as "128元". With no
        // extra, the fields show only "元" until the server answers.
        String price = getIntent().getStringExtra("price");
        price = price == null ? "" : price.replace("元", "").trim();
        tv_orderPrice.setText(price + "元");
        tv_actualPrice.setText(price + "元");
        promoCode = getIntent().getStringExtra("PromoCode");
        tv_promotion.setText(promoCode == null ? "" : promoCode);
        // The Kotlin cart (Cart.Activity.CartActivity) hands its works over as "orderInfos".
        orderInfos = getIntent().hasExtra("orderInfos") ? getIntent().getStringExtra("orderInfos") : CarActivity.getOrderInfos();
        // The first pricing runs with no address, so getAddressId sends "".
        initOrder();
    }

    private void initViews() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_promotion = (TextView) findViewById(R.id.tv_promotion);
        tv_orderPrice = (TextView) findViewById(R.id.tv_orderPrice);
        tv_postage = (TextView) findViewById(R.id.tv_postage);
        tv_actualPrice = (TextView) findViewById(R.id.tv_actualPrice);
        btn_settlement = (Button) findViewById(R.id.btn_settlement);
        tv_title.setText(R.string.settlement_title);

        iv_back.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        btn_settlement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_address:
                Intent intent = new Intent(this, AddressManagerActivity.class);
                intent.putExtra("type", "select");
                // The answer comes back through onActivityResult with REQUEST_ADDRESS.
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.btn_settlement:
                submitOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddressManagerActivity answers a chosen address with result code 5.
        if (requestCode == REQUEST_ADDRESS && resultCode == 5 && data != null) {
            // The result must carry an Address under "address"; its name and phone are shown, and
            // its four address parts are joined without separators.
            address = (Address) data.getSerializableExtra("address");
            tv_name.setText(address.getName());
            tv_phoneNumber.setText(address.getPhoneNum());
            tv_address.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
            // Asks again for the price with the chosen address, since the server's answer, postage
            // included, depends on it.
            initOrder();
        }
    }

    /**
     * Null becomes "", so the request never carries null; getPromotion does the same for the code.
     */
    private String getAddressId() {
        return address == null ? "" : address.getAddressID();
    }

    private String getPromotion() {
        return promoCode == null ? "" : promoCode;
    }

    /**
     * Asks the server for the order's price with the chosen address and promotion.
     */
    private void initOrder() {
        // Any HTTP or body code other than 200 shows the server's "msg". A failed request shows
        // the fixed ordermanage_tv_wlqqsb toast and keeps the prices already shown.
        NetworkApi.initOrder(sp.getString("uid", ""), getAddressId(), getPromotion(), orderInfos, new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException e) {
                // The callback is not assumed to run on the main thread, so each UI change goes
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettlementActivity.this, R.string.ordermanage_tv_wlqqsb, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            protected void onResponse(final int code, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both the HTTP status and the "code" field in the body must be 200;
                            // only then are totalMoney, diliveryFee and payMoney read from "data"
                            // into the three price fields.
                            if (code == 200 && response.getInt("code") == 200) {
                                JSONObject data = response.getJSONObject("data");
                                tv_orderPrice.setText(data.getString("totalMoney") + "元");
                                tv_postage.setText(data.getString("diliveryFee") + "元");
                                tv_actualPrice.setText(data.getString("payMoney") + "元");
                            } else {
                                Toast.makeText(SettlementActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing key stops the update where it failed: fields already set
                            // keep their new text, and no toast is shown.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the order on the server; it starts unpaid and its details screen offers payment.
     */
    private void submitOrder() {
        // Without an address, no request is made and no progress dialog is shown.
        if (address == null) {
            Toast.makeText(this, R.string.settlement_no_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays up until one of the two callbacks calls CustomProgress.disms, which
        // each does before anything else.
        CustomProgress.show(this, getResources().getString(R.string.settlement_submit), false, false, null);
        NetworkApi.submitOrder(sp.getString("uid", ""), orderInfos, "", getAddressId(), getPromotion(), new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.disms();
                        Toast.makeText(SettlementActivity.this, R.string.ordermanage_tv_wlqqsb, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            protected void onResponse(final int code, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.disms();
                        try {
                            if (code == 200 && response.getInt("code") == 200) {
                                String orderId = response.getJSONObject("data").getString("ordId");
                                Intent intent = new Intent(SettlementActivity.this, OrderDetailsActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivity(intent);
                                // finish takes checkout off the back stack, so leaving the details
                                // screen does not return here to submit the same items again.
                                finish();
                            } else {
                                Toast.makeText(SettlementActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
