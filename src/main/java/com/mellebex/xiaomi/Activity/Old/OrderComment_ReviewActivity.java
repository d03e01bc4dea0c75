/*
 * Shows a review already submitted for one order item. It reads the order, size label and order id
 * from the launching intent and fills in a product summary with a cover image. It then fetches the
 * review text and image URLs from the network into an image grid. Tapping a grid image opens a
 * full-width dialog, and horizontal swipes in that dialog step through the same list. The response
 * callback, the grid click handler and the gesture listener share photoList, currentPosition and
 * imageView.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mellebex.xiaomi.common.bean.AcquireMIShareOrder;
import com.mellebex.xiaomi.entity.OrderDetail_New;
import com.mellebex.xiaomi.Cart.Activity.CartAdditionGridView;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderComment_ReviewActivity extends BaseActivity {

    /**
     * orderId and bookSize come from intent extras in initView; content receives the review text
     * from the server response.
     */
    String orderId, bookSize, content;
    private OrderDetail_New orderDetail;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;

    private CartAdditionGridView gw;
    private TextView et_comment_content;
    private Dialog dialog;
    ImageView imageView;
    /**
     * Index into photoList of the image shown in the large dialog; a grid tap sets it and each
     * accepted fling moves it by one.
     */
    private int currentPosition = 0;
    /**
     * Minimum horizontal distance in pixels between the first and last event of a fling for it to
     * change the image.
     */
    protected static final float FLIP_DISTANCE = 50;
    private GestureDetector mGestureDetector;
    /**
     * Filled in the response callback and handed by reference to the adapter, so the grid, the
     * click handler and the gesture listener all index the same list.
     */
    List<String> photoList = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment_review);
        initView();
        initData();
        // The progress indicator is dismissed in both the response and failure callbacks of
        // getComment.
        CustomProgress.show(OrderComment_ReviewActivity.this, getResources().getString(R.string.customprogress_text2), false, true, null);

        getComment();
        // The detector is only used by the dialog's touch listener, and that dialog can only open
        // after a grid tap, which follows the response that is posted to the UI thread after
        // onCreate returns.
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
    }

    private void getComment() {
        // The work id is converted to a string for the request; both callbacks switch to the UI
        // thread with runOnUiThread before touching views.
        NetworkApi.getShareOrder(orderId, String.valueOf(orderDetail.getWorkId()), new NetworkFrame.Callback(){
            @Override
            protected void onResponse(final int code, final JSONObject response) {
                OrderComment_ReviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 200 is parsed; any other code shows a toast and leaves the
                        // grid empty.
                        if (code == 200) {
                            AcquireMIShareOrder acquireMIShareOrder = new Gson().fromJson(response.toString(), AcquireMIShareOrder.class);
                            content=acquireMIShareOrder.getData().getContent();
                            et_comment_content.setText(content);

                            // URLs are appended in server order, so a grid position is also the
                            // matching index in photoList.
                            for(int i=0;i<acquireMIShareOrder.getData().getMiShareOrderImageList().size();i++){

                                photoList.add(acquireMIShareOrder.getData().getMiShareOrderImageList().get(i).getImgUrl());
                            }
                            gridViewAddImgesAdpter = new GridViewAddImgesAdpter(OrderComment_ReviewActivity.this);
                            gridViewAddImgesAdpter.setData(photoList);
                            gw.setAdapter(gridViewAddImgesAdpter);
                            gw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    currentPosition = position;
                                    // The tapped position becomes the start point for later swipes
                                    // in the dialog.
                                    showLargPic(photoList.get(currentPosition));
                                }
                            });
                        }else {
                            Toast.makeText(OrderComment_ReviewActivity.this, R.string.comment_commit_fail, Toast.LENGTH_SHORT).show();
                        }
                        CustomProgress.disms();
                    }
                });
            }

            @Override
            protected void onFailure(IOException e) {
                OrderComment_ReviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderComment_ReviewActivity.this, R.string.comment_commit_fail, Toast.LENGTH_SHORT).show();
                        CustomProgress.disms();
                    }
                });
            }
        });
    }

    private void initView() {
        gw = (CartAdditionGridView) findViewById(R.id.hsv_comment_imgs);
        et_comment_content = (TextView) findViewById(R.id.et_comment_content);
        Intent intent = getIntent();
        // The "order" extra is required, because initData and getComment call its getters without
        // a null check.
        orderDetail = (OrderDetail_New) intent.getSerializableExtra("order");
        bookSize=intent.getStringExtra("bookSize");
        orderId=intent.getStringExtra("orderId");
    }

    /**
     * Must run after initView, which sets orderDetail and bookSize.
     */
    private void initData() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ordercomment_tv);
        ((TextView) (findViewById(R.id.comment_covertype_tv))).setText(orderDetail.getProdName());
        ((TextView) findViewById(R.id.comment_price_tv)).setText(orderDetail.getDetMoney() + getResources().getString(R.string.yuan));
        ((TextView) findViewById(R.id.comment_size_tv)).setText(bookSize);// 商品规格
        ((TextView) findViewById(R.id.comment_count_tv)).setText("x" + orderDetail.getCount()); //件数
        ImageView coverImg = (ImageView) findViewById(R.id.cover_img);
        final ImageView cover_bg = (ImageView) findViewById(R.id.cover_bg);
        // The cover path from the order detail is relative, so a fixed base is prefixed to it.
        String url = "https://cdn.printshop.example/" + orderDetail.getCoverImgUrl();
        // The background frame is hidden when loading fails and shown once the image is ready;
        // returning false lets Glide still apply its own placeholder and drawable handling.
        Glide.with(this).load(url).placeholder(R.mipmap.none).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                cover_bg.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                cover_bg.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(coverImg);
    }

    /**
     * Each tap inflates a new view and dialog; the imageView field is overwritten so later flings
     * load into the dialog opened most recently.
     */
    private void showLargPic(String imgstr) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.comment_large_view, null);
        imageView = (ImageView) inflate.findViewById(R.id.comment_large_img);
        //商品内页大图
        Glide.with(this).load(imgstr).priority(Priority.HIGH).placeholder(R.mipmap.share_big_ph).dontAnimate().into(imageView);
        dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(inflate);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sets the dialog width to the display width; the height keeps whatever the window
        // attributes already hold.
        lp.width = defaultDisplay.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        LinearLayout bigRoot = (LinearLayout)inflate.findViewById(R.id.large_root);
        //设置Dialog 的OnTouch事件
        bigRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, including the down event, so the detector
                // receives the whole gesture and can report a fling.
                mGestureDetector.onTouchEvent(event);
                return true;
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and returns false without passing the event to the
        // superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        // 用户按下触摸屏、快速移动后松开即触发这个事件
        // e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // velocityX：X轴上的移动速度，像素/秒
        // velocityY：Y轴上的移动速度，像素/秒
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // For example, a down at x=300 and a last move at x=200 gives 100 > 50, which advances
            // to the next image; at the last index the fling is ignored and the index stays put.
            if ((e1.getX() - e2.getX()) > FLIP_DISTANCE) {
                if (currentPosition < photoList.size() - 1) {
                    currentPosition += 1;
                } else {
                    return false;
                }
                // The index was already advanced, so this loads the new image into the dialog's
                // current view.
                Glide.with(OrderComment_ReviewActivity.this)
                        .load(photoList.get(currentPosition))
                        .placeholder(R.mipmap.share_big_ph)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .into(imageView);
                return true;
            } else if ((e2.getX() - e1.getX()) > FLIP_DISTANCE) {
                if(currentPosition > 0){
                    currentPosition -= 1;
                }else {
                    return false;
                }
                Glide.with(OrderComment_ReviewActivity.this)
                        .load(photoList.get(currentPosition))
                        .priority(Priority.HIGH)
                        .placeholder(R.mipmap.share_big_ph)
                        .dontAnimate()
                        .into(imageView);
                return true;
            }
            // Swipes of 50 pixels or less horizontally, including mostly vertical ones, leave the
            // image unchanged.
            return false;
        }
    }



    /**
     * Read-only grid adapter over the list passed to setData; it keeps a reference to that list
     * rather than a copy.
     */
    public class GridViewAddImgesAdpter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater; // 视图容器
        private List<String> mPhotoList;

        public GridViewAddImgesAdpter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }
        public void setData(List<String> mPhotoList){
            this.mPhotoList = mPhotoList;
        }
        /**
         * setData must be called first, because mPhotoList starts null; getComment sets the data
         * before calling setAdapter.
         */
        public int getCount() {
            return mPhotoList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; recycled views reuse
            // the holder stored in their tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_published_grida,
                        viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Glide.with(context)
                    .load(mPhotoList.get(position))
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .placeholder(R.mipmap.share_big_ph)
                    .dontAnimate()
                    .into(holder.ivimage);
            // 对于点击图片放大不同大小的处理
            holder.ivimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The delete button in the shared item layout is hidden because a submitted review
            // cannot be edited here.
            holder.btdel.setVisibility(View.GONE);
            return view;
        }

        /**
         * Caches the child views of one grid item so that getView avoids repeated findViewById
         * calls on recycled views.
         */
        public class ViewHolder {
            public final View root;
            public final ImageView ivimage;
            public final Button btdel;


            public ViewHolder(View root) {
                ivimage = (ImageView) root.findViewById(R.id.iv_image);
                btdel = (Button) root.findViewById(R.id.bt_del);
                this.root = root;

            }
        }
    }

}
