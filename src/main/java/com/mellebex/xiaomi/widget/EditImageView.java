/*
 * Renders one photo-book page as a view and lets the user select and drag its parts. A Page gives
 * the background colour, image boxes with photos, text boxes and decorations in page units.
 * onLayout turns the view width into the static scale mScale and rebuilds the per-box matrices
 * that onDraw uses. onDown hit-tests, in order, the control icon of a current selection, text
 * boxes, decorations and image boxes, and sets mMode. A long press on an image box enables
 * dragging, which writes photo offsets back into the Page. setPage and setImagePage must both
 * precede a layout pass, and six ImageAction slots are handled separately by initBitmap,
 * initMatrix and updateImageStatus.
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
import android.graphics.PathEffect;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.Activity.Old.EditPhotoBookActivity;
import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity;
import com.mellebex.xiaomi.base.SignalHandler;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Decoration;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class EditImageView extends View {
    private static final String TAG = "EditImageView";

    /**
     * What code of the delayed long-click message that startLongClickJudge posts and UIHandler
     * checks.
     */
    private static final int MSG_LONG_CLICK = 0;

    /**
     * Pixels per page unit, shared by every instance because it is static. onLayout sets it to
     * view width divided by the ImagePage width: a 1080 px wide view over a page 360 units wide
     * gives 3.0. Whichever view is laid out last sets it for all of them.
     */
    public static float mScale = 1.0f;

    Paint mPaint;
    private TextPaint textPaint;
    Context mContext;
    ImagePage mImagePage;
    ImagePage mLastImagePage;
    ImageAction mImageStatus;

    public Bitmap mselectImageBitmap;
    Bitmap mAddImageIconBmp;
    Bitmap mSelectIcon;
    int mSelectIconLen;
    int mAddImageIconLen;
    Matrix mIconMatrix;
    public Matrix mselectImageMatrix;

    boolean mIsBack;

    /**
     * Six slots indexed by position in mImageStatus.mImageList. The stored URL lets initBitmap
     * skip decoding when the same file is asked for again. More than six image boxes would run
     * past these arrays in updateImageStatus.
     */
    String[] mImageUrls = new String[6];
    Bitmap[] mImageBitmaps = new Bitmap[6];
    Matrix[] mImageMatrixs = new Matrix[6];

    /**
     * Parallel lists rebuilt by setPage: entry i of the photo bitmap, photo matrix and box matrix
     * lists belongs to image box i of mPage.
     */
    ArrayList<String> mPhotoUrls;
    public ArrayList<Bitmap> mPhotoBitmapList;
    ArrayList<Matrix> mPhotoMatrixList;
    ArrayList<Matrix> mImageBoxMatrixList;
    private ArrayList<Matrix> mTextBoxMatrixList;

    /**
     * Parallel to mPage's decoration list and filled in list order by loadPendent. A failed decode
     * stores a null bitmap with an identity matrix at that index.
     */
    ArrayList<Bitmap> mPendantBitmapList;
    ArrayList<Matrix> mPendantMatrixList;

    private int sum = 0;

    /**
     * Runs the delayed long-click check that startLongClickJudge posts, against the view handed in
     * as reference.
     */
    private static class UIHandler extends SignalHandler<EditImageView> {
        public UIHandler(EditImageView reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(EditImageView reference, Message msg) {
            Log.e(TAG, "dispatchMessage msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_LONG_CLICK:
                    // The delete icon is shown only if the long click is still armed, the gesture
                    // is still a decoration drag and the last touch lies within mLongClickDistance
                    // of the start on both axes. The test is strict: with a distance of 6, a touch
                    // 5 px away still counts and one 6 px away does not.
                    if (reference.mLongClick
                            && reference.mMode == reference.MODE_DRAG
                            && Math.abs(reference.mPreX - reference.mLongClickX) < reference.mLongClickDistance
                            && Math.abs(reference.mPreY - reference.mLongClickY) < reference.mLongClickDistance) {
                        Log.e(TAG, "showDeleteIcon");
                        reference.showDeleteIcon();
                    }
                    break;
            }
        }
    }

    private final GestureDetector simpleOnGestureListener;
    private UIHandler mHandler;
    private Page mPage;
    /**
     * Sets up the gesture detector that drives all touch handling, the paints, the measured
     * placeholder texts, both icons and empty parallel lists. No page is attached yet, so onDraw
     * paints nothing until setPage is called.
     */
    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        simpleOnGestureListener = new GestureDetector(mContext,new SimpleOnGestureListener());
        mVibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        mHandler = new UIHandler(this);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mAddImageText = "点击添加照片";
        mAddImageTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAddImageTextPaint.setTextSize(25);
        mAddImageTextPaint.setColor(0xffffffff);
        mAddImageTextWidth = mAddImageTextPaint.measureText(mAddImageText);
        Paint.FontMetrics fm = mAddImageTextPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up to a whole pixel.
        mAddImageTextHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // Drift allowed during a long click: 3 dp converted to pixels for this screen.
        mLongClickDistance = Utils.dip2px(context, 3);
        mAddTextboxText = "这里添加文字";
        mAddTextBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAddTextBoxPaint.setTextSize(23);
        mAddTextBoxPaint.setColor(getResources().getColor(R.color.black));
        mAddTextBoxWidth = mAddTextBoxPaint.measureText(mAddTextboxText);
        Paint.FontMetrics tfm = mAddTextBoxPaint.getFontMetrics();
        mAddTextBoxHeigth = (float) Math.ceil(tfm.descent - tfm.ascent);
        mAddImageIconLen = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_add_image_icon_len);
        initAddImageIcon();
        // Each slot needs a Matrix before initMatrix can reset and rebuild it.
        for(int i = 0; i < mImageMatrixs.length; i++){
            mImageMatrixs[i] = new Matrix();
        }
        mPhotoUrls = new ArrayList<>();
        mPhotoBitmapList = new ArrayList<>();
        mPhotoMatrixList = new ArrayList<>();
        mImageBoxMatrixList = new ArrayList<>();
        mTextBoxMatrixList = new ArrayList<>();
        mPendantBitmapList = new ArrayList<>();
        mPendantMatrixList = new ArrayList<>();

        mSelectIconLen = getResources().getDimensionPixelOffset(R.dimen.select_image_select_icon_len);
        initSelectIcon();
    }

    /**
     * Builds mIconMatrix so that the decoded control icon, whatever its size, maps to
     * mSelectIconLen wide and is centred on the origin. An 80 px wide bitmap with mSelectIconLen
     * 40 scales by 0.5 and then moves by -20 on both axes. The width sets both scale factors.
     * Integer division means an odd length such as 41 moves by -20.
     */
    public void initSelectIcon() {
        mSelectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_control);
        mIconMatrix = new Matrix();
        int len = mSelectIcon.getWidth();
        mIconMatrix.postScale((float)mSelectIconLen / len, (float)mSelectIconLen / len);
        mIconMatrix.postTranslate(-mSelectIconLen / 2, -mSelectIconLen / 2);
    }

    /**
     * Scales the placeholder icon to a square mAddImageIconLen pixels on each side, whatever its
     * aspect ratio.
     */
    public void initAddImageIcon() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.click_icon5);
        mAddImageIconBmp = Bitmap.createScaledBitmap(bmp, mAddImageIconLen, mAddImageIconLen, false);
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * The same paint onDraw uses for text boxes and selection frames, so any change made through
     * it carries into the next draw.
     */
    public Paint getTextPaint(){
        return  textPaint;
    }

    /**
     * Keeps the previous page in mLastImagePage so that updateImageStatus can compare box sizes.
     * Sets mPaint's alignment from the first text box: 0 is left, 1 right, 2 centre, and any other
     * value keeps the current alignment. onLayout later forces mPaint to right alignment whatever
     * this chose.
     */
    public void setImagePage(ImagePage page) {
        mLastImagePage = mImagePage;
        mImagePage = page;
        if(mImagePage.mTextBox.size() > 0){
            switch(mImagePage.mTextBox.get(0).mAlign){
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
    }

    /**
     * Attaches a page and rebuilds the per-box lists: one photo matrix, one box matrix and one
     * decoded bitmap slot per image box. It also clears the selection. The matrices stay identity
     * until onLayout calls initPageMatrix, so a layout pass must follow before photos land in
     * place. Decorations are emptied here and come back only through loadPendent.
     */
    public void setPage(Page page) {
        mPage = page;
        Log.e("xxxx","setPage");
        mPhotoMatrixList.clear();
        mImageBoxMatrixList.clear();
        mPhotoBitmapList.clear();
        mPendantBitmapList.clear();
        mPendantMatrixList.clear();

        for(int i = 0;i<mPage.getImagebox_list().size();i++){
            mPhotoMatrixList.add(new Matrix());
            mImageBoxMatrixList.add(new Matrix());
            initPageBitmap(i);
        }
        mHasSelect=false;
    }

    /**
     * Appends the bitmap for image box i, so it must run once per index, in increasing order,
     * after the lists are cleared, as setPage does. A box without an image gets a null slot. A
     * file that fails to decode also gets a null slot and has its file name blanked, which makes
     * onDraw skip that box entirely.
     */
    public void  initPageBitmap(int i){

        ArrayList<Imagebox> imagebox_list=mPage.getImagebox_list();
        if(imagebox_list.get(i).getImage()==null){
            mPhotoUrls.add("");
            mPhotoBitmapList.add(null);
        }else{
            mPhotoUrls.add(imagebox_list.get(i).getImage().getFileName());
            Bitmap bitmap=Utils.decodeFile(imagebox_list.get(i).getImage().getFileName(),500,500);
            if(bitmap==null){
                imagebox_list.get(i).getImage().setFileName("");
                mPhotoUrls.add("");
                mPhotoBitmapList.add(null);
            }else {
                mPhotoBitmapList.add(bitmap);
            }
        }
    }

    /**
     * Rebuilds both matrices of image box i from page units. The box matrix scales by mScale and
     * moves to the box position, turning about a computed pivot only when the rotation is
     * non-zero. The photo matrix sizes the bitmap so its width equals the image width in pixels,
     * then offsets it by the image position, which onDraw reads as relative to the box corner. An
     * image 300 units wide at mScale 2 becomes 600 px, so a 500 px bitmap scales by 1.2.
     */
    public void  initPageMatrix(int i){
        mImageBoxMatrixList.get(i).reset();
        Imagebox imagebox=mPage.getImagebox_list().get(i);
        if (imagebox!=null){
            float targetWidth =(float) (imagebox.getWidth()*mScale);
            mImageBoxMatrixList.get(i).postScale(mScale,mScale);
            mImageBoxMatrixList.get(i).postTranslate((float)(imagebox.getX()*mScale),(float)(imagebox.getY()*mScale));
            if (imagebox.getRotation()!=0){
                int imbgBoxx= (int) (imagebox.getX()*mScale+(double)targetWidth*imagebox.getWidth()/2);
                int imbgBoxy= (int) (imagebox.getY()*mScale+(double)targetWidth*imagebox.getHeight()/2);
                mImageBoxMatrixList.get(i).postRotate((float)imagebox.getRotation(),imbgBoxx,imbgBoxy);
            }
        }
        // Skips photo matrices entirely while no bitmaps have been decoded.
        if (mPhotoBitmapList.size()!=0){
            mPhotoMatrixList.get(i).reset();
            Image image=mPage.getImagebox_list().get(i).getImage();
            // A box with no image or no decoded bitmap keeps the identity matrix it was just reset
            // to.
            if(image==null||mPhotoBitmapList.get(i)==null)return;
            float targetWidth = image.getWidth()*mScale;
            float scale = targetWidth / mPhotoBitmapList.get(i).getWidth();
            mPhotoMatrixList.get(i).postScale(scale, scale);
            mPhotoMatrixList.get(i).postTranslate((float)(image.getX()*mScale),(float)(image.getY()*mScale));
            // Turns the photo about the centre of the scaled bitmap: its position plus half the
            // drawn width and height, truncated to whole pixels.
            if (image.getRotation()!=0){
                int imagex=(int) ((image.getX()*mScale)+(double)mPhotoBitmapList.get(i).getWidth()*scale/2);
                int imagey=(int) ((image.getY()*mScale)+(double)mPhotoBitmapList.get(i).getHeight()*scale/2);
                mPhotoMatrixList.get(i).postRotate((float)image.getRotation(),imagex,imagey);
            }
        }
    }
    //init initPendantmatrix and initPendantbitmap
    public void initPendantBmpAndMatrix(Decoration dn,int what){
        // Builds a decoration's transform with the same scale, move and rotate steps as the photo
        // matrices, then appends bitmap and matrix together so both lists stay aligned with the
        // decoration list.
        Log.e("xxxx","initPendantBmpAndMatrix");
        // Decoration images are read from a fixed file under external storage, named by decoration
        // id. If decoding fails, bmp is null and is stored with an identity matrix.
        Bitmap bmp = Utils.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "myfile/"+"decoration"+dn.getDecoration_id()+".jpg", 800, 800);
        Matrix m = new Matrix();
        m.reset();
        if (bmp != null) {
            float targetWidth = (float)dn.getWidth()*mScale;
            float scale = targetWidth / bmp.getWidth();
            m.postScale(scale, scale);
            m.postTranslate((float)(dn.getX()*mScale),(float) (dn.getY()*mScale));
            if (dn.getRotation()!=0){
                int decox=(int) (dn.getX()*mScale+(double)bmp.getWidth()*scale/2);
                int decoy=(int) (dn.getY()*mScale+(double)bmp.getHeight()*scale/2);
                m.postRotate((float)dn.getRotation(),decox,decoy);
            }
        }
        mPendantBitmapList.add(bmp);
        mPendantMatrixList.add(m);

        // handler requests layout and redraw only when what is 0; loadPendent passes 1.
        handler.sendEmptyMessage(what);

    }

    /**
     * Recomputes decoration i's matrix in place from the current mScale. It returns when there is
     * no bitmap at i, but expects the bitmap stored there to be non-null, since its width is read.
     */
    public void initPendantMatrix(int i) {
        if(mPendantBitmapList.size()-1<i)return;
        Bitmap bmp = mPendantBitmapList.get(i);
        Decoration dn=(Decoration)mPage.getDecoration_list().get(i);
        Matrix m = mPendantMatrixList.get(i);
        m.reset();
        float targetWidth = (float)dn.getWidth()*mScale;
        float scale = targetWidth / bmp.getWidth();
        m.postScale(scale, scale);
        m.postTranslate((float)(dn.getX()*mScale),(float) (dn.getY()*mScale));
        if (dn.getRotation()!=0){
            int decox=(int) (dn.getX()*mScale+(double)bmp.getWidth()*scale/2);
            int decoy=(int) (dn.getY()*mScale+(double)bmp.getHeight()*scale/2);
            m.postRotate((float)dn.getRotation(),decox,decoy);
        }
    }
    /**
     * Rebuilds slot position's matrix from the ImageAction image, or leaves it if the slot has no
     * bitmap. A 400 px wide bitmap with mWidth 200 at mScale 1.5 targets 300 px, so it scales by
     * 0.75. It then moves to mX and mY times mScale and, for a non-zero angle, turns about the
     * centre of the drawn bitmap.
     */
    public void initMatrix(int position) {
        if (mImageBitmaps[position]==null)return;
        mImageMatrixs[position].reset();
        ImageAction.Image image = mImageStatus.mImageList[position];
        float targetWidth = image.mWidth * mScale;
        float scale = targetWidth / mImageBitmaps[position].getWidth();
        mImageMatrixs[position].postScale(scale, scale);
        mImageMatrixs[position].postTranslate(image.mX * mScale, image.mY * mScale);
        if(image.mAngle != 0) {
            int imageX = (int) ((image.mX * mScale) + (double) mImageBitmaps[position].getWidth() * scale / 2);
            int imageY = (int) ((image.mY * mScale) + (double) mImageBitmaps[position].getHeight() * scale / 2);
            mImageMatrixs[position].postRotate(image.mAngle, imageX, imageY);
        }
    }

    /**
     * Recycles all decoration bitmaps and reloads one per entry of mPage's decoration list, in
     * list order, so pendant index i keeps matching decoration i.
     */
    public void loadPendent(){
        clearPendantBitmap();
        if(mPage.getDecoration_list().size()>0){
                for(int  i =0;i<mPage.getDecoration_list().size();i++){
                    Decoration dn=(Decoration)mPage.getDecoration_list().get(i);
                    initPendantBmpAndMatrix(dn,1);
                }
        }
    }

    /**
     * Loads slot position from mImageStatus. An empty URL does nothing, and a URL equal to the one
     * already loaded only rebuilds the matrix. A different URL recycles the old bitmap and decodes
     * the new file before the matrix is rebuilt. The URL is stored even if decoding yields null,
     * so a repeat call with that URL goes straight to initMatrix, which returns on the empty slot.
     */
    public void initBitmap(int position) {
        if (TextUtils.isEmpty(mImageStatus.mImageList[position].mUrl))return;
        if(!TextUtils.isEmpty(mImageUrls[position])) {
            if(mImageStatus.mImageList[position].mUrl.equals(mImageUrls[position])) {
                initMatrix(position);
                return;
            }
            if(mImageBitmaps[position] != null) {
                throwBitmap(mImageBitmaps[position]);
                mImageBitmaps[position] = null;
            }
        }
        mImageUrls[position] = mImageStatus.mImageList[position].mUrl;
        mImageBitmaps[position] = Utils.decodeFile(mImageStatus.mImageList[position].mUrl, 800, 800);
        initMatrix(position);
    }

    /**
     * Scratch array for the nine Matrix values, reused by getCurMargin, isSelectPendants and
     * showDeleteIcon.
     */
    float[] mValues = new float[9];

    /**
     * Returns the view position of the bitmap corner that the slot's quarter-turn rotation carries
     * to the top left, using the affine terms only. That corner is (0,0) for 0°, (0,h) for 90°,
     * (w,h) for 180° and (w,0) for 270°. Any other angle returns {0,0}, and the non-zero cases
     * need a loaded bitmap.
     */
    public float[] getCurMargin(int index) {
        float[] margin = new float[2];
        mImageMatrixs[index].getValues(mValues);
        switch(mImageStatus.mImageList[index].mAngle) {
            case 0:
                margin[0] = mValues[0] * 0 + mValues[1] * 0 + mValues[2];
                margin[1] = mValues[3] * 0 + mValues[4] * 0 + mValues[5];
                break;
            case 90:
                margin[0] = mValues[0] * 0 + mValues[1] * mImageBitmaps[index].getHeight() + mValues[2];
                margin[1] = mValues[3] * 0 + mValues[4] * mImageBitmaps[index].getHeight() + mValues[5];
                break;
            case 180:
                margin[0] = mValues[0] * mImageBitmaps[index].getWidth() + mValues[1] * mImageBitmaps[index].getHeight() + mValues[2];
                margin[1] = mValues[3] * mImageBitmaps[index].getWidth() + mValues[4] * mImageBitmaps[index].getHeight() + mValues[5];
                break;
            case 270:
                margin[0] = mValues[0] * mImageBitmaps[index].getWidth() + mValues[1] * 0 + mValues[2];
                margin[1] = mValues[3] * mImageBitmaps[index].getWidth() + mValues[4] * 0 + mValues[5];
                break;
        }
        return margin;
    }



    /**
     * Converts a point size with Utils.pt2mm, multiplies by the view scale and rounds to whole
     * pixels. If pt2mm gives 4.0 and scale is 2.7, the result is 10.8, rounded to 11.
     */
    public int getRealFontSize(int size, float scale) {
        float realSize = Utils.pt2mm(size);
        float realPX = realSize * scale;
        return Math.round(realPX);
    }

    /**
     * Returns the page's first text box. A null list returns null, and an empty list makes get(0)
     * throw.
     */
    public Textbox getText() {
        if (mPage.getTextbox_list()!=null){
            return mPage.getTextbox_list().get(0);
        }
        return null;
    }

    /**
     * View size in pixels stored by onLayout. mWidth divided by the page width gives mScale.
     */
    int mWidth;
    int mHeight;

    /**
     * Refits ImageAction images after the page layout changed. It covers each index present in
     * both the previous and current layouts. An image whose width or height still equals the
     * previous box's is scaled by the larger box-to-image ratio, so it covers the new box, and is
     * centred in it. A 100 x 50 image in a 200 x 150 box scales by max(2, 3) = 3 to 300 x 150,
     * with x = -50 and y = 0. Then every loaded slot's matrix is rebuilt.
     */
    public void updateImageStatus() {
        Log.e(TAG, "updateImageStatus");
        if(null != mLastImagePage) {
            for (int i = 0; i < mLastImagePage.mImageBoxs.size(); i++) {
                ImagePage.ImageBox lastBox = mLastImagePage.mImageBoxs.get(i);
                if (i < mImagePage.mImageBoxs.size()) {
                    ImagePage.ImageBox curBox = mImagePage.mImageBoxs.get(i);
                    ImageAction.Image curImage = mImageStatus.mImageList[i];
                    if (curImage != null) {
                        if (curImage.mWidth == lastBox.mWidth || curImage.mHeight == lastBox.mHeight) {
                            float scaleX = (float)(curBox.mWidth / curImage.mWidth);
                            float scaleY = (float)(curBox.mHeight / curImage.mHeight);
                            float scale = scaleX > scaleY ? scaleX : scaleY;
                            curImage.mWidth = (int)(curImage.mWidth * scale);
                            curImage.mHeight = (int)(curImage.mHeight * scale);
                            curImage.mX = (int)(curBox.mWidth - curImage.mWidth) / 2;
                            curImage.mY = (int)(curBox.mHeight - curImage.mHeight) / 2;
                        }
                    }
                }
            }
        }
        if (null != mImageStatus && null != mImagePage) {
            for (int i = 0; i < mImagePage.mImageBoxs.size(); i++) {
                if(mImageBitmaps[i] != null) {
                    initMatrix(i);
                }
            }
        }
    }

    public void setIsBack(boolean isBack) {
        mIsBack = isBack;
    }

    private final Vibrator mVibrator;
    private int mLongClickDistance;
    /**
     * Long-click state: set by startLongClickJudge, cleared by endLongClickJudge and read by
     * UIHandler.
     */
    boolean mLongClick = false;
    int mLongClickX;
    int mLongClickY;
    /**
     * Index of the decoration hit by the last touch, or -1 before any hit. onDown reads mNeedBring
     * to find that decoration's matrix when the control icon is pressed.
     */
    int mNeedBring = -1;
    int mSelectPendants = -1;
    /**
     * Placeholder texts with their paints and sizes, measured once in the constructor. onDraw uses
     * the text-box measurements to centre its placeholder labels.
     */
    String mAddImageText;
    Paint mAddImageTextPaint;
    float mAddImageTextWidth;
    float mAddImageTextHeight;
    String mAddTextboxText;
    Paint mAddTextBoxPaint;
    float mAddTextBoxWidth;
    float mAddTextBoxHeigth;

    /**
     * Gesture modes chosen in onDown. onTouchEvent acts only on MODE_PHOTO while dragging is
     * enabled, and UIHandler checks for MODE_DRAG.
     */
    final int MODE_NONE = -1;
    final int MODE_DRAG = 0;
    final int MODE_ZOOM = 1;
    final int MODE_ICON = 2;
    final int MODE_PHOTO = 3;
    final int MODE_TEXT = 4;
    int mMode = MODE_NONE;

    /**
     * Recycles a bitmap if present. Callers must also drop their reference, as initBitmap does
     * after calling this.
     */
    public void throwBitmap(Bitmap bmp) {
        if(bmp != null) {
            bmp.recycle();
        }
    }

    final Handler shandler=new Handler();

    /**
     * Handler for posted what codes. Code 0 requests a layout, whose onLayout rebuilds the
     * image-box matrices at the current scale, and then a redraw. Other codes do nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    EditImageView.this.requestLayout();
                    EditImageView.this.invalidate();
                    break;
            }
        }
    };

    /**
     * Recycles the six slot bitmaps and nulls each slot so later checks treat it as empty. The
     * stored URLs are kept, so calling initBitmap again with the same URL rebuilds only the matrix
     * of an empty slot and leaves it empty.
     */
    public void clearImageBitmap() {
        for(int i = 0; i < mImageBitmaps.length; i++) {
            if(mImageBitmaps[i] != null) {
                mImageBitmaps[i].recycle();
                mImageBitmaps[i] = null;
            }
        }
    }

    /**
     * Walks from the end so that each removal leaves the indices still to be visited unchanged.
     */
    public void clearPendantBitmap() {
        for(int i = mPendantBitmapList.size() - 1; i >= 0; i--) {
            removePendant(i);
        }
    }

    /**
     * Removes the matrix and bitmap at i together to keep the two lists aligned, then recycles the
     * bitmap. mPage's decoration list is left as it is, so indices no longer match it until
     * loadPendent runs.
     */
    public void removePendant(int i) {
        mPendantMatrixList.remove(i);
        Bitmap bmp = mPendantBitmapList.remove(i);
        if(bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * Recycles both icons. They cannot be drawn again until initAddImageIcon and initSelectIcon
     * run.
     */
    public void clearOtherBitmap() {
        mAddImageIconBmp.recycle();
        mSelectIcon.recycle();
    }


    /**
     * Stores the view size. Once an ImagePage is set, it derives mScale, sizes textPaint from the
     * first ImagePage text box and rebuilds every image box's matrices, so the page follows any
     * size change. mPaint's alignment is forced to right here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width= right-left;
        int height=bottom-top;
        mWidth=width;
        mHeight=height;

        if(null != mImagePage) {
            Log.e("xxxx","onLayout");
            mScale =(float)mWidth/mImagePage.mWidth;
            mPaint.setTextAlign(Paint.Align.RIGHT);
            if(mImagePage.mTextBox.size() > 0){
                textPaint.setTextSize(getRealFontSize(mImagePage.mTextBox.get(0).mFontSize,mScale));
            }

            if (mPage!=null){
                for(int i=0;i<mPage.getImagebox_list().size();i++){
                    initPageMatrix(i);
                }
            }
        }
    }

    /**
     * Page index given by setposition and passed to the preview activity on a single tap.
     */
    private int position;
    /**
     * Paints in layers: background, then image boxes, then the selected photo's frame, then text
     * boxes, so text lies over photos. Boxes and text are drawn only when both mPage and
     * mImagePage are set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e(TAG,"onDraw");
        Context mContext=this.mContext;
        Log.e(TAG,"topPosition======"+position);
        if(mPage!=null){
            Log.e(TAG,"onDraw  mPage  is  not null");
            Log.e(TAG,"editimageviewposition"+position);
            //绘制背景
            if(mPage.getBackground_color()==null){
                canvas.drawColor(0xFFFFFFFF);
            }else if ( mPage.getBackground_color().equals("#fff")){
                canvas.drawColor(0xFFFFFFFF);
            }else {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and colour names, which is why
                // "#fff" is matched above; any other short form throws here.
                canvas.drawColor(Color.parseColor(mPage.getBackground_color()));
            }

            if(mImagePage!=null){

                // Each box is drawn as its page rectangle times mScale, without its rotation.
                for(int i=0;i<mPage.getImagebox_list().size();i++){
                    Imagebox imagebox=mPage.getImagebox_list().get(i);
                    float boxLeft =(float)(imagebox.getX()*mScale);
                    float boxRight =(float)((imagebox.getX()+imagebox.getWidth())*mScale);
                    float boxTop =(float)(imagebox.getY()*mScale);
                    float boxBottom =(float)((imagebox.getY()+imagebox.getHeight())*mScale);


                    //没有照片，绘制照片位置区域
                    if(imagebox.getImage()==null){
                        float  boxCx = boxLeft + (boxRight - boxLeft) / 2;
                        float  boxCy = (boxBottom - boxTop) / 2;
                        float contentHeight =  mAddImageIconLen + 10 + mAddImageTextHeight;
                        mPaint.setColor(getResources().getColor(R.color.empty_image_bg));
                        canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, mPaint);
                    }else{
                        // A box whose file name was blanked, as initPageBitmap does on a failed
                        // decode, draws nothing, not even the empty fill.
                        if(TextUtils.isEmpty(imagebox.getImage().getFileName()))continue;
                        canvas.save();
                        // The photo matrix holds offsets relative to the box, so the canvas moves
                        // to the box corner first and clips to the box size, cutting off any part
                        // of the photo outside it. save and restore keep this from reaching the
                        // next box.
                        canvas.translate(boxLeft,boxTop);
                        canvas.clipRect(0, 0,boxRight-boxLeft, boxBottom-boxTop);
                        if(mPhotoBitmapList.get(i)!=null){
                            canvas.drawBitmap(mPhotoBitmapList.get(i), mPhotoMatrixList.get(i), mPaint);
                        }

                        canvas.restore();
                    }
                }

                //绘制照片外框选中框
                if(isPhoto){
                    // Uses mSelectPhotoIndex from the last photo hit, which must still be valid
                    // for the current page. isPhoto is cleared whenever a text box or decoration
                    // is hit instead.
                    if(mPage.getImagebox_list().size()>0){
                        canvas.save();
                        Imagebox im=mPage.getImagebox_list().get(mSelectPhotoIndex);
                        // Draws the selection frame as four thin filled rectangles one page unit
                        // wide: right, left, top and bottom edges. Each turns with the box around
                        // the box centre.
                        float a1=(float)( (im.getWidth()-1)*mScale+im.getX()*mScale);
                        float a2=(float)(im.getY()*mScale);
                        float a3=(float)(im.getWidth()*mScale+im.getX()*mScale);
                        float a4=(float)(im.getHeight()*mScale+im.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float)im.getRotation(), (float)((im.getX()+im.getWidth()/2)*mScale), (float)((im.getY()+im.getHeight()/2)*mScale));
                        canvas.drawRect(a1,a2,a3,a4,textPaint);
                        canvas.restore();

                        canvas.save();
                        float b1=(float)(im.getX()*mScale);
                        float b2=(float)(im.getY()*mScale);
                        float b3=(float)(1*mScale+im.getX()*mScale);
                        float b4=(float)(im.getHeight()*mScale+im.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float)im.getRotation(), (float)((im.getX()+im.getWidth()/2)*mScale), (float)((im.getY()+im.getHeight()/2)*mScale));
                        canvas.drawRect(b1,b2,b3,b4,textPaint);
                        canvas.restore();

                        canvas.save();
                        float c1=(float)(im.getX()*mScale);
                        float c2=(float)(im.getY()*mScale);
                        float c3=(float)(im.getWidth()*mScale+im.getX()*mScale);
                        float c4=(float)(1*mScale+im.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float)im.getRotation(), (float)((im.getX()+im.getWidth()/2)*mScale), (float)((im.getY()+im.getHeight()/2)*mScale));
                        canvas.drawRect(c1,c2,c3,c4,textPaint);
                        canvas.restore();

                        canvas.save();
                        float d1=(float)(im.getX()*mScale);
                        float d2=(float)((im.getHeight()-1)*mScale+im.getY()*mScale);
                        float d3=(float)(im.getWidth()*mScale+im.getX()*mScale);
                        float d4=(float)(im.getHeight()*mScale+im.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float)im.getRotation(), (float)((im.getX()+im.getWidth()/2)*mScale), (float)((im.getY()+im.getHeight()/2)*mScale));
                        canvas.drawRect(d1,d2,d3,d4,textPaint);
                        canvas.restore();

                    }
                }



              //绘制文本框
                for(int i = 0;i<mPage.getTextbox_list().size();i++){
                    Textbox tb =mPage.getTextbox_list().get(i);
                    // Text boxes with content are laid out and drawn. Empty ones fall through to
                    // the placeholder branch below.
                    if(tb!=null && !TextUtils.isEmpty(tb.getContent())){
                   float tbLeft =(float)(tb.getX()*mScale);
                   float tbTop =(float)(tb.getY()*mScale);
                   float tbWidth =(float)(tb.getWidth()*mScale);
                   // With centre or right alignment, the paint treats each line's x as its centre
                   // or right end, so the origin moves by half or all of the box width. A centred
                   // box at 100 px, 200 px wide, draws from x 200. A null alignment string throws
                   // in this switch, and any other value keeps the alignment an earlier box left
                   // on textPaint.
                   switch (tb.getAlign()){

                       case "left":
                           textPaint.setTextAlign(Paint.Align.LEFT);
                           break;
                       case "center":
                           textPaint.setTextAlign(Paint.Align.CENTER);
                           tbLeft+=tbWidth/2;
                           break;
                       case "right":
                           textPaint.setTextAlign(Paint.Align.RIGHT);
                           tbLeft+= tbWidth;
                           break;
                   }
                    canvas.save();
                    // The selection frame is stroked on the shared textPaint. For a box 25 px tall
                    // or less in view pixels, its bottom edge is pushed 13 px lower.
                    if(isSelectText){

                       if (mSelectTextIndex==i){
                           float e1=(float)(tb.getX()*mScale);
                           float e2=(float)((tb.getX()+tb.getWidth())*mScale);
                           float e3=(float)(tb.getY()*mScale);
                           float e4=(float)((tb.getY()+tb.getHeight())*mScale);

                           float e1_x=e1+(e2-e1)/2;
                           float e1_y=e3+(e4-e3)/2;
                           canvas.save();
                           textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                           textPaint.setStyle(Paint.Style.STROKE);
                           PathEffect effects = new DashPathEffect(new float[]{0,0,0,0},0);
                           if(e4-e3<=25){

                               canvas.drawRect(e1,e3,e2,e4+13,textPaint);
                           }else {
                               canvas.drawRect(e1,e3,e2,e4,textPaint);
                           }
                           textPaint.setPathEffect(effects);

                       }

                    }

                    // Resets the style and dash effect that a selection frame or an earlier
                    // placeholder left on textPaint before the text is filled.
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setPathEffect(null);
                    // Parses "rgb(r,g,b)" by cutting at the parenthesis and the two commas. In
                    // "rgb(255,0,128)", '(' is at 3, the commas at 7 and 9 and ')' at 13, giving
                    // 255, 0 and 128. Integer.parseInt rejects spaces, so "rgb(255, 0, 128)"
                    // throws; any other string goes to Color.parseColor.
                    if(tb.getColor().indexOf("rgb(")!=-1){
                       String rgb = mPage.getTextbox_list().get(i).getColor();
                        int rgb1 = rgb.indexOf("(");
                        int rgb2 = rgb.indexOf(",");
                        int rgb3 = rgb.indexOf(",", rgb2 + 1);
                        int rgb4 = rgb.indexOf(")", rgb3);
                        String rgbR = rgb.substring(rgb1 + 1, rgb2);
                        String rgbG = rgb.substring(rgb2 + 1, rgb3);
                        String rgbB = rgb.substring(rgb3 + 1, rgb4);
                        int c=Color.rgb(Integer.parseInt(rgbR), Integer.parseInt(rgbG), Integer.parseInt(rgbB));
                        textPaint.setColor(c);
                    }else {
                        textPaint.setColor(Color.parseColor(mPage.getTextbox_list().get(i).getColor()));

                    }
                    // Without a pt value, the size set in onLayout or by an earlier box stays on
                    // textPaint.
                    if(mPage.getTextbox_list().get(i).getPt()!=null){
                        textPaint.setTextSize(getRealFontSize(mPage.getTextbox_list().get(i).getPt(),mScale));
                    }

                    // Wraps the content to the box width in pixels. The box height plays no part,
                    // and nothing clips the text to it.
                    StaticLayout myStaticLayout=new StaticLayout(mPage.getTextbox_list().get(i).getContent(),
                            textPaint,
                            (int)tbWidth,
                            Layout.Alignment.ALIGN_NORMAL,
                            1.0F,0.0F,
                            true);
                    // Moves to the aligned origin and rotates about that point. The point is the
                    // top of the box's left edge, centre or right edge, not the box centre.
                    canvas.translate(tbLeft,tbTop);
                    canvas.rotate((float)tb.getRotation());
                    myStaticLayout.draw(canvas);
                    canvas.restore();

                    }else if(mImagePage.mTextBox!=null){
                            Log.e("xxxx","textbox===="+tb.toString());
                            float ttLeft =(float)(tb.getX()*mScale);
                            float ttRight =(float)((tb.getX()+tb.getWidth())*mScale);
                            float ttTop =(float)(tb.getY()*mScale);
                            float ttBottom =(float)((tb.getY()+tb.getHeight())*mScale);

                            float  ttCx = ttLeft + (ttRight - ttLeft) / 2;
                            float  ttCy = ttTop+(ttBottom - ttTop) / 2;
                            canvas.save();
                            textPaint.setColor(getResources().getColor(R.color.editviewischecked));
                            textPaint.setStyle(Paint.Style.STROKE);
                            PathEffect effects = new DashPathEffect(new float[]{7,8,7,8},1);
                            canvas.drawRect(ttLeft,ttTop,ttRight,ttBottom,textPaint);
                            textPaint.setPathEffect(effects);
                            if (i==0){
                                canvas.drawText("封面标题", ttCx - mAddTextBoxWidth / 2, ttCy - mAddTextBoxHeigth / 2 +  mAddTextBoxHeigth - 5, mAddTextBoxPaint);
                            }else {
                                canvas.drawText("封面副标题", ttCx - mAddTextBoxWidth / 2, ttCy - mAddTextBoxHeigth / 2 +  mAddTextBoxHeigth - 5, mAddTextBoxPaint);
                            }


                            canvas.restore();
                    }
                }

                if(mHasSelect){
                }
                if(mPage.getImagebox_list().size()>0){
                    mPage.getImagebox_list().get(0).getY();
                }
            }
        }
    }

    /**
     * Moves the selected photo by a pixel delta. The matrix moves in pixels, and the Page image
     * position moves by the delta divided by mScale, so the two stay in step. The move is all or
     * nothing: if either axis breaks a limit, neither moves. With mScale 2, image x -10, image
     * width 120 and box width 100, dx 10 gives x -5, which passes both -5 < 3 and -5 + 120 - 100 >
     * 0. dx 40 gives 10 and is refused.
     */
    public void phtoTranslate(int dx,int dy) {
        if(mHasSelect) {
            Imagebox im=mPage.getImagebox_list().get(mSelectPhotoIndex);
            Image image=mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
            // only move while the photo still covers the whole image box
            if (image != null && (image.getX()+dx/mScale) < 3 && (image.getY()+dy/mScale) < 3
                    && ((image.getX()+dx/mScale) + image.getWidth()-im.getWidth()) > 0
                    && ((image.getY()+dy/mScale)+ image.getHeight()-im.getHeight()) > 0) {
                mPhotoMatrixList.get(mSelectPhotoIndex).postTranslate(dx, dy);
                image.setX(image.getX()+dx/mScale);
                image.setY(image.getY()+dy/mScale);
            }

        }
    }

    /**
     * Hit-tests decorations from the last to the first, so the later entry in the list wins. The x
     * and y arguments are not read; the touch point is mPreX, mPreY, which onDown sets first. Each
     * bitmap's corners (0,0), (0,h), (w,h), (w,0) are mapped through its matrix, so scale and
     * rotation are followed, and the quadrilateral goes to isContain. A non-null bitmap must exist
     * for every decoration index.
     */
    private boolean isSelectPendants(int x, int y) {
        if(mPage!=null) {
            Point touchPoint = new Point(mPreX, mPreY);
            Point p1 = new Point();
            Point p2 = new Point();
            Point p3 = new Point();
            Point p4 = new Point();

            for (int i = mPage.getDecoration_list().size() - 1; i >= 0; i--) {
                Bitmap bmp = mPendantBitmapList.get(i);
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                Matrix m = mPendantMatrixList.get(i);
                m.getValues(mValues);
                p1.x=(int)(mValues[0] * 0 + mValues[1] * 0 + mValues[2]);
                p1.y=(int)(mValues[3] * 0 + mValues[4] * 0 + mValues[5]);
                p2.x=(int)(mValues[0] * 0 + mValues[1] * h + mValues[2]);
                p2.y=(int)(mValues[3] * 0 + mValues[4] * h + mValues[5]);
                p3.x=(int)(mValues[0] * w + mValues[1] * h + mValues[2]);
                p3.y=(int)(mValues[3] * w + mValues[4] * h + mValues[5]);
                p4.x=(int)(mValues[0] * w + mValues[1] * 0 + mValues[2]);
                p4.y=(int)(mValues[3] * w + mValues[4] * 0 + mValues[5]);
                if (isContain(p1, p2, p3, p4, touchPoint)) {
                    Log.e(TAG, "i = " + i + " is contain");
                    // Both branches store i, since the else case is exactly i equal to the last
                    // index.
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
                    invalidate();
                    return true;
                }
            }


        }

        return false;
    }

    /**
     * Tests image boxes from the last to the first against their unrotated rectangles in view
     * pixels, reading mPreX, mPreY rather than the arguments. On a hit it selects the box,
     * publishes its box matrix as mselectImageMatrix and redraws so the frame appears.
     */
    public boolean isSelectPhoto(int x, int y) {
        if(mPage!=null){
            Point mp = new Point(mPreX, mPreY);
            Point mp1 = new Point();
            Point mp2 = new Point();
            Point mp3 = new Point();
            Point mp4 = new Point();
            for (int i = mPage.getImagebox_list().size()-1 ; i >= 0 ; i--) {
                Imagebox im=mPage.getImagebox_list().get(i);
                mp1.x=(int)(im.getX()*mScale);
                mp1.y=(int)(im.getY()*mScale);
                mp2.x=(int)(im.getX()*mScale);
                mp2.y=(int)((im.getY()+im.getHeight())*mScale);
                mp3.x=(int)((im.getX()+im.getWidth())*mScale);
                mp3.y=(int)((im.getY()+im.getHeight())*mScale);
                mp4.x=(int)((im.getX()+im.getWidth())*mScale);
                mp4.y=(int)(im.getY()*mScale);

                if (isContain(mp1, mp2, mp3, mp4, mp)) {
                    Log.e(TAG, "i = " + i);
                    mselectImageMatrix = mImageBoxMatrixList.get(i);
                    mSelectPhotoIndex = i;
                    isPhoto=true;
                    mHasSelect=true;
                    isSelectText=false;

                    invalidate();
                    return true;
                }
            }


        }

        return false;
    }

    /**
     * Same scan over text boxes, but with a direct rectangle test using strict inequalities, so a
     * touch exactly on an edge misses and rotation is ignored. A hit selects the box for its frame
     * in onDraw.
     */
    public boolean isSelectText(int x,int y){
        if(mPage!=null){
            Point mp = new Point(mPreX, mPreY);
            Point mp1 = new Point();
            Point mp2 = new Point();
            Point mp3 = new Point();
            Point mp4 = new Point();
            for (int i = mPage.getTextbox_list().size()-1 ; i >= 0 ; i--) {
                Textbox im=mPage.getTextbox_list().get(i);
                mp1.x=(int)(im.getX()*mScale);
                mp1.y=(int)(im.getY()*mScale);
                mp2.x=(int)(im.getX()*mScale);
                mp2.y=(int)((im.getY()+im.getHeight())*mScale);
                mp3.x=(int)((im.getX()+im.getWidth())*mScale);
                mp3.y=(int)((im.getY()+im.getHeight())*mScale);
                mp4.x=(int)((im.getX()+im.getWidth())*mScale);
                mp4.y=(int)(im.getY()*mScale);

                if(mp.x > mp1.x&& mp.x < mp3.x && mp.y > mp1.y&& mp.y < mp3.y){
                    Log.e(TAG,"选中 "+i);
                    mSelectTextIndex=i;
                    mHasSelect=true;
                    isPhoto=false;
                    isSelectText=true;
                    invalidate();
                    return true;
                }
            }

        }
        return false;
    }
    /**
     * Maps the midpoint of the top edge of the last decoration's bitmap, (w/2, 0), through its
     * matrix into view pixels. It expects at least one decoration, since index -1 would throw.
     */
    public void showDeleteIcon(){
        int index = mPendantBitmapList.size() - 1;
        Bitmap bmp = mPendantBitmapList.get(index);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = mPendantMatrixList.get(index);
        m.getValues(mValues);
        int x=(int)(mValues[0] * w / 2 + mValues[1] * 0 + mValues[2]);
        int y=(int)(mValues[3] * w / 2 + mValues[4] * 0 + mValues[5]);
    }

    /**
     * Tests the last touch against a square mSelectIconLen wide whose top-left is mIconMatrix's
     * translation. Only initSelectIcon sets that matrix, to a shift of minus half the length. With
     * a length of 40, the square spans -20 to 20 on both axes, so only touches within 20 px of the
     * view's top-left corner fall inside.
     */
    public  boolean isTouchIcon() {
        float[] values = new float[9];
        mIconMatrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        if (mPreX >= x && mPreY >= y && mPreX <= x + mSelectIconLen && mPreY <= y + mSelectIconLen) {

            return true;
        }
        return false;
    }

    /**
     * mPreX and mPreY hold the last touch in pixels, set in onDown and advanced during a photo
     * drag. mPreK and mPreDistance hold the slope and the distance from the selected item's origin
     * to the touch when the control icon is pressed.
     */
    float mPreDistance;
    int mPreY;
    int mPreX;
    float mPreK;
    /**
     * The hit tests set at most one of isPhoto and isSelectText, and mHasSelect marks that
     * something is selected.
     */
    public boolean isPhoto = false;
    public boolean isSelectText = false;
    float mSelectX=0;
    float mSelectY=0;
    /**
     * Set by a long press in photo mode and cleared when the finger lifts or the gesture is
     * cancelled. While it is set, scrolls and moves drag the selected photo.
     */
    private boolean Candrag=false;

    public int mSelectPhotoIndex;
    public int mSelectTextIndex;
    public boolean mHasSelect=false;
    /**
     * Turns detector callbacks into selection, dragging and navigation. onDown runs at the start
     * of every gesture and fixes mMode for the rest of it.
     */
    public class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("xxxx","onScroll");
            if(Candrag){
                mHasSelect=true;
                phtoTranslate((int)-distanceX,(int)-distanceY);
                invalidate();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if(mMode==MODE_PHOTO){
                Candrag= true;
                mVibrator.vibrate(100);
                Log.e("xxxx","onLongPress");
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the touch before any hit test, since every hit test reads mPreX and mPreY.
            mPreX = (int) e.getX();
            mPreY = (int) e.getY();
            if (mHasSelect && isTouchIcon()) {//选择组件之后触摸于控制图标
                if (isPhoto) {//如果选择的是photo
                    mMode = MODE_ICON;
                    float values[] = new float[9];
                    mImageBoxMatrixList.get(mSelectPhotoIndex).getValues(values);
                    float srcX = values[Matrix.MTRANS_X];
                    float srcY = values[Matrix.MTRANS_Y];
                    // Slope from the touch to the item's origin, with Float.MAX_VALUE used when
                    // the line is vertical and would divide by zero. Origin (100, 50) and touch
                    // (120, 90) give (50 - 90) / (100 - 120) = 2.
                    if (srcX != mPreX) {
                        mPreK = (srcY - mPreY) / (srcX - mPreX);
                    } else {
                        mPreK = Float.MAX_VALUE;
                    }
                    mPreDistance = Utils.getDistance(mPreX, mPreY, srcX, srcY);
                }else if(isSelectText){
                    mMode = MODE_ICON;
                    Textbox textbox=mPage.getTextbox_list().get(mSelectTextIndex);
                    float srcX =(float)( textbox.getX()*mScale);
                    float srcY =(float)( textbox.getY()*mScale);
                    if (srcX != mPreX) {
                        mPreK = (srcY - mPreY) / (srcX - mPreX);
                    } else {
                        mPreK = Float.MAX_VALUE;
                    }
                    mPreDistance = Utils.getDistance(mPreX, mPreY, srcX, srcY);

                }else {
                    // Decoration case: uses the matrix at mNeedBring, the index stored by the last
                    // decoration hit.
                    mMode = MODE_ICON;
                    float values[] = new float[9];
                    mPendantMatrixList.get(mNeedBring).getValues(values);
                    float srcX = values[Matrix.MTRANS_X];
                    float srcY = values[Matrix.MTRANS_Y];
                    if (srcX != mPreX) {
                        mPreK = (srcY - mPreY) / (srcX - mPreX);
                    } else {
                        mPreK = Float.MAX_VALUE;
                    }
                    mPreDistance = Utils.getDistance(mPreX, mPreY, srcX, srcY);
                }
            }else if (isSelectText(mPreX, mPreY)) {//触摸于当前页文本框
                mMode = MODE_TEXT;
            } else if(isSelectPendants(mPreX, mPreY)){
                // A decoration hit starts the one-second long-click timer for the delete icon.
                mMode = MODE_DRAG;
                startLongClickJudge(mPreX,mPreY);
            } else if (isSelectPhoto(mPreX, mPreY)){//触摸于当前页组件
                Image im=mPage.getImagebox_list().get(mSelectPhotoIndex).getImage();
                if (im!=null&&!im.getFileName().equals("")){

                }
                // Dragging still needs a long press; MODE_PHOTO only lets that long press enable
                // it.
                mMode = MODE_PHOTO;
            }  else{
                // A touch on nothing clears every selection flag and redraws without a frame.
                mHasSelect = false;
                isPhoto=false;
                isSelectText=false;
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.e("xxxx","onSingleTapConfirmed");
            if (isSelectPhoto(mPreX,mPreY)){
                ((PhotoBookPreviewActivity) mContext).IntentEditPhotoBook(position);
            }
            return super.onSingleTapConfirmed(e);

        }
    }

    /**
     * Arms the long-click check: records the start point and posts MSG_LONG_CLICK to run after
     * 1000 ms, when UIHandler decides whether the touch held still.
     */
    public void startLongClickJudge(int x, int y) {
        Log.e(TAG, "startLongClickJudge x = " + x + "; y = " + y);
        mLongClick = true;
        mLongClickX = x;
        mLongClickY = y;
        mHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 1000);
    }

    /**
     * Disarms the check and drops any pending message, so a stale one cannot fire during a later
     * touch.
     */
    public void endLongClickJudge() {
        Log.e(TAG, "startLongClickJudge");
        mLongClick = false;
        mHandler.removeMessages(MSG_LONG_CLICK);
    }

    /**
     * Feeds every event to the gesture detector first, so onDown has set mPreX, mPreY and mMode
     * before a move is handled here. While dragging is enabled in MODE_PHOTO, each move shifts the
     * photo by the change since the last point, then advances that point. Lifting, cancelling or
     * leaving ends dragging, so the next gesture needs a new long press. Returning true keeps the
     * rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        simpleOnGestureListener.onTouchEvent(event);
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                Log.e("xxxx","ACTION_MOVE"+mMode);
                if(Candrag){
                    switch (mMode) {
                        case MODE_DRAG:
                            break;
                        case MODE_PHOTO:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            phtoTranslate(x - mPreX, y - mPreY);
                            invalidate();
                            mPreX = x;
                            mPreY = y;
                            break;
                        case MODE_ICON:
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                Candrag=false;
                break;
        }
        return true;
    }

    /**
     * Treats the points as a quadrilateral in the order mp1, mp2, mp3, mp4. mp is inside when it
     * lies between edges mp1-mp2 and mp4-mp3, and also between mp4-mp1 and mp3-mp2; each pair must
     * give cross products of opposite sign or zero, so edge points count. This suits rectangles,
     * rotated or not. For the square (0,0), (0,10), (10,10), (10,0), the point (5,5) gives -50 and
     * 50 for both pairs and is inside. (15,5) gives -150 and -50 for the first pair and fails.
     */
    public boolean isContain(Point mp1,Point mp2,Point mp3,Point mp4,Point mp) {
        if (Multiply(mp, mp1, mp2) * Multiply(mp, mp4, mp3) <= 0 && Multiply(mp, mp4, mp1) * Multiply(mp, mp3, mp2) <= 0) {
            return true;
        }
        return false;
    }
    /**
     * Cross product of p1 - p and p2 - p. Its sign tells on which side of the line from p to p2
     * the point p1 lies; zero means it is on that line.
     */
    private double Multiply(Point p1, Point p2, Point p) {
        return ((p1.x-p.x) * (p2.y-p.y) - (p2.x-p.x) * (p1.y-p.y));
    }


    /**
     * Recycles the bitmaps in the ImageAction slots, both icons and the decorations. Page photos
     * in mPhotoBitmapList are not among them.
     */
    public void clearBitmap() {
            clearImageBitmap();
            clearOtherBitmap();
            clearPendantBitmap();
    }
    public void savePage(){
        Page page=null;
        try{
            page=(Page) mPage.deepCopy();
        }catch(Exception  e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the live page, not a copy, so it already carries photo moves made by phtoTranslate.
     */
    public Page GetcurPage(){
       return mPage;
    }

    /**
     * Recycles the owned bitmaps through clearBitmap when the view is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearBitmap();
    }
    /**
     * Stores the page index that a single tap on a photo passes to the preview activity.
     */
    public void setposition(int position){

            this.position=position;



    }
}
