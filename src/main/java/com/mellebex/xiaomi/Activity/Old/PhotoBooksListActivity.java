package com.mellebex.xiaomi.Activity.Old;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Cart.Activity.CartActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.Database.Tool.WorkTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.PageCountAdapter;
import com.mellebex.xiaomi.adapter.Old.ThumbnailAdapter;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Color;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Shading;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.service.UploadWorkService;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.FileUtil;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.Utils;
import com.mellebex.xiaomi.widget.OnRecyclerItemClickListener;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists the pages of a photo book as thumbnails in a RecyclerView and a ViewPager; it
 * handles its own clicks, the pager adapter's callbacks and page changes.
 * <p>
 * Screen listing the pages of one photo book. It reacts to the results of picking, editing,
 * previewing, cover and rename screens, and keeps list, bitMapList and previewList aligned by page
 * index.
 * <p>
 * 作品列表
 */
public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private RelativeLayout rl_change;
    /**
     * Preview button; onClick saves the book with padding through saveAndBack(2) and then opens
     * the preview screen.
     */
    private ImageView displaylist_btn;
    private RelativeLayout rl_click;
    // 返回按钮
    private TextView back;
    /**
     * Horizontal strip of page thumbnails followed by one add tile; its layout manager, drag
     * helper and adapter are all set up in handler message 1.
     */
    private RecyclerView thumbnail_recyclerView;

    // 数据库管理者。
    // 数据库操作类
    private DBManager mDbManager;
    /**
     * Work name written to the shopping cart's name column; it comes from the bookName extra or,
     * when onCreate loads the work, from the _cardname column.
     */
    private String bookName;
    // 产品
    // 作品书册类型
    private int bookType;
    //作品id
    // 作品唯一id。
    private int workId;
    /**
     * Thumbnail beans shared by reference with the strip adapter and the pager adapter; entry i is
     * the rendered thumbnail of page position i. The strip shows one extra tile at index
     * list.size(), which onItemClick treats as the add-page button. Code that assigns a new list
     * object must pass it to both adapters with setData, as handler messages 2, 5, 6 and 7 do.
     */
    private ArrayList<PhotoBookBean> list;
    // 数据缓存
    private SharedPreferences sp;
    // 解析类
    private Gson gson;

    /**
     * Stored reference to this activity; myClick uses it as the Context when it builds the intent
     * for the page editor.
     */
    private Context context = this;
    /**
     * Hint image about dragging thumbnails; onCreate shows it until the isFirstMovePhotoBooks
     * preference is true, which a tap on it or the first completed move in onMove sets.
     */
    private ImageView xiaotutuodongtishi;
    //点击小图进入照片编辑弹出的提示
    private ImageView datudianjitishi;
    /**
     * Root layout; selectPhotoNot anchors its popup to it.
     */
    private LinearLayout photobookmain;
    private LinearLayout placeanorder;
    /**
     * Cover code written to the shopping cart row. sel() sets 1, 2 or 6 from bookType, and
     * onCreate reads the _cover column before calling sel(), so a stored value survives only for
     * book types sel() does not list.
     */
    private int cover;

    //获得缩图的宽度和高度
    private int targetWidth;
    /**
     * Together with targetWidth, the pixel size that getTarget_WH sets from dimension resources by
     * bookType before pages are redrawn with getImageUrls and getImageUrlsTopreivew. Both stay 0
     * until that call and keep their last values for book types it does not list.
     */
    private int targetHeight;
    /**
     * One JSON object per image from the last gallery result that carried download info, in pick
     * order, each with a file_uri field added. Entry i belongs to mImagePathList entry i;
     * FillinBlankPage and setAddPhotoPage read origin_width and origin_height from it, and
     * getUploadDataJson sends the entries that hold origin_download_info.
     */
    private ArrayList<JSONObject> resultInfoJsonList;
    /**
     * Sent to the page editor as the status extra in myClick; onCreate clears it before each load.
     */
    private ArrayList<ImageAction> statusList;


    /**
     * Adapter of the horizontal thumbnail strip; created by handler message 1 with the same list
     * object the pager uses.
     */
    private ThumbnailAdapter mThumbnailAdapter;
    // 纸张类型
    private String paperType;
    // 作品类型
    private String worksType;
    //作品页码
    // 作品页数。
    private int worksPage;
    /**
    * 缩略图预览ids
    */
    private ArrayList<String> previewList;
    /**
    * 缩略图ids
    */
    // 卡册选中的图片URL路径集
    private ArrayList<String> bitMapList;
    //进入页面获取的文件，或从添加图片页面获取的文件
    private ArrayList<String> fileTraversal;
    /**
     * Ids of decorations to download; getPath() puts the entry at downloaddecoration into the
     * saved file name, so it needs at least as many entries as decorationpath.
     */
    private ArrayList<String> decorationid;
    /**
     * Server-relative paths of decorations; the download chain fetches them in order, before any
     * shading.
     */
    private ArrayList<String> decorationpath;
    /**
     * Ids of shadings; getPath() names the downloaded file after the entry at downloadshading.
     */
    private ArrayList<String> shadingid;
    /**
     * Server-relative paths of shadings, fetched only after every decoration is done.
     */
    private ArrayList<String> shadingpath;
    /**
     * ViewPager showing one full page at a time; its selected index becomes mCurPosition, which
     * myClick uses to find the tapped page.
     */
    private ViewPager thumbnailViewpage;
    /**
     * Box around the pager; handler message 1 forwards every touch on it to the pager.
     */
    private RelativeLayout mViewPagerBox;
    /**
     * Drag helper for the strip; created in message 1, and drags start only from onItemLongClick.
     */
    private ItemTouchHelper mItemTouchHelper;
    private TextView mPreview_iv;
    /**
     * Done button; onClick runs print.
     */
    private TextView iv_queding;
    // 尺寸
    private String sizeType;
    // 封面类型
    private String coverType;
    // 作品纸质类型
    private int mPaperType;
    //装订方式
    private int mBinding;
    // 当前编辑页
    private Page curpage;
    /**
     * JSON array text of bitMapList as last written to the _cropimg column by print, saveAndBack,
     * changeStatusList, pageChange or setAddPhotoPage.
     */
    String newCropImg;
    /**
     * JSON array text of previewList as last written to the _cropimgtopreview column.
     */
    private String previewnewCropImg;
    /**
     * Local file paths of the images picked in the latest gallery result. onActivityResult trims
     * it to the free capacity, and setAddPhotoPage or FillinBlankPage then turns each path into a
     * page image.
     */
    private ArrayList<String> mImagePathList;
    /**
     * Popup opened by print or saveAndBack; its buttons dismiss it before acting, and its dismiss
     * listener restores the window's opacity.
     */
    private PopupWindow popwindow;
    /**
     * URL of the download in progress; DOWNLOAD_OK in downloadhandler derives the saved file name
     * from it with getPath(String).
     */
    public String currenturl;
    /**
     * Ids of photos to download; downloadsum indexes the current one, and the photo part of the
     * chain ends when it reaches this list's size.
     */
    public ArrayList<String> photoid;
    /**
     * Scratch list for getMd5List, which fills it with photoBook alone before collecting image
     * names.
     */
    ArrayList<PhotoBook> photoBookArrayList;
    /**
     * Title view for the work name; onActivityResult sets its text after a rename.
     */
    TextView mBookName;
    /**
     * Key of this work's row: every cardstate update and the shopping_cart lookup match _workid
     * against it. It is read from the intent bundle's id value, while workId comes from the workId
     * extra or the _workid column.
     */
    int ID;
    /**
     * Alias of photoBook's inner page list, refreshed by the methods that use it, since an edit or
     * preview result can replace photoBook itself.
     */
    ArrayList<Page> page_list;
    /**
     * JSON text of bitMapList as last saved to _cropimg.
     */
    String bList;
    // 数据
    private PhotoBook photoBook;
    private ImageView mEditBookName;
    public static boolean isSort;
    public static ArrayList<Integer> Sortposition = new ArrayList<>();
    /**
     * Raw _cropimg JSON text read in onCreate; an empty string means no thumbnails were saved yet,
     * and then the views are not built.
     */
    String bitmapStr;
    private TextView workspage;
    private RelativeLayout title_rl;
    LinearLayout mRight_LL;
    /**
     * Gson text of photoBook as last saved to _statuslist; getWorksJSON sends it as xmlText.
     */
    String photoBookJson;
    //本地获取的所有照片
    /* 当前作品的所有图片 */
    ArrayList<String> mAllPhotos;
    /**
     * JSON array text of previewList as saved to _cropimgtopreview by onMove and editImgResult.
     */
    private String bpreviewList;
    /**
     * Progress dialog shared by both download handlers; created on the first DOWNLOAD_PREPARE and
     * dismissed by shengchengsuoluetu.
     */
    private ProgressDialog progressDialog;
    ArrayList<Page> all_page_list;
    /* 当前图书所选的图片信息 */
    ArrayList<String> mMd5list;
    private ArrayList<String> addFiles;
    ArrayList<OrderItem> orderItems;
    /**
     * Book JSON text received from the preview screen as swapNewJson.
     */
    String statuslist;
    /**
     * Application object that getPrice reads prices from; reassigned on every getPrice call.
     */
    MyApplication getApp;
    /**
     * This activity, passed where a callback needs an Activity, such as the product check in
     * CommonUtils and toasts from network callbacks.
     */
    Activity mActivity;
    /**
     * Page-count dialog from changePage; selectPage dismisses it.
     */
    AlertDialog alertDialog;
    /**
     * Price looked up by getPrice with sheet id 6, refreshed in onCreate, pageChange and
     * setAddPhotoPage.
     */
    String price_six;
    /**
     * Scratch list that getMd5List fills with every page of the book in order.
     */
    ArrayList<Page> page;
    /**
     * Raw _cropimgtopreview JSON text read in onCreate; it must hold at least as many entries as
     * bitmapStr.
     */
    String previewStr;
    /**
     * Raw _statuslist JSON text read in onCreate and parsed into photoBook.
     */
    String status;
    /**
     * Index of the page shown in the ViewPager; 0 is the first page.
     *
     * Last page position seen by the ViewPager. onPageSelected compares against it to choose the
     * scroll direction, and tapping the add slot also sets it.
     */
    // 当前编辑作品的页面位置，0-封面，1-首页，大于等于2以上的页数，是内页。
    public int mCurPosition = 0;
    /**
     * Starts false so a plain tap is not treated as a long press.
     *
     * Set to true while a drag is active and cleared in clearView. It is public, so other
     * components may read it to tell a drag apart from a click.
     */
    public boolean isLongClick = false;
    /**
    * 是否为viewpage选中
    */
    private boolean isClick = false;

    /**
     * Message codes for both download handlers: a download posts PREPARE once the length is known,
     * WORK after each chunk, then OK, or ERROR when the length is below 1 or any step throws.
     */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;

    /**
     * Pager adapter, created only in handler message 1. Messages 2, 5, 6 and 7, previewResult and
     * setAddPhotoPage call setData on it, so message 1 must have run before any of them.
     */
    private ViewPagerThumbnailAdapter ViewPagerAdapter;
    /**
     * Application object whose mImagePages cache sel() fills and getTypeName reads.
     */
    MyApplication app;


    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 10:
                    // Renders every page thumbnail from photoBook through shengchengsuoluetu.
                    shengchengsuoluetu();
                    break;
                // Sent from onCreate once list, bitMapList and previewList are filled from the
                // database; builds the strip, its drag handling and the pager, then closes the
                // loading dialog.
                case 1:
                    ((DefaultItemAnimator) thumbnail_recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    // Change animations are turned off so the notifyDataSetChanged made on every
                    // page selection redraws the thumbnails at once instead of cross-fading them.
                    thumbnail_recyclerView.getItemAnimator().setChangeDuration(0);
                    //缩略图recyclerView
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoBooksListActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    thumbnail_recyclerView.setLayoutManager(linearLayoutManager);
                    // Both adapters receive this same list object, so in-place changes to list
                    // show in both after a notify.
                    mThumbnailAdapter = new ThumbnailAdapter(PhotoBooksListActivity.this, list, bookType);
                    // Taps on the strip: the tile after the last thumbnail, at index list.size(),
                    // is the add-page button, and every other tile selects its page in the pager.
                    thumbnail_recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(thumbnail_recyclerView) {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder vh) {

                            if (vh.getLayoutPosition() == list.size()) {

                                //添加按钮
                                if (photoBook.getPage_count() >= getMaxWorkPage()) {
                                    // Adding pages is refused once page_count reaches
                                    // getMaxWorkPage(); for book type 1000 the limit is 48, and a
                                    // book type with no limit gets 0, so every tap is refused.
                                    Toast.makeText(PhotoBooksListActivity.this, getResources().getString(R.string.toast_text40), Toast.LENGTH_SHORT).show();

                                } else {
                                    // The gallery may return at most the free page count; with a
                                    // limit of 48 and page_count 40 that is 8 images. The result
                                    // arrives in onActivityResult under ADDPHOTO_INTENT.
                                    openGallery(getMaxWorkPage() - photoBook.getPage_count(), ADDPHOTO_INTENT);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
                                    MiStatInterface.recordCountEvent("Editpage", "Addpage_Click", map);
                                    // Records the add tile's index as the current position, which
                                    // onPageSelected compares against later.
                                    mCurPosition = vh.getLayoutPosition();
                                }

                            } else {
                                // Marks the selection as a tap so onPageSelected leaves the
                                // strip's scroll position alone.
                                isClick = true;
                                // setCurrentItem triggers onPageSelected in the listener below,
                                // which then updates mCurPosition.
                                thumbnailViewpage.setCurrentItem(vh.getLayoutPosition());
                            }

                        }

                        @Override
                        public void onItemLongClick(RecyclerView.ViewHolder vh) {
                            if (vh.getLayoutPosition() != (photoBook.getPage_count() + 1) && vh.getLayoutPosition() != 0

                                    ) {
                                // Set before the drag starts; clearView sets it back to false when
                                // the drag ends.
                                isLongClick = true;
                                // The helper's own long-press drag is off, so this call is the
                                // only way a drag starts, which lets the position filter above
                                // decide which tiles move.
                                mItemTouchHelper.startDrag(vh);

                                // A short 70 ms vibration as feedback that the drag began.
                                Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vb.vibrate(70);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
                                MiStatInterface.recordCountEvent("Editpage", "ItemLong_Click", map);
                            }

                        }
                    });
                    // Drag-to-reorder for the strip; swipe flags are 0, so items cannot be swiped
                    // away.
                    mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                        @Override
                        public boolean isLongPressDragEnabled() {
                            // Long-press dragging is disabled because onItemLongClick starts drags
                            // itself after checking the position.
                            return false;
                        }

                        @Override
                        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                            // A grid allows drags in four directions; the strip uses a
                            // LinearLayoutManager, so only left and right apply.
                            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                            } else {
                                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                            }

                        }

                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                            // onMove runs as the dragged tile passes another one. Each call swaps
                            // entries in list, bitMapList and previewList and the matching Page
                            // objects in photoBook, saves the result to the cardstate row, and
                            // returns true so the helper keeps the drag going.
                            int fromPosition = viewHolder.getAdapterPosition();
                            int targetPosition = target.getAdapterPosition();
                            if (targetPosition - 2 >= photoBook.getPage_list().size() + 1) {
                                return true;
                            } else if (targetPosition == 0 || fromPosition == 0) {
                                // A move that touches index 0 changes nothing, so the front cover
                                // keeps its slot.
                                return true;
                            } else {
                                // Reads the front cover's original image size before any exchange.
                                // A cover with no image box or no image gives 0 for both.
                                Image frontCoverImage = photoBook.getFront_cover().getImagebox_list().isEmpty() ? null : photoBook.getFront_cover().getImagebox_list().get(0).getImage();
                                // Falls back to 0 when the cover has no image box or no image.
                                int Height = frontCoverImage != null ? frontCoverImage.getOriginalHeight() : 0;
                                int Width = frontCoverImage != null ? frontCoverImage.getOriginalWidth() : 0;
                                // Forward drag: each step swaps position i with i + 1 until the
                                // dragged entry reaches the target.
                                if (fromPosition < targetPosition) {
                                    for (int i = fromPosition; i < targetPosition; i++) {
                                        if (fromPosition == photoBook.getPage_count() - 1 && targetPosition == photoBook.getPage_count()) {
                                            // The three lists swap their entries in the ordinary
                                            // way; only the Page objects below exchange roles.
                                            Collections.swap(list, i, i + 1);
                                            Collections.swap(bitMapList, i, i + 1);
                                            Collections.swap(previewList, i, i + 1);


                                            Page fp = photoBook.getCopyright();
                                            Page tp = photoBook.getPage_list().get(photoBook.getPage_list().size() - 1);
                                            String tempNum = tp.getNum();
                                            tp.setType(8);
                                            tp.setNum("copyright");
                                            photoBook.setCopyright(tp);
                                            fp.setType(1);
                                            fp.setNum(tempNum);
                                            photoBook.getPage_list().set(photoBook.getPage_list().size() - 1, fp);

                                        } else if (fromPosition == 1 && targetPosition == 2) {
                                            // Title page onto the first inner page: the first
                                            // inner page becomes the title page (type 9, num
                                            // title_page) and the old title page takes its slot
                                            // with type 1 and its num.
                                            Collections.swap(list, i, i + 1);

                                            Collections.swap(bitMapList, i, i + 1);
                                            Collections.swap(previewList, i, i + 1);

                                            // fp is the title page and tp the first inner page.
                                            Page fp = photoBook.getTitle_page();
                                            Page tp = photoBook.getPage_list().get(0);
                                            String tempNum = tp.getNum();
                                            tp.setType(9);
                                            tp.setNum("title_page");
                                            photoBook.setTitle_page(tp);
                                            fp.setType(1);
                                            fp.setNum(tempNum);
                                            photoBook.getPage_list().set(0, fp);

                                        } else if (fromPosition == 0 && targetPosition == 1) {
                                            // Cover and title page exchange: both pages are
                                            // rebuilt from the templates of their new roles, each
                                            // keeping the photo it showed.
                                            Page fromPage = photoBook.getFront_cover();
                                            Page targetPage = photoBook.getTitle_page();
                                            // Reads the title page's original image size before
                                            // the exchange; the title page must have an image box
                                            // holding an image here.
                                            int tempHeight = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalHeight();
                                            int tempWidth = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalWidth();
                                            Page oldFrontCover = null;
                                            Page oldTitlePage = null;

                                            try {
                                                // Snapshots keep the old template names and the old
                                                // cover's text boxes for the rebuild; if copying
                                                // fails they stay null.
                                                oldFrontCover = (Page) fromPage.deepCopy();
                                                oldTitlePage = (Page) targetPage.deepCopy();
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }

                                            // Roles are assigned here and set again when each page
                                            // is rebuilt below.
                                            fromPage.setType(9);
                                            photoBook.setTitle_page(fromPage);
                                            targetPage.setType(3);
                                            photoBook.setFront_cover(targetPage);


                                            // Image file for the new title page (the old cover's
                                            // photo) and for the new cover (the old title page's
                                            // photo); a page without an image falls back to a
                                            // fixed placeholder name.
                                            String titlePage_bak_path = "";
                                            String coverPage_bak_path = "";
                                            if (fromPage.getImagebox_list().size() > 0 && fromPage.getImagebox_list().get(0).getImage() != null) {
                                                titlePage_bak_path = fromPage.getImagebox_list().get(0).getImage().getFileName();
                                            } else {
                                                titlePage_bak_path = "cover.mi";
                                            }


                                            if (targetPage.getImagebox_list().size() > 0 && targetPage.getImagebox_list().get(0).getImage() != null) {
                                                coverPage_bak_path = targetPage.getImagebox_list().get(0).getImage().getFileName();
                                            } else {
                                                coverPage_bak_path = "page.right.default";
                                            }


                                            // Fresh path and result lists so no earlier gallery
                                            // pick carries into this rebuild.
                                            mImagePathList = new ArrayList<String>();
                                            resultInfoJsonList = new ArrayList<>();
                                            page_list = photoBook.getPage_list();
                                            // Sets targetWidth and targetHeight before the pages
                                            // are redrawn below.
                                            getTarget_WH();
                                            String format = null;
                                            JSONObject formatJsonObject = null;
                                            try {
                                                // Reads this book type's template JSON from the
                                                // bookformat table; a failure leaves
                                                // formatJsonObject null.
                                                Cursor test_bookformat = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{bookType + ""}, null, null, null);
                                                format = test_bookformat.getString(test_bookformat.getColumnIndex("format"));

                                                formatJsonObject = new JSONObject(format);
                                                test_bookformat.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Cover templates for position 0; the one whose name
                                            // with the cover prefix equals the old cover's
                                            // template name is chosen, and a later match replaces
                                            // an earlier one. A match must exist, since its first
                                            // box is read next.
                                            ArrayList<ImagePage> cover = ImagePage.getPages(formatJsonObject, 0, worksPage);
                                            ImagePage choosePic = null;
                                            for (int j = 0; j < cover.size(); j++) {
                                                // Cover template names are the template's mName with
                                                // the cover prefix.
                                                if (("cover." + (cover.get(j)).mName).equals(oldFrontCover.getTemplate_name())) {
                                                    choosePic = cover.get(j);
                                                }
                                            }
                                            ArrayList<Imagebox> imagebox_list0 = new ArrayList<>();
                                            // The new cover gets a single image box with the
                                            // position and size of the template's first box.
                                            ImagePage.ImageBox oldBP = choosePic.mImageBoxs.get(0);
                                            Imagebox newIB = new Imagebox();
                                            newIB.setWidth(oldBP.mWidth);
                                            newIB.setHeight(oldBP.mHeight);
                                            newIB.setX(oldBP.mX);
                                            newIB.setY(oldBP.mY);
                                            newIB.setName(oldBP.mName);
                                            newIB.setIndex(oldBP.mIndex);

                                            if (!coverPage_bak_path.equals("")) {
                                                // The picture is scaled to cover the box: its
                                                // shorter side is fitted to the box and the longer
                                                // side keeps the aspect ratio.
                                                int[] pathsize = Utils.getBitmapWH(coverPage_bak_path);
                                                // EXIF angle of the file; 90 and 270 cross how its
                                                // sides map onto the box.
                                                int currentorientation = FileUtil.exifRotateAngle(coverPage_bak_path);
                                                int drawable_width = 0;
                                                int drawable_height = 0;

                                                int X = 0;
                                                int Y = 0;
                                                if (currentorientation == 90 || currentorientation == 270) {
                                                    if (pathsize[0] > pathsize[1]) {
                                                        // Landscape file at 90 or 270 degrees: the shorter
                                                        // file side fits the box width and the other grows
                                                        // with the aspect ratio.
                                                        drawable_width = (int) (pathsize[0] / ((double) pathsize[1] / oldBP.mWidth));
                                                        drawable_height = (int) (oldBP.mWidth);

                                                    } else {
                                                        drawable_height = (int) (pathsize[1] / ((double) pathsize[0] / oldBP.mHeight));
                                                        drawable_width = (int) (oldBP.mHeight);

                                                    }
                                                    // No offset when the fitted width reaches the box
                                                    // height; the second check below can still set one.
                                                    if (drawable_width == oldBP.mHeight || drawable_width > oldBP.mHeight) {
                                                        X = 0;
                                                        Y = 0;
                                                    } else {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }
                                                    // Centres the picture when the fitted height falls
                                                    // short of the box width.
                                                    if (drawable_height != oldBP.mWidth && !(drawable_height > oldBP.mWidth)) {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }
                                                } else {
                                                    if (pathsize[0] > pathsize[1]) {
                                                        // Landscape file without rotation: height becomes
                                                        // the box height and width grows with the aspect
                                                        // ratio. A 4000x3000 file in a 300x100 box gives
                                                        // 4000 / (3000 / 100.0) = 133 by 100.
                                                        drawable_width = (int) (pathsize[0] / ((double) pathsize[1] / oldBP.mHeight));
                                                        drawable_height = (int) (oldBP.mHeight);


                                                    } else {
                                                        drawable_height = (int) (pathsize[1] / ((double) pathsize[0] / oldBP.mWidth));
                                                        drawable_width = (int) (oldBP.mWidth);

                                                    }

                                                    // A picture at least as tall as the box sits at 0,0;
                                                    // the second check then centres it when it is
                                                    // narrower. The 133 by 100 picture in a 300-wide box
                                                    // gets X = (300 - 133) / 2 = 83 and Y = 0.
                                                    if (drawable_height == oldBP.mHeight || drawable_height > oldBP.mHeight) {
                                                        X = 0;
                                                        Y = 0;
                                                    } else {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }
                                                    // Centres when the fitted width falls short of the
                                                    // box width, even after the first check put the
                                                    // picture at 0,0.
                                                    if (drawable_width != oldBP.mWidth && !(drawable_width > oldBP.mWidth)) {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }

                                                }
                                                // Image record for the new cover: fitted size and
                                                // offset, EXIF rotation, file name and an MD5 id
                                                // from the file.
                                                Image newImage = new Image();
                                                newImage.setHeight(drawable_height);
                                                newImage.setWidth(drawable_width);
                                                newImage.setX(X);
                                                newImage.setY(Y);
                                                newImage.setRotation(currentorientation);
                                                newImage.setFileName(coverPage_bak_path);
                                                // Original size comes from the front cover image
                                                // read before any change, or 0 when it had none.
                                                newImage.setOriginalWidth(Width);
                                                newImage.setOriginalHeight(Height);
                                                newImage.setId(Utils.getMd5ByFile(new File(coverPage_bak_path)));
                                                newIB.setImage(newImage);
                                            }
                                            // The box itself is not rotated; the EXIF angle stays
                                            // on the image.
                                            newIB.setRotation(0.0);
                                            imagebox_list0.add(newIB);

                                            ArrayList<Textbox> textbox_list0 = new ArrayList<>();
                                            ArrayList<Decoration> decoration_list0 = new ArrayList<>();
                                            ArrayList<Color> color_list0 = new ArrayList<>();
                                            ArrayList<Shading> shading_list0 = new ArrayList<>();
                                            // The rebuilt cover takes its size from the first
                                            // inner page, so page_list must not be empty.
                                            targetPage.setHeight(page_list.get(0).getHeight());
                                            targetPage.setWidth(page_list.get(0).getWidth());
                                            targetPage.setImagebox_list(imagebox_list0);
                                            // The cover keeps the old cover's text boxes, while
                                            // decorations, colour boxes and shadings start empty.
                                            targetPage.setTextbox_list(oldFrontCover.getTextbox_list());
                                            targetPage.setDecoration_list(decoration_list0);
                                            targetPage.setColorbox_list(color_list0);
                                            targetPage.setShadingbox_list(shading_list0);
                                            targetPage.setType(3);
                                            targetPage.setNum("front_cover");
                                            targetPage.setBackground_color("#fff");

                                            targetPage.setTemplate_name("cover." + choosePic.mName);
                                            // The new cover is drawn twice into the tmp directory,
                                            // as a thumbnail with the mimo_ prefix and a preview
                                            // with the mimopreview_ prefix, both followed by the
                                            // current time in milliseconds.
                                            File fileTemp = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                                            String path_page_1_temp = "mimo_" + System.currentTimeMillis();
                                            String path_page_1 = new File(fileTemp, path_page_1_temp).getAbsolutePath();
                                            String abPath1 = getImageUrls(targetPage, path_page_1, targetWidth, targetHeight);
                                            // The new bean replaces entry 0 of list; the pager and
                                            // strip show it after the notifications at the end of
                                            // onMove.
                                            list.set(0, new PhotoBookBean(abPath1, list.size(), false));
                                            bitMapList.set(0, abPath1);
                                            String path_page_preview_1_temp = "mimopreview_" + System.currentTimeMillis();
                                            String path_page_preview_1 = new File(fileTemp, path_page_preview_1_temp).getAbsolutePath();
                                            String abPath1Pre = getImageUrlsTopreivew(targetPage, path_page_preview_1, targetWidth, targetHeight);
                                            previewList.set(0, abPath1Pre);


                                            // Right-page templates for position 1; the one
                                            // matching the old title page's template name becomes
                                            // the new title page's template. If none matches,
                                            // choosePic still holds the cover template chosen
                                            // above.
                                            ArrayList<ImagePage> choosePicArray = ImagePage.getPages(formatJsonObject, 1, worksPage);
                                            for (int j = 0; j < choosePicArray.size(); j++) {
                                                if (("page.right." + (choosePicArray.get(j)).mName).equals(oldTitlePage.getTemplate_name())) {
                                                    choosePic = choosePicArray.get(j);
                                                }
                                            }

                                            ArrayList<Imagebox> imagebox_list1 = new ArrayList<>();
                                            ImagePage.ImageBox oldBP1 = choosePic.mImageBoxs.get(0);
                                            Imagebox newIB1 = new Imagebox();
                                            newIB1.setWidth(oldBP1.mWidth);
                                            newIB1.setHeight(oldBP1.mHeight);
                                            newIB1.setX(oldBP1.mX);
                                            newIB1.setY(oldBP1.mY);
                                            newIB1.setName(oldBP1.mName);
                                            newIB1.setIndex(oldBP1.mIndex);
                                            if (!titlePage_bak_path.equals("")) {
                                                int[] pathsize1 = Utils.getBitmapWH(titlePage_bak_path);
                                                int currentorientation1 = FileUtil.exifRotateAngle(titlePage_bak_path);
                                                int drawable_width1 = 0;
                                                int drawable_height1 = 0;
                                                int X1 = 0;
                                                int Y1 = 0;
                                                if (currentorientation1 == 90 || currentorientation1 == 270) {
                                                    if (pathsize1[0] > pathsize1[1]) {
                                                        drawable_width1 = (int) (pathsize1[0] / ((double) pathsize1[1] / oldBP1.mWidth));
                                                        drawable_height1 = (int) (oldBP1.mWidth);

                                                    } else {
                                                        drawable_height1 = (int) (pathsize1[1] / ((double) pathsize1[0] / oldBP1.mHeight));
                                                        drawable_width1 = (int) (oldBP1.mHeight);

                                                    }
                                                    if (drawable_width1 == oldBP1.mHeight || drawable_width1 > oldBP1.mHeight) {
                                                        X1 = 0;
                                                        Y1 = 0;
                                                    } else {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }
                                                    if (drawable_height1 != oldBP1.mWidth && !(drawable_height1 > oldBP1.mWidth)) {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }
                                                } else {
                                                    if (pathsize1[0] > pathsize1[1]) {
                                                        drawable_width1 = (int) (pathsize1[0] / ((double) pathsize1[1] / oldBP1.mHeight));
                                                        drawable_height1 = (int) (oldBP1.mHeight);


                                                    } else {
                                                        drawable_height1 = (int) (pathsize1[1] / ((double) pathsize1[0] / oldBP1.mWidth));
                                                        drawable_width1 = (int) (oldBP1.mWidth);
                                                    }
                                                    if (drawable_height1 == oldBP1.mHeight || drawable_height1 > oldBP1.mHeight) {
                                                        X1 = 0;
                                                        Y1 = 0;
                                                    } else {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }
                                                    if (drawable_width1 != oldBP1.mWidth && !(drawable_width1 > oldBP1.mWidth)) {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }

                                                }
                                                Image newImage1 = new Image();
                                                newImage1.setHeight(drawable_height1);
                                                newImage1.setWidth(drawable_width1);
                                                newImage1.setX(X1);
                                                newImage1.setY(Y1);
                                                newImage1.setRotation(currentorientation1);
                                                newImage1.setFileName(titlePage_bak_path);
                                                // The new title page's image keeps the old title
                                                // page's original size, read before the exchange.
                                                newImage1.setOriginalHeight(tempHeight);
                                                newImage1.setOriginalWidth(tempWidth);
                                                newImage1.setId(Utils.getMd5ByFile(new File(titlePage_bak_path)));
                                                newIB1.setImage(newImage1);
                                            }
                                            newIB1.setRotation(0.0);
                                            imagebox_list1.add(newIB1);
                                            ArrayList<Textbox> textbox_list1 = new ArrayList<>();
                                            ArrayList<Decoration> decoration_list1 = new ArrayList<>();
                                            ArrayList<Color> color_list1 = new ArrayList<>();
                                            ArrayList<Shading> shading_list1 = new ArrayList<>();
                                            // The title page is sized like the first inner page.
                                            fromPage.setHeight(page_list.get(0).getHeight());
                                            fromPage.setWidth(page_list.get(0).getWidth());
                                            fromPage.setImagebox_list(imagebox_list1);
                                            // The title page gets no text boxes, decorations,
                                            // colour boxes or shadings.
                                            fromPage.setTextbox_list(textbox_list1);
                                            fromPage.setDecoration_list(decoration_list1);
                                            fromPage.setColorbox_list(color_list1);
                                            fromPage.setShadingbox_list(shading_list1);
                                            fromPage.setType(9);
                                            fromPage.setNum("title_page");
                                            fromPage.setBackground_color("#fff");
                                            fromPage.setTemplate_name("page.right." + choosePic.mName);


                                            // Thumbnail and preview of the new title page replace
                                            // entry 1 of the three lists.
                                            File fileTemp1 = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                                            String path_page_1_temp1 = "mimo_" + System.currentTimeMillis();
                                            String path_page_11 = new File(fileTemp1, path_page_1_temp1).getAbsolutePath();
                                            String abPath11 = getImageUrls(fromPage, path_page_11, targetWidth, targetHeight);
                                            list.set(1, new PhotoBookBean(abPath11, list.size(), false));
                                            bitMapList.set(1, abPath11);
                                            String path_page_preview_1_temp1 = "mimotopreview_" + System.currentTimeMillis();
                                            String path_page_preview_11 = new File(fileTemp1, path_page_preview_1_temp1).getAbsolutePath();
                                            String abPath11Pre = getImageUrlsTopreivew(fromPage, path_page_preview_11, targetWidth, targetHeight);
                                            previewList.set(1, abPath11Pre);

                                        } else {
                                            // Ordinary step: adjacent entries swap in the three
                                            // lists and in page_list, whose index is 2 less
                                            // because positions 0 and 1 are the cover and title
                                            // page. Dragging from 3 to 5 runs i = 3 and 4,
                                            // swapping list entries (3,4) and (4,5) and page_list
                                            // entries (1,2) and (2,3).
                                            Collections.swap(list, i, i + 1);
                                            Collections.swap(bitMapList, i, i + 1);
                                            Collections.swap(previewList, i, i + 1);
                                            Collections.swap(photoBook.getPage_list(), i - 2, i + 1 - 2);
                                        }

                                    }
                                } else {
                                    // Backward drag: each step swaps position i with i - 1 until
                                    // the dragged entry reaches the target.
                                    for (int i = fromPosition; i > targetPosition; i--) {
                                        if (fromPosition == photoBook.getPage_count() && targetPosition == photoBook.getPage_count() - 1) {
                                            Collections.swap(list, i, i - 1);
                                            Collections.swap(bitMapList, i, i - 1);
                                            Collections.swap(previewList, i, i - 1);
                                            Page fp = photoBook.getCopyright();
                                            Page tp = photoBook.getPage_list().get(photoBook.getPage_list().size() - 1);
                                            String tempNum = tp.getNum();
                                            tp.setType(8);
                                            tp.setNum("copyright");
                                            photoBook.setCopyright(tp);
                                            fp.setType(1);
                                            fp.setNum(tempNum);
                                            photoBook.getPage_list().set(photoBook.getPage_list().size() - 1, fp);

                                        } else if (fromPosition == 2 && targetPosition == 1) {
                                            // First inner page onto the title slot: it becomes the
                                            // title page and the old title page takes its place as
                                            // an inner page with its num.
                                            Page tp = photoBook.getTitle_page();
                                            Page fp = photoBook.getPage_list().get(0);
                                            String tempNum = fp.getNum();
                                            fp.setType(9);
                                            fp.setNum("title_page");
                                            photoBook.setTitle_page(fp);
                                            tp.setType(1);
                                            tp.setNum(tempNum);
                                            photoBook.getPage_list().set(0, tp);
                                            Collections.swap(list, i, i - 1);
                                            Collections.swap(bitMapList, i, i - 1);
                                            Collections.swap(previewList, i, i - 1);
                                        } else if (fromPosition == 1 && targetPosition == 0) {
                                            // Title page onto the cover slot, rebuilt as in the
                                            // forward case; the title page must hold an image,
                                            // since its original size is read first.
                                            int tempHeight = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalHeight();
                                            int tempWidth = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalWidth();

                                            Page fromPage = photoBook.getFront_cover();
                                            Page targetPage = photoBook.getTitle_page();
                                            Page oldFrontCover = null;
                                            Page oldTitlePage = null;

                                            try {
                                                oldFrontCover = (Page) fromPage.deepCopy();
                                                oldTitlePage = (Page) targetPage.deepCopy();
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                            // The old cover becomes the title page and the old
                                            // title page the cover before both are rebuilt.
                                            photoBook.setTitle_page(fromPage);
                                            photoBook.setFront_cover(targetPage);
                                            String titlePage_bak_path = "";
                                            String coverPage_bak_path = "";
                                            if (fromPage.getImagebox_list().size() > 0 && fromPage.getImagebox_list().get(0).getImage() != null) {
                                                titlePage_bak_path = fromPage.getImagebox_list().get(0).getImage().getFileName();
                                            } else {
                                                titlePage_bak_path = "cover.mi";
                                            }


                                            if (targetPage.getImagebox_list().size() > 0 && targetPage.getImagebox_list().get(0).getImage() != null) {
                                                coverPage_bak_path = targetPage.getImagebox_list().get(0).getImage().getFileName();
                                            } else {
                                                coverPage_bak_path = "page.right.default";
                                            }
                                            mImagePathList = new ArrayList<String>();
                                            page_list = photoBook.getPage_list();
                                            getTarget_WH();
                                            String format = null;
                                            JSONObject formatJsonObject = null;
                                            try {
                                                Cursor test_bookformat = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{bookType + ""}, null, null, null);
                                                format = test_bookformat.getString(test_bookformat.getColumnIndex("format"));

                                                formatJsonObject = new JSONObject(format);
                                                test_bookformat.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ArrayList<ImagePage> cover = ImagePage.getPages(formatJsonObject, 0, worksPage);
                                            ImagePage choosePic = null;
                                            for (int j = 0; j < cover.size(); j++) {
                                                if (("cover." + (cover.get(j)).mName).equals(oldFrontCover.getTemplate_name())) {
                                                    choosePic = cover.get(j);
                                                }
                                            }
                                            ArrayList<Imagebox> imagebox_list = new ArrayList<>();
                                            ImagePage.ImageBox oldBP = choosePic.mImageBoxs.get(0);
                                            Imagebox newIB = new Imagebox();
                                            newIB.setWidth(oldBP.mWidth);
                                            newIB.setHeight(oldBP.mHeight);
                                            newIB.setX(oldBP.mX);
                                            newIB.setY(oldBP.mY);
                                            newIB.setName(oldBP.mName);
                                            newIB.setIndex(oldBP.mIndex);

                                            if (!coverPage_bak_path.equals("")) {
                                                int[] pathsize = Utils.getBitmapWH(coverPage_bak_path);
                                                int currentorientation = FileUtil.exifRotateAngle(coverPage_bak_path);
                                                int drawable_width = 0;
                                                int drawable_height = 0;

                                                int X = 0;
                                                int Y = 0;
                                                if (currentorientation == 90 || currentorientation == 270) {
                                                    if (pathsize[0] > pathsize[1]) {
                                                        drawable_width = (int) (pathsize[0] / ((double) pathsize[1] / oldBP.mWidth));
                                                        drawable_height = (int) (oldBP.mWidth);

                                                    } else {
                                                        drawable_height = (int) (pathsize[1] / ((double) pathsize[0] / oldBP.mHeight));
                                                        drawable_width = (int) (oldBP.mHeight);

                                                    }
                                                    if (drawable_width == oldBP.mHeight || drawable_width > oldBP.mHeight) {
                                                        X = 0;
                                                        Y = 0;
                                                    } else {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }
                                                    if (drawable_height != oldBP.mWidth && !(drawable_height > oldBP.mWidth)) {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }
                                                } else {
                                                    if (pathsize[0] > pathsize[1]) {
                                                        drawable_width = (int) (pathsize[0] / ((double) pathsize[1] / oldBP.mHeight));
                                                        drawable_height = (int) (oldBP.mHeight);


                                                    } else {
                                                        drawable_height = (int) (pathsize[1] / ((double) pathsize[0] / oldBP.mWidth));
                                                        drawable_width = (int) (oldBP.mWidth);

                                                    }

                                                    if (drawable_height == oldBP.mHeight || drawable_height > oldBP.mHeight) {
                                                        X = 0;
                                                        Y = 0;
                                                    } else {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }
                                                    if (drawable_width != oldBP.mWidth && !(drawable_width > oldBP.mWidth)) {
                                                        Y = (int) ((oldBP.mHeight - (double) drawable_height) / 2);
                                                        X = (int) ((oldBP.mWidth - (double) drawable_width) / 2);
                                                    }

                                                }
                                                Image newImage = new Image();
                                                newImage.setHeight(drawable_height);
                                                newImage.setWidth(drawable_width);
                                                newImage.setX(X);
                                                newImage.setY(Y);
                                                newImage.setRotation(currentorientation);
                                                newImage.setFileName(coverPage_bak_path);
                                                // In this direction the new cover's image keeps the
                                                // old title page's original size and, further down,
                                                // the new title page's image keeps the old cover's.
                                                newImage.setOriginalWidth(tempWidth);
                                                newImage.setOriginalHeight(tempHeight);
                                                newImage.setId(Utils.getMd5ByFile(new File(coverPage_bak_path)));
                                                newIB.setImage(newImage);

                                            }
                                            newIB.setRotation(0.0);
                                            imagebox_list.add(newIB);

                                            ArrayList<Textbox> textbox_list = new ArrayList<>();
                                            ArrayList<Decoration> decoration_list = new ArrayList<>();
                                            ArrayList<Color> color_list = new ArrayList<>();
                                            ArrayList<Shading> shading_list = new ArrayList<>();
                                            targetPage.setHeight(page_list.get(0).getHeight());
                                            targetPage.setWidth(page_list.get(0).getWidth());
                                            targetPage.setImagebox_list(imagebox_list);
                                            targetPage.setTextbox_list(oldFrontCover.getTextbox_list());
                                            targetPage.setDecoration_list(decoration_list);
                                            targetPage.setColorbox_list(color_list);
                                            targetPage.setShadingbox_list(shading_list);
                                            targetPage.setType(3);
                                            targetPage.setNum("front_cover");
                                            targetPage.setBackground_color("#fff");
                                            targetPage.setTemplate_name("cover." + choosePic.mName);
                                            File fileTemp = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                                            String path_page_1_temp = "mimo_" + System.currentTimeMillis();
                                            String path_page_1 = new File(fileTemp, path_page_1_temp).getAbsolutePath();
                                            String abPath1 = getImageUrls(targetPage, path_page_1, targetWidth, targetHeight);
                                            list.set(0, new PhotoBookBean(abPath1, list.size(), false));
                                            bitMapList.set(0, abPath1);
                                            String path_page_preview_1_temp = "mimopreview_" + System.currentTimeMillis();
                                            String path_page_preview_1 = new File(fileTemp, path_page_preview_1_temp).getAbsolutePath();
                                            String abPath1Pre = getImageUrlsTopreivew(targetPage, path_page_preview_1, targetWidth, targetHeight);
                                            previewList.set(0, abPath1Pre);
                                            ArrayList<ImagePage> choosePicArray = ImagePage.getPages(formatJsonObject, 1, worksPage);
                                            for (int j = 0; j < choosePicArray.size(); j++) {
                                                if (("page.right." + (choosePicArray.get(j)).mName).equals(oldTitlePage.getTemplate_name())) {
                                                    choosePic = choosePicArray.get(j);
                                                }
                                            }


                                            ArrayList<Imagebox> imagebox_list1 = new ArrayList<>();
                                            ImagePage.ImageBox oldBP1 = choosePic.mImageBoxs.get(0);
                                            Imagebox newIB1 = new Imagebox();
                                            newIB1.setWidth(oldBP1.mWidth);
                                            newIB1.setHeight(oldBP1.mHeight);
                                            newIB1.setX(oldBP1.mX);
                                            newIB1.setY(oldBP1.mY);
                                            newIB1.setName(oldBP1.mName);
                                            newIB1.setIndex(oldBP1.mIndex);
                                            if (!titlePage_bak_path.equals("")) {
                                                int[] pathsize1 = Utils.getBitmapWH(titlePage_bak_path);
                                                int currentorientation1 = FileUtil.exifRotateAngle(titlePage_bak_path);
                                                int drawable_width1 = 0;
                                                int drawable_height1 = 0;
                                                int X1 = 0;
                                                int Y1 = 0;
                                                if (currentorientation1 == 90 || currentorientation1 == 270) {
                                                    if (pathsize1[0] > pathsize1[1]) {
                                                        drawable_width1 = (int) (pathsize1[0] / ((double) pathsize1[1] / oldBP1.mWidth));
                                                        drawable_height1 = (int) (oldBP1.mWidth);

                                                    } else {
                                                        drawable_height1 = (int) (pathsize1[1] / ((double) pathsize1[0] / oldBP1.mHeight));
                                                        drawable_width1 = (int) (oldBP1.mHeight);

                                                    }
                                                    if (drawable_width1 == oldBP1.mHeight || drawable_width1 > oldBP1.mHeight) {
                                                        X1 = 0;
                                                        Y1 = 0;
                                                    } else {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }
                                                    if (drawable_height1 != oldBP1.mWidth && !(drawable_height1 > oldBP1.mWidth)) {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }
                                                } else {
                                                    if (pathsize1[0] > pathsize1[1]) {
                                                        drawable_width1 = (int) (pathsize1[0] / ((double) pathsize1[1] / oldBP1.mHeight));
                                                        drawable_height1 = (int) (oldBP1.mHeight);


                                                    } else {
                                                        drawable_height1 = (int) (pathsize1[1] / ((double) pathsize1[0] / oldBP1.mWidth));
                                                        drawable_width1 = (int) (oldBP1.mWidth);
                                                    }
                                                    if (drawable_height1 == oldBP1.mHeight || drawable_height1 > oldBP1.mHeight) {
                                                        X1 = 0;
                                                        Y1 = 0;
                                                    } else {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }
                                                    if (drawable_width1 != oldBP1.mWidth && !(drawable_width1 > oldBP1.mWidth)) {
                                                        Y1 = (int) ((oldBP1.mHeight - (double) drawable_height1) / 2);
                                                        X1 = (int) ((oldBP1.mWidth - (double) drawable_width1) / 2);
                                                    }

                                                }
                                                Image newImage1 = new Image();
                                                newImage1.setHeight(drawable_height1);
                                                newImage1.setWidth(drawable_width1);
                                                newImage1.setX(X1);
                                                newImage1.setY(Y1);
                                                newImage1.setRotation(currentorientation1);
                                                newImage1.setFileName(titlePage_bak_path);
                                                newImage1.setOriginalWidth(Width);
                                                newImage1.setOriginalHeight(Height);
                                                newImage1.setId(Utils.getMd5ByFile(new File(titlePage_bak_path)));
                                                newIB1.setImage(newImage1);

                                            }
                                            newIB1.setRotation(0.0);
                                            imagebox_list1.add(newIB1);
                                            ArrayList<Textbox> textbox_list1 = new ArrayList<>();
                                            ArrayList<Decoration> decoration_list1 = new ArrayList<>();
                                            ArrayList<Color> color_list1 = new ArrayList<>();
                                            ArrayList<Shading> shading_list1 = new ArrayList<>();
                                            fromPage.setHeight(page_list.get(0).getHeight());
                                            fromPage.setWidth(page_list.get(0).getWidth());
                                            fromPage.setImagebox_list(imagebox_list1);
                                            fromPage.setTextbox_list(textbox_list1);
                                            fromPage.setDecoration_list(decoration_list1);
                                            fromPage.setColorbox_list(color_list1);
                                            fromPage.setShadingbox_list(shading_list1);
                                            fromPage.setType(9);
                                            fromPage.setNum("title_page");
                                            fromPage.setBackground_color("#fff");
                                            fromPage.setTemplate_name("page.right." + choosePic.mName);
                                            File fileTemp1 = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                                            String path_page_1_temp1 = "mimo_" + System.currentTimeMillis();
                                            String path_page_11 = new File(fileTemp1, path_page_1_temp1).getAbsolutePath();
                                            String abPath11 = getImageUrls(fromPage, path_page_11, targetWidth, targetHeight);
                                            list.set(1, new PhotoBookBean(abPath11, list.size(), false));
                                            bitMapList.set(1, abPath11);
                                            String path_page_preview_1_temp1 = "mimopreview_" + System.currentTimeMillis();
                                            String path_page_preview_11 = new File(fileTemp1, path_page_preview_1_temp1).getAbsolutePath();
                                            String abPath11Pre = getImageUrlsTopreivew(fromPage, path_page_preview_11, targetWidth, targetHeight);
                                            previewList.set(1, abPath11Pre);
                                        } else {
                                            Collections.swap(list, i, i - 1);
                                            Collections.swap(bitMapList, i, i - 1);
                                            Collections.swap(previewList, i, i - 1);
                                            // As in the forward loop, page_list indices trail list
                                            // positions by 2.
                                            Collections.swap(photoBook.getPage_list(), i - 2, i - 1 - 2);
                                        }
                                    }

                                }
                                // After the swaps the book JSON, the thumbnail paths and the
                                // preview paths are written together to the cardstate row, so a
                                // restart shows the same order.
                                Gson gson = new Gson();
                                photoBookJson = gson.toJson(photoBook);
                                ContentValues contentValuesCard = new ContentValues();
                                contentValuesCard.put("_statuslist", photoBookJson);
                                JSONArray jsonArrayPhotoID = new JSONArray(bitMapList);
                                bList = jsonArrayPhotoID.toString();

                                contentValuesCard.put("_cropimg", bList);

                                JSONArray jsonArrayPhotoPreviewID = new JSONArray(previewList);
                                bpreviewList = jsonArrayPhotoPreviewID.toString();
                                contentValuesCard.put("_cropimgtopreview", bpreviewList);


                                // The row is matched on _workid equal to ID.
                                mDbManager.update("cardstate", new String[]{"_workid"},
                                        new String[]{ID + ""}, contentValuesCard);

                                // Only the move is reported to the strip, since the swaps already
                                // placed its data.
                                mThumbnailAdapter.notifyItemMoved(fromPosition, targetPosition);
                                // The pager reloads fully because the page at each index may now
                                // differ.
                                ViewPagerAdapter.notifyDataSetChanged();
                                // The first completed move also hides the drag hint for good.
                                sp.edit().putBoolean("isFirstMovePhotoBooks", true).commit();
                                xiaotutuodongtishi.setVisibility(View.GONE);

                            }
                            return true;
                        }

                        // Nothing to do: swipe flags are 0, so no swipe reaches this.
                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                        }

                        @Override
                        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                            // Every selection change sets the flag, including the one that ends a
                            // drag; only clearView sets it back to false.
                            isLongClick = true;
                            super.onSelectedChanged(viewHolder, actionState);

                        }

                        // Runs when a drag finishes; resets the tile's background to transparent
                        // and refreshes the strip.
                        @Override
                        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                            super.clearView(recyclerView, viewHolder);
                            viewHolder.itemView.setBackgroundColor(0);
                            // The refresh is skipped only when the strip is idle and computing a
                            // layout, since RecyclerView refuses data change notifications during
                            // a layout pass.
                            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout()) {
                                mThumbnailAdapter.notifyDataSetChanged();
                            }
                            isLongClick = false;
                        }
                    });
                    // The helper is attached before the adapter is set.
                    mItemTouchHelper.attachToRecyclerView(thumbnail_recyclerView);
                    thumbnail_recyclerView.setAdapter(mThumbnailAdapter);
                    //缩略图viewpager
                    ViewPagerAdapter = new ViewPagerThumbnailAdapter(list, PhotoBooksListActivity.this, PhotoBooksListActivity.this);
                    // The pager adapter's PbCallBack is this activity, so a tap on a page reaches
                    // myClick.
                    thumbnailViewpage.setAdapter(ViewPagerAdapter);
                    // Touches on the surrounding box are passed to the pager, so a swipe that
                    // starts outside the pager still turns pages.
                    mViewPagerBox.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            return thumbnailViewpage.dispatchTouchEvent(event);
                        }
                    });
                    thumbnailViewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        public void onPageSelected(int position) {
                            // After a swipe the strip scrolls so the neighbour on the side of
                            // travel stays visible: going back to p scrolls to p - 1, going
                            // forward scrolls to p + 1. At page 4 swiping to 5 scrolls to 6. A tap
                            // selection skips this.
                            if (!isClick) {
                                if (position == photoBook.getPage_count()) {
                                    thumbnail_recyclerView.smoothScrollToPosition(position + 1);
                                } else if (mCurPosition > position && position != 0) {
                                    thumbnail_recyclerView.smoothScrollToPosition(position - 1);
                                } else if (mCurPosition < position && position != 0) {
                                    thumbnail_recyclerView.smoothScrollToPosition(position + 1);
                                } else {
                                    thumbnail_recyclerView.smoothScrollToPosition(position);
                                }

                            }
                            // isClick is cleared on every selection so the next swipe scrolls
                            // again; mCurPosition is updated last so the comparison above uses the
                            // previous page.
                            isClick = false;
                            // Every selection redraws all thumbnails.
                            mThumbnailAdapter.notifyDataSetChanged();
                            mCurPosition = position;
                        }

                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                        }


                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    // Closes the loading dialog that onCreate opened.
                    CustomProgress.disms();
                    break;
                // Sent by editImgResult, pageChange and the cover text result after they have
                // changed or replaced list.
                case 2:
                    // setData hands the possibly new list object to both adapters before they
                    // redraw.
                    ViewPagerAdapter.setData(list);
                    mThumbnailAdapter.setData(list);
                    mThumbnailAdapter.notifyDataSetChanged();
                    hasmodify = true;
                    CustomProgress.disms();
                    break;
                // Messages 3 and 4 only close the progress dialog; previewResult sends 4 after
                // reloading the adapters.
                case 3:
                    CustomProgress.disms();
                    break;
                case 4:
                    CustomProgress.disms();
                    break;
                case 5:

                    ViewPagerAdapter.setData(list);
                    mThumbnailAdapter.setData(list);
                    mThumbnailAdapter.notifyDataSetChanged();
                    // Cleared so onPageSelected treats the jump like a swipe and scrolls the
                    // strip.
                    isClick = false;
                    thumbnailViewpage.setCurrentItem(photoBook.getPage_count());
                    hasmodify = true;
                    CustomProgress.disms();
                    break;
                // Reached from setAddPhotoPage, which calls handleMessage directly on the main
                // thread.
                case 6:
                    ViewPagerAdapter.setData(list);
                    mThumbnailAdapter.setData(list);
                    mThumbnailAdapter.notifyDataSetChanged();
                    hasmodify = true;
                    CustomProgress.disms();
                    break;
                // Sent by FillinBlankPage once all picked images have been placed.
                case 7:
                    ViewPagerAdapter.setData(list);
                    mThumbnailAdapter.setData(list);
                    mThumbnailAdapter.notifyDataSetChanged();
                    hasmodify = true;
                    CustomProgress.disms();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private final String TAG = "PhotoBookListActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult matches the preview result by the
     * literal 13, the same value as ADDPAGE_INTENT.
     */
    final int EDITIMAGE_INTENT = 10; // 跳转编辑
    final int ADDIMG_INTENT = 11; // 跳转添加图片
    final int EDITBOOKNAME_INTENT = 12; // 照片书命名
    final int ADDPAGE_INTENT = 13; // 追加页码
    final int ADDPHOTO_INTENT = 14; // 页面添加照片
    final int UPDATEPHOTO_INTENT = 15; // 页面修改照片
    final int MYPRINT = 0; // 我的打印
    private int count = 0;
    /**
     * Request code for the cover text editor opened from myClick.
     */
    final int REQUEST_CODE_TEXT =9 ;
    /**
     * Index in photoid of the photo being downloaded; the photo chain stops once it reaches
     * photoid's size.
     */
    public int downloadsum = 0;
    /**
     * Counts of finished shading and decoration downloads; the second download handler compares
     * them with the path lists to pick the next file.
     */
    public int downloadshading = 0;
    public int downloaddecoration = 0;

    /**
     * Set by the refresh messages once the book has changed.
     */
    boolean hasmodify = false;
    /**
     * Content length of the file being downloaded, used as the progress bar's maximum.
     */
    int fileSize = 0;// 文件大小

    /**
     * Bytes received so far for the current file; reset to 0 after each successful download.
     */
    int downloadSize = 0;// 已下载的文件大小

    /**
     * Handler for photo downloads, running on the main thread. It shows progress, and on success
     * starts the next photo on a new thread; after the last photo it moves to decorations, then
     * shadings, or renders the thumbnails when there are none.
     */
    private Handler downloadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取文件大小
                case DOWNLOAD_PREPARE:
                    // Created lazily and shared with the shading and decoration handler.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksListActivity.this);
                    }
                    progressDialog.setTitle("下载图片");
                    progressDialog.setMessage("下载第" + (downloadsum + 1) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    // The dialog cannot be cancelled, so it stays until the chain finishes or
                    // fails.
                    progressDialog.setCancelable(false);
                    LogUtils.d(TAG, "一共:" + fileSize);
                    // The bar's maximum is the file length in bytes, and DOWNLOAD_WORK sets the
                    // progress to the bytes received.
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                // 修改大小
                case DOWNLOAD_WORK:
                    LogUtils.d(TAG, "已下载:" + downloadSize);

                    // Progress is the running byte total of the current file.
                    progressDialog.setProgress(downloadSize);
                    int result = downloadSize * 100 / fileSize;
                    break;
                // 下载成功
                case DOWNLOAD_OK:
                    try {
                        // Opening the saved jpg or png checks that it exists; if not,
                        // FileNotFoundException is caught below before the counters change, and no
                        // further download starts.
                        if (getPath(currenturl).endsWith(".jpg") || getPath(currenturl).endsWith(".png")) {
                            // 打开已下载的文件，文件不存在时抛出异常
                            new FileInputStream(getPath(currenturl));
                        }
                        // Sizes are reset before the next file because downloadFile adds to
                        // downloadSize rather than setting it.
                        downloadSize = 0;
                        fileSize = 0;
                        // Moves to the next photo id.
                        downloadsum++;
                        // Each download runs on its own thread because network reads are not
                        // allowed on the main thread.
                        if (downloadsum < photoid.size()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    String uid = getSharedPreferences("data", Context.MODE_PRIVATE).getString("uid", "");
                                    if (!uid.equals("")) {
                                        int userid = Integer.parseInt(uid);
                                        String url = "http://cdn.photobook.example/photos/" + userid % 1000 + "/" +userid+ "/" + photoid.get(downloadsum) + "_edit.jpg";
                                        currenturl = url;
                                        downloadFile(url);//下载
                                    }
                                    super.run();
                                }
                            }.start();

                        } else {
                            if (shadingpath.size() > 0 || decorationpath.size() > 0) {
                                if (decorationpath.size() > 0) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            isdownloaddecoration = true;
                                            isdownloadshading = false;
                                            String url = "http://assets.photobook.example" + decorationpath.get(0);
                                            downloadshadinganddecoration(url);//下载
                                            super.run();
                                        }
                                    }.start();
                                } else {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            isdownloaddecoration = false;
                                            isdownloadshading = true;
                                            String url = "http://assets.photobook.example" + shadingpath.get(0);
                                            downloadshadinganddecoration(url);//下载
                                            super.run();
                                        }
                                    }.start();
                                }

                            } else {
                                shengchengsuoluetu();
                            }


                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(PhotoBooksListActivity.this, getResources().getString(R.string.toast_text43), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    int sdfileSize = 0;// 文件大小
    int sddownloadSize = 0;// 已下载的文件大小
    private boolean isdownloaddecoration = false;//记录是否在下载贴纸
    private boolean isdownloadshading = false;
    private Handler downloadshadinganddecorationhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取文件大小
                case DOWNLOAD_PREPARE:
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksListActivity.this);
                    }
                    progressDialog.setTitle("下载贴纸和底纹");
                    progressDialog.setMessage("下载第" + (downloadsum + 1) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    progressDialog.setCancelable(false);
                    LogUtils.d(TAG, "一共:" + fileSize);
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                // 修改大小
                case DOWNLOAD_WORK:
                    LogUtils.d(TAG, "已下载:" + downloadSize);

                    progressDialog.setProgress(downloadSize);
                    int result = downloadSize * 100 / fileSize;
                    break;
                // 下载成功
                case DOWNLOAD_OK:
                    try {
                        if (isdownloaddecoration) {
                            downloaddecoration++;
                        } else {
                            downloadshading++;
                        }
                        if (downloaddecoration >= decorationpath.size() && downloadshading >= shadingpath.size()) {
                            shengchengsuoluetu();
                        } else {
                            if (downloaddecoration < decorationpath.size()) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        isdownloadshading = false;
                                        isdownloaddecoration = true;
                                        String url = "http://assets.photobook.example/" + decorationpath.get(downloaddecoration);
                                        currenturl = url;
                                        downloadshadinganddecoration(url);
                                        super.run();
                                    }
                                }.start();
                            } else {
                                if (downloadshading < shadingpath.size()) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            isdownloadshading = true;
                                            isdownloaddecoration = false;
                                            String url = "http://assets.photobook.example/" + shadingpath.get(downloadshading);
                                            currenturl = url;
                                            downloadshadinganddecoration(url);
                                            super.run();
                                        }
                                    }.start();
                                }
                            }
                        }
                        downloadSize = 0;
                        fileSize = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(PhotoBooksListActivity.this, "下载贴纸或者挂件失败,请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    int oldworkpage = 0;

    public void setList(ArrayList<PhotoBookBean> list) {
        this.list = list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photosbooklist);
        mActivity = this;
        gson = new Gson();
        resultInfoJsonList = new ArrayList<JSONObject>();
        init();
        initData();
        getTypeName();
        list.clear();
        bitMapList.clear();
        previewList.clear();
        statusList.clear();
        if (fileTraversal == null) {
            //没有从上个界面穿文件,第一次创建预览,加载页面,计算价格
            CustomProgress.show(PhotoBooksListActivity.this, getResources().getString(R.string.customprogress_text9), false, true, null);
            try {
                Cursor cursor = mDbManager.find("cardstate", new String[]{"_workid"}, new String[]{"" +ID}, null, null, null);
                if (cursor.moveToFirst()) {
                    status = cursor.getString(cursor.getColumnIndex("_statuslist"));
                    photoBook = gson.fromJson(status, PhotoBook.class);
                    worksPage = photoBook.getPage_count();
                    bookName = cursor.getString(cursor.getColumnIndex("_cardname"));
                    mBinding =  cursor.getInt(cursor.getColumnIndex("_binding"));
                    cover = cursor.getInt(cursor.getColumnIndex("_cover"));
                    workId = cursor.getInt(cursor.getColumnIndex("_workid"));

                    if (cover == 2){
                        coverType = "书衣本";
                    } else if (cover == 6){
                        coverType = "海绵本";
                    }
                    bookType =  cursor.getInt(cursor.getColumnIndex("_type"));
                    if (bookType==1000) {
                        sizeType ="14.2x14.2cm";
                    } else if (bookType == 1001) {
                        sizeType = "20x14.2cm";
                    } else if (bookType == 1005) {
                        sizeType = "18x25cm";
                    } else if (bookType == 1004) {
                        sizeType = "28x21cm";
                    } else if (bookType == 3100) {
                        sizeType = "30x30cm";
                    } else if (bookType == 3102) {
                        sizeType = "33x25cm";
                    } else if (bookType == 1009) {
                        sizeType = "28x21cm";
                    } else if (bookType == 3200) {
                        sizeType = "30x30cm";
                    } else if (bookType == 3201) {
                        sizeType = "33x25cm";
                    } else if (bookType == 3202) {
                        sizeType = "21x28cm";
                    }
                    mPaperType = cursor.getInt(cursor.getColumnIndex("_papertype"));
                    bitmapStr = cursor.getString(cursor.getColumnIndex("_cropimg"));
                    previewStr = cursor.getString(cursor.getColumnIndex("_cropimgtopreview"));
                    cursor.close();
                    getTypeName();
                    sel();
                    if (!bitmapStr.equals("")) {
                        JSONArray jsonArray = new JSONArray(bitmapStr);
                        JSONArray jsonArray1 = new JSONArray(previewStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bitMapList.add(jsonArray.getString(i));
                            previewList.add(jsonArray1.getString(i));
                            list.add(new PhotoBookBean(jsonArray.getString(i), i, false));
                        }
                        price_six = getPrice(bookType, mPaperType, mBinding, worksPage, 6);
                        handler.sendEmptyMessage(1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        boolean isFirstClickPhotoBooks = sp.getBoolean("isFirstClickPhotoBooks", false);
        boolean isFirstMovePhotoBooks = sp.getBoolean("isFirstMovePhotoBooks", false);
        if (!isFirstClickPhotoBooks)
            datudianjitishi.setVisibility(View.VISIBLE);
        if (!isFirstMovePhotoBooks)
            xiaotutuodongtishi.setVisibility(View.VISIBLE);
        secretUpload(String.valueOf(workId));

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(bookType==1000|| bookType==1100) {
            MiStatInterface.recordPageStart(this,"软皮照片书编辑页");
        }else{
            MiStatInterface.recordPageStart(this, "硬皮照片书编辑页");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    private void secretUpload( String work) {
        if (Utils.isWifi(this)) {
            Intent uploadIntent = new Intent(this, UploadWorkService.class);
            uploadIntent.setAction("start");
            uploadIntent.putExtra("method", "com.mellebex.xiaomi.upload.secret");
            ArrayList<String> workIds = new ArrayList<>();
            workIds.add(work);
            uploadIntent.putStringArrayListExtra("workIds", workIds);
            startService(uploadIntent);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void init() {
        back = (TextView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        rl_click = (RelativeLayout) findViewById(R.id.rl_click);// 点击空白处布局
        rl_change = (RelativeLayout) findViewById(R.id.rl_change);// 更换图片父布局
        iv_queding = (TextView) findViewById(R.id.iv_queding);// 确定跳转多张更换图片界面
        iv_queding.setOnClickListener(this);
        rl_click.setOnClickListener(this);
        rl_change.setOnClickListener(this);
        photobookmain = (LinearLayout) findViewById(R.id.photobookmain);

        displaylist_btn = (ImageView) findViewById(R.id.displaylist_btn);
        displaylist_btn.setOnClickListener(this);

        title_rl = (RelativeLayout) findViewById(R.id.title_rl);

        thumbnail_recyclerView = (RecyclerView) findViewById(R.id.thumbnail_recyclerView);
        thumbnailViewpage = (ViewPager) findViewById(R.id.previewpage);
        mViewPagerBox = (RelativeLayout) findViewById(R.id.view_pager_box);

        datudianjitishi  = (ImageView) findViewById(R.id.datudianjitishi);//点击小图进入照片编辑弹出的提示
        datudianjitishi.setOnClickListener(this);
        xiaotutuodongtishi  = (ImageView) findViewById(R.id.xiaotutuodongtishi);
        xiaotutuodongtishi.setOnClickListener(this);
    }

    public void initData() {
        fileTraversal = new ArrayList<String>();
        list = new ArrayList<PhotoBookBean>();
        statusList = new ArrayList<ImageAction>();
        bitMapList = new ArrayList<String>();
        previewList = new ArrayList<String>();
        addFiles = new ArrayList<String>();
        all_page_list = new ArrayList<Page>();

        photoBookArrayList = new ArrayList<PhotoBook>();

        mAllPhotos = new ArrayList<String>();
        page = new ArrayList<Page>();

        mMd5list = new ArrayList<>();

        sp = getSharedPreferences("data", Context.MODE_PRIVATE);

        /**创建数据库连接*/
        mDbManager = DBManager.getInstance(PhotoBooksListActivity.this);
        mDbManager.open();


        //接收从上一个页面传递过来的数据
        Intent intent = getIntent();
        workId = intent.getIntExtra("workId", 0);


        worksPage = intent.getIntExtra("worksPage", 24);
        mBinding = intent.getIntExtra("binding", 1);
        Bundle bundle = intent.getExtras();


        fileTraversal = bundle.getStringArrayList("files");
        ID = bundle.getInt("id");
        bookName = intent.getStringExtra("bookName");
        worksType = intent.getStringExtra("worksType");
        bookType = intent.getIntExtra("product_type", 0);
        sizeType = intent.getStringExtra("sizeType");
        paperType = intent.getStringExtra("paperType");
        coverType = intent.getStringExtra("coverType");
        mPaperType = intent.getIntExtra("paperType_id", 11);

        app = (MyApplication) getApplication();

        sel();

    }

	/* 根据书型设置封面类型，并从数据库加载该书型的版式 */
	private void sel() {
		if (bookType != 0) {
			if (bookType == 1000 || bookType == 1001 || bookType == 1005 || bookType == 3600 || bookType == 3601
					|| bookType == 3602) {
				cover = 1;
			} else if (bookType == 1004 || bookType == 3100 || bookType == 3102 || bookType == 3204
					|| bookType == 3205) {
				cover = 2;
			} else if (bookType == 1009 || bookType == 3200 || bookType == 3201 || bookType == 3202) {
				cover = 6;
			}
			try {
				Cursor cursor = mDbManager.find("bookformat",
						new String[] { "product_id" },
						new String[] { bookType + "" }, null, null, null);
				String json = cursor.getString(cursor.getColumnIndex("format"));
				cursor.close();
				MyApplication.mCurImagePages = ImagePage.createBookList(new JSONObject(json));
				app.mImagePages.put("book" + bookType, MyApplication.mCurImagePages);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* 获取作品类型 */
	private void getTypeName() {
		if (bookType == 1000) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1000");
			worksType = "软皮映画本-小方册";
		} else if (bookType == 1001) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1001");
			worksType = "软皮映画本-小横册";
		} else if (bookType == 1100) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1100");
			worksType = "软皮映画本-小竖册";
		} else if (bookType == 1005) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1005");
			worksType = "软皮映画本-小竖册";
		}else if (bookType== 1004) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1004");
			worksType = "精装书衣本-大横册";
		}else if (bookType== 3100) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3100");
			worksType = "精装书衣本-超大方册";
		}else if (bookType== 3102) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3102");
			worksType = "精装书衣本-超大横册";
		}else if (bookType== 1009) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1009");
			worksType = "精装海绵本-大横册";
		}else if (bookType== 3200) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3200");
			worksType = "精装海绵本-超大方册";
		}else if (bookType== 3201) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3201");
			worksType = "精装海绵本-超大横册";
		}else if (bookType==3202) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3202");
			worksType = "精装海绵本-大竖册";
		}else if (bookType== 3204) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3204");
			worksType = "硬皮照片书-方8";
		}else if (bookType == 3205) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3205");
			worksType = "硬皮照片书-A5";
		}
		else if (bookType == 3600) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3600");
			worksType = "对裱写真本-小方册";
		} else if (bookType == 3601) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3601");
			worksType = "对裱写真本-方册";
		} else if (bookType == 3602) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3602");
			worksType = "对裱写真本-竖册";
		}
		
	}

	/* 统计印刷前未填充照片的图片框数量 */
	public int checkBlankPage() {
		all_page_list.clear();
		all_page_list.add(photoBook.getFront_cover());
		all_page_list.add(photoBook.getTitle_page());
		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));
		}
		all_page_list.add(photoBook.getCopyright());
		int blankNum=0;
		for (int i = 0; i < all_page_list.size(); i++) {
			if (all_page_list.get(i).getImagebox_list().size()==0) {
				blankNum++;
				continue;
			}
		for (int j = 0; j < all_page_list.get(i).getImagebox_list().size(); j++) {
			if (all_page_list.get(i).getImagebox_list().get(j).getImage()== null) {
				blankNum++;
			}else {
				if (!Utils.checkFileExists(all_page_list.get(i).getImagebox_list().get(j).getImage().getFileName())) {
					blankNum++;
				}
			}
		}
		}
		return blankNum;
	}
	/* 返回第一个空白页的位置，用于跳转提醒空白页 */
	public int checkBlankPageinNum() {
		all_page_list.clear();
		all_page_list.add(photoBook.getFront_cover());
		all_page_list.add(photoBook.getTitle_page());
		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));
		}
		all_page_list.add(photoBook.getCopyright());
		for (int i = 0; i < all_page_list.size(); i++) {
			if (all_page_list.get(i).getImagebox_list().size()==0) {
				return i;
			}
		for (int j = 0; j < all_page_list.get(i).getImagebox_list().size(); j++) {
			if (all_page_list.get(i).getImagebox_list().get(j).getImage() == null) {
				return i;
			}else {
				if (!Utils.checkFileExists(all_page_list.get(i).getImagebox_list().get(j).getImage().getFileName())) {
					return i;
				}
			}
		}
		}
		return all_page_list.size() - 1;
	}
	/* 添加到购物车 */
	public void print() {
		boolean isRempage = false;
		if (photoBook.getPage_list().size() % 2 == 1) {
			Page copyright = photoBook.getCopyright();
			Page blankPage = newBlankPage();
			photoBook.getPage_list().add(copyright);
			photoBook.setCopyright(blankPage);
			isRempage = true;
		}
		photoBook.setPage_count(photoBook.getPage_list().size() + 2);
		newCropImg = new JSONArray(bitMapList).toString();
		previewnewCropImg=new JSONArray(previewList).toString();
		String xmlStr = gson.toJson(photoBook);
		ContentValues values = new ContentValues();
		values.put("_statuslist", xmlStr);
		values.put("_cropimg", newCropImg);
		values.put("_cropimgtopreview", previewnewCropImg);
		try {
			mDbManager.update("cardstate",new String[] { "_workid" }, new String[] { ID + "" }, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isRempage) {
			String msgTitle = getResources().getString(
					R.string.photobooklist_text5);
			selectPhotoNot(msgTitle);
		} else {
			int isBlankNum = checkBlankPage();
			if (isBlankNum == 0) {
		String xmlText = new Gson().toJson(photoBook);
		try {
			String[] cols = { "_workid" };
			String[] vals = { ID + "" };
			Cursor c = mDbManager.find("shopping_cart", cols, vals, null, null, null);
			getMd5List();
			if (c.getCount() > 0) {
				updateShopCart(xmlText);
			} else {
				insertShopCart(xmlText);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isNetworkAvailable(PhotoBooksListActivity.this)) {
			Toast.makeText(PhotoBooksListActivity.this,
					getResources().getString(R.string.toast_text51),
					Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(PhotoBooksListActivity.this, CartActivity.class);
		startActivity(intent);
		finish();
		EventBus.getDefault().post("finish");
			}else {
				int pageNum=photoBook.getPage_count();
				String msgTitle = getResources().getString(
						R.string.photobooklist_text11)+(pageNum+1)+
						getResources().getString(R.string.photobooklist_text12)+
						getResources().getString(R.string.photobooklist_text13)+isBlankNum+
						getResources().getString(R.string.photobooklist_text14)+
						getResources().getString(R.string.photobooklist_text15);
				View outerView = LayoutInflater.from(PhotoBooksListActivity.this).inflate(R.layout.dialog_layout, null);
				popwindow=new PopupWindow(outerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popwindow.setTouchable(true);
		        popwindow.setOutsideTouchable(true);
		        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams params=getWindow().getAttributes();
						params.alpha=1f;
						getWindow().setAttributes(params);
					}
				});
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
				
				popwindow.showAtLocation((View) outerView.findViewById(R.id.main),  Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
				//标题
		        TextView tv_dialogTitle= (TextView) outerView.findViewById(R.id.tv_dialogTitle);
		        //内容
		        TextView tv_dialogMessage=(TextView) outerView.findViewById(R.id.tv_dialogMessage);
		        //取消
		        TextView tv_dialogCancel=(TextView) outerView.findViewById(R.id.tv_dialogCancel);
		        //确定
		        TextView tv_dialogDetermine=(TextView) outerView.findViewById(R.id.tv_dialogDetermine);
		        tv_dialogTitle.setText(R.string.orderdetails_text1);
		        tv_dialogMessage.setText(msgTitle);
		        tv_dialogCancel.setText(R.string.photobooklist_text16);
		        tv_dialogDetermine.setText(R.string.photobooklist_text17);
		        tv_dialogCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popwindow.dismiss();
						int blankPageNum = checkBlankPageinNum();
						thumbnailViewpage.setCurrentItem(blankPageNum);
					}
				});
		        tv_dialogDetermine.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popwindow.dismiss();
						String xmlText = new Gson().toJson(photoBook);
						try {
							String[] cols = { "_workid" };
							String[] vals = { ID + "" };
							Cursor c = mDbManager.find("shopping_cart", cols, vals, null, null, null);
							getMd5List();
							if (c.getCount() > 0) {
								updateShopCart(xmlText);
							} else {
								insertShopCart(xmlText);
							}
							c.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!isNetworkAvailable(PhotoBooksListActivity.this)) {
							Toast.makeText(PhotoBooksListActivity.this,
									getResources().getString(R.string.toast_text51),
									Toast.LENGTH_SHORT).show();
						}
						Intent intent = new Intent();
						intent.setClass(PhotoBooksListActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						EventBus.getDefault().post("finish");
					}
				});
			}
		}
	}

	public void updateShopCart(String xmlText) {
		String[] cols = { "_workid" };
		String[] vals = { ID + "" };
		ContentValues values = new ContentValues();
		ContentValues vs = new ContentValues(); 
		values.put("photo_list", new JSONArray(mMd5list).toString());
		values.put("xml_text", xmlText);
		values.put("type", bookType);
		values.put("name", bookName);
		values.put("page", photoBook.getPage_count());
		values.put("binding", mBinding);
		values.put("cover", cover);
		values.put("papertype", mPaperType);
		values.put("_workid", workId);
		values.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date()));
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mAllPhotos.size(); i++) {
			jsonArray.put(mAllPhotos.get(i));
		}
		
		values.put("allphoto_list", jsonArray.toString());
		values.put("thumbnail", previewList.get(0));
		try {
			LogUtils.d("PhotoBookListActivity", "shopping_cart.update"
					+ mDbManager.update("shopping_cart", cols, vals, values));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 同步作品信息
		WorkTool.INSTANCE.insertOrUpdatePhotoBook(PhotoBooksListActivity.this, String.valueOf(workId),
						Utils.getProductID(bookType), Utils.getSizeId(bookType), "11",xmlText);

	}
	

	private void insertShopCart(String xmlText) {
		ContentValues values = new ContentValues();
		values.put("photo_list", new JSONArray(mMd5list).toString());
		values.put("xml_text", xmlText);
		values.put("type", bookType);
		values.put("name", bookName);
		values.put("page", photoBook.getPage_count());
		values.put("binding", mBinding);
		values.put("cover", cover);
		values.put("photobooks_count",1);
		values.put("papertype", mPaperType);
		values.put("_workid", workId);
		values.put("thumbnail",previewList.get(0));
		values.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mAllPhotos.size(); i++) {
			jsonArray.put(mAllPhotos.get(i));
		}
		values.put("allphoto_list", jsonArray.toString());
		try {
			mDbManager.insert("shopping_cart", null,
					values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// 同步作品信息并加入购物车
		WorkTool.INSTANCE.insertOrUpdatePhotoBook(PhotoBooksListActivity.this, String.valueOf(workId),
						Utils.getProductID(bookType), Utils.getSizeId(bookType), "11",xmlText);
		CartTool.INSTANCE.addItemToShoppingCart(PhotoBooksListActivity.this,String.valueOf(workId), "1");
				
	}

	/* 读取本地数据库里的作品状态 */
	private Cursor check() throws Exception {
		Cursor cursor = mDbManager
				.findAll("cardstate", null);
		return cursor;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("PhotoBookListActivity", "onActivityResult, requestCode: " + requestCode);
        if (resultCode == 1 || resultCode == -1) {
            switch (requestCode) {
                case 13: {// 预览结果的处理
                    if (data != null) {
                        CustomProgress.show(this, getResources().getString(R.string.customprogress_text10), false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PhotoBooksListActivity.this.previewResult(data);
                            }

                        }).start();
                    }
                }
                break;
                case EDITIMAGE_INTENT: { // 编辑图片后的处理
                    if (data != null) {
                        CustomProgress.show(this, getResources().getString(R.string.customprogress_text4), false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PhotoBooksListActivity.this.editImgResult(data, 1);
                            }

                        }).start();
                    }
                }
                break;
                case ADDPHOTO_INTENT: {// 图集选择后进行的相关处理
                    CustomProgress.show(this, "请稍候...", false, false, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 0: nothing picked, 2: single picked image, 3: several picked images
                            int pickMode = 0;
                            if (CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "1")) {
                                ArrayList<String> originDownloadInfo = (ArrayList<String>) data.
                                        getSerializableExtra("pick-result-origin-download-info");
                                ArrayList<Uri> urls = (ArrayList<Uri>) data.getSerializableExtra
                                        ("pick-result-data");
                                if (originDownloadInfo != null && originDownloadInfo.size() > 0) {
                                    if (urls != null) {
                                        mImagePathList = new ArrayList<String>();
                                        resultInfoJsonList = new ArrayList<JSONObject>();
                                        for (int i = 0; i < originDownloadInfo.size(); i++) {
                                            JSONObject originDownloadInfoTmp;
                                            try {
                                                originDownloadInfoTmp = new JSONObject(originDownloadInfo.get(i));
                                                originDownloadInfoTmp.put("file_uri", urls.get(i).toString());
                                                resultInfoJsonList.add(originDownloadInfoTmp);
                                                String filePath = urls.get(i).getPath();
                                                // For paths containing "/raw/", only the part after
                                                // "/raw/" is kept. For example,
                                                // "/x/raw/storage/a.jpg" becomes "storage/a.jpg".
                                                if (filePath.contains("/raw/")) {
                                                    filePath = filePath.split("/raw/")[1];
                                                }
                                                pickMode = 3;
                                                mImagePathList.add(filePath);
                                                uploadDownloadInfos();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } else {
                                ClipData clipData = data.getClipData();
                                mImagePathList = new ArrayList<String>();
                                resultInfoJsonList = new ArrayList<JSONObject>();
                                if (clipData != null) {
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        ClipData.Item item = clipData.getItemAt(i);
                                        Uri uri = item.getUri();
                                        String imgPath;
                                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                        if (cursor != null) {
                                            cursor.moveToFirst();
                                            imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                            cursor.close();
                                        } else {
                                            imgPath = uri.getPath();
                                        }
                                        mImagePathList.add(imgPath);
                                        pickMode = 3;
                                    }
                                } else {
                                    Uri uri = data.getData();
                                    String imgPath;
                                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                    if (cursor != null) {
                                        cursor.moveToFirst();
                                        imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                        cursor.close();
                                    } else {
                                        imgPath = uri.getPath();
                                    }
                                    pickMode = 2;
                                    mImagePathList.add(imgPath);
                                }
                            }
                            try {
                                int mPhotoCount = getMaxWorkPage() - photoBook.getPage_count();
                                if (mImagePathList.size() > mPhotoCount) {
                                    // When too many images were picked, the paths are
                                    // de-duplicated and sorted by TreeSet. Entries are then
                                    // dropped from the end until at most the free page count
                                    // remains. For example, with 5 distinct paths and 3 free
                                    // pages, the last two in sorted order are removed.
                                    Set<String> set = new TreeSet<String>(mImagePathList);
                                    mImagePathList = new ArrayList<String>(set);
                                    while (mImagePathList.size() > mPhotoCount) {
                                        mImagePathList.remove(mImagePathList.size() - 1);
                                        resultInfoJsonList.remove(resultInfoJsonList.size() - 1);
                                    }
                                } else {
                                    mImagePathList = new ArrayList<String>(mImagePathList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setAddPhotoPage(pickMode);
                        }
                    }).start();
                }
                break;
                case REQUEST_CODE_TEXT: {
                    getTarget_WH();
                    Page page = (Page) data.getSerializableExtra("page");
                    photoBook.setFront_cover(page);
                    File dirByName = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                    String timeS = "mimo_" + System.currentTimeMillis();
                    File outFile = new File(dirByName, timeS);
                    String url = getImageUrls(page, outFile.getAbsolutePath(), targetWidth, targetHeight);
                    list.set(0, new PhotoBookBean(url, list.size(), false));
                    bitMapList.set(0, url);

                    String timeS_wm = "mimopreview_" + System.currentTimeMillis();
                    File outFile_wn = new File(dirByName, timeS_wm);
                    String urlwm = getImageUrlsTopreivew(page, outFile_wn.getAbsolutePath(), targetWidth, targetHeight);
                    previewList.set(0, urlwm);
                    handler.sendEmptyMessage(2);
                }
                break;
                case EDITBOOKNAME_INTENT:
                    if (data != null) {
                        String changeName = data.getStringExtra("changeName");
                        mBookName.setText(changeName);
                        photoBook.setName(changeName);
                        ContentValues mValue = new ContentValues();
                        mValue.put("_cardname", changeName);
                        try {
                            mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{ID + ""}, mValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UPDATEPHOTO_INTENT:
                    if (CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "1")) {
                        ArrayList<String> originDownloadInfo = (ArrayList<String>) data.
                                getSerializableExtra("pick-result-origin-download-info");
                        ArrayList<Uri> urls = (ArrayList<Uri>) data.getSerializableExtra
                                ("pick-result-data");
                        if (originDownloadInfo != null && urls != null) {
                            mImagePathList = new ArrayList<String>();
                            resultInfoJsonList = new ArrayList<JSONObject>();
                            for (int i = 0; i < originDownloadInfo.size(); i++) {
                                JSONObject originDownloadInfoTmp;
                                try {
                                    originDownloadInfoTmp = new JSONObject(originDownloadInfo.get(i));
                                    originDownloadInfoTmp.put("file_uri", urls.get(i).toString());
                                    resultInfoJsonList.add(originDownloadInfoTmp);
                                    String filePath = urls.get(i).getPath();
                                    if (filePath.contains("/raw/")) {
                                        filePath = filePath.split("/raw/")[1];
                                    }
                                    mImagePathList.add(filePath);
                                    uploadDownloadInfos();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        ClipData clipData = data.getClipData();
                        mImagePathList = new ArrayList<String>();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String imgPath;
                                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    cursor.close();
                                } else {
                                    imgPath = uri.getPath();
                                }
                                mImagePathList.add(imgPath);
                            }
                        } else {
                            Uri uri = data.getData();
                            String imgPath;
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                cursor.close();
                            } else {
                                imgPath = uri.getPath();
                            }
                            mImagePathList.add(imgPath);
                        }
                    }
                    try {
                        int blankPageCount = checkBlankPage();
                        if (mImagePathList.size() > blankPageCount) {
                            Set<String> set = new TreeSet<String>(mImagePathList);
                            mImagePathList = new ArrayList<String>(set);
                            while (mImagePathList.size() > blankPageCount) {
                                mImagePathList.remove(mImagePathList.size() - 1);
                                resultInfoJsonList.remove(resultInfoJsonList.size() - 1);
                            }
                        } else {
                            mImagePathList = new ArrayList<String>(mImagePathList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getTarget_WH();
                    FillinBlankPage(mImagePathList);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 2) {// 编辑后的返回。
            new Thread(new Runnable() {
                @Override
                public void run() {
                    editImgResult(data, 2);
                }
            }).start();
        }
    }

    private void FillinBlankPage(ArrayList<String> bitMapLists) {

        Cursor cursor;
        JSONObject jsonObject = null;
        try {
            cursor = mDbManager.find("bookformat",
                    new String[]{"product_id"},
                    new String[]{"" + bookType},
                    null, null, null);

            String bookformat = cursor.getString(cursor.getColumnIndex("format"));

            jsonObject = new JSONObject(bookformat);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 匹配到的模板在循环间保留，本次未匹配到时沿用上一次的模板
        ImagePage matchImagePage = null;
        String pagetemplateName = null;

        for (int i = 0; i < bitMapLists.size(); i++) {
            int checkint = checkBlankPageinNum();

            ArrayList<ImagePage> templatePage = ImagePage.getPages(jsonObject, checkint, worksPage);

            Page page;
            if (checkint == 0) {
                page = photoBook.getFront_cover();

                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为mi 则认为是封面的模板
                     */
                    if (templatePage.get(j).mName.equals("mi")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = "cover." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "cover." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "cover." + matchImagePage.mName;
                        }
                    }
                }
            } else if (checkint == 1) {
                page = photoBook.getTitle_page();
                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为default 则认为是正常的照片的模板
                     */
                    if (templatePage.get(j).mName.equals("default")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = "page.right." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "page.right." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "page.right." + matchImagePage.mName;
                        }
                    }
                }
            } else if (checkint == photoBook.getPage_count()) {
                page = photoBook.getCopyright();
                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为default 则认为是正常的照片的模板
                     */
                    if (templatePage.get(j).mName.equals("default")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = "copyright." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "copyright." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = "copyright." + matchImagePage.mName;
                        }
                    }
                }

            } else {
                page = photoBook.getPage_list().get(checkint - 2);
                for (int j = 0; j < templatePage.size(); j++) {

                    /**
                     * 如果模板名字为default 则认为是正常的照片的模板
                     */
                    if (templatePage.get(j).mName.equals("default")) {
                        matchImagePage = templatePage.get(j);
                        pagetemplateName = (checkint + 0) == 1 ? "page.right." + matchImagePage.mName : "page.left." + matchImagePage.mName;
                    }
                    /**
                     * 判断图片和模板的相近程度
                     */

                    int[] bitwh = Utils.getBitmapWH(bitMapLists.get(i));
                    //获取旋转角度
                    int angle = FileUtil.exifRotateAngle(bitMapLists.get(i));

                    if (angle == 0 || angle == 180) {

                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = (checkint + 0) == 1 ? "page.right." + matchImagePage.mName : "page.left." + matchImagePage.mName;
                        }
                    } else {
                        BigDecimal b1 = new BigDecimal(Double.toString(bitwh[0]));
                        BigDecimal b2 = new BigDecimal(Double.toString(bitwh[1]));

                        BigDecimal b3 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mWidth));
                        BigDecimal b4 = new BigDecimal(Double.toString(templatePage.get(j).mImageBoxs.get(0).mHeight));

                        double result = b1.divide(b4, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - b2.divide(b3, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        if (result < 5.0 && result > -5.0) {
                            matchImagePage = templatePage.get(j);
                            pagetemplateName = (checkint + 0) == 1 ? "page.right." + matchImagePage.mName : "page.left." + matchImagePage.mName;
                        }
                    }
                }
            }

            ArrayList<Imagebox> imageboxs = new ArrayList<Imagebox>();
            ImagePage.ImageBox imageBox = matchImagePage.mImageBoxs.get(0);
            Imagebox imagebox = new Imagebox();
            imagebox.setWidth(imageBox.mWidth);
            imagebox.setHeight(imageBox.mHeight);
            imagebox.setX(imageBox.mX);
            imagebox.setY(imageBox.mY);
            imagebox.setName(imageBox.mName);
            imagebox.setIndex(imageBox.mIndex);

            if (!CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity,"1")) {
                imagebox.setImage(newImage(imageBox, bitMapLists.get(i)));

                imagebox.setRotation(0.0);

                imageboxs.add(imagebox);
                page.setImagebox_list(imageboxs);
                page.setTemplate_name(pagetemplateName);

                File outputDir = Constants.getDirByName(this, Constants.tmp);
                String name1 = "mimo_" + System.currentTimeMillis();
                String dstPath = new File(outputDir, name1).getAbsolutePath();

                String urls = getImageUrls(page, dstPath, targetWidth, targetHeight);
                list.set(checkint, new PhotoBookBean(urls, list.size(), false));

                bitMapList.set(checkint, urls);

                String name = "mimopreview_" + System.currentTimeMillis();
                String dstPath2 = new File(outputDir, name).getAbsolutePath();

                String urlspreview = getImageUrlsTopreivew(page, dstPath2, targetWidth, targetHeight);
                previewList.set(checkint, urlspreview);
            } else {
                if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
                    Image image = null;
                    if (resultInfoJsonList.get(i).has("origin_download_info")) {
                        try {
                            int originalHeight = resultInfoJsonList.get(i).getInt("origin_height");
                            int originalWidth = resultInfoJsonList.get(i).getInt("origin_width");

                            image = newImage(imageBox, bitMapLists.get(i), false, originalHeight, originalWidth);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        int[] bitmapSize = Utils.getBitmapWH(bitMapLists.get(i));
                        image = newImage(imageBox, bitMapLists.get(i), true, bitmapSize[1], bitmapSize[0]);
                    }
                    imagebox.setImage(image);
                    imagebox.setRotation(0.0);

                    imageboxs.add(imagebox);
                    page.setImagebox_list(imageboxs);
                    page.setTemplate_name(pagetemplateName);


                    File outputDir = Constants.getDirByName(this, Constants.tmp);
                    String name1 = "mimo_" + System.currentTimeMillis();
                    String dstPath = new File(outputDir, name1).getAbsolutePath();

                    String urls = getImageUrls(page, dstPath, targetWidth, targetHeight);
                    list.set(checkint, new PhotoBookBean(urls, list.size(), false));
                    bitMapList.set(checkint, urls);

                    String name = "mimopreview_" + System.currentTimeMillis();
                    String dstPath2 = new File(outputDir, name).getAbsolutePath();
                    String urlspreview = getImageUrlsTopreivew(page, dstPath2, targetWidth, targetHeight);
                    previewList.set(checkint, urlspreview);
                }
            }
        }
        handler.sendEmptyMessage(7);
    }

    private Image newImage(ImagePage.ImageBox imageBox, String bitmappath, boolean isOrigin, int height, int width) {

        int[] bitwh = Utils.getBitmapWH(bitmappath);
        //获取旋转角度
        int angle = FileUtil.exifRotateAngle(bitmappath);

        int mwidth = 0;
        int mheight = 0;

        int x = 0;
        int y = 0;

        if (angle == 90 || angle == 270) {

            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / imageBox.mWidth));
                mheight = (int) imageBox.mWidth;
            } else {
                mwidth = (int) imageBox.mHeight;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / imageBox.mHeight));
            }

            /**
             * 旋转90/270度的照片：计算出的宽度与模板高度不同时，用计算出的高度调整Y坐标
             */
            if (mwidth == imageBox.mHeight) {

            } else if (mwidth > imageBox.mHeight) {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            } else {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            /**
             * 计算出的高度与模板宽度不同时，用计算出的宽度调整X坐标
             */
            if (mheight == imageBox.mWidth) {
            } else if (mheight > imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            } else {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        } else {
            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / imageBox.mHeight));
                mheight = (int) imageBox.mHeight;
            } else {
                mwidth = (int) imageBox.mWidth;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / imageBox.mWidth));
            }

            /**
             * 照片高度不够时上下居中
             */
            if (mheight < imageBox.mHeight) {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            //照片宽度不够时左右居中
            if (mwidth < imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        }

        Image newImage = new Image();
        newImage.setOriginalHeight(height);
        newImage.setOriginalWidth(width);
        newImage.setOriginal(isOrigin);
        newImage.setHeight(mheight);
        newImage.setWidth(mwidth);
        newImage.setX(x);
        newImage.setY(y);
        newImage.setRotation(angle);
        newImage.setFileName(bitmappath);
        File imageFile = new File(bitmappath);
        newImage.setId(Utils.getMd5ByFile(imageFile));

        return newImage;
    }

    private Image newImage(ImagePage.ImageBox imageBox, String bitmappath) {

        int[] bitwh = Utils.getBitmapWH(bitmappath);
        //获取旋转角度
        int angle = FileUtil.exifRotateAngle(bitmappath);

        int mwidth = 0;
        int mheight = 0;

        int x = 0;
        int y = 0;

        if (angle == 90 || angle == 270) {

            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / imageBox.mWidth));
                mheight = (int) imageBox.mWidth;
            } else {
                mwidth = (int) imageBox.mHeight;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / imageBox.mHeight));
            }

            /**
             * 旋转90/270度的照片：计算出的宽度与模板高度不同时，用计算出的高度调整Y坐标
             */
            if (mwidth == imageBox.mHeight) {

            } else if (mwidth > imageBox.mHeight) {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            } else {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            /**
             * 计算出的高度与模板宽度不同时，用计算出的宽度调整X坐标
             */
            if (mheight == imageBox.mWidth) {
            } else if (mheight > imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            } else {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        } else {
            if (bitwh[0] > bitwh[1]) {
                mwidth = (int) ((double) bitwh[0] / ((double) bitwh[1] / imageBox.mHeight));
                mheight = (int) imageBox.mHeight;
            } else {
                mwidth = (int) imageBox.mWidth;
                mheight = (int) ((double) bitwh[1] / ((double) bitwh[0] / imageBox.mWidth));
            }

            /**
             * 照片高度不够时上下居中
             */
            if (mheight < imageBox.mHeight) {
                y = (int) ((imageBox.mHeight - (double) mheight) / 2);
            }

            //照片宽度不够时左右居中
            if (mwidth < imageBox.mWidth) {
                x = (int) ((imageBox.mWidth - (double) mwidth) / 2);
            }

        }

        Image newImage = new Image();
        newImage.setHeight(mheight);
        newImage.setWidth(mwidth);
        newImage.setX(x);
        newImage.setY(y);
        newImage.setRotation(angle);
        newImage.setFileName(bitmappath);
        newImage.setOriginal(true);
        int[] bitWH = Utils.getBitmapWH(bitmappath);
        newImage.setOriginalWidth(bitWH[0]);
        newImage.setOriginalHeight(bitWH[1]);
        File imageFile = new File(bitmappath);
        newImage.setId(Utils.getMd5ByFile(imageFile));

        return newImage;
    }

    public void previewResult(Intent intent) {
        Cursor cursor;
        try {
            cursor = check();
            cursor.moveToLast();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        statuslist = intent.getStringExtra("swapNewJson");
        bList = intent.getStringExtra("newCropImg");
        bitMapList = (ArrayList<String>) intent.getSerializableExtra("bitMapList");
        worksPage = intent.getIntExtra("pageCount", 24);

        photoBook = (PhotoBook) intent.getSerializableExtra("photoBook");

        final ArrayList<String> returnedBitMapList = bitMapList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                if (returnedBitMapList != null) {
                    for (int i = 0; i < returnedBitMapList.size(); i++) {
                        list.add(new PhotoBookBean(returnedBitMapList.get(i), i, false));
                    }
                }
                ViewPagerAdapter.setData(list);
                mThumbnailAdapter.setData(list);
                mThumbnailAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * 编辑页面返回
     */
    public void editImgResult(Intent data, int type) {
        int position;
        Page page = (Page) data.getSerializableExtra("page");
        position = data.getIntExtra("position", 0);
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        photoBook.setPage_count(photoBook.getPage_list().size() + 2);
        getMd5List();//更新md5列表

        /* 完成编辑后，将图片列表与photobook的数据更新到数据库。
         */
        list = (ArrayList<PhotoBookBean>) data
                .getSerializableExtra("thumbnaillist");//status
        bitMapList = (ArrayList<String>) data
                .getSerializableExtra("thumbnaillistbydb");//图片本地路径
        previewList = (ArrayList<String>) data
                .getSerializableExtra("thumbnaillistbypreview");//预览图片的路径
        photoBookJson = new Gson().toJson(photoBook);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_statuslist", photoBookJson);
        bList = new JSONArray(bitMapList).toString();
        contentValues.put("_cropimg", bList);
        bpreviewList = new JSONArray(previewList).toString();
        contentValues.put("_cropimgtopreview",
                bpreviewList);
        try {
            mDbManager.update("cardstate",
                    new String[]{"_workid"},
                    new String[]{ID + ""},
                    contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.sendEmptyMessage(2);

    }

    /**
     * 作品信息，含封面图片的md5
     */
    public JSONArray getWorksJSON() {
        JSONArray pageJSONArray = new JSONArray();

        JSONArray jsonArray = new JSONArray();
        Cursor query = null;
        try {
            query = mDbManager.find("cardstate", new String[]{"_workid"}, new String[]{workId + ""}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String contact = query.getString(query.getColumnIndex("_statuslist"));
        PhotoBook photoBook = new Gson().fromJson(contact, PhotoBook.class);
        Page page = photoBook.getFront_cover();
        for (int j = 0; j < page.getImagebox_list().size(); j++) {
            Imagebox imagebox = page.getImagebox_list().get(j);
            if (!imagebox.getImage().getFileName().equals(null) && imagebox.getImage().getFileName().length() != 0) {
                String fileName = imagebox.getImage().getFileName();
                jsonArray.put(Utils.getMd5ByFile(new File(fileName)));
            }

        }
        JSONObject object = new JSONObject();
        try {
            object.put("workId", String.valueOf(ID));
            object.put("xmlText", photoBookJson);
            object.put("page", String.valueOf(worksPage));
            object.put("coverImgs", jsonArray);
            object.put("prodType", "1");
            pageJSONArray.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageJSONArray;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
        switch (v.getId()) {
            case R.id.datudianjitishi:
                sp.edit().putBoolean("isFirstClickPhotoBooks", true).commit();
                datudianjitishi.setVisibility(View.GONE);
                break;
            case R.id.displaylist_btn:
                MiStatInterface.recordCountEvent("Editpage", "Preview_Click", maps);
                saveAndBack(2);
                break;

            case R.id.iv_back:
                saveAndBack(1);
                MiStatInterface.recordCountEvent("Editpage", "Back_Click", maps);
                break;
            case R.id.xiaotutuodongtishi:
                sp.edit().putBoolean("isFirstMovePhotoBooks", true).commit();
                xiaotutuodongtishi.setVisibility(View.GONE);
                break;
            case R.id.iv_queding:
                print();
                MiStatInterface.recordCountEvent("EditPage", "Edit_Completion");
                MiStatInterface.recordCountEvent("Editpage", "Complete_Click", maps);
                break;
            default:
                break;
        }
    }

    public JSONObject getUploadDataJson() {
        JSONObject all = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < resultInfoJsonList.size(); i++) {
                if (resultInfoJsonList.get(i).has("origin_download_info")) {
                    JSONObject obj = new JSONObject();
                    SharedPreferences sp1 = getSharedPreferences("data", 0);
                    obj.put("workId", workId);
                    obj.put("userId", Integer.parseInt(sp1.getString("uid", "")));

                    String file_uri = resultInfoJsonList.get(i).getString("file_uri");
                    Uri imageUri = Uri.parse(file_uri);
                    String path;
                    // For URIs whose path contains "/raw/", the file path is taken as the part after
                    // "/raw/". For example, "/x/raw//sdcard/a.jpg" gives "/sdcard/a.jpg". Any
                    // other path is used as it is.
                    if (imageUri.getPath().contains("/raw/")) {
                        path = imageUri.getPath()
                                .split("/raw/")[1];
                    } else {
                        path = imageUri.getPath();
                    }
                    obj.put("md5Key", Utils.getMd5ByFile(new File(path)));

                    obj.put("downloadData", resultInfoJsonList.get(i).toString());
                    jsonArray.put(obj);
                }
            }
            all.put("uploadData", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return all;
    }

    private void uploadDownloadInfos() {
        SharedPreferences sp = getSharedPreferences("data", 0);
        try {
            if (getUploadDataJson().getJSONArray("uploadData").length() > 0) {
                NetworkApi.uploadDownloadData(getUploadDataJson().toString(),
                        SharedPreferencesUtil.INSTANCE
                                .getUid(), "1", new NetworkFrame.Callback() {
                    @Override
                    protected void onFailure(IOException e) {
                        LogUtils.e("PhotoBookListActivity", "Upload downloadData failed.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomProgress.disms();
                            }
                        });
                    }

                    @Override
                    protected void onResponse(int status, final JSONObject response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    int code = response.getInt("code");
                                    if (code == 200) {
                                        LogUtils.d("PhotoBookListActivity", "onSuccess: upload downloadInfo succeeded");
                                    } else {
                                        String tv_message = response.getString("msg");
                                        CustomProgress.disms();
                                        Toast.makeText(mActivity, tv_message, Toast.LENGTH_LONG).show();

                                    }

                                } catch (Exception e) {
                                    CustomProgress.disms();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("PhotoBookListActivity", "Upload downloadData failed.No value for uploadData");
        }
    }

    /**
     * 查看生成的书册
     */
    private void saveAndBack(int tag) {
        if (tag == 2) {
            boolean isAdd = false;
            if (photoBook.getPage_list().size() % 2 == 1) {//页面不是双数
                isAdd = true;
            }
            if (isAdd) {
                Page copyright = photoBook.getCopyright();
                Page page = newBlankPage();
                photoBook.getPage_list().add(copyright);
                photoBook.setCopyright(page);
            }
            photoBook.setPage_count(photoBook.getPage_list().size() + 2);
            newCropImg = new JSONArray(bitMapList).toString();
            previewnewCropImg = new JSONArray(previewList).toString();
            String contact = gson.toJson(photoBook);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_statuslist", contact);
            contentValues.put("_cropimg", newCropImg);
            contentValues.put("_cropimgtopreview",
                    previewnewCropImg);
            try {
                mDbManager.update("cardstate",
                        new String[]{"_workid"},
                        new String[]{ID + ""},
                        contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAdd) {
                selectPhotoNot(getResources().getString(R.string.photobooklist_text5));
            } else {
                Intent itd = new Intent(PhotoBooksListActivity.this,
                        PhotoBookPreviewActivity.class);
                itd.putExtra("id", workId);
                itd.putExtra("product_type", bookType);
                itd.putExtra("Activity", "PhotoBooksListActivity");
                startActivity(itd);
                finish();
                EventBus.getDefault().post("refreshphotolist");
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }

        } else {
            if (CartTool.INSTANCE.isWorkIdExist(this, workId + "")) {
                print();
            } else {
                View view = LayoutInflater.from(PhotoBooksListActivity.this).inflate(R.layout.dialog_layout, null);

                popwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popwindow.setTouchable(true);
                popwindow.setOutsideTouchable(true);

                popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        // Popupwindow关闭时，背景恢复不透明
                        params.alpha = 1f;
                        getWindow().setAttributes(params);

                    }
                });

                WindowManager.LayoutParams params = getWindow().getAttributes();
                // 当弹出Popupwindow时，背景变半透明
                params.alpha = 0.7f;
                getWindow().setAttributes(params);

                popwindow.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

                TextView title = (TextView) view.findViewById(R.id.tv_dialogTitle);
                TextView message = (TextView) view.findViewById(R.id.tv_dialogMessage);
                TextView cancle = (TextView) view.findViewById(R.id.tv_dialogCancel);
                TextView sure = (TextView) view.findViewById(R.id.tv_dialogDetermine);

                title.setText(R.string.orderdetails_text1);
                message.setText(R.string.photobooklist_text8);
                cancle.setText(R.string.photobooklist_text9);
                sure.setText(R.string.photobooklist_text10);

                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popwindow.dismiss();
                        finish();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popwindow.dismiss();
                        print();
                    }
                });
            }
        }
    }

    /**
     * 选片少的popupwindow
     */
    private void selectPhotoNot(String hint) {

        View contentView = getLayoutInflater().inflate(R.layout.select_photo,
                null);
        final PopupWindow mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Popupwindow关闭时，背景恢复不透明
                params.alpha = 1f;
                getWindow().setAttributes(params);
                handler.sendEmptyMessage(5);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 当弹出Popupwindow时，背景变半透明
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        TextView xzts_label = (TextView) contentView
                .findViewById(R.id.tv_hint);
        TextView xzts = (TextView) contentView.findViewById(R.id.tv_message);
        TextView xzts_label1 = (TextView) contentView
                .findViewById(R.id.tv_bottom);

        xzts_label1.setText(R.string.photobooklist_text7);

        xzts.setText(hint);
        xzts_label1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(5);
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.showAtLocation(photobookmain, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void myClick(int status, int pos, boolean iftext) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
        MiStatInterface.recordCountEvent("Editpage", "Singlepageediting_Click", maps);
        Intent data = new Intent();
        data.setClass(context,
                EditPhotoBookActivity.class);
        data.putExtra("status", statusList);
        data.putExtra("workId", workId);
        Bundle bundle = new Bundle();
        data.putExtra("imgs", bitMapList);
        data.putExtra("is_book", true);
        data.putExtra("book_num", bookType);
        data.putExtra("papertype", mPaperType);
        data.putExtra("worksPage", photoBook.getPage_count());
        data.putExtra("thumbnaillist", list);
        data.putExtra("thumbnaillistbydb", bitMapList);
        data.putExtra("thumbnaillistbypreview", previewList);
        data.putExtra("photoBook", photoBook);
        data.putExtra("workid", ID);
        Page page = null;
        if (mCurPosition == 0) {//封面
            if (iftext) {
                //编辑封面文字，调到编辑文字页面
                Intent intt = new Intent(PhotoBooksListActivity.this, EditTextActivity.class);
                intt.putExtra("page", photoBook.getFront_cover());
                startActivityForResult(intt, REQUEST_CODE_TEXT);
                return;
            }
            data.putExtra("position", mCurPosition);
            page = photoBook.getFront_cover();
            data.putExtra("Page", page);
        } else if (mCurPosition == 1) {//首页
            data.putExtra("position", mCurPosition);
            page = photoBook.getTitle_page();
            data.putExtra("Page", page);
        } else {
            int index = mCurPosition - 2;//内页
            if (index >= photoBook.getPage_list().size()) {
                data.putExtra("position", mCurPosition);
                page = photoBook.getCopyright();
                data.putExtra("Page", page);
            } else {
                data.putExtra("position", mCurPosition);
                page = photoBook.getPage_list().get(mCurPosition - 2);
                data.putExtra("Page", page);
            }
        }
        if (page.getImagebox_list().get(0).getImage() == null || page.getImagebox_list().get(0).getImage().getFileName().equals("")) {
            openGallery(checkBlankPage(), UPDATEPHOTO_INTENT);//没有图片时去选择图片
            curpage = page;
            return;
        }
        sp.edit().putBoolean("isFirstClickPhotoBooks", true).commit();
        datudianjitishi.setVisibility(View.GONE);
        data.putExtras(bundle);
        startActivityForResult(data, EDITIMAGE_INTENT);

    }

    @Override
    public void finish() {
        super.finish();
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) == null) {
                continue;
            }
            if (bitMapList.get(i).equals("")) {
                continue;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退出

            saveAndBack(1);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) == null) {
                continue;
            }
            if ((bitMapList.get(i)).equals("")) {
                continue;
            }
        }
        super.onDestroy();
    }

    public String getPrice(int category, int book_num, int papertype, int worksPage, int sheet_id) {
        getApp = (MyApplication) getApplication();
        if (category == 1000) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1000").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1001) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1001").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1005) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1005").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1100) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1100").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1004) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1004").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3100) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3100").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3102) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3102").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1009) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1009").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3200) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3200").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3201) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3201").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3202) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3202").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3204) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3204").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        }  else if (category == 3205) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3205").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3600) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3600").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3601) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3601").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3602) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3602").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        }
        return "";
    }

    public int getRealFontSize(int pt, float scale) {
        return Math.round(Utils.pt2mm(pt) * scale);
    }

    // 将页面绘制成图片并保存，返回图片路径
    public String generateImageUrls(Page page, String newcrops, int i, int j) {
        ArrayList<Imagebox> img = page.getImagebox_list();

        // 矩阵
        Matrix matrix = new Matrix();
        Paint paint = new TextPaint();
        Paint paint1 = new Paint();
        float a = (float) i / page.getWidth();
        float b = (float) j / page.getHeight();
        float scale = 0;
        int width = 0;
        int height = 0;
        if (a < b) {
            scale = a;
            width = i;
            height = (int) (j * (scale / b));
        } else {
            scale = b;
            width = (int) (i * (scale / a));
            height = j;

        }

        // 创建画布
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (page.getBackground_color() == null){
            canvas.drawColor(android.graphics.Color.WHITE);
        } else if(page.getBackground_color().equals("#fff")){
            canvas.drawColor(android.graphics.Color.WHITE);
        } else {
            // 设置画布背景色
            canvas.drawColor(android.graphics.Color.parseColor(page.getBackground_color()));
        }
        // 绘制图片-不留白右
        canvas.save();
        float endx = page.getWidth() * scale;
        float starty = page.getHeight() * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(((page.getWidth() - 1) * scale), 0, endx, starty, paint);
        canvas.restore();
        // 绘制图片-不留白左
        canvas.save();
        float enx = 1 * scale;
        float sty = page.getHeight() * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, enx, sty, paint);
        canvas.restore();
        // 绘制图片-不留白上
        canvas.save();
        float endk = page.getWidth() * scale;
        float startk = 1 * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, endk, startk, paint);
        canvas.restore();
        // 绘制图片-不留白下
        canvas.save();
        float skx = page.getWidth() * scale;
        float sky = page.getHeight() * scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, ((page.getHeight() - 1) * scale), skx, sky, paint);
        canvas.restore();

        for (int shadingIndex = 0; shadingIndex < page.getShadingbox_list().size(); shadingIndex++) {
            Shading shading = page.getShadingbox_list().get(shadingIndex);
            canvas.save();
             Bitmap bm1 = Utils.decodeFile(Environment.getExternalStorageDirectory()
                     + File.separator + "myfile/shading" + shading.getId() + ".jpg",
                     800,
                     800);

            Matrix m = new Matrix();
            float scale1 = (float) shading.getWidth() * scale / bm1.getWidth();
            m.postScale(scale1, scale1);
            m.postTranslate((float) shading.getX() * scale, (float) shading.getY() * scale);
            // 存在旋转的时候
            if (shading.getRotation() != 0) {
                m.postRotate((float) shading.getRotation(), (int) (shading.getX() * scale
                                + (bm1.getWidth() * scale1) / 2),
                        (int) (shading.getY() * scale + (bm1.getHeight() * scale1) / 2));
            }
            canvas.drawBitmap(bm1, m, paint1);
            canvas.restore();
        }

        for (int imgIndex = 0; imgIndex < page.getImagebox_list().size(); imgIndex++) {
            Imagebox imagebox = page.getImagebox_list().get(imgIndex);
            float left = (float) imagebox.getX() * scale;
            float right = (float) (imagebox.getX() + imagebox.getWidth()) * scale;
            float top = (float) imagebox.getY() * scale;
            float bottom = (float) (imagebox.getY() + imagebox.getHeight()) * scale;
            // 照片的参数
            Image image = imagebox.getImage();
            // 空盒子不绘制
            if (imagebox.getImage() != null && !TextUtils.isEmpty(imagebox.getImage().getFileName())) {
                Bitmap bitmap1 = Utils.decodeFile( image.getFileName(), i, j);
                float scale1 = image.getWidth() * scale / bitmap1.getWidth();
                matrix.reset();
                // 平移和缩放
                matrix.postScale(scale1, scale1);
                matrix.postTranslate(image.getX() * scale, image.getY() * scale);
                // 旋转
                if (imagebox.getRotation() != 0) {
                    int dx0 = (int) (image.getX() * scale + (bitmap1.getWidth() * scale1) / 2);
                    int dy0 = (int) (image.getY() * scale + (bitmap1.getHeight() * scale1) / 2);
                    matrix.postRotate((float) imagebox.getRotation(), dx0, dy0);
                }
                // 实现裁剪
                canvas.save();// 先保存当前画布
                canvas.translate(left, top);// 相对原本位置的位移，此时原点坐标为left，top点
                canvas.clipRect(0, 0, right - left, bottom - top);// 裁剪
                canvas.drawBitmap(bitmap1, matrix, paint1);// 画图片
                canvas.restore();// 恢复画布
                bitmap1.recycle();
            }
        }


        for (int textIndex = 0; textIndex < page.getTextbox_list().size(); textIndex++) {
            Textbox textbox = page.getTextbox_list().get(textIndex);
            if (textbox != null && !TextUtils.isEmpty(textbox.getContent())) {
                if (textbox.getColor().indexOf("rgb(") != -1) {
                    int start1 = textbox.getColor().indexOf("(");
                    int end1 = textbox.getColor().indexOf(",");
                    int end2 = textbox.getColor().indexOf(",", end1 + 1);
                    int end3 = textbox.getColor().indexOf(")", end2);
                    String red = textbox.getColor().substring(start1 + 1, end1);
                    String green = textbox.getColor().substring(end1 + 1, end2);
                    String blue = textbox.getColor().substring(end2 + 1, end3);
                    paint.setColor(android.graphics.Color.rgb(Integer.parseInt(red), Integer.parseInt(green),
                            Integer.parseInt(blue)));
                } else {
                    paint.setColor(android.graphics.Color.parseColor(textbox.getColor()));
                }


                float tx = (float) (textbox.getX() * scale);
                float ty = (float) (textbox.getY() * scale);
                float tw = (float) (textbox.getWidth() * scale);
                int realFontSize = getRealFontSize(textbox.getPt(), scale);
                paint.setTextSize(realFontSize);
                // 水平对齐
                LogUtils.d("PhotoBookListActivity", "textbox.getAlign()=" + textbox.getAlign());
                switch (textbox.getAlign()) {
                    case "left":
                        paint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case "center":
                        paint.setTextAlign(Paint.Align.CENTER);
                        tx = tx + tw / 2;
                        break;
                    case "right":
                        paint.setTextAlign(Paint.Align.RIGHT);
                        tx = tx + tw;
                        break;
                }
                // 处理文字换行
                canvas.save();
                StaticLayout staticLayout = new StaticLayout(textbox.getContent(), (TextPaint) paint,
                        (int) tw, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                canvas.translate(tx, ty);// 画的起点
                canvas.rotate((float) textbox.getRotation());
                staticLayout.draw(canvas);
                canvas.restore();// 恢复画布
            }
        }

        for (int i1 = 0; i1 < page.getDecoration_list().size(); i1++) {
            Decoration decoration = page.getDecoration_list().get(i1);
            Bitmap bitmap1 = Utils.decodeFile(Environment.
                    getExternalStorageDirectory() + File.separator + "myfile/decoration" + decoration.getDecoration_id() + ".jpg", 800, 800);
            if (bitmap1 != null) {
                matrix.reset();
                float scale1 = (float) decoration.getWidth() * scale / bitmap1.getWidth();
                matrix.postScale(scale1, scale1);
                matrix.postTranslate((float) decoration.getX() * scale, (float) decoration.getY() * scale);
                if (decoration.getRotation() != 0) {
                    matrix.postRotate((float) decoration.getRotation(), (int) (decoration.getX() * scale
                                    + bitmap1.getWidth() * scale1 / 2),
                            (int) (decoration.getY() * scale
                                    + bitmap1.getHeight() * scale1 / 2));
                }
                canvas.drawBitmap(bitmap1, matrix, paint1);
                bitmap1.recycle();
            }
        }
        String newPath;
        if (TextUtils.isEmpty(newcrops) || newcrops.equals("")) {
            // 文件保存的地址
            File tmpFile = Constants.getDirByName(this, Constants.tmp);
            // 文件保存的地址， 文件名字
            String fileName = "mimo_" + System.currentTimeMillis();
            File newFile = new File(tmpFile, fileName);// 也是新建文件
            newPath = newFile.getAbsolutePath();
        } else {
            newPath = newcrops;
        }
        Utils.saveBmp(this, bitmap, newPath);
        // 回收Bitmap
        bitmap.recycle();
        return newPath;
    }

    // 下载文件，进度通过 downloadhandler 通知：0 开始，1 下载中，2 完成，3 失败
    private void downloadFile(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            fileSize = conn.getContentLength();
            if (fileSize >= 1 && is != null) {
                sendMessage(DOWNLOAD_PREPARE);
                FileOutputStream fos = new FileOutputStream(getPath(url));
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    downloadSize += numread;
                    sendMessage(DOWNLOAD_WORK);
                }
                sendMessage(DOWNLOAD_OK);
                is.close();
                fos.close();
                return;
            }
            sendMessage(DOWNLOAD_ERROR);
        } catch (Exception e) {
            sendMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        }
    }

    private String getPath(String url) throws IOException {
        return FileUtil.setMkdir(this) + File.separator + url.substring(url.lastIndexOf("/") + 1);
    }

    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        downloadhandler.sendMessage(msg);
    }

    // 下载底纹或装饰图片，进度通过 downloadshadinganddecorationhandler 通知
    private void downloadshadinganddecoration(String url) {
        try {
            String encodedUrl = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":")
                    .replaceAll("%2F", "/");
            URLConnection conn = new URL(encodedUrl).openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            fileSize = conn.getContentLength();
            if (fileSize >= 1 && is != null) {
                sendsdMessage(DOWNLOAD_PREPARE);
                FileOutputStream fos = new FileOutputStream(getPath());
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    downloadSize += numread;
                    sendsdMessage(DOWNLOAD_WORK);
                }
                sendsdMessage(DOWNLOAD_OK);
                is.close();
                fos.close();
                return;
            }
            sendsdMessage(DOWNLOAD_ERROR);
        } catch (Exception e) {
            sendsdMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        }
    }

    private String getPath() throws IOException {
        return isdownloaddecoration
                ? FileUtil.setMkdir(this) + "/decoration" + decorationid.get(downloaddecoration) + ".jpg"
                : FileUtil.setMkdir(this) + "/shading" + shadingid.get(downloadshading) + ".jpg";
    }

    private void sendsdMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        downloadshadinganddecorationhandler.sendMessage(msg);
    }
    /*
    * 生成缩略图
    * */
    public void shengchengsuoluetu()  {
        int width = 0;
        int height = 0;
        switch (bookType) {
            case 3100:
            case 3200:
            case 3601:
            case 3600:
            case 1000:
            case 3204:
                width = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
                height = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
                break;
            case 3201:
            case 3102:
            case 1001:
            case 1004:
            case 1009:
                width = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
                height = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
                break;
            case 3602:
            case 3202:
            case 1005:
            case 3205:
                width = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
                height = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
                break;
        }
        File tmpFile = Constants.getDirByName(this, Constants.tmp);
        String fileName = "mimo_" + System.currentTimeMillis();
        File newFile = new File(tmpFile, fileName);
        String newPath = newFile.getAbsolutePath();
        String bitMap = generateImageUrls(this.photoBook.getFront_cover(), newPath, width,
                height);
        this.bitMapList.add(bitMap);
        list.add(new PhotoBookBean(bitMap, 0, false));

        File tmpFile1 = Constants.getDirByName(this, Constants.tmp);
        String fileName1 = "mimo_" + System.currentTimeMillis();
        File newFile1 = new File(tmpFile1, fileName1);
        String newPath1 = newFile1.getAbsolutePath();
        String bitMap1 = generateImageUrls(this.photoBook.getTitle_page(), newPath1, width,
                height);
        this.bitMapList.add(bitMap1);
        list.add(new PhotoBookBean(bitMap1, 0, false));
        for (int i = 0; i < photoBook.getPage_list().size(); i++) {
            File tmpFile2 = Constants.getDirByName(this, Constants.tmp);
            String fileName2 = "mimo_" + System.currentTimeMillis();
            File newFile2 = new File(tmpFile2, fileName2);// 也是新建文件
            String newPath2 = newFile2.getAbsolutePath();
            String bitMap2 = generateImageUrls(photoBook.getPage_list().get(i), newPath2,
                    width, height);
            bitMapList.add(bitMap2);
            list.add(new PhotoBookBean(bitMap2, i + 2, false));
        }
        File tmpFile4 = Constants.getDirByName(this, Constants.tmp);
        String fileName4 = "mimo_" + System.currentTimeMillis();
        File newFile4 = new File(tmpFile4, fileName4);// 也是新建文件
        String newPath4 = newFile4.getAbsolutePath();
        String bitMap3 = generateImageUrls(this.photoBook.getCopyright(), newPath4,
                width, height);
        bitMapList.add(bitMap3);
        list.add(new PhotoBookBean(bitMap3, 0, false));
        // 内容页的页码为下标+2
        JSONArray jsonArray3 = new JSONArray(bitMapList);
        ContentValues cvs3 = new ContentValues();

        this.bList = jsonArray3.toString();
        cvs3.put("_cropimg", this.bList);
        try {
            mDbManager.update("cardstate", new String[]{"_workid"},
                    new String[]{ID + ""}, cvs3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Gson().toJson(this.photoBook);
        getSharedPreferences("data", MODE_PRIVATE);
        CustomProgress.disms();
        progressDialog.dismiss();
    }

    public void changeStatusList(int start, int end, ArrayList<PhotoBookBean> list) {

        page_list = photoBook.getPage_list();
        Page startpage1;
        Page startpage2;
        Page endpage1;
        Page endpage2;
        if (start * 2 - 4 >= list.size() || start * 2 - 4 <= -1) {
            startpage1 = null;
        } else {
            startpage1 = page_list.get(start * 2 - 4);
        }
        if (start * 2 - 3 >= list.size() || start * 2 - 3 <= -1) {
            startpage2 = null;
        } else {
            startpage2 = page_list.get(start * 2 - 3);
        }
        if (end * 2 - 4 >= list.size() || end * 2 - 4 <= -1) {
            endpage1 = null;
        } else {
            endpage1 = page_list.get(end * 2 - 4);
        }
        if (end * 2 - 3 >= list.size() || end * 2 - 3 <= -1) {
            endpage2 = null;
        } else {
            endpage2 = page_list.get(end * 2 - 3);
        }


        page_list.set(end * 2 - 4, startpage1);
        page_list.set(start * 2 - 4, endpage1);
        page_list.set(end * 2 - 3, startpage2);
        page_list.set(start * 2 - 3, endpage2);

        for (int sec = 0; sec < list.size(); sec++) {
            bitMapList.set(sec, list.get(sec).getUrl());
        }
        LogUtils.d("PhotoBookListActivity","pageList=="+page_list);
        String wList = gson.toJson(this.photoBook);

        JSONArray jsonArray3 = new JSONArray(bitMapList);
        newCropImg = jsonArray3.toString();
        ContentValues values = new ContentValues();
        values.put("_statuslist", wList);
        values.put("_cropimg",newCropImg);

        try {
            boolean i = mDbManager.update(
                    "cardstate",
                    new String[] { "_workid" },
                    new String[] { ID+"" }, values);
            LogUtils.d("PhotoBookListActivity","update=="+i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void changePage(int[] page) {
        View inflate = View.inflate(this, R.layout.pagecount_dialog, null);
        ListView pagecount = (ListView) inflate.findViewById(R.id.pagecount_lv);
        TextView message = (TextView) inflate.findViewById(R.id.message);
        message.setText("请选择书本页数");

        PageCountAdapter pageadapter = new PageCountAdapter(this, page,bookType,mBinding,mPaperType);
        pagecount.setAdapter(pageadapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        alertDialog = builder.show();
        alertDialog.show();

        pagecount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int worksPage = page[position];
                selectPage(worksPage);
            }
        });
    }



    private void selectPage(int worksPage) {
        if (PhotoBooksListActivity.this.worksPage == worksPage) {
            alertDialog.dismiss();
        } else {
            oldworkpage = PhotoBooksListActivity.this.worksPage;
            PhotoBooksListActivity.this.worksPage = worksPage;

            alertDialog.dismiss();
            page_list = photoBook.getPage_list();
            if (page_list.size() - 1 > worksPage) {
                AlertDialog dialog = new AlertDialog.Builder(PhotoBooksListActivity.this).create();
                dialog.show();
                Window window = dialog.getWindow();
                //设置弹出框内容
                window.setContentView(R.layout.createdialog2);
                TextView tvmessage = (TextView) window.findViewById(R.id.message);
                TextView tvmessage2 = (TextView) window.findViewById(R.id.message2);
                LinearLayout cancel = (LinearLayout) window.findViewById(R.id.cancel);
                LinearLayout confirm = (LinearLayout) window.findViewById(R.id.confirm);
                tvmessage.setVisibility(View.GONE);
                tvmessage2.setText("所选页数比现有页数少,多出页面将被删除");
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pageChange(PhotoBooksListActivity.this.worksPage);
                        dialog.dismiss();

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else {
               pageChange(worksPage);
            }

        }
    }


    public void getTarget_WH() {
        if (bookType == 1000) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 1001 || bookType == 1004 || bookType == 3102) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (bookType == 1005 || bookType == 1100) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        } else if (bookType == 1009) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (bookType == 3100) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3200) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3201) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (bookType == 3202) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        } else if (bookType == 3204) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3205) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        } else if (bookType == 3600) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3601) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (bookType == 3602) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        }
    }


    private void pageChange(int worksPage) {
        getTarget_WH();
        page_list = photoBook.getPage_list();
        this.worksPage = worksPage;
        if (!(photoBook.getPage_count() <= this.worksPage)) {
            try {
                int page_index = photoBook.getPage_count();
                while (page_index > this.worksPage + 1) {
                    photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                    list.remove(list.size() - 1);
                    bitMapList.remove(bitMapList.size() - 1);
                    page_index--;
                }
                Page page = (Page) photoBook.getPage_list().get(photoBook.getPage_list().size() - 1).deepCopy();
                page.setNum("copyright");
                page.setType(8);
                photoBook.setCopyright(page);
                photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                list.remove(list.size() - 1);
                bitMapList.remove(bitMapList.size() - 1);
                photoBook.setPage_count(this.worksPage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray jsonArray = new JSONArray(bitMapList);
            newCropImg = jsonArray.toString();
            String photoBookJson = gson.toJson(photoBook);
            ContentValues cv = new ContentValues();
            cv.put("_statuslist", photoBookJson);
            cv.put("_cropimg", newCropImg);
            try {
                mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{ID + ""}, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price_six = getPrice(bookType, mPaperType, mBinding, this.worksPage, 6);
            handler.sendEmptyMessage(2);
        }
    }

    public String getImageUrls(Page page, String path, int iconWidth, int iconHeight) {
        ArrayList<Imagebox> imagebox_list = page.getImagebox_list();
        Matrix matrix = new Matrix();
        Paint textPaint = new TextPaint();
        Paint paint = new Paint();
        int w = 0;
        int h = 0;
        Bitmap b = null;
        Bitmap temp = null;
        Bitmap icon;
        float final_scale = iconWidth / ((float) page.getWidth());
        float y_scale = iconHeight / ((float) page.getHeight());

        if (final_scale < y_scale) {
            w = iconWidth;
            h = (int) (iconHeight * (final_scale / y_scale));
        } else {
            w = (int) (iconWidth * (y_scale / final_scale));
            h = iconHeight;
            final_scale = y_scale;
        }

        final int pw = w;
        final int ph = h;

        b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        if (page.getBackground_color() == null) {
            canvas.drawColor(android.graphics.Color.WHITE);
        } else {
            if (page.getBackground_color().equals("#fff")) {
                canvas.drawColor(android.graphics.Color.WHITE);
            } else {
                canvas.drawColor(android.graphics.Color.parseColor(page.getBackground_color()));
            }
        }
        //四周灰色边框
        canvas.save();
        //右侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect((float) ((page.getWidth() - 0.1) * final_scale), 0,
                final_scale * page.getWidth(), final_scale * page.getHeight(), textPaint);
        canvas.restore();
        canvas.save();
        //左侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, (float) (final_scale * 0.1), final_scale * page.getHeight(), textPaint);
        canvas.restore();
        canvas.save();
        //上侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, final_scale * page.getWidth(), (float) (final_scale * 0.1), textPaint);
        canvas.restore();
        canvas.save();
        //下侧
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, (float) (page.getHeight() - 0.1) * final_scale, final_scale * page.getWidth(), final_scale * page.getHeight(), textPaint);
        canvas.restore();

        for (int j = 0; j < imagebox_list.size(); j++) {
            Imagebox imagebox = imagebox_list.get(j);
            float box_x = (float) imagebox.getX() * final_scale;
            float x1 = (float) (imagebox.getX() + imagebox.getWidth()) * final_scale;
            float box_y = (float) imagebox.getY() * final_scale;
            float y1 = (float) (imagebox.getY() + imagebox.getHeight()) * final_scale;


            if (imagebox.getImage() != null) {
                if (!TextUtils.isEmpty(imagebox.getImage().getFileName())) {
                    Image image = imagebox.getImage();

                    temp = Utils.decodeFile(image.getFileName(), iconWidth, iconHeight);
                    if (temp != null) {

                        float final_scale1 = image.getWidth() * final_scale / temp.getWidth();
                        matrix.reset();
                        matrix.postScale(final_scale1, final_scale1);
                        matrix.postTranslate(image.getX() * final_scale, image.getY() * final_scale);
                        if (image.getRotation() != 0) {
                            matrix.postRotate(image.getRotation(),
                                    (int) (image.getX() * final_scale + temp.getWidth() * final_scale1 / 2),
                                    (int) (image.getY() * final_scale + temp.getHeight() * final_scale1 / 2));
                        }
                        canvas.save();
                        canvas.translate(box_x, box_y);
                        canvas.clipRect(0, 0, x1 - box_x, y1 - box_y);
                        canvas.drawBitmap(temp, matrix, paint);
                        canvas.restore();

                        double user_image_width_m = image.getWidth();
                        double user_image_height_m = image.getHeight();
                        int[] imgWH = Utils.getBitmapWH(image.getFileName());
                        float image_width_px = Utils.pxTomm(imgWH[0]);
                        float image_height_px = Utils.pxTomm(imgWH[1]);

                        double bitmap_width_m = image_width_px / user_image_width_m;
                        double bitmap_height_m = image_height_px / user_image_height_m;
                        if (!image.isOriginal()) {
                            bitmap_width_m = Utils.pxTomm(image.getOriginalWidth()) / user_image_width_m;
                            bitmap_height_m = Utils.pxTomm(image.getOriginalHeight()) / user_image_height_m;
                        } else {
                            if (image.getOriginalWidth() > 0 && image.getOriginalHeight() > 0) {
                                bitmap_width_m = Utils.pxTomm(image.getOriginalWidth()) / user_image_width_m;
                                bitmap_height_m = Utils.pxTomm(image.getOriginalHeight()) / user_image_height_m;
                            }
                        }
                        if (bitmap_width_m < 0.9 || bitmap_height_m < 0.9) {
                            //灰色遮罩
                            canvas.save();
                            Paint greyPaint = new Paint();
                            greyPaint.setColor(android.graphics.Color.parseColor("#66000000"));
                            greyPaint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(0, 0, pw, ph, greyPaint);
                            canvas.restore();
                            //提示Icon
                            canvas.save();
                            int promptX = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_accuracy_hints_icon_len);
                            // 距左上角的偏移
                            int zuoshang
                                    = getResources().getDimensionPixelOffset(
                                    R.dimen.zuoshangjiaojuli);
                            Bitmap promptSrc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prompt);
                            icon = Bitmap.createScaledBitmap(promptSrc, promptX, promptX, false);
                            canvas.drawBitmap(icon, box_x + zuoshang, box_y + zuoshang, paint);
                            canvas.restore();

                            //绘制文字
                            canvas.save();
                            Paint txtPaint = new Paint();
                            txtPaint.setTextSize(50F);
                            txtPaint.setColor(android.graphics.Color.parseColor("#ffffff"));
                            canvas.drawText("图片模糊", box_x + promptX + zuoshang
                                            + getResources().getDimensionPixelOffset(R.dimen.wenziicon),
                                    box_y + zuoshang + 50F, txtPaint);
                            canvas.restore();
                            if (!icon.isRecycled()) {
                                icon.recycle();
                                promptSrc.recycle();
                                System.gc();
                            }
                        }
                        temp.recycle();
                    }
                } else {
                    //绘制添加图片icon
                    int emptyImageLen = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_add_image_icon_len);
                    Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.click_icon5);
                    Bitmap icon2 = Bitmap.createScaledBitmap(src, emptyImageLen, emptyImageLen, false);
                    paint.setColor(getResources().getColor(R.color.empty_image_bg));
                    canvas.drawRect(box_x, box_y, x1, y1, paint);
                    canvas.drawBitmap(icon2, box_x + (x1 - box_x) / 2 - emptyImageLen / 2, box_y + (y1 - box_y) / 2 - (emptyImageLen + 10F) / 2, paint);
                }
            } else {
                //绘制添加图片提示文字
                canvas.save();
                Paint txtPaint = new Paint();
                txtPaint.setTextSize(50F);
                txtPaint.setColor(android.graphics.Color.parseColor("#608d8d8d"));
                float txtTanWidth = txtPaint.measureText("点击添加图片");
                Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();
                int txtTanHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
                canvas.drawText("点击添加图片", box_x + ((x1 - box_x) / 2) - txtTanWidth / 2, h / 2, txtPaint);
                canvas.restore();
            }


        }


        for (int j = 0; j < page.getTextbox_list().size(); j++) {
            Textbox textbox = page.getTextbox_list().get(j);
            if (textbox == null) {
                continue;
            }
            if (TextUtils.isEmpty(textbox.getContent())) {
                continue;
            }
            textPaint.setTextSize(Math.round(Utils.pt2mm((textbox.getPt()).intValue()) * final_scale));
            textPaint.setColor(android.graphics.Color.parseColor(textbox.getColor()));
            float text_x = (float) (textbox.getX() * final_scale);
            float text_y = (float) (textbox.getY() * final_scale);
            float text_w = (float) (textbox.getWidth() * final_scale);
            String align = textbox.getAlign();
            switch (align) {
                case "left":
                    textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
                    break;

                case "center":
                    textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
                    text_x = text_x + text_w / 2;
                    break;

                case "right":
                    textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
                    text_x = text_x + text_w;
                    break;

            }
            canvas.save();
            StaticLayout staticLayout = new StaticLayout(textbox.getContent(),
                    (TextPaint) textPaint, (int) text_w, Layout.Alignment.ALIGN_NORMAL,
                    1.0F, 0.0F, true);
            canvas.translate(text_x, text_y);
            staticLayout.draw(canvas);
            canvas.restore();
        }

        if (path == null || path.equals("")) {
            File dir = Constants.getDirByName(this, Constants.tmp);
            String filename = "mimo_" + System.currentTimeMillis();
            path = new File(dir, filename).getAbsolutePath();
        }

        Utils.saveBmp(this, b, path);
        b.recycle();
        return path;
    }


    //绘制页面预览图（文字自动换行）并保存，返回文件路径
    public String getImageUrlsTopreivew(Page page,String targetPath,int targetSzie,int maxTargetSize) {
        String path = targetPath;
        ArrayList<Imagebox> imageboxList = page.getImagebox_list();
        Matrix mtx = new Matrix();
        Paint paint  =new TextPaint();
        Paint mPaint =new Paint();
        float scale= 0,xscale=1,yscale=1;//缩放比例
        int bw,bh;//图片的宽和高

        //根据页面长度和图片最大的尺寸，缩放页面返回最大尺寸
        xscale = (float) targetSzie / page.getWidth();
        yscale = (float) maxTargetSize / page.getHeight();
        if (xscale<yscale){
            scale = xscale;
            bw=targetSzie;
            bh = (int)(maxTargetSize*(xscale/yscale));
        }else{
            scale = yscale;
            bw = (int)(targetSzie*(yscale/xscale));
            bh=maxTargetSize;
        }
        Bitmap bitmapDest = Bitmap.createBitmap(bw, bh, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapDest);
        //绘制底色
        if (page.getBackground_color()==null){
            canvas.drawColor(android.graphics.Color.WHITE);
        }else if (page.getBackground_color().equals("#fff")){
            canvas.drawColor(android.graphics.Color.WHITE);
        }else{
            canvas.drawColor(android.graphics.Color.parseColor(page.getBackground_color()));
        }
        //绘制灰色出血
        float a = scale*page.getWidth(), b =scale*page.getHeight();
        canvas.save();
        float  x = (float)(scale*(page.getWidth()-0.1)),y=0;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x,y,a,b,paint);//右边缘
        canvas.restore();

        canvas.save();
        x =(float) (scale*(0.0));y = 0;
        a = (float)(scale*0.1); b = page.getHeight()*scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x,y,a,b,paint);
        canvas.restore();

        canvas.save();
        x = 0;y = 0;a=page.getWidth()*scale; b=(float)(scale*0.1);
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x,y,a,b,paint);
        canvas.restore();

        canvas.save();
        x = (float)(0);y = (float)(page.getHeight()-0.1)*scale;a=page.getWidth()*scale; b=page.getHeight()*scale;
        paint.setColor(getResources().getColor(R.color.gray_rbnull));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x,y,a,b,paint);
        canvas.restore();


        float scaley=0;
        //图片绘制，

        for (int i = 0; i < imageboxList.size(); i++) {

            Imagebox imagebox = imageboxList.get(i);

            float boxLeft = (float) imagebox.getX() * scale;
            float boxRight = (float) (imagebox.getX() + imagebox.getWidth()) * scale;
            float boxTop = (float) imagebox.getY() * scale;
            float boxBottom = (float) (imagebox.getY() + imagebox.getHeight()) * scale;


            if (imagebox.getImage() != null) {
                //绘制placeHolder或Preview
                    if ((!TextUtils.isEmpty(imagebox.getImage().getFileName()))) {

                        Image img = imagebox.getImage();
                        String filePathName = img.getFileName();
                        Bitmap bitmap = Utils.decodeFile(filePathName, targetSzie, maxTargetSize);
                        if (bitmap==null){
                            continue;
                        }
                        scaley = img.getWidth() * scale / bitmap.getWidth();
                        mtx.reset();
                        mtx.postScale(scaley,scaley);
                        mtx.postTranslate(img.getX() * scale, img.getY() * scale);
                        if (img.getRotation()!=0) {
                            int centerX = (int) (img.getX() * scale + bitmap.getWidth()  * scaley /2);
                            int centerY = (int) (img.getY() * scale + bitmap.getHeight() * scaley/2 );
                            mtx.postRotate(img.getRotation(), centerX, centerY);
                        }
                        //裁剪到图片框内
                        canvas.save();
                        canvas.translate(boxLeft,boxTop);
                        canvas.clipRect(0,0, boxRight-boxLeft,boxBottom-boxTop);
                        canvas.drawBitmap(bitmap, mtx, mPaint);
                        canvas.restore();

                        //测试
                        img.getWidth();
                        img.getHeight();
                        int[] imgSize = Utils.getBitmapWH(img.getFileName());
                        Utils.pxTomm(imgSize[0]);
                        Utils.pxTomm(imgSize[1]);

                        bitmap.recycle();
                    } else {//添加子占位符并绘制
                        //绘制占位符背景
                        int dm = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_add_image_icon_len);
                        float m = dm;
                        Bitmap bitmapa = BitmapFactory.decodeResource(getResources(), R.drawable.click_icon5);
                        bitmapa = Bitmap.createScaledBitmap(bitmapa, dm, dm,false);
                        mPaint.setColor(getResources().getColor(R.color.empty_image_bg));
                        canvas.drawRect(boxLeft,boxTop, boxRight, boxBottom,mPaint);
                        canvas.drawBitmap(bitmapa,boxLeft+(boxRight-boxLeft)/2.0f-dm/2, boxTop+(boxBottom-boxTop)/2.0f-(float)(m+10)/2, mPaint);


                    }
                }
            }



        for (int i = 0; i < page.getTextbox_list().size(); i++) {
            //获取文字盒子
            Textbox textbox = page.getTextbox_list().get(i);
            if (textbox!=null&&!TextUtils.isEmpty(textbox.getContent())) {
                paint.setTextSize((int)(Math.round((Utils.pt2mm(textbox.getPt()))*scale)));//设置字体的大小
                paint.setColor(android.graphics.Color.parseColor(textbox.getColor()));//设置字体的颜色
                float xs = (float) (textbox.getX()*scale);
                float ye = (float)(textbox.getY()*scale);
                float w = (float) (textbox.getWidth()*scale);


                switch (textbox.getAlign()){
                    case "left":
                        paint.setTextAlign(Paint.Align.LEFT);//设置字体的对齐方式
                        break;
                    case "center":
                        xs = xs+w/2;
                        paint.setTextAlign(Paint.Align.CENTER);//设置字体的对齐方式
                        break;
                    case "right":
                        xs = xs+w;
                        paint.setTextAlign(Paint.Align.RIGHT);//设置字体的对齐方式
                        break;
                }
                canvas.save();
                StaticLayout sl = new StaticLayout(textbox.getContent(), (TextPaint) paint, (int) w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);//画多行文本
                canvas.translate(xs,ye);//把要绘制的文字移动到指定位置
                sl.draw(canvas);//把文字通过StaticLayout画到画布上
                canvas.restore();
            }
        }

        if (targetPath==null||targetPath.equals("")){
            File destDir = Constants.getDirByName(this, Constants.tmp);
            File file  =  new File(destDir,"mimo_" + System.currentTimeMillis());
            path= file.getAbsolutePath();
        }else{
            path = targetPath;
        }
        Utils.saveBmp(this,bitmapDest,path);
        bitmapDest.recycle();

        return path;//返回生成的预览图
    }



    private void getMd5List(){
        page.clear();
        mAllPhotos.clear();
        mMd5list.clear();
        photoBookArrayList.clear();
        photoBookArrayList.add(photoBook);
        for (int i = 0; i <photoBookArrayList.size() ; i++) {
            page.add(photoBookArrayList.get(i).getFront_cover());
            for (int j = 0; j <photoBookArrayList.get(i).getFront_cover().getImagebox_list().size(); j++) {
                if ( (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j)).getImage() != null && !(photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j)).getImage().equals("") ) {
                    String md5 = (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j)).getImage().getFileName();
                    mAllPhotos.add(md5);
                    mMd5list.add((photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j)).getImage().getId());
                }
            }
        }
        for (int i = 0; i <photoBookArrayList.size() ; i++) {
            page.add(photoBookArrayList.get(i).getTitle_page());
            for (int j = 0; j <photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {
                if ( (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j)).getImage() != null && !(photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j)).getImage().equals("")) {
                    String md5 = (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j)).getImage().getFileName();
                    mAllPhotos.add(md5);
                    mMd5list.add((photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j)).getImage().getId());
                }
            }
        }
        for (int i = 0; i <photoBookArrayList.size() ; i++) {

            for (int j = 0; j <photoBookArrayList.get(i).getPage_list().size() ; j++) {
                page.add(photoBookArrayList.get(i).getPage_list().get(j));
                for (int k = 0; k <photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().size() ; k++) {
                    if (photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage() != null && !photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {
                        String md5 = photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();
                        mAllPhotos.add(md5);
                        mMd5list.add(photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getId());
                    }
                }
            }
        }
        for (int i = 0; i <photoBookArrayList.size() ; i++) {
            page.add(photoBookArrayList.get(i).getCopyright());
            for (int j = 0; j <photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {
                if ( (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j)).getImage() != null && !(photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j)).getImage().equals("")) {
                    String md5 = (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j)).getImage().getFileName();
                    mAllPhotos.add(md5);
                    mMd5list.add((photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j)).getImage().getId());
                }
            }
        }
    }

    /**
     * Returns the maximum page count for the current book type and paper type, or 0 if none applies.
     */
    public int getMaxWorkPage(){
        int[] a = null;
        if (bookType == 1000) {
            a =  new int[]{24, 36, 48};
            return 48;
        } else if (bookType == 1001 && mPaperType == 11) {
            a =  new int[]{24, 32, 40, 48, 56, 64, 72, 80, 88, 96};
            return 96;
        } else if (bookType == 1001 && mPaperType == 3) {
            a =  new int[]{24, 32, 40, 48, 56, 64};
            return 64;
        } else if (bookType == 1005 || (bookType == 1100 && mPaperType == 11)) {
            a =  new int[]{24, 32, 40, 48, 56, 64, 72, 80, 88, 96};
            return 96;
        } else if (bookType == 1004 || bookType == 1009 || bookType == 3202) {
            if (mPaperType == 13) {
                a =  new int[]{20, 24, 28, 32, 36, 40, 44, 48};
                return 48;
            } else if (mPaperType == 11 || mPaperType == 4 || mPaperType == 3 || mPaperType == 21) {
                a =  new int[]{20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64, 68, 72, 76, 80, 84, 88, 92, 96};
                return 96;
            }
        } else if (bookType == 3100 || bookType == 3102) {
            a =  new int[]{20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48};
            return 48;
        } else if (bookType == 3201 || bookType == 3200) {
            if (mPaperType == 13) {
                a =  new int[]{20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48};
                return 48;
            } else if (mPaperType == 11 || mPaperType == 21) {
                a =  new int[]{20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 50, 52, 54, 56, 58, 60, 62, 64, 66, 68, 70, 72, 74, 76, 78, 80, 82, 84, 86, 88, 90, 92, 94, 96};
                return 96;
            }
        } else if (bookType == 3600 || bookType == 3601 || bookType == 3602 && mPaperType == 11) {
            a =  new int[]{20, 24, 28, 32, 36, 40};
            return 40;
        } else if (bookType == 3204) {
            return 96;
        } else if (bookType == 3205) {
            return 72;
        }


        return 0;
    }



    //使用外部图库并设置显示个数多选
    public void openGallery(int maxsize ,int req) {
        Intent intent = new Intent();
       intent.setPackage("com.miui.gallery");
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           intent.setType("image/*");
       } else {
           intent.setType("image/*");
       }
       intent.setAction(Intent.ACTION_GET_CONTENT);
       intent.addCategory(Intent.CATEGORY_OPENABLE);
       intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
       intent.putExtra("return-data", true);

        if(CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "1")){
            intent.putExtra("pick-need-origin-download-info", true);
        } else {
            intent.putExtra("pick-need-origin", true);
        }

        intent.putExtra("pick-lower-bound", 0);
        intent.putExtra("pick-upper-bound", maxsize);
        startActivityForResult(intent, req);
    }

	/**
	 * Mode 2 rebuilds only the copyright page from the last photo. Otherwise every photo
	 * gets its own page and the copyright page is rebuilt as well; an odd number of photos
	 * in mode 1 puts every photo on a page and fills the copyright page separately.
	 */
	public void setAddPhotoPage(int mode) {
		ArrayList<PhotoBookBean> application_photoBookBeans = new ArrayList<>();
		// true: refresh the adapter directly instead of notifying the handler
		boolean updateAdapter = false;

		for (int i = 0; i < list.size(); i++) {
			application_photoBookBeans.add(list.get(i));
		}
		this.getTarget_WH();
		try {
			page_list = photoBook.getPage_list();
			Page copyright = (Page) photoBook.getCopyright().deepCopy();
			copyright.setType(1);
			copyright.setNum(page_list.size() - 1 + "");
			photoBook.getPage_list().add(copyright);

			mDbManager = DBManager.getInstance(this);
			mDbManager.open();

			JSONObject format_json = null;
			try {
				Cursor cursor = mDbManager.find("bookformat",
						new String[] { "product_id" },
						new String[] { bookType + "" }, null, null, null);
				String format = cursor.getString(cursor.getColumnIndex("format"));
				format_json = new JSONObject(format);
				cursor.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			Page page;
			if (mode == 2) {
				ArrayList<ImagePage> pages = ImagePage.getPages(format_json,
						worksPage, worksPage);

				int[] bitmap_WH = Utils.getBitmapWH(mImagePathList
						.get(mImagePathList.size() - 1));

				int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
						.get(mImagePathList.size() - 1));
				ImagePage imageBox = null;
				for (int k = 0; k < pages.size(); k++) {
					if (pages.get(k).mName.equals("default")) {
						imageBox = pages.get(k);
					}
					if (rotationDegree == 0 || rotationDegree == 180) {
						BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
						BigDecimal h2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
						if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h1.divide(h2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h1.divide(h2, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = pages.get(k);
						}
					} else {
						BigDecimal w = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w1 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
						BigDecimal h1 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
						if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h.divide(w1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h.divide(w1, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = pages.get(k);
						}
					}
				}
				ArrayList<Imagebox> imageboxs = new ArrayList<>();
				ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
				Imagebox imagebox = new Imagebox();
				imagebox.setWidth(image_box.mWidth);
				imagebox.setHeight(image_box.mHeight);
				imagebox.setX(image_box.mX);
				imagebox.setY(image_box.mY);
				imagebox.setName(image_box.mName);
				imagebox.setIndex(image_box.mIndex);

				Image image2 = new Image();
				int iw;
				int ih;
				int x = 0;
				int y = 0;
				if (rotationDegree == 90 || rotationDegree == 270) {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mWidth));
						ih = (int) image_box.mWidth;
					} else {
						iw = (int) image_box.mHeight;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mHeight));
					}
					// centre the image unless it already covers the box
					if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				} else {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mHeight));
						ih = (int) image_box.mHeight;
					} else {
						iw = (int) image_box.mWidth;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mWidth));
					}
					if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				}
				image2.setHeight(ih);
				image2.setWidth(iw);
				image2.setX(x);
				image2.setY(y);
				image2.setRotation(rotationDegree);
				image2.setFileName(mImagePathList.get(mImagePathList.size() - 1));
				image2.setId(Utils.getMd5ByFile(
						new File(mImagePathList.get(mImagePathList.size() - 1))));
				if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
					if (resultInfoJsonList.get(resultInfoJsonList.size() - 1).has("origin_download_info")) {
						image2.setOriginal(false);
						image2.setOriginalHeight(resultInfoJsonList.get(resultInfoJsonList.size() - 1)
								.getInt("origin_height"));
						image2.setOriginalWidth(resultInfoJsonList.get(resultInfoJsonList.size() - 1)
								.getInt("origin_width"));
					}
				}
				imagebox.setImage(image2);
				imagebox.setRotation(0.0);
				imageboxs.add(imagebox);
				ArrayList<Textbox> textboxs = new ArrayList<>();
				page = new Page();
				ArrayList<Decoration> decorations = new ArrayList<>();
				ArrayList<Color> colorboxs = new ArrayList<>();
				ArrayList<Shading> shadingboxs = new ArrayList<>();
				page.setHeight(page_list.get(0).getHeight());
				page.setWidth(page_list.get(0).getWidth());
				page.setImagebox_list(imageboxs);
				page.setTextbox_list(textboxs);
				page.setDecoration_list(decorations);
				page.setColorbox_list(colorboxs);
				page.setShadingbox_list(shadingboxs);
				page.setTemplate_name("copyright.default");
				page.setNum("copyright");
				page.setBackground_color("#fff");
				page.setType(8);
				this.photoBook.setCopyright(page);

			} else if (!(mImagePathList.size() % 2 == 1 && mode == 1)) {
				ImagePage imageBox = null;
				for (int i = 0; i < mImagePathList.size() - 1; i++) {
					ArrayList<ImagePage> pages = ImagePage.getPages(
							format_json, 2, worksPage);
					int[] bitmap_WH = Utils.getBitmapWH(mImagePathList.get(i));
					int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
							.get(i));
					for (int k = 0; k < pages.size(); k++) {
						if (pages.get(k).mName
								.equals("default")) {
							imageBox = pages.get(k);
						}
						if (rotationDegree == 0 || rotationDegree == 180) {
							BigDecimal w1 = new BigDecimal(
									Double.toString(bitmap_WH[0]));
							BigDecimal h1 = new BigDecimal(
									Double.toString(bitmap_WH[1]));
							BigDecimal w2 = new BigDecimal(
									Double.toString(pages
											.get(k).mImageBoxs.get(0).mWidth));
							BigDecimal h2 = new BigDecimal(
									Double.toString(pages
											.get(k).mImageBoxs.get(0).mHeight));
							if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h1.divide(h2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w1.divide(w2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h1.divide(h2, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = pages.get(k);
							}
						} else {
							BigDecimal w = new BigDecimal(
									Double.toString(bitmap_WH[0]));
							BigDecimal h = new BigDecimal(
									Double.toString(bitmap_WH[1]));
							BigDecimal w1 = new BigDecimal(
									Double.toString(pages
											.get(k).mImageBoxs.get(0).mWidth));
							BigDecimal h1 = new BigDecimal(
									Double.toString(pages
											.get(k).mImageBoxs.get(0).mHeight));
							if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h.divide(w1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w.divide(h1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h.divide(w1, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = pages.get(k);
							}
						}
					}
					ArrayList<Imagebox> imageboxs = new ArrayList<>();
					ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
					Imagebox imagebox = new Imagebox();
					imagebox.setWidth(image_box.mWidth);
					imagebox.setHeight(image_box.mHeight);
					imagebox.setX(image_box.mX);
					imagebox.setY(image_box.mY);
					imagebox.setName(image_box.mName);
					imagebox.setIndex(image_box.mIndex);

					// empty paths leave the box without an image
					if (mImagePathList.get(i) != null
							&& !mImagePathList.get(i).equals("")) {
						Image image2 = new Image();
						int iw;
						int ih;
						int x = 0;
						int y = 0;
						if (rotationDegree == 90 || rotationDegree == 270) {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mWidth));
								ih = (int) image_box.mWidth;
							} else {
								iw = (int) image_box.mHeight;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mHeight));
							}
							if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						} else {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mHeight));
								ih = (int) image_box.mHeight;
							} else {
								iw = (int) image_box.mWidth;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mWidth));
							}
							if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						}
						image2.setHeight(ih);
						image2.setWidth(iw);
						image2.setX(x);
						image2.setY(y);
						image2.setRotation(rotationDegree);
						image2.setFileName(mImagePathList.get(i));
						image2.setId(Utils.getMd5ByFile(new File(mImagePathList
								.get(i))));
						if (resultInfoJsonList != null
								&& resultInfoJsonList.size() > 0) {
							if (resultInfoJsonList.get(i).has(
									"origin_download_info")) {
								image2.setOriginal(false);
								image2.setOriginalHeight(resultInfoJsonList.get(
										i).getInt("origin_height"));
								image2.setOriginalWidth(resultInfoJsonList.get(
										i).getInt("origin_width"));
							} else {
								image2.setOriginal(true);
							}
						}
						imagebox.setImage(image2);
					}
					imagebox.setRotation(0);
					imageboxs.add(imagebox);
					ArrayList<Textbox> textboxs = new ArrayList<>();
					Page pager = new Page();
					ArrayList<Decoration> decorations = new ArrayList<>();
					ArrayList<Color> colorboxs = new ArrayList<>();
					ArrayList<Shading> shadingboxs = new ArrayList<>();
					pager.setHeight(page_list.get(0).getHeight());
					pager.setWidth(page_list.get(0).getWidth());
					pager.setImagebox_list(imageboxs);
					pager.setTextbox_list(textboxs);
					pager.setDecoration_list(decorations);
					pager.setColorbox_list(colorboxs);
					pager.setShadingbox_list(shadingboxs);
					pager.setType(1);
					pager.setNum(i + "");
					pager.setBackground_color("#fff");
					if (i % 2 != 0)
						pager.setTemplate_name("page.right.default");
					else
						pager.setTemplate_name("page.left.default");

					photoBook.getPage_list().add(pager);

					File FileDir = Constants.getDirByName(
							PhotoBooksListActivity.this,
							Constants.tmp);
					String fileName = "mimo_"
							+ System.currentTimeMillis();

					File file1 = new File(FileDir, fileName);
					String pathUrl = getImageUrls(pager,
							file1.getAbsolutePath(), targetWidth, targetHeight);
					int length1 = list.size();
					application_photoBookBeans.add(new PhotoBookBean(pathUrl, length1, false));
					bitMapList.add(pathUrl);

					// 预览图
					String preview = "mimopreview_"
							+ System.currentTimeMillis();
					File file2 = new File(FileDir, preview);
					String previewpath = getImageUrlsTopreivew(pager,
							file2.getAbsolutePath(), targetWidth,
							targetHeight);
					previewList.add(previewpath);
				}

				// the last photo goes onto the copyright page
				ArrayList<ImagePage> pages = ImagePage.getPages(format_json,
						worksPage, worksPage);
				int[] bitmap_WH = Utils.getBitmapWH(mImagePathList
						.get(mImagePathList.size() - 1));
				int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
						.get(mImagePathList.size() - 1));
				for (int k = 0; k < pages.size(); k++) {
					if (pages.get(k).mName.equals("default")) {
						imageBox = pages.get(k);
					}
					if (rotationDegree == 0 || rotationDegree == 180) {
						BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
						BigDecimal h2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
						if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h1.divide(h2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h1.divide(h2, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = pages.get(k);
						}
					} else {
						BigDecimal w = new BigDecimal(Double.toString(bitmap_WH[0]));
						BigDecimal h = new BigDecimal(Double.toString(bitmap_WH[1]));
						BigDecimal w1 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
						BigDecimal h1 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
						if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
								.doubleValue()
								- h.divide(w1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue() < 5
								&& w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
										.doubleValue()
										- h.divide(w1, 2,
												BigDecimal.ROUND_HALF_UP)
												.doubleValue() > -5) {
							imageBox = pages.get(k);
						}
					}
				}
				ArrayList<Imagebox> imageboxs = new ArrayList<>();
				ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
				Imagebox imagebox = new Imagebox();
				imagebox.setWidth(image_box.mWidth);
				imagebox.setHeight(image_box.mHeight);
				imagebox.setX(image_box.mX);
				imagebox.setY(image_box.mY);
				imagebox.setName(image_box.mName);
				imagebox.setIndex(image_box.mIndex);

				Image image2 = new Image();
				int iw;
				int ih;
				int x = 0;
				int y = 0;
				if (rotationDegree == 90 || rotationDegree == 270) {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mWidth));
						ih = (int) image_box.mWidth;
					} else {
						iw = (int) image_box.mHeight;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mHeight));
					}
					if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				} else {
					if (bitmap_WH[0] > bitmap_WH[1]) {
						iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mHeight));
						ih = (int) image_box.mHeight;
					} else {
						iw = (int) image_box.mWidth;
						ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mWidth));
					}
					if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
						x = (int) ((image_box.mWidth - iw) / 2.0);
						y = (int) ((image_box.mHeight - ih) / 2.0);
					}
				}
				image2.setHeight(ih);
				image2.setWidth(iw);
				image2.setX(x);
				image2.setY(y);
				image2.setRotation(rotationDegree);
				image2.setFileName(mImagePathList.get(mImagePathList.size() - 1));
				image2.setId(Utils.getMd5ByFile(
						new File(mImagePathList.get(mImagePathList.size() - 1))));
				if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
					if (resultInfoJsonList.get(mImagePathList.size() - 1).has("origin_download_info")) {
						image2.setOriginal(false);
						image2.setOriginalHeight(resultInfoJsonList.get(mImagePathList.size() - 1)
								.getInt("origin_height"));
						image2.setOriginalWidth(resultInfoJsonList.get(mImagePathList.size() - 1)
								.getInt("origin_width"));
					} else {
						image2.setOriginal(true);
					}
				}
				imagebox.setImage(image2);
				imagebox.setRotation(0.0);
				imageboxs.add(imagebox);
				ArrayList<Textbox> textboxs = new ArrayList<>();
				page = new Page();
				ArrayList<Decoration> decorations = new ArrayList<>();
				ArrayList<Color> colorboxs = new ArrayList<>();
				ArrayList<Shading> shadingboxs = new ArrayList<>();
				page.setHeight(page_list.get(0).getHeight());
				page.setWidth(page_list.get(0).getWidth());
				page.setImagebox_list(imageboxs);
				page.setTextbox_list(textboxs);
				page.setDecoration_list(decorations);
				page.setColorbox_list(colorboxs);
				page.setShadingbox_list(shadingboxs);
				page.setTemplate_name("copyright.default");
				page.setNum("copyright");
				page.setBackground_color("#fff");
				page.setType(8);
				this.photoBook.setCopyright(page);

			} else {
				updateAdapter = true;
				ImagePage imageBox = null;
				for (int i = 0; i < mImagePathList.size(); i++) {
					ArrayList<ImagePage> pages = ImagePage.getPages(
							format_json, 2, worksPage);
					int[] bitmap_WH = Utils.getBitmapWH(mImagePathList
							.get(i));

					int rotationDegree = FileUtil
							.exifRotateAngle(mImagePathList.get(i));
					for (int k = 0; k < pages.size(); k++) {
						if (pages.get(k).mName
								.equals("default")) {
							imageBox = pages.get(k);
						}
						if (rotationDegree == 0 || rotationDegree == 180) {
							BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
							BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
							BigDecimal w2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
							BigDecimal h2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
							if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h1.divide(h2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w1.divide(w2, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h1.divide(h2, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = pages.get(k);
							}
						} else {
							BigDecimal w = new BigDecimal(
									Double.toString(bitmap_WH[0]));
							BigDecimal h = new BigDecimal(
									Double.toString(bitmap_WH[1]));
							BigDecimal w1 = new BigDecimal(
									Double.toString(pages
											.get(k).mImageBoxs.get(0).mWidth));
							BigDecimal h1 = new BigDecimal(
									Double.toString(pages
											.get(k).mImageBoxs.get(0).mHeight));
							if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h.divide(w1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w.divide(h1, 2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h.divide(w1, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = pages.get(k);
							}
						}
					}
					ArrayList<Imagebox> imageboxs = new ArrayList<>();
					ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
					Imagebox imagebox = new Imagebox();
					imagebox.setWidth(image_box.mWidth);
					imagebox.setHeight(image_box.mHeight);
					imagebox.setX(image_box.mX);
					imagebox.setY(image_box.mY);
					imagebox.setName(image_box.mName);
					imagebox.setIndex(image_box.mIndex);

					// empty paths leave the box without an image
					if (mImagePathList.get(i) != null
							&& !mImagePathList.get(i).equals("")) {
						Image image2 = new Image();
						int iw;
						int ih;
						int x = 0;
						int y = 0;
						if (rotationDegree == 90 || rotationDegree == 270) {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mWidth));
								ih = (int) image_box.mWidth;
							} else {
								iw = (int) image_box.mHeight;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mHeight));
							}
							if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						} else {
							if (bitmap_WH[0] > bitmap_WH[1]) {
								iw = (int) (bitmap_WH[0]
										/ (bitmap_WH[1] * 1.0 / image_box.mHeight));
								ih = (int) image_box.mHeight;
							} else {
								iw = (int) image_box.mWidth;
								ih = (int) (bitmap_WH[1]
										/ (bitmap_WH[0] * 1.0 / image_box.mWidth));
							}
							if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
								x = (int) ((image_box.mWidth - iw) / 2.0);
								y = (int) ((image_box.mHeight - ih) / 2.0);
							}
						}
						image2.setHeight(ih);
						image2.setWidth(iw);
						image2.setX(x);
						image2.setY(y);
						image2.setRotation(rotationDegree);
						image2.setFileName(mImagePathList.get(i));
						image2.setId(Utils.getMd5ByFile(new File(
								mImagePathList.get(i))));
						if (resultInfoJsonList != null
								&& resultInfoJsonList.size() > 0) {
							if (resultInfoJsonList.get(i).has(
									"origin_download_info")) {
								image2.setOriginal(false);
								image2.setOriginalHeight(resultInfoJsonList
										.get(i).getInt("origin_height"));
								image2.setOriginalWidth(resultInfoJsonList
										.get(i).getInt("origin_width"));
							}
						}
						imagebox.setImage(image2);
					}
					imagebox.setRotation(0);
					imageboxs.add(imagebox);
					ArrayList<Textbox> textboxs = new ArrayList<>();
					Page pager = new Page();
					ArrayList<Decoration> decorations = new ArrayList<>();
					ArrayList<Color> colorboxs = new ArrayList<>();
					ArrayList<Shading> shadingboxs = new ArrayList<>();
					pager.setHeight(page_list.get(0).getHeight());
					pager.setWidth(page_list.get(0).getWidth());
					pager.setImagebox_list(imageboxs);
					pager.setTextbox_list(textboxs);
					pager.setDecoration_list(decorations);
					pager.setColorbox_list(colorboxs);
					pager.setShadingbox_list(shadingboxs);
					pager.setType(1);
					pager.setNum(i + "");
					pager.setBackground_color("#fff");
					if (i % 2 != 0)
						pager.setTemplate_name("page.right.default");
					else
						pager.setTemplate_name("page.left.default");

					photoBook.getPage_list().add(pager);

					File FileDir = Constants.getDirByName(
							PhotoBooksListActivity.this,
							Constants.tmp);
					String fileName = "mimo_"
							+ System.currentTimeMillis();

					File file1 = new File(FileDir, fileName);
					String pathUrl = getImageUrls(pager,
							file1.getAbsolutePath(), targetWidth, targetHeight);
					int length1 = list.size();
					application_photoBookBeans.add(new PhotoBookBean(pathUrl, length1, false));
					bitMapList.add(pathUrl);

					// 预览图
					String preview = "mimopreview_"
							+ System.currentTimeMillis();
					File file2 = new File(FileDir, preview);
					String previewpath = getImageUrlsTopreivew(pager,
							file2.getAbsolutePath(), targetWidth,
							targetHeight);
					previewList.add(previewpath);
				}

				// photo shown on the copyright page
				int lastIndex = worksPage - oldworkpage - 1;
				ArrayList<ImagePage> pages = ImagePage.getPages(format_json,
						worksPage, worksPage);
				int[] bitmap_WH = Utils.getBitmapWH(mImagePathList.get(lastIndex));
				int rotationDegree = FileUtil.exifRotateAngle(mImagePathList
						.get(lastIndex));
				for (int k = 0; k < pages.size(); k++) {
					if (pages.get(k).mName.equals("default")) {
						imageBox = pages.get(k);
						if (rotationDegree == 0 || rotationDegree == 180) {
							BigDecimal w1 = new BigDecimal(Double.toString(bitmap_WH[0]));
							BigDecimal h1 = new BigDecimal(Double.toString(bitmap_WH[1]));
							BigDecimal w2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
							BigDecimal h2 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
							if (w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h1.divide(h2, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w1.divide(w2, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h1.divide(h2, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = pages.get(k);
							}
						} else {
							BigDecimal w = new BigDecimal(Double.toString(bitmap_WH[0]));
							BigDecimal h = new BigDecimal(Double.toString(bitmap_WH[1]));
							BigDecimal w1 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mWidth));
							BigDecimal h1 = new BigDecimal(Double.toString(pages.get(k).mImageBoxs.get(0).mHeight));
							if (w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
									.doubleValue()
									- h.divide(w1, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue() < 5
									&& w.divide(h1, 2, BigDecimal.ROUND_HALF_UP)
											.doubleValue()
											- h.divide(w1, 2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() > -5) {
								imageBox = pages.get(k);
							}
						}
					}
				}
				ArrayList<Imagebox> imageboxs = new ArrayList<>();
				ImagePage.ImageBox image_box = imageBox.mImageBoxs.get(0);
				Imagebox imagebox = new Imagebox();
				imagebox.setWidth(image_box.mWidth);
				imagebox.setHeight(image_box.mHeight);
				imagebox.setX(image_box.mX);
				imagebox.setY(image_box.mY);
				imagebox.setName(image_box.mName);
				imagebox.setIndex(image_box.mIndex);

				if (mImagePathList.size() < worksPage - oldworkpage
						|| mImagePathList.get(lastIndex) == null
						|| mImagePathList.get(lastIndex).equals("")) {
					imagebox.setImage(null);
				} else {
					Image image2 = new Image();
					int iw;
					int ih;
					int x = 0;
					int y = 0;
					if (rotationDegree == 90 || rotationDegree == 270) {
						if (bitmap_WH[0] > bitmap_WH[1]) {
							iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mWidth));
							ih = (int) image_box.mWidth;
						} else {
							iw = (int) image_box.mHeight;
							ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mHeight));
						}
						if (!(iw >= image_box.mHeight && ih >= image_box.mWidth)) {
							x = (int) ((image_box.mWidth - iw) / 2.0);
							y = (int) ((image_box.mHeight - ih) / 2.0);
						}
					} else {
						if (bitmap_WH[0] > bitmap_WH[1]) {
							iw = (int) (bitmap_WH[0] / (bitmap_WH[1] * 1.0 / image_box.mHeight));
							ih = (int) image_box.mHeight;
						} else {
							iw = (int) image_box.mWidth;
							ih = (int) (bitmap_WH[1] / (bitmap_WH[0] * 1.0 / image_box.mWidth));
						}
						if (!(ih >= image_box.mHeight && iw >= image_box.mWidth)) {
							x = (int) ((image_box.mWidth - iw) / 2.0);
							y = (int) ((image_box.mHeight - ih) / 2.0);
						}
					}
					image2.setHeight(ih);
					image2.setWidth(iw);
					image2.setX(x);
					image2.setY(y);
					image2.setRotation(rotationDegree);
					image2.setFileName(mImagePathList.get(lastIndex));
					image2.setId(Utils.getMd5ByFile(new File(mImagePathList.get(lastIndex))));
					if (resultInfoJsonList != null && resultInfoJsonList.size() > 0) {
						if (resultInfoJsonList.get(lastIndex).has("origin_download_info")) {
							image2.setOriginal(false);
							image2.setOriginalHeight(resultInfoJsonList.get(lastIndex)
									.getInt("origin_height"));
							image2.setOriginalWidth(resultInfoJsonList.get(lastIndex)
									.getInt("origin_width"));
						} else {
							image2.setOriginal(true);
						}
					}
					imagebox.setImage(image2);
				}
				imagebox.setRotation(0.0);
				imageboxs.add(imagebox);
				ArrayList<Textbox> textboxs = new ArrayList<>();
				page = new Page();
				ArrayList<Decoration> decorations = new ArrayList<>();
				ArrayList<Color> colorboxs = new ArrayList<>();
				ArrayList<Shading> shadingboxs = new ArrayList<>();
				page.setHeight(page_list.get(0).getHeight());
				page.setWidth(page_list.get(0).getWidth());
				page.setImagebox_list(imageboxs);
				page.setTextbox_list(textboxs);
				page.setDecoration_list(decorations);
				page.setColorbox_list(colorboxs);
				page.setShadingbox_list(shadingboxs);
				page.setTemplate_name("copyright.default");
				page.setNum("copyright");
				page.setBackground_color("#fff");
				page.setType(8);
				this.photoBook.setCopyright(page);
			}

			File FileDir = Constants.getDirByName(
					PhotoBooksListActivity.this,
					Constants.tmp);
			String fileName = "mimo_"
					+ System.currentTimeMillis();

			File file1 = new File(FileDir, fileName);
			String pathUrl = getImageUrls(page,
					file1.getAbsolutePath(), targetWidth, targetHeight);
			int length1 = list.size();
			application_photoBookBeans.add(new PhotoBookBean(pathUrl, length1, false));
			bitMapList.add(pathUrl);

			// 预览图
			String preview = "mimopreview_"
					+ System.currentTimeMillis();
			File file2 = new File(FileDir, preview);
			String previewpath = getImageUrlsTopreivew(page,
					file2.getAbsolutePath(), targetWidth,
					targetHeight);
			previewList.add(previewpath);
			photoBook.setPage_count(bitMapList.size() - 1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		newCropImg = new JSONArray(bitMapList).toString();
		previewnewCropImg = new JSONArray(previewList).toString();
		String statuslist = gson.toJson(photoBook);
		ContentValues values = new ContentValues();
		values.put("_statuslist", statuslist);
		values.put("_cropimg", newCropImg);
		values.put("_cropimgtopreview", previewnewCropImg);
		try {
			mDbManager.update("cardstate", new String[] { "_workid" },
					new String[] { "" + ID }, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		price_six = getPrice(bookType, mPaperType, mBinding, worksPage, 6);
		final boolean refreshHere = updateAdapter;
		// list is shared with the pager and the strip, so it is refilled on the main thread in the
		// same step that tells their adapters.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		list.clear();
		for (int i = 0; i < application_photoBookBeans.size(); i++) {
			list.add(application_photoBookBeans.get(i));
		}
		// Only the odd-count path of mode 1 updates the adapter here and shows the text message.
		// All other paths refresh through the handler's message 6.
		if (refreshHere) {
			ViewPagerAdapter.setData(list);
			selectPhotoNot(getResources().getString(R.string.photobooklist_text6));
		} else {
			handler.handleMessage(handler.obtainMessage(6));
		}
			}
		});
	}

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //获取template页
    public Page newBlankPage() {
        getTarget_WH();
        mDbManager = DBManager.getInstance(PhotoBooksListActivity.this);
        mDbManager.open();
        JSONObject targetJO = null;
        try {
            String mtd = "product_id";
            String mtdv = "" + bookType;
            Cursor cursor = mDbManager.find("bookformat", new String[]{mtd}, new String[]{mtdv}, null, null, null);
            String format = cursor.getString(cursor.getColumnIndex("format"));
            targetJO = new JSONObject(format);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<ImagePage> objects = ImagePage.getPages(targetJO, worksPage, worksPage);
        ImagePage imagePage = null;
        for (int i = 0; i < objects.size(); i++) {
            ImagePage o = objects.get(i);
            if (o.mName.equals("default")) {
                imagePage = o;
            }
        }

        ArrayList<Imagebox> imageboxList = new ArrayList<Imagebox>();
        ImagePage.ImageBox iiBox = imagePage.mImageBoxs.get(0);
        Imagebox imagebox = new Imagebox();
        imagebox.setWidth(iiBox.mWidth);
        imagebox.setHeight(iiBox.mHeight);
        imagebox.setX(iiBox.mX);
        imagebox.setY(iiBox.mY);
        imagebox.setName(iiBox.mName);
        imagebox.setIndex(iiBox.mIndex);
        imagebox.setRotation(0.0);
        imageboxList.add(imagebox);

        ArrayList<Textbox> textboxList = new ArrayList<Textbox>();
        ArrayList<Decoration> decorationList = new ArrayList<Decoration>();
        ArrayList<Color> colorList = new ArrayList<Color>();
        ArrayList<Shading> shadingList = new ArrayList<Shading>();

        Page page = new Page();
        page.setHeight(photoBook.getPage_list().get(0).getHeight());
        page.setWidth(photoBook.getPage_list().get(0).getWidth());
        page.setImagebox_list(imageboxList);
        page.setTextbox_list(textboxList);
        page.setDecoration_list(decorationList);
        page.setColorbox_list(colorList);
        page.setShadingbox_list(shadingList);
        page.setTemplate_name("copyright.default");
        page.setNum("copyright");

        page.setBackground_color("#fff");
        page.setType(8);

        File absolutePath = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
        String path = "mimo_" + System.currentTimeMillis();
        String url = new File(absolutePath, path).getAbsolutePath();
        String firstImageUrl = getImageUrls(page, url, targetWidth, targetHeight);
        list.add(new PhotoBookBean(firstImageUrl, list.size(), false));
        bitMapList.add(firstImageUrl);
        String path1 = "mimopreview_" + System.currentTimeMillis();
        String purl = new File(absolutePath, path1).getAbsolutePath();
        String pfirstImageUrl = getImageUrlsTopreivew(page, purl, targetWidth, targetHeight);
        previewList.add(pfirstImageUrl);
        return page;
    }

}
