/*
 * Renders one photo-book page in a custom view and turns touch gestures into edits of the page
 * model. Positions are stored in page units and drawn in view pixels by multiplying by the static
 * scale factor, which is the view width divided by the ImagePage width. setPage, setImagePage and
 * setImageAction load the models. onLayout then rebuilds each photo and decoration Matrix from the
 * model, onDraw paints every layer from the model, and the gesture listeners update both the
 * selected Image or Decoration fields and its Matrix. Selection state such as isPhoto,
 * isSelectText, mHasSelect and the selected indices is shared by the hit tests, the drawing and
 * the edit commands. The context is cast to EditPhotoBookActivity in drawing and gesture code.
 */
package com.mellebex.xiaomi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.mellebex.xiaomi.Activity.Old.EditPhotoBookActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.base.SignalHandler;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.Shading;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The view must be created from an EditPhotoBookActivity context, because onDraw, onTouchEvent and
 * the gesture listeners cast mContext to that class. setPage must run before the first draw,
 * because onDraw reads mPage without a null check.
 */
public class EditPhotoBookView extends View {
    /**
     * Message code handled by UIHandler. startLongClickJudge posts it with a one second delay, and
     * endLongClickJudge removes it if the touch ends first.
     */
    private static final int MSG_LONG_CLICK = 0;
    private static final String TAG = "EditPhotoBookView";

    //预览控件宽度与页面宽度的比例
    public static float mScale = 1;
    /**
     * mScale, declared just above, is static, so every instance of this view shares it. onLayout
     * and setImagePage set it to view width divided by the ImagePage width. For a 1080 px wide
     * view and a page 210 units wide, it is about 5.14, and a box at x = 20 is drawn at about
     * 102.9 px.
     */
    public static Page p;
    //触摸模式
    final int MODE_NONE = -1;
    final int MODE_DRAG = 0;
    final int MODE_ZOOM = 1;
    final int MODE_ICON = 2;
    final int MODE_PHOTO = 3;
    final int MODE_TEXT = 4;
    /**
     * The mode starts at MODE_NONE. onDown sets MODE_ICON, MODE_TEXT, MODE_DRAG or MODE_PHOTO.
     * UIHandler only acts on its long-click message while the mode is MODE_DRAG.
     */
    int mMode = MODE_NONE;

    Context mContext;
    //当前正在编辑的页
    ImagePage mImagePage;
    /**
     * The ImagePage decides whether image boxes, text and decorations are drawn at all, since
     * onDraw skips them while it is null. Its mWidth fixes mScale, and its first mTextBox entry
     * supplies the alignment and font size.
     */
    ImagePage mLastImagePage;

    //记录编辑图片模块的状态
    ImageAction mImageStatus;
    /**
     * Page model being edited. Every drag, zoom, fill, adapt or rotate writes page-unit
     * coordinates back into its Image, Textbox or Decoration objects, so a later onLayout rebuilds
     * the same picture from them.
     */
    private Page mPage;

    /**
     * Paint used for bitmaps and for the grey empty-box fill. The colour set for an empty box
     * stays on this paint for later bitmap draws.
     */
    Paint mPaint;
    /**
     * Paint used both for text and for the coloured selection bands. onDraw resets its style and
     * path effect before each text draw, so frame settings do not leak into the glyphs.
     */
    private TextPaint textPaint;

    //触摸坐标
    int mPreX;
    /**
     * Coordinates of the last onDown, in view pixels. The hit tests, isTouchIcon and the
     * long-click check read these fields and ignore their own x and y parameters.
     */
    int mPreY;

    //所见控件宽高
    int mWidth;
    /**
     * View size in pixels, taken from the bounds in onLayout. It stays 0 until the first layout,
     * which is why setImagePage only computes the scale when it is non-zero.
     */
    int mHeight;

    //触摸
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Both detectors receive every touch event from onTouchEvent, the scale detector first.
     */
    private final GestureDetector simpleOnGestureListener;

    boolean mIsBack = false;
    private UIHandler mHandler;
    //是否正在判断长按
    boolean mLongClick = false;
    //长按判断范围
    private int mLongClickDistance;
    //长按起点
    int mLongClickX;
    /**
     * Start point of a long-press check, in view pixels. UIHandler only reacts if mPreX and mPreY
     * are still within mLongClickDistance of it on both axes. mLongClick is true only between
     * startLongClickJudge and endLongClickJudge.
     */
    int mLongClickY;
    /**
     * The three arrays have six slots each and are indexed like mImageStatus.mImageList, so that
     * list must not hold more than six entries. mImageUrls remembers which URL each bitmap was
     * decoded from, so initBitmap can skip decoding again.
     */
    String[] mImageUrls = new String[6];
    Bitmap[] mImageBitmaps = new Bitmap[6];
    Matrix[] mImageMatrixs = new Matrix[6];

    final Handler shandler = new Handler();

    //双指缩放
    float mPreK;
    /**
     * During a pinch, mPreDistance holds the previous finger span, and each onScale divides the
     * new span by it. On an icon touch, onDown instead stores the slope and distance from the
     * touch to the box origin in mPreK and mPreDistance.
     */
    float mPreDistance;
    private float mNewPreDistance;

    /**
     * Gate for the move and rotate commands: rotate, translate and phtoTranslate return at once
     * while it is false. The hit tests set it to true, and onDown clears it when a touch hits
     * nothing.
     */
    public boolean mHasSelect = true;
    /**
     * isPhoto and isSelectText pick what is selected. The hit tests set at most one of them to
     * true at a time. isPhoto also turns on the selection frame in onDraw and enables scroll
     * dragging and pinch zoom.
     */
    public boolean isPhoto = true;
    public boolean isSelectText = false;
    float mSelectX = 0;
    float mSelectY = 0;
    /**
     * Index of the decoration moved by translate. It stays -1 until isSelectPendants hits a
     * decoration, so translate needs a prior decoration selection.
     */
    int mNeedBring = -1;
    /**
     * Selected decoration for rotate, which only uses it when it lies inside the decoration bitmap
     * list. The value -1 means none.
     */
    int mSelectPendants = -1;

    //图片框操作
    String mAddImageText;
    /**
     * The placeholder paint and the text width and height in pixels are measured once in the
     * constructor.
     */
    Paint mAddImageTextPaint;
    float mAddImageTextWidth;
    float mAddImageTextHeight;
    Bitmap mAddImageIconBmp;
    Bitmap mSelectIcon;
    /**
     * Set by isSelectPhoto to the selected box's Matrix object from mImageBoxMatrixList, so later
     * resets of that list entry are seen through this field.
     */
    public Matrix mselectImageMatrix;
    public Bitmap mselectImageBitmap;
    Bitmap mAccuracyhintsIconBmp;
    /**
     * Side lengths in pixels read from dimension resources. The add-photo and precision-hint icons
     * are scaled to squares of these sizes.
     */
    int mAddImageIconLen;
    int mAccuracyhintsIconLen;
    /**
     * Index of the selected image box, shared by the photo lists, the box list and the frame drawn
     * in onDraw. It starts at 0, so photo commands act on the first box before any touch.
     */
    public int mSelectPhotoIndex = 0;
    ArrayList<String> mPhotoUrls;
    /**
     * mPhotoBitmapList, mPhotoMatrixList and mImageBoxMatrixList run parallel to
     * mPage.getImagebox_list(): entry i belongs to box i. A null bitmap entry keeps an empty box's
     * slot, so later indices do not shift.
     */
    public ArrayList<android.graphics.Bitmap> mPhotoBitmapList;
    ArrayList<android.graphics.Matrix> mPhotoMatrixList;
    ArrayList<android.graphics.Matrix> mImageBoxMatrixList;
    private ArrayList<android.graphics.Matrix> mTextBoxMatrixList;

    //Text操作
    String mAddTextboxText;
    /**
     * Paint for the fixed placeholder labels that onDraw writes into empty text boxes. onDraw
     * remeasures width and height for each label it draws.
     */
    Paint mAddTextBoxPaint;
    float mAddTextBoxWidth;
    float mAddTextBoxHeigth;
    public int mSelectTextIndex;


    //贴图操作
    ArrayList<Bitmap> mPendantBitmapList;
    /**
     * Parallel to mPage.getDecoration_list(): loadPendent appends one bitmap and one Matrix per
     * decoration in list order, and removePendant drops both at the same index. Index i of each
     * list belongs to decoration i.
     */
    ArrayList<Matrix> mPendantMatrixList;
    /**
     * Scratch array for Matrix.getValues, refilled by many methods. Read it right after filling
     * it, before calling anything else that fills it. Entries 0, 1, 3 and 4 hold the scale and
     * rotation terms, and 2 and 5 hold the translation.
     */
    float[] mValues = new float[9];
    private int sum = 0;
    /**
     * Main-thread handler: message 0 triggers requestLayout and invalidate, so onLayout rebuilds
     * matrices and the page redraws. Other codes, such as the 1 sent by loadPendent, reach it but
     * do nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                requestLayout();
                invalidate();
            }
        }
    };
    /**
     * mIconMatrix scales the control icon to mSelectIconLen and shifts it by half its length.
     * isTouchIcon reads the shift as the top-left corner of the touch square.
     */
    int mSelectIconLen;
    Matrix mIconMatrix;

