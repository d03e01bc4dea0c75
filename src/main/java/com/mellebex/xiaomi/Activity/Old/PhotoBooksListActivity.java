package com.mellebex.xiaomi.Activity.Old;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.adapter.Old.ThumbnailAdapter;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Screen that lists the pages of a photo book as thumbnails in a RecyclerView and a ViewPager; it
 * handles its own clicks, the pager adapter's callbacks and page changes.
 */
public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private RelativeLayout rl_change;
    private ImageView displaylist_btn;
    private RelativeLayout rl_click;
    private TextView back;
    private RecyclerView thumbnail_recyclerView;

    private DBManager mDbManager;
    private String bookName;
    private int bookType;
    private int workId;
    private ArrayList<PhotoBookBean> list;
    private SharedPreferences sp;
    private Gson gson;

    /**
     * Holds the activity itself as its Context, so it lives exactly as long as this screen.
     */
    private Context context = this;
    private ImageView xiaotutuodongtishi;
    private ImageView datudianjitishi;
    private LinearLayout photobookmain;
    private LinearLayout placeanorder;
    private int cover;

    //获得缩图的宽度和高度
    private int targetWidth;
    private int targetHeight;
    /**
     * Kept beside statusList; both hold per-image data for the same book.
     */
    private ArrayList<JSONObject> resultInfoJsonList;
    private ArrayList<ImageAction> statusList;


    private ThumbnailAdapter mThumbnailAdapter;
    private String paperType;
    private String worksType;
    private int worksPage;
    private ArrayList<String> previewList;
    private ArrayList<String> bitMapList;
    private ArrayList<String> fileTraversal;
    private ArrayList<String> decorationid;
    private ArrayList<String> decorationpath;
    private ArrayList<String> shadingid;
    private ArrayList<String> shadingpath;
    private ViewPager thumbnailViewpage;
    private RelativeLayout mViewPagerBox;
    private ItemTouchHelper mItemTouchHelper;
    private TextView mPreview_iv;
    private TextView iv_queding;
    private String sizeType;
    private String coverType;
    private int mPaperType;
    private int mBinding;
    private Page curpage;
    String newCropImg;
    private String previewnewCropImg;
    private ArrayList<String> mImagePathList;
    private PopupWindow popwindow;
    public String currenturl;
    public ArrayList<String> photoid;
    ArrayList<PhotoBook> photoBookArrayList;
    TextView mBookName;
    int ID;
    ArrayList<Page> page_list;
    String bList;
    private PhotoBook photoBook;
    private ImageView mEditBookName;
    /**
     * Static, so this flag belongs to the class rather than one screen and keeps its value after
     * the activity is closed or recreated.
     */
    public static boolean isSort;
    /**
     * Static and created once when the class loads, so positions added here stay across activity
     * instances until they are removed.
     */
    public static ArrayList<Integer> Sortposition = new ArrayList<>();
    String bitmapStr;
    private TextView workspage;
    private RelativeLayout title_rl;
    LinearLayout mRight_LL;
    String photoBookJson;
    ArrayList<String> mAllPhotos;
    private String bpreviewList;
    private ProgressDialog progressDialog;
    /**
     * Separate from page_list, which has its own list of Page objects.
     */
    ArrayList<Page> all_page_list;
    ArrayList<String> mMd5list;
    private ArrayList<String> addFiles;
    ArrayList<OrderItem> orderItems;
    String statuslist;
    MyApplication getApp;
    Activity mActivity;
    AlertDialog alertDialog;
    String price_six;
    ArrayList<Page> page;
    String previewStr;
    String status;
    /**
     * Index of the page shown in the ViewPager; 0 is the first page.
     */
    public int mCurPosition = 0;
    /**
     * Starts false so a plain tap is not treated as a long press.
     */
    public boolean isLongClick = false;
    private boolean isClick = false;

    /**
     * The four download states use 0 to 3 and must stay distinct, because each one is a separate
     * state.
     */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;

    private ViewPagerThumbnailAdapter ViewPagerAdapter;
    MyApplication app;

}
