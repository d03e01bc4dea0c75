package com.mellebex.xiaomi.Activity.Old;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ThumbnailAdapter;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Color;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Shading;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.FileUtil;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.Utils;
import com.mellebex.xiaomi.widget.OnRecyclerItemClickListener;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {


    /**
     * Shown by both the thumbnail strip and the ViewPager. Any reordering must be applied here and
     * to bitMapList and previewList at the same indices, because all three are stored side by side
     * by position.
     */
    private ArrayList<PhotoBookBean> list;
    /**
     * 缩略图ids
     */
    private ArrayList<String> bitMapList;

    /**
     * 缩略图预览ids
     */
    private ArrayList<String> previewList;
    private ThumbnailAdapter mThumbnailAdapter;
    private ViewPagerThumbnailAdapter ViewPagerAdapter;
    private ViewPager thumbnailViewpage;
    private RecyclerView thumbnail_recyclerView;
    /**
     * Last page position seen by the ViewPager. onPageSelected compares against it to choose the
     * scroll direction, and tapping the add slot also sets it.
     */
    public int mCurPosition = 0;
    int ID;
    private Gson gson;
    private PhotoBook photoBook;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set to true while a drag is active and cleared in clearView. It is public, so other
     * components may read it to tell a drag apart from a click.
     */
    public boolean isLongClick = false;
    private int bookType;
    private int worksPage;
    private SharedPreferences sp;
    private ImageView xiaotutuodongtishi;
    private RelativeLayout mViewPagerBox;
    private DBManager mDbManager;
    String bList;
    private String bpreviewList;
    String photoBookJson;
    private int targetHeight;
    private int targetWidth;
    ArrayList<Page> page;
    ArrayList<Page> page_list;
    private ArrayList<String> mImagePathList;
    private ArrayList<JSONObject> resultInfoJsonList;
    /**
     * 是否为viewpage选中
     */
    private boolean isClick = false;
    /**
     * Set after any message that reloads the adapters with new data (what = 2, 5, 6, 7).
     */
    boolean hasmodify;

    /**
     * The Handler is bound to the looper of the thread that creates the activity, so every case
     * below runs on the UI thread. It is safe to touch views here even when background work posts
     * the message.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                // what = 10 starts thumbnail generation. The other codes are UI updates posted
                // once some work finishes.
                case 10:
                    shengchengsuoluetu();
                    break;
                // what = 1 builds the whole editing UI once the data is loaded. It must run before
                // any of the codes 2, 5, 6 or 7, because those dereference mThumbnailAdapter and
                // ViewPagerAdapter, which are created only here.
                case 1:
                    ((DefaultItemAnimator) thumbnail_recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    // Change animations are turned off so that the frequent notifyDataSetChanged
                    // calls (on every page change and after drags) do not make the thumbnails
                    // flicker.
                    thumbnail_recyclerView.getItemAnimator().setChangeDuration(0);
                    //缩略图recyclerView
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoBooksListActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    thumbnail_recyclerView.setLayoutManager(linearLayoutManager);
                    mThumbnailAdapter = new ThumbnailAdapter(PhotoBooksListActivity.this, list, bookType);
                    // The touch listener is registered before mItemTouchHelper is assigned. That
                    // works because onItemLongClick reads the field only when a long press
                    // happens, by which time the assignment below has run.
                    thumbnail_recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(thumbnail_recyclerView) {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder vh) {

                            // Position list.size() is one past the last page, so it can only be
                            // the trailing add-page slot that the adapter draws.
                            if (vh.getLayoutPosition() == list.size()) {

                                //添加按钮
                                if (photoBook.getPage_count() >= getMaxWorkPage()) {
                                    Toast.makeText(PhotoBooksListActivity.this, getResources().getString(R.string.toast_text40), Toast.LENGTH_SHORT).show();

                                } else {
                                    // Request code 14 identifies this add-page flow when the
                                    // gallery returns its result.
                                    openGallery(getMaxWorkPage() - photoBook.getPage_count(), 14);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
                                    MiStatInterface.recordCountEvent("Editpage", "Addpage_Click", map);
                                    // Records the add slot as the current position, so the page
                                    // selected after the new pages arrive counts as a move
                                    // backwards or forwards from the end.
                                    mCurPosition = vh.getLayoutPosition();
                                }

                            } else {
                                // Set before setCurrentItem, because onPageSelected fires
                                // synchronously from it and must see the flag in order to skip the
                                // strip scroll.
                                isClick = true;
                                thumbnailViewpage.setCurrentItem(vh.getLayoutPosition());
                            }

                        }

                        @Override
                        public void onItemLongClick(RecyclerView.ViewHolder vh) {
                            if (vh.getLayoutPosition() != (photoBook.getPage_count() + 1) && vh.getLayoutPosition() != 0

                                    ) {
                                isLongClick = true;
                                // Dragging starts only through this explicit call, because
                                // isLongPressDragEnabled returns false. The exclusions above
                                // therefore decide which items can be dragged.
                                mItemTouchHelper.startDrag(vh);

                                Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // A short 70 ms vibration confirms that the drag has started.
                                vb.vibrate(70);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
                                MiStatInterface.recordCountEvent("Editpage", "ItemLong_Click", map);
                            }

                        }
                    });
                    mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                        @Override
                        public boolean isLongPressDragEnabled() {
                            // Turned off so ItemTouchHelper does not start drags by itself.
                            // Otherwise every item, including the cover and the add slot, would be
                            // draggable.
                            return false;
                        }

                        @Override
                        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                            // A grid allows dragging in all four directions. The linear strip set
                            // up above allows only horizontal moves, and no swipe directions are
                            // given, so swipe-to-dismiss never fires.
                            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                            } else {
                                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                            }

                        }

                        // Called for each step of a drag over a neighbouring item. Only adjacent
                        // moves (from and to one apart) reach the special branches, since each of
                        // them tests an exact pair of positions. The method returns true in every
                        // path, so ItemTouchHelper always treats the move as accepted, including
                        // moves it ignores.
                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                            int fromPosition = viewHolder.getAdapterPosition();
                            int targetPosition = target.getAdapterPosition();
                            if (targetPosition - 2 >= photoBook.getPage_list().size() + 1) {
                                return true;
                            } else if (targetPosition == 0 || fromPosition == 0) {
                                return true;
                            } else {
                                // Reads the front cover's original image size before any exchange.
                                // This code assumes the cover has at least one image box holding
                                // an image, and fails otherwise. The names follow the getters:
                                // `Weight` holds the width.
                                int Height = photoBook.getFront_cover().getImagebox_list().get(0).getImage().getOriginalHeight();
                                int Weight = photoBook.getFront_cover().getImagebox_list().get(0).getImage().getOriginalWidth();
                                if (fromPosition < targetPosition) {
                                    // Walks the dragged item one step at a time towards the
                                    // target. For a single-step drag the loop body runs once with
                                    // i == fromPosition.
                                    for (int i = fromPosition; i < targetPosition; i++) {
                                        if (fromPosition == photoBook.getPage_count() - 1 && targetPosition == photoBook.getPage_count()) {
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
                                            Collections.swap(list, i, i + 1);

                                            Collections.swap(bitMapList, i, i + 1);
                                            Collections.swap(previewList, i, i + 1);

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
                                            Page fromPage = photoBook.getFront_cover();
                                            Page targetPage = photoBook.getTitle_page();
                                            // Captured before the pages are exchanged, while the
                                            // title page still holds its own image. This code
                                            // assumes the title page has an image box with an
                                            // image.
                                            int tempHeight = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalHeight();
                                            int tempWeight = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalWidth();
                                            Page oldFrontCover = null;
                                            Page oldTitlePage = null;

                                            // Deep copies keep each page's template name and text
                                            // boxes before they are reassigned and their lists
                                            // replaced. If the copy fails they stay null, and the
                                            // lookups below that read them then throw.
                                            try {
                                                oldFrontCover = (Page) fromPage.deepCopy();
                                                oldTitlePage = (Page) targetPage.deepCopy();
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }

                                            fromPage.setType(9);
                                            photoBook.setTitle_page(fromPage);
                                            targetPage.setType(3);
                                            photoBook.setFront_cover(targetPage);


                                            // Each page's photo file name is taken first. A page
                                            // with no photo falls back to a fixed template-like
                                            // name, so the emptiness checks below never see "" in
                                            // that case.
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
                                            resultInfoJsonList = new ArrayList<>();
                                            page_list = photoBook.getPage_list();
                                            getTarget_WH();
                                            String format = null;
                                            JSONObject formatJsonObject = null;
                                            try {
                                                // Looks up the layout definitions stored for this
                                                // product's format (bookType). On any failure
                                                // formatJsonObject stays null and is still passed to
                                                // ImagePage.getPages below. The cursor is closed
                                                // only when parsing succeeds.
                                                Cursor test_bookformat = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{bookType + ""}, null, null, null);
                                                format = test_bookformat.getString(test_bookformat.getColumnIndex("format"));

                                                formatJsonObject = new JSONObject(format);
                                                test_bookformat.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Type 0 asks getPages for the cover layouts. The
                                            // matching template is the one whose "cover." + name
                                            // equals the old cover's template name. If none
                                            // matches, choosePic stays null and the next use
                                            // throws.
                                            ArrayList<ImagePage> cover = ImagePage.getPages(formatJsonObject, 0, worksPage);
                                            ImagePage choosePic = null;
                                            for (int j = 0; j < cover.size(); j++) {
                                                if (("cover." + (cover.get(j)).mName).equals(oldFrontCover.getTemplate_name())) {
                                                    choosePic = cover.get(j);
                                                }
                                            }
                                            ArrayList<Imagebox> imagebox_list0 = new ArrayList<>();
                                            // Only the first image box of the template is used.
                                            // The new cover therefore ends up with exactly one
                                            // image box placed at the template's box position and
                                            // size.
                                            ImagePage.ImageBox oldBP = choosePic.mImageBoxs.get(0);
                                            Imagebox newIB = new Imagebox();
                                            newIB.setWidth(oldBP.mWidth);
                                            newIB.setHeight(oldBP.mHeight);
                                            newIB.setX(oldBP.mX);
                                            newIB.setY(oldBP.mY);
                                            newIB.setName(oldBP.mName);
                                            newIB.setIndex(oldBP.mIndex);

                                            // Fits the photo to the box so the short side fills it
                                            // and the long side overflows. Offsets centre the
                                            // image when it falls short. For 90 or 270 degree EXIF
                                            // rotation, the box's width and height are used the
                                            // other way round.
                                            if (!coverPage_bak_path.equals("")) {
                                                int[] pathsize = Utils.getBitmapWH(coverPage_bak_path);
                                                int currentorientation = FileUtil.exifRotateAngle(coverPage_bak_path);
                                                int drawable_width = 0;
                                                int drawable_height = 0;

                                                int X = 0;
                                                int Y = 0;
                                                // Rotated case. With a 4000x3000 source in a 600x400
                                                // box, the width becomes 4000/(3000/600) = 800 and
                                                // the height becomes 600. 800 is at least the box
                                                // height of 400, and 600 equals the box width, so X
                                                // = Y = 0.
                                                if (currentorientation == 90 || currentorientation == 270) {
                                                    if (pathsize[0] > pathsize[1]) {
                                                        // A double cast is needed here. Integer division
                                                        // would truncate the ratio, for example 3000/600 = 5
                                                        // but 3000/700 = 4, which would scale the image
                                                        // wrongly.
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
                                                    // Unrotated case. With a 4000x3000 source in a
                                                    // 600x400 box, the height is set to 400 and the
                                                    // width to 4000/(3000/400) = 533. The height fills
                                                    // the box, but 533 < 600, so the second check
                                                    // re-centres it: X = (600 - 533)/2 = 33 and Y = 0.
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
                                                    // This second check runs after the first and can
                                                    // overwrite its zero offsets. Whenever either
                                                    // drawable side falls short of its box side, both
                                                    // offsets are recomputed as centring values.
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
                                                // The EXIF angle is stored on the image so that
                                                // rendering can rotate it. The width and height
                                                // above are already swapped to match.
                                                newImage.setRotation(currentorientation);
                                                newImage.setFileName(coverPage_bak_path);
                                                // The original size is the one read from the front
                                                // cover before the exchange, not the file's own
                                                // size.
                                                newImage.setOriginalWidth(Weight);
                                                newImage.setOriginalHeight(Height);
                                                // The image id is the MD5 of the file contents, so
                                                // the same photo gets the same id wherever it is
                                                // used.
                                                newImage.setId(Utils.getMd5ByFile(new File(coverPage_bak_path)));
                                                newIB.setImage(newImage);
                                            }
                                            newIB.setRotation(0.0);
                                            imagebox_list0.add(newIB);

                                            ArrayList<Textbox> textbox_list0 = new ArrayList<>();
                                            ArrayList<Decoration> decoration_list0 = new ArrayList<>();
                                            ArrayList<Color> color_list0 = new ArrayList<>();
                                            ArrayList<Shading> shading_list0 = new ArrayList<>();
                                            // Both rebuilt pages take their size from
                                            // page_list[0]. This assumes the book has at least one
                                            // ordinary page.
                                            targetPage.setHeight(page_list.get(0).getHeight());
                                            targetPage.setWidth(page_list.get(0).getWidth());
                                            targetPage.setImagebox_list(imagebox_list0);
                                            // The cover's text boxes are carried over from the
                                            // saved copy. Decorations, colour boxes and shading
                                            // are reset to empty lists, and the background becomes
                                            // "#fff".
                                            targetPage.setTextbox_list(oldFrontCover.getTextbox_list());
                                            targetPage.setDecoration_list(decoration_list0);
                                            targetPage.setColorbox_list(color_list0);
                                            targetPage.setShadingbox_list(shading_list0);
                                            targetPage.setType(3);
                                            targetPage.setNum("front_cover");
                                            targetPage.setBackground_color("#fff");

                                            targetPage.setTemplate_name("cover." + choosePic.mName);
                                            // Each rendered thumbnail and preview gets a new file
                                            // in the tmp directory, named with the current time in
                                            // milliseconds. Two renders within the same
                                            // millisecond would produce the same name. The
                                            // prefixes differ ("mimo_", "mimopreview_"), so a
                                            // thumbnail and its preview never collide.
                                            File fileTemp = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                                            String path_page_1_temp = "mimo_" + System.currentTimeMillis();
                                            String path_page_1 = new File(fileTemp, path_page_1_temp).getAbsolutePath();
                                            String abPath1 = getImageUrls(targetPage, path_page_1, targetWidth, targetHeight);
                                            // The second argument is the list size at the time of
                                            // the call, not the position 0 being set.
                                            list.set(0, new PhotoBookBean(abPath1, list.size(), false));
                                            bitMapList.set(0, abPath1);
                                            String path_page_preview_1_temp = "mimopreview_" + System.currentTimeMillis();
                                            String path_page_preview_1 = new File(fileTemp, path_page_preview_1_temp).getAbsolutePath();
                                            String abPath1Pre = getImageUrlsTopreivew(targetPage, path_page_preview_1, targetWidth, targetHeight);
                                            previewList.set(0, abPath1Pre);


                                            // Type 1 asks getPages for the "page.right." layouts
                                            // used for the title page. choosePic is reused, so if
                                            // no template matches it keeps the cover template
                                            // found above.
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
                                                newImage1.setOriginalHeight(tempHeight);
                                                newImage1.setOriginalWidth(tempWeight);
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
                                            // The title page rebuilt from the old cover drops
                                            // every text box. Only the cover keeps text, copied
                                            // from the old cover.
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
                                            // This branch uses the prefix "mimotopreview_", while
                                            // the matching branch below uses "mimopreview_". Both
                                            // are still distinct from the "mimo_" thumbnail name.
                                            String path_page_preview_1_temp1 = "mimotopreview_" + System.currentTimeMillis();
                                            String path_page_preview_11 = new File(fileTemp1, path_page_preview_1_temp1).getAbsolutePath();
                                            String abPath11Pre = getImageUrlsTopreivew(fromPage, path_page_preview_11, targetWidth, targetHeight);
                                            previewList.set(1, abPath11Pre);

                                        } else {
                                            // An ordinary move between two body pages. The UI
                                            // lists swap at i and i + 1, and page_list swaps at
                                            // the same pair shifted by 2, because list positions 0
                                            // and 1 are the cover and the title page.
                                            Collections.swap(list, i, i + 1);
                                            Collections.swap(bitMapList, i, i + 1);
                                            Collections.swap(previewList, i, i + 1);
                                            Collections.swap(photoBook.getPage_list(), i - 2, i + 1 - 2);
                                        }

                                    }
                                } else {
                                    // Dragging backwards mirrors the forward cases step by step,
                                    // moving from fromPosition down to targetPosition.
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
                                            // Reads the title page's original image size before
                                            // the exchange. This assumes the title page holds an
                                            // image.
                                            int tempHeight = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalHeight();
                                            int tempWeight = photoBook.getTitle_page().getImagebox_list().get(0).getImage().getOriginalWidth();

                                            // In this direction the variables keep the same roles
                                            // as the forward case: fromPage is the current front
                                            // cover and targetPage is the current title page. The
                                            // rebuild is therefore identical.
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
                                            // Unlike the forward branch, the types are not set at
                                            // this point. They are assigned when each page is
                                            // rebuilt below.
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
                                            // Unlike the forward branch, resultInfoJsonList is not
                                            // reset here.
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
                                                // In this direction the new cover gets the title
                                                // page's original size and the new title page gets
                                                // the cover's. The forward branch assigns them the
                                                // other way round.
                                                newImage.setOriginalWidth(tempWeight);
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
                                                newImage1.setOriginalWidth(Weight);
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
                                            // page_list swaps are offset by 2, matching the
                                            // forward case. For i = 3 the swap is between
                                            // page_list[1] and page_list[0].
                                            Collections.swap(photoBook.getPage_list(), i - 2, i - 1 - 2);
                                        }
                                    }

                                }
                                // The whole book is saved after every accepted step, not only when
                                // the drag ends. Page data, thumbnail paths and preview paths are
                                // written together so the three columns stay aligned by position.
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


                                // The row to update is chosen by this work's ID.
                                mDbManager.update("cardstate", new String[]{"_workid"},
                                        new String[]{ID + ""}, contentValuesCard);

                                // Notifies the adapter of the move even when the branch at 180 or
                                // 182 returned early. Those paths skip this block, so the adapter
                                // is told only about moves that changed the data.
                                mThumbnailAdapter.notifyItemMoved(fromPosition, targetPosition);
                                ViewPagerAdapter.notifyDataSetChanged();
                                // Remembers that the user has reordered pages at least once and
                                // hides the drag hint. commit() writes synchronously on the UI
                                // thread.
                                sp.edit().putBoolean("isFirstMovePhotoBooks", true).commit();
                                xiaotutuodongtishi.setVisibility(View.GONE);

                            }
                            return true;
                        }

                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                        }

                        @Override
                        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                            // Any selection change sets the flag, including the change back to
                            // idle at the end of a drag. clearView runs after that and clears it.
                            isLongClick = true;
                            super.onSelectedChanged(viewHolder, actionState);

                        }

                        @Override
                        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                            super.clearView(recyclerView, viewHolder);
                            // Resets any highlight colour applied to the item during the drag.
                            viewHolder.itemView.setBackgroundColor(0);
                            // This refreshes unless the list is idle and also in the middle of a
                            // layout pass. Calling notify during a layout pass would throw an
                            // IllegalStateException in RecyclerView.
                            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout()) {
                                mThumbnailAdapter.notifyDataSetChanged();
                            }
                            isLongClick = false;
                        }
                    });
                    mItemTouchHelper.attachToRecyclerView(thumbnail_recyclerView);
                    thumbnail_recyclerView.setAdapter(mThumbnailAdapter);
                    //缩略图viewpager
                    ViewPagerAdapter = new ViewPagerThumbnailAdapter(list, PhotoBooksListActivity.this, PhotoBooksListActivity.this);
                    thumbnailViewpage.setAdapter(ViewPagerAdapter);
                    // Touches on the surrounding box are forwarded to the ViewPager, so swipes
                    // that start beside the visible page still turn it.
                    mViewPagerBox.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            return thumbnailViewpage.dispatchTouchEvent(event);
                        }
                    });
                    thumbnailViewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        public void onPageSelected(int position) {
                            if (!isClick) {
                                // Position 0 is excluded from the directional cases, so selecting
                                // the cover scrolls exactly to position 0.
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
                            // The flag covers exactly one page selection. It is always cleared
                            // here, whether or not the scroll was skipped.
                            isClick = false;
                            // A full refresh lets the strip redraw which thumbnail is highlighted
                            // for the new page.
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
                    // Hides the progress dialog shown while the editing UI was being built.
                    CustomProgress.disms();
                    break;
                case 2:
                    // Codes 2, 6 and 7 do the same thing: both adapters get the current list and
                    // the book is marked as modified.
                    ViewPagerAdapter.setData(list);
                    mThumbnailAdapter.setData(list);
                    mThumbnailAdapter.notifyDataSetChanged();
                    hasmodify = true;
                    CustomProgress.disms();
                    break;
                // Codes 3 and 4 only close the progress dialog, without touching the adapters or
                // hasmodify.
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
                    isClick = false;
                    thumbnailViewpage.setCurrentItem(photoBook.getPage_count());
                    hasmodify = true;
                    CustomProgress.disms();
                    break;
                case 6:
                    ViewPagerAdapter.setData(list);
                    mThumbnailAdapter.setData(list);
                    mThumbnailAdapter.notifyDataSetChanged();
                    hasmodify = true;
                    CustomProgress.disms();
                    break;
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
            // Calls the base Handler implementation after the switch has run.
            super.handleMessage(msg);
        }
    };

}