    /**
     * Builds the gesture detectors and paints, measures the placeholder text and loads the icon
     * bitmaps. Dimension values are read before the init methods that scale icons to them.
     */
    public EditPhotoBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureListener());
        simpleOnGestureListener = new GestureDetector(mContext, new SimpleOnGestureListener());
        mHandler = new UIHandler(this);

        //绘图
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // TextPaint is needed because StaticLayout in onDraw takes one for wrapping text.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        //空白图片文本
        mAddImageText = "点击添加照片";
        mAddImageTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAddImageTextPaint.setTextSize(25f);
        mAddImageTextPaint.setColor(Color.WHITE);
        mAddImageTextWidth = mAddImageTextPaint.measureText(mAddImageText);
        Paint.FontMetrics fm_triangle_img = mAddImageTextPaint.getFontMetrics();
        // Height is descent minus ascent, where ascent is negative, rounded up. For ascent -23.2
        // and descent 6.1 this gives 29.3, which becomes 30.
        mAddImageTextHeight = (float) Math.ceil(fm_triangle_img.descent - fm_triangle_img.ascent);

        //长按判断范围
        mLongClickDistance = Utils.dip2px(mContext, 3f);

        // Same measuring as the photo placeholder, at text size 23 in black.
        mAddTextboxText = "这里添加文字";
        mAddTextBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAddTextBoxPaint.setTextSize(23f);
        mAddTextBoxPaint.setColor(getResources().getColor(R.color.black));
        mAddTextBoxWidth = mAddTextBoxPaint.measureText(mAddTextboxText);
        Paint.FontMetrics fm_triangle_s = mAddTextBoxPaint.getFontMetrics();
        mAddTextBoxHeigth = (float) Math.ceil(fm_triangle_s.descent - fm_triangle_s.ascent);

        //图标
        mAddImageIconLen = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_add_image_icon_len);
        // Both icon lengths must be read here, before initAddImageIcon and initAccuracyhintsIcon
        // scale their bitmaps to them.
        mAccuracyhintsIconLen = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_accuracy_hints_icon_len);
        initAddImageIcon();
        initAccuracyhintsIcon();

        //图片状态初始化
        for (int i = 0; i < mImageMatrixs.length; i++) {
            // Fills all six slots so initMatrix can reset a Matrix without a null check.
            mImageMatrixs[i] = new Matrix();
        }

        //图片框操作
        mPhotoUrls = new ArrayList<>();
        mPhotoBitmapList = new ArrayList<>();
        mPhotoMatrixList = new ArrayList<>();
        mImageBoxMatrixList = new ArrayList<>();
        // Lists start empty. setPage fills the photo and box lists, and loadPendent fills the
        // decoration lists.
        mTextBoxMatrixList=new ArrayList<>();

        //贴图
        mPendantBitmapList = new ArrayList<>();
        mPendantMatrixList = new ArrayList<>();

        //控制图标
        mSelectIconLen = getResources().getDimensionPixelOffset(R.dimen.select_image_select_icon_len);
        // mSelectIconLen is read just above, because initSelectIcon divides by the icon width and
        // scales to this length.
        initSelectIcon();
    }

    /**
     * Both axes are scaled by len over the bitmap width, which keeps the aspect ratio. The matrix
     * then shifts by minus half the length. For a 96 px wide icon and a length of 48, the scale is
     * 0.5 and the shift is (-24, -24). The shift uses integer division, so a length of 47 gives
     * -23.
     */
    public void initSelectIcon() {
        mSelectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_control);
        mIconMatrix = new Matrix();
        int mSelectIconW = mSelectIcon.getWidth();
        mIconMatrix.postScale((float) mSelectIconLen / mSelectIconW, (float) mSelectIconLen / mSelectIconW);
        mIconMatrix.postTranslate(-mSelectIconLen / 2, -mSelectIconLen / 2);
    }

    /**
     * createScaledBitmap stretches the decoded drawable to a square of mAddImageIconLen pixels,
     * without filtering and without keeping its aspect ratio.
     */
    public void initAddImageIcon() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.click_icon5);
        mAddImageIconBmp = Bitmap.createScaledBitmap(bitmap, mAddImageIconLen, mAddImageIconLen, false);
    }

    /**
     * Same square scaling as the add-photo icon, using the hint icon length.
     */
    public void initAccuracyhintsIcon() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prompt);
        mAccuracyhintsIconBmp = Bitmap.createScaledBitmap(bitmap, mAccuracyhintsIconLen, mAccuracyhintsIconLen, false);
    }

    /**
     * Returns the shared bitmap paint itself, so a caller's changes affect every later draw of
     * this view.
     */
    public Paint getPaint() {
        return mPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * Also stored in mLastImagePage. The first text box's mAlign maps 0 to LEFT, 1 to RIGHT and 2
     * to CENTER on mPaint, and any other value keeps the previous alignment. onLayout later sets
     * mPaint to RIGHT regardless.
     */
    public void setImagePage(ImagePage imagePage) {
        mImagePage = imagePage;
        mLastImagePage = mImagePage;
        if (mImagePage.mTextBox.size() > 0) {
            switch (mImagePage.mTextBox.get(0).mAlign) {
                case 0:
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    break;
                case 1:
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    break;
                case 2:
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    break;
            }
        }

        // Before the first layout mWidth is 0, so the scale is left to onLayout. This avoids a 0
        // or unset scale.
        if (mWidth != 0) {
            mScale = (float) mWidth / mImagePage.mWidth;
        }
    }

    /**
     * Decodes or re-matrixes every ImageAction slot, then reloads decorations from mPage, so
     * setPage must already have run. Selection is cleared afterwards.
     */
    public void setImageAction(ImageAction imageAction) {
        mImageStatus = imageAction;
        for (int i = 0; i < mImageStatus.mImageList.length; i++) {
            initBitmap(i);
        }

        //贴图操作
        loadPendent();
        mHasSelect = false;
    }

    /**
     * Replaces the page. All parallel photo, box and decoration lists are cleared, then one
     * identity Matrix pair and one bitmap slot are added per box. The matrices get real values
     * only when onLayout calls initPageMatrix.
     */
    public void setPage(Page page) {
        mPage = page;
        mPhotoMatrixList.clear();
        mImageBoxMatrixList.clear();
        mPhotoBitmapList.clear();
        mPendantBitmapList.clear();
        mPendantMatrixList.clear();
        for (int i = 0; i < mPage.getImagebox_list().size(); i++) {
            mPhotoMatrixList.add(new Matrix());
            mImageBoxMatrixList.add(new Matrix());
            initPageBitmap(i);
        }
        mHasSelect = true;
    }

    /**
     * Appends box i's photo to the parallel lists. A box without an Image still gets a null bitmap
     * and an empty URL, so indices stay aligned. It must be called in box order on lists that are
     * already in step.
     */
    public void initPageBitmap(int i) {
        Bitmap bitmap;
        ArrayList<Imagebox> list = mPage.getImagebox_list();
        if (list.get(i).getImage() == null) {
            mPhotoUrls.add("");
            mPhotoBitmapList.add(null);
            return;
        }
        mPhotoUrls.add(list.get(i).getImage().getFileName());
        // The file is decoded through Utils.decodeFile with bounds of 800 by 800.
        bitmap = Utils.decodeFile(list.get(i).getImage().getFileName(), 800, 800);
        // When decoding returns null, the file name is blanked so onDraw shows an empty box with
        // the add icon instead of a broken photo.
        if (bitmap == null) {
            list.get(i).getImage().setFileName("");
            mPhotoUrls.add("");
            mPhotoBitmapList.add(null);
        } else {
            mPhotoBitmapList.add(bitmap);
        }
    }

    /**
     * Rebuilds box i's two matrices from the model. The box Matrix scales page units by mScale and
     * then moves to the box's pixel origin. The photo Matrix is rebuilt from the Image fields.
     */
    public void initPageMatrix(int i) {
        mImageBoxMatrixList.get(i).reset();
        Imagebox imagebox = mPage.getImagebox_list().get(i);
        if (imagebox != null) {
            float scale = (float) (imagebox.getWidth() * mScale);
            mImageBoxMatrixList.get(i).postScale(mScale, mScale);
            mImageBoxMatrixList.get(i).postTranslate((float) imagebox.getX() * mScale, (float) imagebox.getY() * mScale);
            if (imagebox.getRotation() != 0) {
                mImageBoxMatrixList.get(i).postRotate((float) imagebox.getRotation(), (int) (imagebox.getX() * mScale + imagebox.getWidth() * scale / 2), (int) (imagebox.getY() * mScale + scale * imagebox.getHeight() / 2));
            }
        }

        if (mPhotoBitmapList.size() != 0) {
            mPhotoMatrixList.size();
        }
        // Reuses the existing photo Matrix when index i exists, so references to it stay valid.
        // Otherwise it appends one.
        if (mPhotoMatrixList.size() != 0 && mPhotoMatrixList.size() - 1 >= i) {
            mPhotoMatrixList.get(i).reset();
        } else {
            mPhotoMatrixList.add(new Matrix());
        }
        Image image = mPage.getImagebox_list().get(i).getImage();
        if (image != null) {
            Bitmap bitmap = mPhotoBitmapList.get(i);
            if (bitmap != null) {
                // This scale maps the bitmap's pixel width onto the image width in view pixels.
                // For an image 100 units wide at mScale 5 and an 800 px bitmap, the scale is
                // 0.625, and 800 × 0.625 = 500 px = 100 × 5. Image x and y are relative to the
                // box, because onDraw translates the canvas to the box corner first.
                float scale = image.getWidth() * mScale / bitmap.getWidth();
                mPhotoMatrixList.get(i).postScale(scale, scale);
                mPhotoMatrixList.get(i).postTranslate(image.getX() * mScale, image.getY() * mScale);
                if (image.getRotation() != 0) {
                    // The rotation comes after scale and translate, so the pivot is the image
                    // centre in the box's pixel frame: origin plus half the scaled bitmap size.
                    mPhotoMatrixList.get(i).postRotate(image.getRotation(), (int) (image.getX() * mScale + bitmap.getWidth() * scale / 2), (int) (image.getY() * mScale + scale * bitmap.getHeight() / 2));
                }
            }
        }
    }

    //贴图操作
    public void initPendantBmpAndMatrix(final Decoration decoration, int message) {
        // Loads the decoration file named by its id from the myfile folder under external storage.
        // It builds a Matrix the same way as for photos, appends both to the decoration lists and
        // posts the given message code to handler. The file must decode, because the scale step
        // reads the bitmap width.
        Bitmap bitmap = null;
        Matrix matrix = null;
        bitmap = Utils.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "myfile/" + "decoration" + decoration.getDecoration_id() + ".jpg", 800, 800);

        matrix = new Matrix();
        matrix.reset();
        float scale = (float) (decoration.getWidth() * mScale / bitmap.getWidth());
        matrix.postScale(scale, scale);
        matrix.postTranslate((float) (decoration.getX() * mScale), (float) (decoration.getY() * mScale));
        if (decoration.getRotation() != 0) {
            matrix.postRotate((float) (decoration.getRotation()), (int) (decoration.getX() * mScale + bitmap.getWidth() * scale / 2), (int) (decoration.getY() * mScale + scale * bitmap.getHeight() / 2));
        }
        mPendantBitmapList.add(bitmap);
        mPendantMatrixList.add(matrix);
        handler.sendEmptyMessage(message);
    }

    /**
     * Rebuilds an existing decoration Matrix in place after a scale change. It returns when the
     * bitmap list has no entry yet at that position, for example during a layout before
     * loadPendent has run.
     */
    public void initPendantMatrix(int position) {
        Matrix matrix = null;
        if (mPendantBitmapList.size() - 1 < position) {
            return;
        }
        Bitmap bitmap = mPendantBitmapList.get(position);
        Decoration decoration = mPage.getDecoration_list().get(position);
        matrix = mPendantMatrixList.get(position);
        matrix.reset();
        float scale = (float) (decoration.getWidth() * mScale / bitmap.getWidth());
        matrix.postScale(scale, scale);
        matrix.postTranslate((float) (decoration.getX() * mScale), (float) (decoration.getY() * mScale));
        if (decoration.getRotation() != 0) {
            matrix.postRotate((float) (decoration.getRotation()), (int) (decoration.getX() * mScale + bitmap.getWidth() * scale / 2), (int) (decoration.getY() * mScale + scale * bitmap.getHeight() / 2));
        }

    }

    /**
     * 初始化matrix矩阵
     */
    public void initMatrix(int position) {
        // Does the same for an ImageAction slot. It does nothing until that slot's bitmap has been
        // decoded by initBitmap.
        if (mImageBitmaps[position] == null) {
            return;
        }
        mImageMatrixs[position].reset();
        ImageAction.Image image = mImageStatus.mImageList[position];
        float scale = (float) (image.mWidth * mScale / mImageBitmaps[position].getWidth());
        mImageMatrixs[position].postScale(scale, scale);
        mImageMatrixs[position].postTranslate((float) (image.mX * mScale), (float) (image.mY * mScale));
        if (image.mAngle != 0) {
            mImageMatrixs[position].postRotate(image.mAngle, (int) (image.mX * mScale + mImageBitmaps[position].getWidth() * scale / 2), (int) (image.mY * mScale + scale * mImageBitmaps[position].getHeight() / 2));
        }
    }

    //贴图操作
    public void loadPendent() {
        // Clears the decoration bitmaps first, then loads each decoration in list order, so list
        // index i matches decoration i.
        clearPendantBitmap();
        if (mPage.getDecoration_list().size() > 0) {
            for (int i = 0; i < mPage.getDecoration_list().size(); i++) {
                initPendantBmpAndMatrix(mPage.getDecoration_list().get(i), 1);
            }
        }
    }

    /**
     * An empty URL leaves the slot untouched. The same URL as before only rebuilds the Matrix. A
     * new URL recycles the old bitmap, decodes the new file and rebuilds the Matrix.
     */
    public void initBitmap(int position) {
        if (TextUtils.isEmpty(mImageStatus.mImageList[position].mUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(mImageUrls[position])) {
            if (mImageStatus.mImageList[position].mUrl.equals(mImageUrls[position])) {
                initMatrix(position);
                return;
            } else if (mImageBitmaps[position] != null) {
                Bitmap bitmap = mImageBitmaps[position];
                throwBitmap(bitmap);
                mImageBitmaps[position] = null;
            }
        }
        mImageUrls[position] = mImageStatus.mImageList[position].mUrl;
        mImageBitmaps[position] = Utils.decodeFile(mImageStatus.mImageList[position].mUrl, 800, 800);
        initMatrix(position);
    }

    /**
     * Returns the screen point of the bitmap corner that the slot's quarter-turn angle brings to
     * the top left. That corner is (0,0) for 0, (0,h) for 90, (w,h) for 180 and (w,0) for 270.
     * Each point is mapped as x' = v0·x + v1·y + v2 and y' = v3·x + v4·y + v5. Any other angle
     * returns (0,0).
     */
    public float[] getCurMargin(int position) {
        float[] xy = new float[2];
        mImageMatrixs[position].getValues(mValues);
        switch (mImageStatus.mImageList[position].mAngle) {
            case 0:
                xy[0] = mValues[0] * 0 + mValues[1] * 0 + mValues[2];
                xy[1] = mValues[3] * 0 + mValues[4] * 0 + mValues[5];
                break;
            case 90:
                xy[0] = mValues[0] * 0 + mValues[1] * mImageBitmaps[position].getHeight() + mValues[2];
                xy[1] = mValues[3] * 0 + mValues[4] * mImageBitmaps[position].getHeight() + mValues[5];
                break;
            case 180:
                xy[0] = mValues[0] * mImageBitmaps[position].getWidth() + mValues[1] * mImageBitmaps[position].getHeight() + mValues[2];
                xy[1] = mValues[3] * mImageBitmaps[position].getWidth() + mValues[4] * mImageBitmaps[position].getHeight() + mValues[5];
                break;
            case 270:
                xy[0] = mValues[0] * mImageBitmaps[position].getWidth() + mValues[1] * 0 + mValues[2];
                xy[1] = mValues[3] * mImageBitmaps[position].getWidth() + mValues[4] * 0 + mValues[5];
                break;
        }
        return xy;
    }

    /**
     * Converts a size in points to millimetres with Utils.pt2mm, multiplies by the view scale and
     * rounds. If pt2mm turns 12 pt into 4.23 mm, then at scale 5 the paint gets 21.15, which
     * rounds to 21.
     */
    public int getRealFontSize(int point, float scale) {
        int realFontSize = Math.round(Utils.pt2mm(point) * scale);
        return realFontSize;
    }

    /**
     * Returns the page's first text box. The list must be non-empty when it is non-null, otherwise
     * get(0) throws.
     */
    public Textbox getText() {
        if (mPage.getTextbox_list() != null) {
            Textbox textbox = mPage.getTextbox_list().get(0);
            return textbox;
        } else {
            return null;
        }
    }

    /**
     * Recycles only non-null bitmaps, so callers can pass list entries that hold empty-box
     * placeholders.
     */
    public void throwBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Recycles each decoded ImageAction bitmap and nulls its slot, so a later initBitmap decodes
     * again.
     */
    public void clearImageBitmap() {
        for (int i = 0; i < mImageBitmaps.length; i++) {
            if (mImageBitmaps[i] != null) {
                mImageBitmaps[i].recycle();
                mImageBitmaps[i] = null;
            }
        }
    }

    //贴图操作
    public void clearPendantBitmap() {
        // Walks backwards so each removal leaves the lower indices that are still to be removed
        // unchanged.
        for (int i = mPendantBitmapList.size() - 1; i >= 0; i--) {
            removePendant(i);
        }
    }

    //贴图操作
    public void removePendant(int index) {
        // The matrix and bitmap are removed at the same index to keep the two lists parallel with
        // the decoration list. The bitmap is recycled after removal.
        mPendantMatrixList.remove(index);
        Bitmap bitmap = mPendantBitmapList.remove(index);
        throwBitmap(bitmap);
    }

    /**
     * Recycles the add, hint and control icons. onDraw cannot draw those icons afterwards, so this
     * belongs at teardown only.
     */
    public void clearOtherBitmap() {
        mAddImageIconBmp.recycle();
        mAccuracyhintsIconBmp.recycle();
        mSelectIcon.recycle();
    }


    /**
     * Each layout recomputes mScale from the new width and rebuilds every box, photo and
     * decoration Matrix from the model. fill, adapt, RotateImageBox and AdjustPosition call
     * requestLayout for this reason: they only change Image fields and depend on this pass to
     * rebuild the matrices.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
        if (mImagePage != null) {
            mScale = (float) mWidth / mImagePage.mWidth;
            mPaint.setTextAlign(Paint.Align.RIGHT);
            if (mImagePage.mTextBox.size() > 0) {
                // The text paint size comes from the first ImagePage text box. onDraw may override
                // it per text box when that box has a point size.
                textPaint.setTextSize(getRealFontSize(mImagePage.mTextBox.get(0).mFontSize, mScale));
            }
            if (mPage != null) {
                for (int i = 0; i < mPage.getImagebox_list().size(); i++) {
                    initPageMatrix(i);
                }

                //贴图操作
                for (int i = 0; i < mPage.getDecoration_list().size(); i++) {
                    initPendantMatrix(i);
                }

            }

        }
    }

    /**
     * Paints back to front: background colour, shading images, photos or empty placeholders,
     * selection frame, text boxes, and decorations on top. Whatever is drawn later covers earlier
     * layers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPage.getBackground_color() == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            // The "#fff" value is special-cased because Color.parseColor accepts only six or eight
            // hex digits or a colour name, so a three-digit form would throw. Other strings go
            // straight to parseColor.
            if (mPage.getBackground_color().equals("#fff")) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.parseColor(mPage.getBackground_color()));
            }

        }
        android.graphics.Matrix matrix;
        android.graphics.Bitmap mBitmap;

        for (int i = 0; i < mPage.getShadingbox_list().size(); i++) {
            Shading shading = mPage.getShadingbox_list().get(i);
            canvas.save();
            // Each shading image is decoded from its file by id on every draw. Its Matrix scales
            // the bitmap width to the shading width and rotates about the shading centre, like the
            // photo matrices.
            mBitmap = Utils.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "myfile/" + "shading" + shading.getId() + ".jpg", 800, 800);
            matrix = new android.graphics.Matrix();
            float scale = (float) (shading.getWidth() * mScale / mBitmap.getWidth());
            matrix.postScale(scale, scale);
            matrix.postTranslate((float) (shading.getX() * mScale), (float) (shading.getY() * mScale));
            if (shading.getRotation() != 0) {
                matrix.postRotate((float) (shading.getRotation()), (int) (shading.getX() * mScale + mBitmap.getWidth() * scale / 2), (int) (shading.getY() * mScale + scale * mBitmap.getHeight() / 2));
            }

            canvas.drawBitmap(mBitmap, matrix, mPaint);
            canvas.restore();
        }


        ((EditPhotoBookActivity) mContext).setEditButton();
        // The activity's edit button is refreshed on each draw. Image boxes, text and decorations
        // are only drawn once an ImagePage has been set.
        if (mImagePage != null) {
            for (int i = 0; i < mPage.getImagebox_list().size(); i++) {
                Imagebox imagebox = mPage.getImagebox_list().get(i);
                float left = (float) (imagebox.getX() * mScale);
                float right = (float) ((imagebox.getX() + imagebox.getWidth()) * mScale);
                float top = (float) (imagebox.getY() * mScale);
                float bottom = (float) ((imagebox.getY() + imagebox.getHeight()) * mScale);
                if (imagebox.getImage() != null) {
                    if (!imagebox.getImage().getFileName().equals("")) {
                        // Moves the canvas to the box corner, because the photo Matrix positions
                        // the image relative to the box.
                        canvas.save();
                        canvas.translate(left, top);
                        // While a drag is running, the activity's istou flag is true. Only the
                        // selected photo is then drawn, without the box clip, so the whole image
                        // is visible while it moves. Otherwise each photo is clipped to its box.
                        if (!((EditPhotoBookActivity) mContext).istou) {
                            canvas.clipRect(0, 0, right - left, bottom - top);
                            if (mPhotoBitmapList.get(i) != null) {
                                canvas.drawBitmap(mPhotoBitmapList.get(i), mPhotoMatrixList.get(i), mPaint);

                            }
                        } else {
                            if (mSelectPhotoIndex == i) {
                                if (mPhotoBitmapList.get(i) != null) {
                                    canvas.drawBitmap(mPhotoBitmapList.get(i), mPhotoMatrixList.get(i), mPaint);
                                }

                            }

                        }
                        canvas.restore();

                        //判断精度
                        double displayWidth = imagebox.getImage().getWidth();
                        // Display size is the Image size in page units. The bitmap size is read
                        // from the file and converted with Utils.pxTomm, and the ratio of the two
                        // is the print precision. Stored original dimensions replace the file
                        // dimensions when the image is not marked original, or when both stored
                        // values are positive.
                        double displayHeight = imagebox.getImage().getHeight();
                        int[] bitmapWH = Utils.getBitmapWH(imagebox.getImage().getFileName());
                        float imageWidth = Utils.pxTomm(bitmapWH[0]);
                        float imageHeight = Utils.pxTomm(bitmapWH[1]);
                        double widthAccuracy = imageWidth / displayWidth;
                        double heightAccuracy = imageHeight / displayHeight;
                        if (!imagebox.getImage().isOriginal()) {
                            widthAccuracy = Utils.pxTomm(imagebox.getImage().getOriginalWidth()) / displayWidth;
                            heightAccuracy = Utils.pxTomm(imagebox.getImage().getOriginalHeight()) / displayHeight;
                        } else if (imagebox.getImage().getOriginalWidth() > 0 && imagebox.getImage().getOriginalHeight() > 0) {
                            widthAccuracy = Utils.pxTomm(imagebox.getImage().getOriginalWidth()) / displayWidth;
                            heightAccuracy = Utils.pxTomm(imagebox.getImage().getOriginalHeight()) / displayHeight;
                        }

                        // Below 0.9 on either axis, the activity shows its hint and the hint icon
                        // is drawn 10 px inside the box's top-right corner. For example, if pxTomm
                        // gives 85 mm for a box 100 units wide, the ratio is 0.85 and the hint
                        // appears.
                        if (widthAccuracy < 0.9 || heightAccuracy < 0.9) {
                            EditPhotoBookActivity.showAccuracyhints();
                            canvas.drawBitmap(mAccuracyhintsIconBmp, right - mAccuracyhintsIconLen - 10f, top + 10f, mPaint);
                        } else {
                            EditPhotoBookActivity.goneAccuracyhints();
                        }
                    } else {
                        // A box with an Image but an empty file name is drawn like a box with no
                        // Image: a filled rectangle with the add icon centred. Both are skipped
                        // while a drag is running.
                        if (!((EditPhotoBookActivity) mContext).istou) {
                            mPaint.setColor(getResources().getColor(R.color.empty_image_bg));
                            canvas.drawRect(left, top, right, bottom, mPaint);
                            canvas.drawBitmap(mAddImageIconBmp, left + (right - left) / 2f - mAddImageIconLen / 2, top + (bottom - top) / 2f - mAddImageIconLen / 2, mPaint);
                        }
                    }
                } else {
                    if (!((EditPhotoBookActivity) mContext).istou) {
                        mPaint.setColor(getResources().getColor(R.color.empty_image_bg));
                        canvas.drawRect(left, top, right, bottom, mPaint);
                        canvas.drawBitmap(mAddImageIconBmp, left + (right - left) / 2f - mAddImageIconLen / 2, top + (bottom - top) / 2f - mAddImageIconLen / 2, mPaint);
                    }
                }
            }
            //选中图片框的边框
            if (isPhoto && mPage.getImagebox_list().size() > 0) {
                canvas.save();
                Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
                // The selection frame is drawn as four filled bands 0.5 page units thick along the
                // box edges. The white bands further in are drawn inset by 0.5 to 1 unit.
                // Each band turns with the box around the box centre.
                float left = (float) ((imagebox.getWidth() - 0.5) * mScale + imagebox.getX() * mScale);
                float top = (float) (imagebox.getY() * mScale);
                float right = (float) ((imagebox.getWidth() * mScale) + (imagebox.getX() * mScale));
                float bottom = (float) ((imagebox.getHeight() * mScale) + (imagebox.getY() * mScale));
                textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                left = (float) (imagebox.getX() * mScale);
                top = (float) (imagebox.getY() * mScale);
                right = (float) ((mScale * 0.5) + (imagebox.getX() * mScale));
                bottom = (float) ((imagebox.getHeight() * mScale) + (imagebox.getY() * mScale));
                textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                left = (float) (imagebox.getX() * mScale);
                top = (float) (imagebox.getY() * mScale);
                right = (float) ((imagebox.getWidth() * mScale) + (imagebox.getX() * mScale));
                bottom = (float) ((mScale * 0.5) + (imagebox.getY() * mScale));
                textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                left = (float) (imagebox.getX() * mScale);
                top = (float) (((imagebox.getHeight() - 0.5) * mScale) + (imagebox.getY() * mScale));
                right = (float) ((imagebox.getWidth() * mScale) + (imagebox.getX() * mScale));
                bottom = (float) ((imagebox.getHeight() * mScale) + (imagebox.getY() * mScale));
                textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                // The white inner bands sit between 0.5 and 1 unit inside the coloured bands. For
                // the same box, this one spans 595 px to 597.5 px.
                left = (float) (((imagebox.getWidth() - 1) * mScale) + (imagebox.getX() * mScale));
                top = (float) ((0.5 * mScale) + (imagebox.getY() * mScale));
                right = (float) (((imagebox.getWidth() - 0.5) * mScale) + (imagebox.getX() * mScale));
                bottom = (float) ((imagebox.getHeight() * mScale) + (imagebox.getY() * mScale) - (0.5 * mScale));
                textPaint.setColor(getResources().getColor(R.color.white1));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                left = (float) ((0.5 * mScale) + (imagebox.getX() * mScale));
                top = (float) ((0.5 * mScale) + (imagebox.getY() * mScale));
                right = (float) ((1 * mScale) + (imagebox.getX() * mScale));
                bottom = (float) ((imagebox.getHeight() * mScale) + (imagebox.getY() * mScale) - (0.5 * mScale));
                textPaint.setColor(getResources().getColor(R.color.white1));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                left = (float) ((1 * mScale) + (imagebox.getX() * mScale));
                top = (float) ((0.5 * mScale) + (imagebox.getY() * mScale));
                right = (float) ((imagebox.getWidth() * mScale) + (imagebox.getX() * mScale) - (1 * mScale));
                bottom = (float) ((1 * mScale) + (imagebox.getY() * mScale));
                textPaint.setColor(getResources().getColor(R.color.white1));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();

                canvas.save();
                left = (float) ((1 * mScale) + (imagebox.getX() * mScale));
                top = (float) (((imagebox.getHeight() - 1) * mScale) + (imagebox.getY() * mScale));
                right = (float) ((imagebox.getWidth() * mScale) + (imagebox.getX() * mScale) - (1 * mScale));
                bottom = (float) (((imagebox.getHeight() - 0.5) * mScale) + (imagebox.getY() * mScale));
                textPaint.setColor(getResources().getColor(R.color.white1));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.rotate((float) imagebox.getRotation(), (float) ((imagebox.getX() + imagebox.getWidth() / 2) * mScale), (float) ((imagebox.getY() + imagebox.getHeight() / 2) * mScale));
                canvas.drawRect(left, top, right, bottom, textPaint);
                canvas.restore();
            }
            //文本操作

            for (int i = 0; i < mPage.getTextbox_list().size(); i++) {
                // Boxes with text are drawn with StaticLayout. Empty boxes get a dashed frame and
                // a fixed label, and only while an ImagePage text box list exists.
                Textbox textbox = mPage.getTextbox_list().get(i);
                if (textbox != null && !TextUtils.isEmpty(textbox.getContent())) {
                    float left = (float) (textbox.getX() * mScale);
                    float top = (float) (textbox.getY() * mScale);
                    float w2 = (float) ((textbox.getWidth()) * mScale);

                    // The anchor moves to match the paint alignment: centre adds half the box
                    // width and right adds the full width. An align value other than these three
                    // keeps the paint's previous alignment.
                    switch (textbox.getAlign()) {
                        case "left":
                            textPaint.setTextAlign(Paint.Align.LEFT);
                            break;
                        case "center":
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            left = left + (float) (w2 / 2);
                            break;
                        case "right":
                            textPaint.setTextAlign(Paint.Align.RIGHT);
                            left = left + w2;
                            break;
                    }

                    canvas.save();

                    // In text-selection mode, only the selected box gets a frame. A frame 25 px
                    // tall or less is extended by 13 px at the bottom so it stays visible.
                    if (isSelectText) {
                        if (mSelectTextIndex == i) {
                            float left1 = (float) (textbox.getX() * mScale);
                            float right1 = (float) ((textbox.getWidth() + textbox.getX()) * mScale);
                            float top1 = (float) (textbox.getY() * mScale);
                            float bottom1 = (float) ((textbox.getY() + textbox.getHeight()) * mScale);
                            canvas.save();
                            textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                            textPaint.setStyle(Paint.Style.STROKE);
                            DashPathEffect mEffects = new DashPathEffect(new float[]{7, 8, 7, 8}, 2);
                            if (bottom1 - top1 <= 25f) {
                                canvas.drawRect(left1, top1, right1, bottom1 + 13f, textPaint);
                            } else {
                                canvas.drawRect(left1, top1, right1, bottom1, textPaint);
                            }
                            textPaint.setPathEffect(mEffects);
                        }

                    } else {
                        // Outside text-selection mode, every text box gets a blue background and a
                        // dashed frame. The box at index 1 is extended 1.5 units lower than the
                        // others.
                        float left1 = (float) (textbox.getX() * mScale);
                        float right1 = (float) ((textbox.getWidth() + textbox.getX()) * mScale);
                        float top1 = (float) ((1 + textbox.getY()) * mScale);
                        float bottom1;
                        if (i == 1) {
                            bottom1 = (float) ((1.5 + textbox.getY() + textbox.getHeight()) * mScale);
                        } else {
                            bottom1 = (float) ((textbox.getY() + textbox.getHeight()) * mScale);
                        }

                        Paint backgroundPaint = new Paint();
                        backgroundPaint.setColor(getResources().getColor(R.color.blue1));
                        canvas.drawRect(left1, top1, right1, bottom1, backgroundPaint);

                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.STROKE);
                        DashPathEffect mEffects = new DashPathEffect(new float[]{7, 8, 7, 8}, 1);
                        textPaint.setPathEffect(mEffects);

                        canvas.drawRect(left1, top1, right1, bottom1, textPaint);
                    }
                    // Resets the style to fill and removes the dash, so the glyphs are drawn
                    // solid.
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setPathEffect(null);
                    //颜色可能是 rgb(r,g,b) 形式
                    if (textbox.getColor().indexOf("rgb(") != -1) {
                        // Parses "rgb(r,g,b)" by the positions of the bracket and commas. For
                        // "rgb(12,34,56)" the positions are 3, 6, 9 and 12, giving "12", "34" and
                        // "56". A space after a comma would reach Integer.parseInt and throw. Any
                        // other string goes to Color.parseColor.
                        String s = mPage.getTextbox_list().get(i).getColor();
                        int position = s.indexOf("(");
                        int position1 = s.indexOf(",");
                        int position2 = s.indexOf(",", position1 + 1);
                        int position3 = s.indexOf(")", position2);

                        String r = s.substring(position + 1, position1);
                        String g = s.substring(position1 + 1, position2);
                        String b = s.substring(position2 + 1, position3);
                        int color = Color.rgb(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
                        textPaint.setColor(color);
                    } else {
                        textPaint.setColor(Color.parseColor(mPage.getTextbox_list().get(i).getColor()));

                    }
                    // With no point size, the paint keeps the size from the previous text box or
                    // from onLayout.
                    if (mPage.getTextbox_list().get(i).getPt() != null) {
                        textPaint.setTextSize(getRealFontSize(mPage.getTextbox_list().get(i).getPt(), mScale));
                    }

                    // Wraps the text to the box width in pixels, with line spacing 1.0, no extra
                    // spacing and include-pad on. The canvas is translated to the anchor and then
                    // rotated, so the text turns about its anchor, not about the box centre.
                    StaticLayout staticLayout = new StaticLayout(mPage.getTextbox_list().get(i).getContent(), textPaint, (int) w2,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    canvas.translate(left, top);
                    canvas.rotate((float) (textbox.getRotation()));
                    staticLayout.draw(canvas);

                    canvas.restore();
                } else if (mImagePage.mTextBox != null) {
                    float left;
                    float left1;
                    float right;
                    float top;
                    float bottom;
                    float centerx;
                    float centery;
                    // The label rectangles use fixed pixel offsets of 120 and 50 that are not
                    // scaled. The label baseline is centery + height/2 − 5, which puts the text
                    // roughly in the middle of the frame.
                    if (i == 0) {
                        left1 = (float) (textbox.getX() * mScale);
                        right = (float) ((textbox.getWidth() + textbox.getX()) * mScale);
                        top = (float) ((textbox.getY() * mScale) - 120);
                        bottom = (float) ((textbox.getY() + textbox.getHeight()) * mScale - 50);
                        left = (float) (textbox.getX() * mScale);
                        centerx = left + (right - left1) / 2;
                        centery = top + (bottom - top) / 2;
                        canvas.save();
                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.STROKE);
                        DashPathEffect mEffects = new DashPathEffect(new float[]{7, 8, 7, 8}, 1);
                        canvas.drawRect(left1, top, right, bottom, textPaint);
                        textPaint.setPathEffect(mEffects);
                        mAddTextBoxPaint.setColor(getResources().getColor(R.color.black));
                        mAddTextBoxWidth = mAddTextBoxPaint.measureText("封面标题");
                        Paint.FontMetrics fm_triangle_s = mAddTextBoxPaint.getFontMetrics();
                        mAddTextBoxHeigth = (float) Math.ceil(fm_triangle_s.descent - fm_triangle_s.ascent);
                        canvas.drawText("封面标题", centerx - mAddTextBoxWidth / 2, centery - mAddTextBoxHeigth / 2 + mAddTextBoxHeigth - 5, mAddTextBoxPaint);
                        canvas.restore();
                    } else {
                        left1 = (float) (textbox.getX() * mScale);
                        right = (float) ((textbox.getWidth() + textbox.getX()) * mScale);
                        top = (float) ((textbox.getY()) * mScale - 50);
                        bottom = (float) ((textbox.getY() + textbox.getHeight() + 5) * mScale);
                        left = (float) (textbox.getX() * mScale);
                        centerx = left + (right - left1) / 2;
                        centery = top + (bottom - top) / 2;
                        canvas.save();
                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.STROKE);
                        DashPathEffect mEffects = new DashPathEffect(new float[]{7, 8, 7, 8}, 1);
                        canvas.drawRect(left1, top, right, bottom, textPaint);
                        textPaint.setPathEffect(mEffects);
                        mAddTextBoxPaint.setColor(getResources().getColor(R.color.black1));
                        mAddTextBoxWidth = mAddTextBoxPaint.measureText("封面副标题");
                        Paint.FontMetrics fm_triangle_s = mAddTextBoxPaint.getFontMetrics();
                        mAddTextBoxHeigth = (float) Math.ceil(fm_triangle_s.descent - fm_triangle_s.ascent);
                        canvas.drawText("封面副标题", centerx - mAddTextBoxWidth / 2, centery - mAddTextBoxHeigth / 2 + mAddTextBoxHeigth - 5, mAddTextBoxPaint);

                        canvas.restore();
                    }
                }
            }

            //贴图
            if (mPendantBitmapList.size() > 0) {
                // Decorations are drawn last in list order, so later ones cover earlier ones.
                // isSelectPendants tests the same order in reverse.
                for (int i = 0; i < mPendantBitmapList.size(); i++) {
                    canvas.drawBitmap(mPendantBitmapList.get(i), mPendantMatrixList.get(i), mPaint);
                }
            }
        }
    }


    /**
     * Pinch zoom on the selected photo. The stored width and height are multiplied by the scale,
     * and the Matrix is scaled about the focus point. The new x and y then come from
     * getCurRealPendantMargin, given the ratio of the mapped bitmap diagonal to the original one.
     * For example, an 800×600 bitmap has a diagonal of 1000, and if it maps to 500 px the ratio is
     * 0.5.
     */
    public void doScaleOnStartPoint(float scale, float startX, float startY) {
        Image image = mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
        if (image != null) {
            image.setWidth((float) (image.getWidth() * scale));
            image.setHeight((float) (image.getHeight() * scale));
            Matrix matrix = mPhotoMatrixList.get(mSelectPhotoIndex);
            matrix.postScale(scale, scale, startX, startY);
            Bitmap bm = mPhotoBitmapList.get(0);
            float[] values = new float[9];
            matrix.getValues(values);
            float bmW = bm.getWidth();
            float bmH = bm.getHeight();
            float x1 = (int) (values[0] * 0 + values[1] * 0 + values[2]);
            float y1 = (int) (values[3] * 0 + values[4] * 0 + values[5]);
            float x2 = (int) (values[0] * bmW + values[1] * bmH + values[2]);
            float y2 = (int) (values[3] * bmW + values[4] * bmH + values[5]);
            float w = Utils.getDistance(0, 0, bmW, bmH);
            float w2 = Utils.getDistance(x1, y1, x2, y2);
            float preK = 0;
            float currentK = 0;
            if (x2 != x1) {
                preK = (float) ((bmH - 0) / (bmW - 0));
            } else {
                preK = Float.MAX_VALUE;
            }
            if (x2 != x1) {
                currentK = (y2 - y1) / (x2 - x1);
            } else {
                currentK = Float.MAX_VALUE;
            }
            int clockWise = 1;
            if (preK < currentK) {
                clockWise = 1;
            } else if (preK > currentK) {
                clockWise = -1;
            } else {
                clockWise = 0;
            }
            float angle = (float) Math.toDegrees(Math.atan(Math.abs(currentK - preK) / (preK * currentK + 1)));
            float[] xy = getCurRealPendantMargin(bm, matrix, w2 / w);
            float realX = xy[0];
            float realY = xy[1];
            image.setX(realX);
            image.setY(realY);
        }
    }


    /**
     * Turns the selected photo or decoration Matrix by rd degrees about the bitmap centre mapped
     * to the screen. Only the Matrix changes; the model rotation is left as it is.
     */
    public void rotate(float rd) {
        if (!mHasSelect) {
            return;
        }
        if (isPhoto) {
            Matrix matrix = mPhotoMatrixList.get(mSelectPhotoIndex);
            Bitmap bitmap = mPhotoBitmapList.get(mSelectPhotoIndex);
            matrix.getValues(mValues);
            matrix.postRotate(rd, mValues[0] * bitmap.getWidth() / 2 + mValues[1] * bitmap.getHeight() / 2 + mValues[2], mValues[3] * bitmap.getWidth() / 2 + mValues[4] * bitmap.getHeight() / 2 + mValues[5]);
            updateSelectIcon();
        } else if (!isSelectText && mSelectPendants >= 0 && mSelectPendants < mPendantBitmapList.size()) {
            // When a pendant is selected, that pendant rotates.
            int index = mSelectPendants;
            Matrix matrix = mPendantMatrixList.get(index);
            Bitmap bitmap = mPendantBitmapList.get(index);
            matrix.getValues(mValues);
            matrix.postRotate(rd, mValues[0] * bitmap.getWidth() / 2 + mValues[1] * bitmap.getHeight() / 2 + mValues[2], mValues[3] * bitmap.getWidth() / 2 + mValues[4] * bitmap.getHeight() / 2 + mValues[5]);
            updateSelectIcon();
        }

    }

    /**
     * Maps the bitmap centre through the Matrix, truncates it to whole pixels, subtracts half the
     * bitmap size times w2, and divides by mScale to get page units. For centre (400,300), an
     * 800×600 bitmap and w2 = 0.5, this gives (200,150) px, which at mScale 5 becomes (40,30).
     */
    public float[] getCurRealPendantMargin(Bitmap bm, Matrix matrix, float w2) {
        float[] xy = new float[2];
        float[] values = new float[9];
        matrix.getValues(values);
        int centerX = (int) (values[0] * bm.getWidth() / 2 + values[1] * bm.getHeight() / 2 + values[2]);
        int centerY = (int) (values[3] * bm.getWidth() / 2 + values[4] * bm.getHeight() / 2 + values[5]);
        xy[0] = (float) (centerX - bm.getWidth() * w2 / 2);
        xy[1] = (float) (centerY - bm.getHeight() * w2 / 2);

        xy[0] = xy[0] / mScale;
        xy[1] = xy[1] / mScale;
        return xy;
    }


    /**
     * Moves the decoration selected by mNeedBring. The Matrix moves in pixels and the model moves
     * by the same amount divided by mScale, so 10 px at scale 5 adds 2 units.
     */
    public void translate(int dx, int dy) {
        if (!mHasSelect) {
            return;
        }
        Matrix matrix = mPendantMatrixList.get(mNeedBring);
        matrix.postTranslate(dx, dy);
        Decoration decoration = mPage.getDecoration_list().get(mNeedBring);
        decoration.setX(decoration.getX() + dx / mScale);
        decoration.setY(decoration.getY() + dy / mScale);
        updateSelectIcon();
    }

    /**
     * Drags the selected photo inside its box, one axis at a time. A step that would break the
     * allowed range is dropped entirely, not clamped.
     */
    public void phtoTranslate(int dx, int dy) {
        if (!mHasSelect) {
            return;
        }
        Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
        Image image = mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
        if (image == null) {
            return;
        }
        if (image.getRotation() % 180 == 0) {
            // When the image covers the box (1 unit of slack), x must stay at or below 0 and the
            // right edge at or beyond the box width minus 1. In a 100-unit box with a 120-unit
            // image at x = -10 and mScale 5, dx = -25 gives x = -15 and a right edge of 105, which
            // passes. dx = -60 gives x = -22 and a right edge of 98, which is dropped.
            if (image.getWidth() - imagebox.getWidth() > -1 && image.getHeight() - imagebox.getHeight() > -1) {
                if (image.getX() + dx / mScale <= 0 && (image.getX() + dx / mScale + image.getWidth()) - imagebox.getWidth() >= -1) {
                    if (image != null && !image.getFileName().equals("")) {
                        mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(dx, 0);
                        image.setX((float) (image.getX() + dx / mScale));
                    }
                }
                if (image.getY() + dy / mScale <= 0 && (image.getY() + dy / mScale + image.getHeight()) - imagebox.getHeight() >= 1) {
                    if (image != null && !image.getFileName().equals("")) {
                        mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(0, dy);
                        image.setY((float) (image.getY() + dy / mScale));
                    }
                }
            } else if (imagebox.getWidth() - image.getWidth() > -1 && imagebox.getHeight() - image.getHeight() > -1) {
                if (image.getX() + dx / mScale >= 0 && (image.getX() + dx / mScale + image.getWidth()) - imagebox.getWidth() < -1) {
                    if (image != null && !image.getFileName().equals("")) {
                        mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(dx, 0);
                        image.setX((float) (image.getX() + dx / mScale));
                    }
                }
                if (image.getY() + dy / mScale >= 0 && (image.getY() + dy / mScale + image.getHeight()) - imagebox.getHeight() < 1) {
                    if (image != null && !image.getFileName().equals("")) {
                        mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(0, dy);
                        image.setY((float) (image.getY() + dy / mScale));
                    }
                }

            }
        } else {
            // For 90 and 270 degrees, the limits compare against the Matrix translation converted
            // to page units plus the step, with width and height swapped against the box.
            if (image.getWidth() - imagebox.getHeight() > -1 && image.getHeight() - imagebox.getWidth() > -1) {
                float values[] = new float[9];
                mPhotoMatrixList.get(mSelectPhotoIndex).getValues(values);
                mPhotoMatrixList.get(mSelectPhotoIndex).getValues(mValues);
                float dx1 = (float) (mValues[2] / mScale + dx / mScale);
                float dy1 = (float) (mValues[5] / mScale + dy / mScale);
                if (image.getRotation() == 90.0f) {
                    if (dy1 < 0) {

                        if (image != null && !image.getFileName().equals("")) {
                            if (dy1 > -(image.getWidth() - imagebox.getHeight())) {
                                mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(0, dy);
                                image.setY((float) (image.getY() + dy / mScale));
                            }
                        }
                    }
                    if (dx1 > imagebox.getWidth()) {
                        if (dx1 < image.getHeight()) {
                            if (image != null && !image.getFileName().equals("")) {
                                mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(dx, 0);
                                image.setX((float) (image.getX() + dx / mScale));
                            }
                        }
                    }
                } else {
                    if (dy1 > imagebox.getHeight()) {
                        if (dy1 < image.getWidth()) {
                            if (image != null && !image.getFileName().equals("")) {
                                mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(0, dy);
                                image.setY((float) (image.getY() + dy / mScale));
                            }
                        }
                    }
                    if (dx1 < 0) {

                        if (image != null && !image.getFileName().equals("")) {
                            if (dx1 > -(image.getHeight() - imagebox.getWidth())) {
                                mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(dx, 0);
                                image.setX((float) (image.getX() + dx / mScale));
                            }
                        }
                    }
                }
            }
        }
    }

    //文本框操作
    public void TextTranslate(int dx, int dy) {
        // Moves the selected text box by the pixel step divided by mScale, with no limits.
        Textbox textbox = mPage.getTextbox_list().get(mSelectTextIndex);
        textbox.setX(textbox.getX() + dx / mScale);
        textbox.setY(textbox.getY() + dy / mScale);
        updateSelectIcon();
    }

    //长按贴图判断
    private static class UIHandler extends SignalHandler<EditPhotoBookView> {

        /**
         * Holds the view through SignalHandler. When the delayed long-click message arrives, it
         * acts only if the check is still active, the mode is MODE_DRAG, and the last touch lies
         * within the allowed distance of the start point.
         */
        public UIHandler(EditPhotoBookView v) {
            super(v);
        }

        @Override
        protected void handleMessage(EditPhotoBookView v, Message msg) {
            switch (msg.what) {
                case MSG_LONG_CLICK:
                    if (v.mLongClick && v.mMode == v.MODE_DRAG && Math.abs(v.mPreX - v.mLongClickX) < v.mLongClickDistance && Math.abs(v.mPreY - v.mLongClickY) < v.mLongClickDistance) {
                        v.showDeleteIcon();
                    }
                    break;
            }
        }
    }


    /**
     * Hit test for decorations, from the top-most (last) down. The four bitmap corners (0,0),
     * (0,h), (w,h) and (w,0) are mapped through the Matrix, so rotated decorations are tested by
     * their true outline. A hit selects that index and clears the photo and text selection. The
     * decoration list must have the same length as the bitmap list.
     */
    private boolean isSelectPendants(int x, int y) {
        x = mPreX;
        y = mPreY;
        Point point = new Point(x, y);
        Point point1 = new Point();
        Point point2 = new Point();
        Point point3 = new Point();
        Point point4 = new Point();
        for (int i = mPage.getDecoration_list().size() - 1; i >= 0; i--) {
            Bitmap bitmap = mPendantBitmapList.get(i);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            mPendantMatrixList.get(i).getValues(mValues);
            point1.x = (int) (mValues[0] * 0 + mValues[1] * 0 + mValues[2]);
            point1.y = (int) (mValues[3] * 0 + mValues[4] * 0 + mValues[5]);
            point2.x = (int) (mValues[0] * 0 + mValues[1] * h + mValues[2]);
            point2.y = (int) (mValues[3] * 0 + mValues[4] * h + mValues[5]);
            point3.x = (int) (mValues[0] * w + mValues[1] * h + mValues[2]);
            point3.y = (int) (mValues[3] * w + mValues[4] * h + mValues[5]);
            point4.x = (int) (mValues[0] * w + mValues[1] * 0 + mValues[2]);
            point4.y = (int) (mValues[3] * w + mValues[4] * 0 + mValues[5]);
            if (isContain(point1, point2, point3, point4, point)) {
                if (i != mPendantBitmapList.size() - 1) {
                    mNeedBring = i;
                    mSelectPendants = i;
                } else {
                    mNeedBring = mPendantBitmapList.size() - 1;
                    mSelectPendants = mPendantBitmapList.size() - 1;
                }
                mHasSelect = true;
                isPhoto = false;
                isSelectText = false;
                updateSelectIcon();
                invalidate();
                return true;
            }
        }
        return false;
    }

    //大图片选中
    public boolean isSelectPhoto(int x, int y) {
        // Tests each box's unrotated rectangle in pixels, so a rotated box is hit by its
        // axis-aligned outline.
        x = mPreX;
        y = mPreY;
        Point point = new Point(x, y);
        Point point1 = new Point();
        Point point2 = new Point();
        Point point3 = new Point();
        Point point4 = new Point();
        // Boxes are tested from last to first. The index of the box that is hit becomes the
        // selection index.
        for (int i = mPage.getImagebox_list().size() - 1; i >= 0; i--) {
            Imagebox imagebox = mPage.getImagebox_list().get(i);
            point1.x = (int) (imagebox.getX() * mScale);
            point1.y = (int) (imagebox.getY() * mScale);
            point2.x = (int) (imagebox.getX() * mScale);
            point2.y = (int) ((imagebox.getY() + imagebox.getHeight()) * mScale);
            point3.x = (int) ((imagebox.getX() + imagebox.getWidth()) * mScale);
            point3.y = (int) ((imagebox.getY() + imagebox.getHeight()) * mScale);
            point4.x = (int) ((imagebox.getX() + imagebox.getWidth()) * mScale);
            point4.y = (int) (imagebox.getY() * mScale);
            if (isContain(point1, point2, point3, point4, point)) {
                mselectImageMatrix = mImageBoxMatrixList.get(i);
                mSelectPhotoIndex = i;
                isPhoto = true;
                mHasSelect = true;
                isSelectText = false;
                updateSelectIcon();
                invalidate();

                return true;
            }
        }
        return false;
    }

    //文本框操作
    public boolean isSelectText(int x, int y) {
        // Hits use a strict check on the rectangle between corners point1 and point3, so a touch
        // exactly on an edge misses. Boxes are tested from last to first.
        x = mPreX;
        y = mPreY;
        Point point = new Point(x, y);
        Point point1 = new Point();
        Point point2 = new Point();
        Point point3 = new Point();
        Point point4 = new Point();
        for (int i = mPage.getTextbox_list().size() - 1; i >= 0; i--) {
            Textbox textbox = mPage.getTextbox_list().get(i);
            // Empty text boxes are tested against a rectangle raised by fixed pixel offsets, so
            // the drawn placeholder label can also be hit.
            if (textbox.getContent().equals("")) {
                if (i == 1) {
                    point1.x = (int) (textbox.getX() * mScale);
                    point1.y = (int) ((textbox.getY() * mScale) - 50);
                    point2.x = (int) (textbox.getX() * mScale);
                    point2.y = (int) ((textbox.getY() + textbox.getHeight() + 5) * mScale);
                    point3.x = (int) ((textbox.getWidth() + textbox.getX()) * mScale);
                    point3.y = (int) ((textbox.getY() + textbox.getHeight()) * mScale);
                    point4.x = (int) ((textbox.getWidth() + textbox.getX()) * mScale);
                    point4.y = (int) (textbox.getY() * mScale);


                } else {
                    point1.x = (int) (textbox.getX() * mScale);
                    point1.y = (int) ((textbox.getY() * mScale) - 120);
                    point2.x = (int) (textbox.getX() * mScale);
                    point2.y = (int) ((textbox.getY() + textbox.getHeight()) * mScale - 50);
                    point3.x = (int) ((textbox.getWidth() + textbox.getX()) * mScale);
                    point3.y = (int) ((textbox.getY() + textbox.getHeight()) * mScale);
                    point4.x = (int) ((textbox.getWidth() + textbox.getX()) * mScale);
                    point4.y = (int) (textbox.getY() * mScale);
                }


                if (point.x > point1.x && point.x < point3.x && point.y > point1.y && point.y < point3.y) {
                    mSelectTextIndex = i;
                    mHasSelect = true;
                    isPhoto = false;
                    isSelectText = true;
                    updateSelectIcon();
                    invalidate();
                    return true;

                }
            } else {
                point1.x = (int) (textbox.getX() * mScale);
                point1.y = (int) (textbox.getY() * mScale);
                point2.x = (int) (textbox.getX() * mScale);
                point2.y = (int) ((textbox.getY() + textbox.getHeight()) * mScale);
                point3.x = (int) ((textbox.getWidth() + textbox.getX()) * mScale);
                point3.y = (int) ((textbox.getY() + textbox.getHeight()) * mScale);
                point4.x = (int) ((textbox.getWidth() + textbox.getX()) * mScale);
                point4.y = (int) (textbox.getY() * mScale);
                if (point.x > point1.x && point.x < point3.x && point.y > point1.y && point.y < point3.y) {
                    mSelectTextIndex = i;
                    mHasSelect = true;
                    isPhoto = false;
                    isSelectText = true;
                    updateSelectIcon();
                    invalidate();
                    return true;
                }
            }


        }
        return false;
    }

    public void showDeleteIcon() {
        int index = mPendantBitmapList.size() - 1;
        Bitmap bitmap = mPendantBitmapList.get(index);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        mPendantMatrixList.get(index).getValues(mValues);
        float x = mValues[2];
        float y = mValues[5];
    }

    /**
     * The touch square has side mSelectIconLen and starts at the translation stored in
     * mIconMatrix. Edges count as a hit.
     */
    public boolean isTouchIcon() {
        float[] values = new float[9];
        mIconMatrix.getValues(values);
        float x = values[2];
        float y = values[5];
        if (mPreX >= x && mPreY >= y && mPreX <= x + mSelectIconLen && mPreY <= y + mSelectIconLen) {
            return true;
        }
        return false;
    }

    /**
     * Arms the long-press check and posts the message with a 1000 ms delay.
     */
    public void startLongClickJudge(int x, int y) {
        mLongClick = true;
        mLongClickX = x;
        mLongClickY = y;
        mHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 1000);
    }

    /**
     * Disarms the check and removes any pending long-click message, so a release before one second
     * shows nothing.
     */
    public void endLongClickJudge() {
        mLongClick = false;
        mHandler.removeMessages(MSG_LONG_CLICK);
    }

    //触屏处理

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feeds the event to both detectors. When the finger lifts or the gesture is cancelled,
        // AdjustPosition snaps the photo back into its box, the activity layout is shown again and
        // the activity's drag flag is cleared. Always returns true, so the view keeps receiving
        // the rest of the gesture.
        mScaleGestureDetector.onTouchEvent(event);
        simpleOnGestureListener.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                AdjustPosition();
                ((EditPhotoBookActivity) mContext).showLayout();
                ((EditPhotoBookActivity) mContext).istou = false;
                break;
        }
        return true;
    }

    //用叉积判断点是否在四边形内
    public boolean isContain(Point point_a, Point point_b, Point point_c, Point point_d, Point point_p) {
        // A point lies inside a convex quad a-b-c-d when it is between lines ab and dc and between
        // lines da and cb. Each pair's cross products must have opposite signs or be zero, so
        // edges count as inside. For the square (0,0),(0,10),(10,10),(10,0) and p = (5,5), both
        // products are -50 × 50 = -2500.
        return Multiply(point_p, point_a, point_b) * Multiply(point_p, point_d, point_c) <= 0
                && Multiply(point_p, point_d, point_a) * Multiply(point_p, point_c, point_b) <= 0;
    }

    /**
     * Cross product of (p − b) and (a − b). Its sign tells which side of the line through a and b
     * the point p lies on.
     */
    private double Multiply(Point pointp, Point pointa, Point pointb) {
        return ((pointp.x - pointb.x) * (pointa.y - pointb.y) - (pointa.x - pointb.x)
                * (pointp.y - pointb.y));
    }

    public void updateSelectIcon() {
    }

    /**
     * Releases the ImageAction bitmaps, the icons and the decoration bitmaps. Nothing can be drawn
     * afterwards.
     */
    public void clearBitmap() {
        clearImageBitmap();
        clearOtherBitmap();
        clearPendantBitmap();
    }

    /**
     * Only stores the colour string. onDraw parses it on the next draw, so it must be "#fff" or a
     * form Color.parseColor accepts.
     */
    public void changeBackground(String color) {

        savePage();
        mPage.setBackground_color(color);
    }

    //图片框操作
    //删除图片
    public void DelImageBox() {
        // Needs a selection. It blanks the selected Image's file name so onDraw shows the empty
        // placeholder, resets that photo Matrix and nulls its bitmap in place, then clears the
        // selection.
        if (!mHasSelect) {
            Toast.makeText(mContext, "请选中再进行操作", Toast.LENGTH_LONG).show();
            return;
        }
        savePage();
        if (mPage.getImagebox_list().get(mSelectPhotoIndex).getImage() != null) {

            mPage.getImagebox_list().get(mSelectPhotoIndex).getImage().setFileName("");


            // The photo entries are cleared in place, so photos after this index keep their indices.
            if (mPhotoMatrixList.size() > mSelectPhotoIndex) {
                mPhotoMatrixList.get(mSelectPhotoIndex).reset();
                mPhotoBitmapList.set(mSelectPhotoIndex, null);
                isPhoto = false;
                mHasSelect=false;
            }
        }
        invalidate();
    }
    //铺满
    public void fill() {
        // Makes the selected photo cover its box, centred. At 90 or 270 degrees the bitmap sides
        // are swapped first, so the comparison uses the size as shown. A 600×900 bitmap in a
        // 100×100 box has a height ratio of 9 against a width ratio of 6, so width = 100, height =
        // 150, x = 0 and y = -25. Square bitmaps match neither inner branch and are left
        // unchanged.
        Bitmap bitmap = mPhotoBitmapList.get(mSelectPhotoIndex);
        Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
        Image image = imagebox.getImage();
        if (bitmap != null) {
            int bw, bh;
            if (image.getRotation() % 180 == 0) {
                bw = bitmap.getWidth();
                bh = bitmap.getHeight();
            } else {
                bh = bitmap.getWidth();
                bw = bitmap.getHeight();
            }
            if ((double) bh / imagebox.getHeight() > (double) bw / imagebox.getWidth()) {
                if (bh > bw) {
                    if (image.getRotation() == 0) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));
                    } else if (image.getRotation() == 180) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));

                    } else {
                        image.setWidth((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setHeight((float) (imagebox.getWidth()));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));
                    }
                } else if (bw > bh) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));
                    } else {
                        image.setWidth((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setHeight((float) (imagebox.getWidth()));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));
                    }
                }

            } else {
                if (bh > bw) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    } else {
                        image.setWidth((float) (imagebox.getHeight()));
                        image.setHeight((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    }
                } else if (bw > bh) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    } else {
                        image.setWidth((float) (imagebox.getHeight()));
                        image.setHeight((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setY((float) -(image.getHeight() - imagebox.getHeight() - (imagebox.getHeight() - image.getWidth()) / 2.0) / 2);
                        image.setX((float) ((imagebox.getWidth() - image.getWidth()) / 2));
                    }
                }
            }


            // Only the Image fields changed, so requestLayout lets onLayout rebuild the photo
            // Matrix from them.
            requestLayout();
            invalidate();
        }
    }
    //适应
    public void adapt() {
        // Fits the whole selected photo inside its box and centres it. A 600×900 bitmap in a
        // 100×100 box gets height 100, width about 66.7, x about 16.7 and y = 0. As in fill,
        // square bitmaps match no branch and stay as they are.
        if (!isPhoto) {
            return;
        }

        Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
        Image image = imagebox.getImage();
        if (image != null && !imagebox.getImage().getFileName().equals("") && mPhotoBitmapList.size() > 0) {
            int bw, bh;
            if (image.getRotation() % 180 == 0) {
                bw = mPhotoBitmapList.get(mSelectPhotoIndex).getWidth();
                bh = mPhotoBitmapList.get(mSelectPhotoIndex).getHeight();
            } else {
                bh = mPhotoBitmapList.get(mSelectPhotoIndex).getWidth();
                bw = mPhotoBitmapList.get(mSelectPhotoIndex).getHeight();
            }
            if ((double) bh / imagebox.getHeight() > (double) bw / imagebox.getWidth()) {
                if (bh > bw) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    } else {
                        image.setWidth((float) (imagebox.getHeight()));
                        image.setHeight((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    }
                } else if (bw > bh) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    } else {
                        image.setWidth((float) (imagebox.getHeight()));
                        image.setHeight((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    }
                }
            } else {
                if (bh > bw) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    } else {
                        image.setWidth((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setHeight((float) (imagebox.getWidth()));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    }
                } else if (bw > bh) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setX(0);
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                    } else {
                        image.setWidth((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setHeight((float) (imagebox.getWidth()));
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                        image.setX((float) ((imagebox.getWidth() - image.getWidth()) / 2));
                    }
                }
            }
            requestLayout();
            invalidate();
        }
    }
    //旋转
    public void RotateImageBox() {
        // Steps the rotation by a quarter turn: any value in [0,90) becomes 90, [90,180) becomes
        // 180, [180,270) becomes 270, and [270,360) or any value outside [0,360) becomes 0. For
        // example, 45 becomes 90. fill then resizes for the new orientation, and requestLayout
        // rebuilds the Matrix from the model.
        Image image = mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
        if (image != null && !image.getFileName().equals("") && mPhotoBitmapList.size() > 0) {

            Matrix matrix = mPhotoMatrixList.get(mSelectPhotoIndex);
            matrix.getValues(mValues);

            if (image.getRotation() < 90 && image.getRotation() >= 0) {
                image.setRotation(90);
                fill();

                matrix.postRotate(90);
            } else if (image.getRotation() < 180 && image.getRotation() >= 90) {
                image.setRotation(180);
                fill();
                matrix.postRotate(180);
            } else if (image.getRotation() < 270 && image.getRotation() >= 180) {
                image.setRotation(270);
                fill();
                matrix.postRotate(270);
            } else if (image.getRotation() < 360 && image.getRotation() >= 270) {
                image.setRotation(0);
                fill();

                matrix.postRotate(0);
            } else {
                image.setRotation(0);
                fill();
            }
            requestLayout();
            invalidate();
        }
    }


    /**
     * Replaces the text box at an index that must already exist, because List.set throws
     * otherwise, then redraws.
     */
    public void setTextBox(int index, Textbox textbox)
    {
        savePage();
        mPage.getTextbox_list().set(index,textbox);
        invalidate();
    }

    public void savePage() {
        try {
            Page page = (Page) mPage.deepCopy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Page GetcurPage() {
        return mPage;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearBitmap(); //释放相关的bitmap内存资源
    }

    /**
     * Runs when the finger lifts. At 0 or 180 degrees, if the photo covers the box within 1 unit,
     * gaps at the left, top, right and bottom are closed. A 120-unit image at x = -25 in a
     * 100-unit box leaves a right gap of -5, so x becomes -20. The gap is cut to an integer first,
     * so -4.6 moves the image by only 4.
     */
    public void AdjustPosition() {


        if (mSelectPhotoIndex >= mPage.getImagebox_list().size()) {
            return;
        }
        Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
        Image image = mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
        if (image == null) {
            return;
        }
        if (image.getRotation() % 180 == 0) {
            if (image.getWidth() - imagebox.getWidth() >= -1 && image.getHeight() - imagebox.getHeight() >= -1) {
                if (image.getX() > 0) {
                    image.setX(0);

                }

                if (image.getY() > 0) {
                    image.setY(0);
                }
                if (image.getX() + image.getWidth() - imagebox.getWidth() < 0) {
                    image.setX(image.getX() - (int) ((image.getX() + image.getWidth() - imagebox.getWidth())));
                }
                if (image.getY() + image.getHeight() - imagebox.getHeight() < 0) {
                    image.setY(image.getY() - (int) ((image.getY() + image.getHeight() - imagebox.getHeight())));
                }
                requestLayout();
                invalidate();
                return;

            } else {
                // A photo smaller than its box by a unit or more is resized to cover it again
                // through AdjustPositionfill.
                if (image.getWidth() - imagebox.getWidth() <= -1 || image.getHeight() - imagebox.getHeight() <= -1) {
                    AdjustPositionfill();
                }
            }
        } else {
            if (image.getWidth() - imagebox.getHeight() <= -1 || image.getHeight() - imagebox.getWidth() <= -1) {
                AdjustPositionfill();
            }
        }


        requestLayout();
        invalidate();
    }

    /**
     * Like fill, but some branches pin the photo to an edge instead of centring it. At rotation 0,
     * a tall photo goes to x = y = 0. At 180, its bottom edge is aligned: 600×900 in a 100×100 box
     * gets height 150 and y = -50. It does nothing when no photo is selected or when the bitmap is
     * null.
     */
    public void AdjustPositionfill() {
        if (!isPhoto) {
            return;
        }
        Bitmap bitmap = mPhotoBitmapList.get(mSelectPhotoIndex);
        Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
        Image image = imagebox.getImage();
        if (bitmap != null) {
            int bw, bh;
            if (image.getRotation() % 180 == 0) {
                bw = bitmap.getWidth();
                bh = bitmap.getHeight();
            } else {
                bh = bitmap.getWidth();
                bw = bitmap.getHeight();
            }
            if ((double) bh / imagebox.getHeight() > (double) bw / imagebox.getWidth()) {
                if (bh > bw) {
                    if (image.getRotation() == 0) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setY(0);
                        image.setX(0);
                    } else if (image.getRotation() == 180) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setY((float) (-(image.getHeight() - imagebox.getHeight())));
                        image.setX(0);

                    } else {
                        image.setWidth((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setHeight((float) (imagebox.getWidth()));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));
                    }
                } else if (bw > bh) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (imagebox.getWidth()));
                        image.setHeight((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setX(0);
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                    } else {
                        image.setWidth((float) (bh / ((double) bw / imagebox.getWidth())));
                        image.setHeight((float) (imagebox.getWidth()));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth()) / 2));
                    }
                }

            } else {
                if (bh > bw) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    } else {
                        image.setWidth((float) (imagebox.getHeight()));
                        image.setHeight((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setY((float) ((imagebox.getHeight() - image.getHeight()) / 2));
                        image.setX(((float) (imagebox.getWidth() - image.getWidth())) / 2);
                    }
                } else if (bw > bh) {
                    if (image.getRotation() % 180 == 0) {
                        image.setWidth((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setHeight((float) (imagebox.getHeight()));
                        image.setX(0);
                        image.setY((float) (imagebox.getHeight() - image.getHeight()) / 2);
                    } else {
                        image.setWidth((float) (imagebox.getHeight()));
                        image.setHeight((float) (bw / ((double) bh / imagebox.getHeight())));
                        image.setY((float) -(image.getHeight() - imagebox.getHeight() - (imagebox.getHeight() - image.getWidth()) / 2.0) / 2);
                        image.setX((float) ((imagebox.getWidth() - image.getWidth()) / 2));
                    }
                }
            }
        }
    }

    /**
     * Gesture handling: onDown picks the target and mode, and onScroll drags the selected photo.
     */
    public class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        //拖动图片
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only photos are dragged here. The scroll distance is the old position minus the new
            // one, so it is negated to get the finger's movement. Setting the activity's drag flag
            // makes onDraw show the whole selected photo unclipped.
            if (isPhoto) {
                ((EditPhotoBookActivity) mContext).goneLayout();
                ((EditPhotoBookActivity) mContext).istou = true;
                mHasSelect = true;
                phtoTranslate((int) -distanceX, (int) -distanceY);
                invalidate();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e1) {
            // Hit priority: the control icon when something is selected, then text, decorations
            // and photos. A touch that hits nothing clears the selection.
            mPreX = (int) e1.getX();
            mPreY = (int) e1.getY();

            if (mHasSelect && isTouchIcon()) {
                if (isPhoto) {
                    mMode = MODE_ICON;
                    //记录初始数据
                    float[] values = new float[9];
                    mImageBoxMatrixList.get(mSelectPhotoIndex).getValues(values);
                    float x0 = values[2];
                    float y0 = values[5];
                    // Stores the slope from the touch to the selected box's pixel origin, taken
                    // from the box Matrix translation. A vertical line uses Float.MAX_VALUE to
                    // avoid division by zero. For origin (100,100) and touch (160,180), the slope
                    // is about 1.33 and the distance is 100.
                    if (x0 != mPreX) {
                        mPreK = (y0 - mPreY) / (x0 - mPreX);
                    } else {
                        mPreK = Float.MAX_VALUE;
                    }
                    mPreDistance = Utils.getDistance(mPreX, mPreY, x0, y0);
                } else if (isSelectText) {
                    mMode = MODE_ICON;
                    //记录初始数据
                    Textbox textbox = mPage.getTextbox_list().get(mSelectTextIndex);
                    float x0 = (float) (textbox.getX() * mScale);
                    float y0 = (float) (textbox.getY() * mScale);
                    if (x0 != mPreX) {
                        mPreK = (y0 - mPreY) / (x0 - mPreX);
                    } else {
                        mPreK = Float.MAX_VALUE;
                    }
                    mPreDistance = Utils.getDistance(mPreX, mPreY, x0, y0);
                }
                return true;
            }
            if (isSelectText(mPreX, mPreY)) {
                ((EditPhotoBookActivity) mContext).goeditText();
                mMode = MODE_TEXT;
                return true;
            }
            if (isSelectPendants(mPreX, mPreY)) {
                mMode = MODE_DRAG;
                startLongClickJudge(mPreX, mPreY);
                return true;
            }
            // Touching a photo box without a usable file asks the activity to open photo
            // selection, and still selects the box.
            if (isSelectPhoto(mPreX, mPreY)) {
                Image image = mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
                if (image == null || image.getFileName().equals("")) {
                    ((EditPhotoBookActivity) mContext).goselectphoto();
                }
                mMode = MODE_PHOTO;
                ((EditPhotoBookActivity) mContext).goneedittext();
                return true;
            }
            mHasSelect = false;
            isPhoto = false;
            isSelectText = false;
            ((EditPhotoBookActivity) mContext).goneedittext();
            EditPhotoBookView.this.invalidate();
            return true;
        }
    }

    /**
     * Pinch handling for the selected photo. Each onScale applies only the change since the
     * previous span, so spans 200 → 220 → 242 give two steps of 1.1 and a total of 1.21.
     */
    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The ratio uses getCurrentSpan directly, so returning false, which tells the detector
            // to keep accumulating, does not change the scale applied here.
            if (isPhoto) {
                mNewPreDistance = detector.getCurrentSpan();
                float startX = detector.getFocusX();
                float startY = detector.getFocusY();
                float scale = mNewPreDistance / mPreDistance;
                doScaleOnStartPoint(scale, startX, startY);
                mPreDistance = mNewPreDistance;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Seeds the previous span with the starting span, so the first onScale ratio is
            // relative to where the pinch began rather than to a stale value.
            mNewPreDistance = detector.getCurrentSpan();
            mPreDistance = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
