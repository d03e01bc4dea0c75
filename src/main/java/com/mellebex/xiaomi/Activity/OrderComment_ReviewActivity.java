/*
 * Shows the review already submitted for an order: the product summary comes from the intent's
 * extras, and the review text and photos come from a POST request. initView must run first,
 * because initData and getComment both read the orderDetail and orderId it stores. When the
 * request succeeds, the image URLs go into photoList, and the grid adapter holds that same list.
 * Tapping a thumbnail records its index in currentPosition and opens a full-width dialog. A
 * horizontal fling in that dialog moves currentPosition through photoList and reloads the dialog's
 * imageView, which the click handler, showLargPic and the gesture listener all share.
 */
package com.mellebex.xiaomi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.commom.bean.AcquireMIShareOrder;
import com.mellebex.xiaomi.entity.OrderDetail;
import com.mellebex.xiaomi.util.CustomGridView;
import com.mellebex.xiaomi.util.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderComment_ReviewActivity extends BaseActivity {

    /**
     * Filled with the content of the first returned review entry once the request succeeds.
     */
    private TextView et_comment_content;

    String orderId;
    String bookSize;
    String content;

    /**
     * Image URLs of the first review entry, in server order. The adapter keeps this very list, and
     * the fling handler indexes into it with currentPosition.
     */
    List<String> photoList = new ArrayList<>();

    private OrderDetail orderDetail;

    private CustomGridView gw;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;

    /**
     * The progress dialog shown here stays up until getComment's callback dismisses it in
     * onSuccess or onError.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment_review);
        initView();
        initData();

        CustomProgress.show(this, getResources().getString(R.string.customprogress_text2), false, true, null);
        getComment();
        // The detector is built once and reused by every dialog that showLargPic opens, so each
        // swipe is routed to the same MyOnGestureListener.
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
    }

    /**
     * Sends the app keys, the stored token and user id, the order id and the order's works id as
     * form fields. A missing "token" or "uid" preference is sent as an empty string.
     */
    private void getComment() {
        String path = MIMO.AcquireMIShareOrderURL;
        SharedPreferences datasp = getSharedPreferences("data", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", datasp.getString("token", ""));
        params.addBodyParameter("user_id", datasp.getString("uid", ""));
        params.addBodyParameter("mobileType", MIMO.mobileType);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("workId", orderDetail.getWorksId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                AcquireMIShareOrder acquireMIShareOrder = gson.fromJson(s, AcquireMIShareOrder.class);
                if (acquireMIShareOrder.isSuccess()) {
                    // Only the first entry of the returned list is read, so the code expects the
                    // list to hold at least one entry.
                    content = acquireMIShareOrder.getData().getMiShareOrderList().get(0).getContent();
                    et_comment_content.setText(content);
                    for (int i = 0; i < acquireMIShareOrder.getData().getMiShareOrderList().get(0).getMiShareOrderImageList().size(); i++) {
                        photoList.add(acquireMIShareOrder.getData().getMiShareOrderList().get(0).getMiShareOrderImageList().get(i).getUrl());
                    }
                    // The adapter and the click handler below are set up only when the response
                    // reports success, so without success the grid stays empty.
                    gridViewAddImgesAdpter = new GridViewAddImgesAdpter(OrderComment_ReviewActivity.this);
                    gridViewAddImgesAdpter.setData(photoList);
                    gw.setAdapter(gridViewAddImgesAdpter);
                    gw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Storing the tapped index lets a later fling step to the neighbouring
                            // photo, starting from the one that is open.
                            currentPosition = position;
                            showLargPic(photoList.get(currentPosition));
                        }
                    });
                } else {
                    Toast.makeText(OrderComment_ReviewActivity.this, R.string.comment_require_fail, Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches, so the progress dialog closes whether or not the
                // server reports success.
                CustomProgress.disms();
                Log.e("", "onSuccess: " + s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("", "onError: " + throwable);
                CustomProgress.disms();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The extras "order", "bookSize" and "orderId" are read here; orderDetail must be present,
     * because initData and getComment dereference it.
     */
    private void initView() {
        gw = (CustomGridView) findViewById(R.id.hsv_comment_imgs);
        et_comment_content = (TextView) findViewById(R.id.et_comment_content);
        Intent intent = getIntent();
        orderDetail = (OrderDetail) intent.getSerializableExtra("order");
        bookSize = intent.getStringExtra("bookSize");
        orderId = intent.getStringExtra("orderId");
    }

    private void initData() {
        //返回按钮
        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.ordercomment_tv);
        //书径名称
        TextView comment_covertype_tv = (TextView) findViewById(R.id.comment_covertype_tv);
        comment_covertype_tv.setText(orderDetail.getProductName());
        //价格
        TextView comment_price_tv = (TextView) findViewById(R.id.comment_price_tv);
        // The total is turned into text and the R.string.yuan text is appended, so a total of 39.9
        // shows as "39.9" followed by that suffix.
        comment_price_tv.setText((orderDetail.getTotalMoney() + "") + getResources().getString(R.string.yuan));
        //尺寸
        TextView comment_size_tv = (TextView) findViewById(R.id.comment_size_tv);
        comment_size_tv.setText(bookSize);
        //份数
        TextView comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
        // A count of 2 is shown as "x2".
        comment_count_tv.setText("x" + orderDetail.getCount());
        //图片
        final ImageView cover_img = (ImageView) findViewById(R.id.cover_img);
        final ImageView cover_bg = (ImageView) findViewById(R.id.cover_bg);
        // The order holds a relative cover path, so it is appended to a fixed host prefix to form
        // the full URL.
        String coverImgUrl = "http://app.printshop.example/" + orderDetail.getCoverImgUrl();

        Glide.with(this)
                .load(coverImgUrl)
                .placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // When the load fails, the cover background is hidden. Returning false still
                    // lets Glide apply its own handling to the target.
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        cover_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        cover_bg.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(cover_img);
    }

    /**
     * The least horizontal distance, in pixels, between the down and up points for a fling to
     * count as a page swipe.
     */
    protected static final float FLIP_DISTANCE = 50.0F;
    private GestureDetector mGestureDetector;

    /**
     * Index into photoList of the photo shown in the large-image dialog. The grid click sets it
     * and flings move it.
     */
    private int currentPosition = 0;

    /**
     * Each call inflates a new view and creates a new Dialog whose width is set to the display
     * width. It then overwrites the dialog and imageView fields, so later flings load into the
     * most recent dialog's image.
     */
    private void showLargPic(String url) {
        View largView = LayoutInflater.from(this).inflate(R.layout.comment_large_view, null);
        imageView = (ImageView) largView.findViewById(R.id.comment_large_img);
        Glide.with(this).load(url).priority(Priority.HIGH).placeholder(R.mipmap.share_big_ph).into(imageView);
        dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(largView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        //获取屏幕尺寸
        WindowManager windowManager = getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        //获取窗口当前的布局
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //设置dialog的宽度
        lp.width = defaultDisplay.getWidth();
        //设置窗口的布局
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        LinearLayout ll_root = (LinearLayout) largView.findViewById(R.id.large_root);
        ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims the whole touch sequence, so the detector also receives
                // the move and up events it needs to recognise a fling.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private Dialog dialog;
    ImageView imageView;

    /**
     * With a down at x=300 and an up at x=200, the distance of 100 exceeds 50, which counts as a
     * left fling and advances to the next photo unless the current one is the last. The method
     * returns false when the swipe is too short or would pass either end of the list.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                // Fling left
                if (currentPosition < (photoList.size() - 1)) {
                    currentPosition++;
                    Glide.with(OrderComment_ReviewActivity.this).load(photoList.get(currentPosition)).placeholder(R.mipmap.share_big_ph).priority(Priority.HIGH).into(imageView);
                    return true;
                }
            } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                // Fling right
                if (currentPosition > 0) {
                    currentPosition--;
                    Glide.with(OrderComment_ReviewActivity.this).load(photoList.get(currentPosition)).priority(Priority.HIGH).placeholder(R.mipmap.share_big_ph).into(imageView);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Shows each URL in photoList as a thumbnail in the grid, with the item's delete button
     * hidden. setData must be called before the grid asks for getCount.
     */
    public class GridViewAddImgesAdpter extends BaseAdapter {

        private List<String> mPhotoList;

        private Context context;
        private LayoutInflater inflater;

        public GridViewAddImgesAdpter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<String> photoList) {
            this.mPhotoList = photoList;
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A view is inflated only when there is none to recycle. Recycled views carry their
            // ViewHolder in the tag, so the lookups of the child views happen once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                viewHolder = new GridViewAddImgesAdpter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewAddImgesAdpter.ViewHolder) convertView.getTag();
            }
            Glide.with(context)
                    .load(mPhotoList.get(position))
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .placeholder(R.drawable.v5_icon_photo)
                    .into(viewHolder.ivimage);
            viewHolder.ivimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.btdel.setVisibility(View.GONE);
            gridViewAddImgesAdpter.notifyDataSetChanged();
            return convertView;
        }

        public class ViewHolder {
            public final ImageView ivimage;
            public final Button btdel;
            public final View root;

            public ViewHolder(View root) {
                ivimage = (ImageView) root.findViewById(R.id.iv_image);
                btdel = (Button) root.findViewById(R.id.bt_del);
                this.root = root;
            }
        }
    }

    /**
     * The back key finishes the activity and returns false. Every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
