/*
 * Draws an editable template made of a photo inside image boxes, tag bitmaps and text boxes, with
 * template coordinates multiplied by containerScale to get view pixels. Subclasses supply onDraw,
 * onTouchEvent, showAlertLayout and rotatePhoto, and build on the protected draw, hit-test and
 * gesture helpers. Placement of the photo lives in photoMatrix. After a change,
 * checkImageConstraints picks a target translation and posts mUpdateImagePositionTask, which eases
 * photoMatrix toward that target and calls updateCurrentImageBox to write position and size back,
 * in template units, to the image of the first ImageBox. Most helpers dereference the box lists
 * with !!, so those lists must be assigned before drawing or hit-testing.
 */
package com.mellebex.xiaomi.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent

import com.mellebex.xiaomi.BaseWidget.ImageBox
import com.mellebex.xiaomi.Calendar.DataClass.TagBox
import com.mellebex.xiaomi.Calendar.DataClass.TextBox
import com.mellebex.xiaomi.R
import com.mellebex.xiaomi.util.CommonUtils
import com.mellebex.xiaomi.util.LogUtils
import com.mellebex.xiaomi.util.Utils

abstract  class BaseEditableImageView : AppCompatImageView {
    /**
     * Sets the shared paint to an anti-aliased blue stroke and builds textPaint as a dashed 1px
     * stroke for text-box outlines. The local val paint shadows the property, so only textPaint
     * receives the dash. photoMatrix is created here, so it is non-null once construction ends.
     */
    constructor(context: Context) : super(context) {
        paint!!.color = Color.BLUE
        paint!!.style = Paint.Style.STROKE
        paint!!.isAntiAlias = true
        paint!!.isFilterBitmap = true
        // Dash pattern of 7 on and 8 off, repeated, with a phase of 1.
        val  effects = DashPathEffect(floatArrayOf(7f, 8f, 7f, 8f), 1f)
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        paint.color = getResources().getColor(R.color.editviewischecked)
        paint.pathEffect = effects
        textPaint=paint
        photoMatrix = Matrix()
    }
    /**
     * Used for XML inflation. Same setup as the one-argument constructor, except that the
     * anti-alias and bitmap-filter flags are not set on paint.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint!!.color = Color.BLUE
        paint!!.style = Paint.Style.STROKE
        val  effects = DashPathEffect(floatArrayOf(7f, 8f, 7f, 8f), 1f)
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        paint.color = getResources().getColor(R.color.editviewischecked)
        paint.pathEffect = effects
        textPaint=paint
        photoMatrix = Matrix()
    }
    /**
     * Gesture states kept in mode.
     */
    companion object{
        const val NONE = 0;
        const val DRAG = 1;
        const val ZOOM = 2;

    }
    /**
     * Tag passed to LogUtils by checkImageConstraints and updateCurrentImageBox.
     */
    protected abstract val TAG: String;

    protected var containerWidth = 0;
    protected var containerHeight = 0;

    /**
     * Multiplier from template units to view pixels. Box x = 100 with containerScale = 2.5 is
     * drawn at 250px, and updateCurrentImageBox divides pixel values by it to go back.
     */
    protected var containerScale:Double = 1.0;

    /**
     * These bitmaps are recycled and set to null in onDetachedFromWindow.
     */
    protected var backgroundBitmap:Bitmap? = null;
    protected var photoBitmap: Bitmap? = null;
    protected var tagBitmap: Bitmap? = null;
    protected var backgroundScale:Double = 1.0;

    /**
     * Shared by all draw helpers, and each one changes its color, width or style. Settings carry
     * over between calls; after drawTextBoxes, for example, it is left black, STROKE, 1px.
     */
    protected var paint:Paint? = Paint();
    protected var  textPaint:Paint?=null;

    /**
     * The current* getters below throw if the matching list is still null.
     */
    protected var imageBoxList:ArrayList<ImageBox>? = null;
    protected var tagBoxList:ArrayList<TagBox>? = null;
    protected var textBoxList:ArrayList<TextBox>? = null;

    protected var templateId:String=""

    /**
     * Translation and scaled size of the photo in view pixels. updateCurrentImageBox refreshes
     * them from photoMatrix, and checkImageConstraints reads the size.
     */
    protected var curPhotoX = 0f;
    protected var curPhotoY = 0f;
    protected var curPhotoWidth = 0f;
    protected var curPhotoHeight = 0f;

    /**
     * Maps photoBitmap pixels into view pixels relative to the image box origin, because
     * drawImageBoxes translates the canvas to that origin before drawing.
     */
    protected var photoMatrix: Matrix? = null;

    /**
     * Gesture working state. midPoint fills a PointF such as mid, and spacing yields distances
     * such as oldDist.
     */
    internal var start = PointF();
    internal var savedMatrix = Matrix();
    internal var oldMatrix = Matrix();
    internal var currentScale = 0f;

    internal var mode = NONE;

    /**
     * Translation that mUpdateImagePositionTask moves the photo toward. Set by
     * checkImageConstraints.
     */
    internal var targetX = 0f;
    internal var targetY = 0f;

    /**
     * Bound to the looper of the thread that constructs the view. It runs the repositioning
     * animation.
     */
    protected val mHandler = Handler();

    /**
     * adjustPhoto overwrites this with the fit scale it computes.
     */
    internal var minScale = 1.0f;
    internal var maxScale = 8f;
    internal var oldDist = 1f;
    internal var mid = PointF();

    /**
     * True while mUpdateImagePositionTask is still moving the photo toward its target.
     */
    internal var isAnimating = false;

    protected var isCover = false;
    protected var drawTextBoxes = true;
    protected var photoDeleted = false;

    val currentImageBoxList:ArrayList<ImageBox> get() = imageBoxList!!;
    val currentTextBoxList:ArrayList<TextBox> get() = textBoxList!!;
    val currentTagBoxList:ArrayList<TagBox> get() = tagBoxList!!;
    val currentTemplateId:String get() = templateId;

    abstract fun showAlertLayout(isShowAlertLayout:Boolean);

    abstract fun rotatePhoto(rotation:Float);

    /**
     * Keeps the view size in pixels for drawBorderRect and the log output.
     */
    override  protected fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh);
        containerWidth = w;
        containerHeight = h;
    }

    @SuppressLint("DrawAllocation")
    override abstract protected fun onDraw(canvas: Canvas);

    override abstract fun onTouchEvent(event: MotionEvent?): Boolean;

    /**
     * Inset by 1px so that the 1px stroke is not cut off at the view edges.
     */
    protected open fun drawBorderRect(canvas: Canvas?){
        //边框的宽度
        paint?.color= Color.LTGRAY;
        paint?.strokeWidth = 1f;
        canvas?.save();
        canvas?.drawRect(1f, 1f, containerWidth.toFloat() - 1f, containerHeight.toFloat() - 1f, paint!!);
        canvas?.restore();
    }
    /**
     * Clips to the first image box in pixels, with coordinates truncated to Int. There is no save
     * or restore here, so the caller must wrap this call to undo the clip.
     */
    protected fun clipTheCanvas(canvas: Canvas?){
        if (canvas!=null) {
            canvas.clipRect(
                    (imageBoxList!!.get(0).getX() * containerScale).toInt(),
                    (imageBoxList!!.get(0).getY() * containerScale).toInt(),
                    ((imageBoxList!!.get(0).getX() + imageBoxList!!.get(0).getWidth()) * containerScale).toInt(),
                    ((imageBoxList!!.get(0).getY() + imageBoxList!!.get(0).getHeight()) * containerScale).toInt());
        }
    }
    /**
     * draw quality alert (low definition)**/
    protected fun drawQualityAlert(canvas: Canvas?){
        // If the displayed image and the origin image differ in orientation, origin width and
        // height are swapped. For example, displayed 200x100 with origin 3000x4000 gives rx = 4000
        // and ry = 3000.
        var rx = imageBoxList!!.get(0).getImage().getOriginWidth();
        var ry = imageBoxList!!.get(0).getImage().getOriginHeight();
        if (imageBoxList!!.get(0).getImage().getWidth() / imageBoxList!!.get(0).getImage().getHeight() > 1) {
            if (imageBoxList!!.get(0).getImage().getOriginWidth() / imageBoxList!!.get(0).getImage().getOriginHeight() < 1) {
                val t = rx;
                rx = ry;
                ry = t;
            }
        }
        else if (imageBoxList!!.get(0).getImage().getWidth() / imageBoxList!!.get(0).getImage().getHeight() < 1) {
            if (imageBoxList!!.get(0).getImage().getOriginWidth() / imageBoxList!!.get(0).getImage().getOriginHeight() > 1) {
                val t = rx;
                rx = ry;
                ry = t;
            }
        }

        // Pixel counts are converted with Utils.pxTomm and compared with the displayed image size
        // on each axis.
        val resoultionX = Utils.pxTomm(rx.toInt());
        val resoultionY = Utils.pxTomm(ry.toInt());

        // The alert fires when either axis provides less than 90% of the displayed size. For
        // example, resoultionX = 40 against width 50 gives 0.8, so the alert shows.
        if ((resoultionX / imageBoxList!!.get(0).getImage().getWidth() < 0.9)
                || (resoultionY / imageBoxList!!.get(0).getImage().getHeight() < 0.9)) {

            // Places the icon 5 template units inside the top-left corner of the first image box.
            var x = (5.0 * containerScale).toFloat();
            var y = (5.0 * containerScale).toFloat();
            // Decoded and scaled to 30x30px on every call that shows the alert.
            var bmp: Bitmap? = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prompt);
            bmp = Bitmap.createScaledBitmap(bmp!!, (30).toInt(), (30).toInt(), false);//进行缩放

            canvas?.save();
            if (canvas!=null)
                canvas!!.translate((imageBoxList!!.get(0).getX() * containerScale).toFloat(), (imageBoxList!!.get(0).getY() * containerScale).toFloat());
            canvas?.drawBitmap(bmp, x, y, paint);
            canvas?.restore();
            showAlertLayout(true);
        }
        else {
            showAlertLayout(false);
        }

    }
    /**
     * For each box: save, clip to the box, translate to its origin, and draw either the photo or a
     * placeholder. Then restore and draw a 1px light-gray outline inset by 1px, outside the clip.
     * The same photoBitmap and photoMatrix serve every box whose file name is non-empty.
     */
    fun drawImageBoxes(canvas: Canvas?) {
        paint?.color = Color.LTGRAY;
        paint?.strokeWidth = 1f;
        if (imageBoxList != null) {
            for (imageBox in imageBoxList!!) {
                canvas?.save();
                if (canvas!=null) {
                    canvas!!.clipRect((imageBox.getX() * containerScale).toInt(), (imageBox.getY() * containerScale).toInt(),
                            ((imageBox.getX() + imageBox.getWidth()) * containerScale).toInt(),
                            ((imageBox.getY() + imageBox.getHeight()) * containerScale).toInt());
                }
                if (canvas!=null) {
                    canvas.translate((imageBox.getX() * containerScale).toFloat(), (imageBox.getY() * containerScale).toFloat());

                }
                // A non-empty file name with no decoded bitmap shows the re-add prompt at text
                // size 30. An empty file name shows the add prompt at text size 50.
                if (imageBox.getImage().getFileName() != "") {
                    if (photoBitmap != null) {
                        canvas?.save();
                        canvas?.drawBitmap(photoBitmap!!, photoMatrix!!, paint);
                        canvas?.restore();
                    }
                    else {
                        // A local paint that shadows the shared one. It draws center-aligned text
                        // in semi-transparent gray.
                        var paint = Paint();
                        paint.setColor(Color.BLACK);
                        paint.setStrokeWidth(5f)
                        paint.setAntiAlias(true);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(30f);
                        paint.setColor(Color.parseColor("#608d8d8d"));
                        canvas?.save();
                        if (canvas!=null) {
                            canvas.drawColor(getContext().getResources().getColor(R.color.empty_image_bg));

                        }

                        if (canvas!=null) {
                            // With Align.CENTER and the canvas at the box origin, half of the box
                            // width and height times containerScale puts the text at the center of
                            // the box.
                            canvas!!.drawText("请重新添加图片", (imageBox.getWidth() / 2 * containerScale).toFloat(), (imageBox.getHeight() / 2 * containerScale).toFloat(), paint);

                        }
                        canvas?.restore();
                    }
                }
                else {
                    var paint = Paint();
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(5f)
                    paint.setAntiAlias(true);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(50f);
                    paint.setColor(Color.parseColor("#608d8d8d"));
                    canvas?.save();
                    if (canvas!=null) {
                        canvas.drawColor(getContext().getResources().getColor(R.color.empty_image_bg));

                    }
                    if (canvas!=null) {
                        canvas!!.drawText("请添加图片", (imageBox.getWidth() / 2 * containerScale).toFloat(), (imageBox.getHeight() / 2 * containerScale).toFloat(), paint);

                    }
                    canvas?.restore();
                }
                canvas?.restore();


                // Drawn after the outer restore, so the rectangle uses absolute view coordinates
                // and is not clipped.
                val rect:Rect = Rect();
                rect.set((imageBox.getX() * containerScale).toInt() + 1, (imageBox.getY() * containerScale).toInt() + 1,
                        ((imageBox.getX() + imageBox.getWidth()) * containerScale).toInt() - 1,
                        ((imageBox.getY() + imageBox.getHeight()) * containerScale).toInt() - 1);
                canvas?.save();
                canvas?.drawRect(rect, paint!!);
                canvas?.restore();
            }
        }
    }
    /**
     * Nothing is drawn while tagBitmap is null. Each tag gets the same bitmap.
     */
    protected fun drawTagBoxes(canvas: Canvas?) {

        paint?.color = Color.LTGRAY;
        paint?.strokeWidth = 1f;
        for (tagBox in tagBoxList!!) {
            canvas?.save();
            if (canvas!=null) {
                canvas!!.translate((tagBox.x * containerScale).toFloat(), (tagBox.y * containerScale).toFloat());
            }
            if(tagBitmap!=null){
                canvas?.save();
                if (canvas!=null) {
                    // Scales both axes by tag width divided by bitmap width, so the bitmap width
                    // matches the box and the height keeps the aspect ratio. For example, tag
                    // width 40 × containerScale 2 over a 160px bitmap gives 0.5.
                    canvas!!.scale((tagBox.width * containerScale / tagBitmap!!.width).toFloat(), (tagBox.width * containerScale / tagBitmap!!.width).toFloat());
                }
                canvas?.drawBitmap(tagBitmap!!, 0f, 0f, paint);
                canvas?.restore();
            }
            canvas?.restore();
        }
    }
    /**
     * Text is centered horizontally on the box, with its baseline on the bottom edge. The size
     * comes from CommonUtils.getRealFontSize at the current containerScale.
     */
    protected fun drawTextBoxes(canvas: Canvas?) {
        for (textBox in textBoxList!!) {
            paint?.color = Color.BLACK;
            paint?.strokeWidth = 5f; // 线宽
            paint?.isAntiAlias = true;
            paint?.textAlign = Paint.Align.CENTER;
            paint?.style = Paint.Style.FILL;
            paint?.textSize = CommonUtils.getRealFontSize(textBox.textSize, containerScale.toFloat()).toFloat();
            canvas?.save();
            if (canvas!=null) {
                canvas!!.drawText(textBox.content, ((textBox.x + textBox.width / 2) * containerScale).toFloat(), ((textBox.y + textBox.height) * containerScale).toFloat(), paint!!);

            }
            // Switches paint back to a 1px stroke after the fill-style text. The outline itself
            // uses the dashed textPaint and appears only while drawTextBoxes is true.
            paint?.style = Paint.Style.STROKE;
            paint?.strokeWidth = 1f;
            if (drawTextBoxes && canvas!=null) {
                canvas.drawRect((textBox.x * containerScale).toFloat(), (textBox.y * containerScale).toFloat(),
                        ((textBox.x + textBox.width) * containerScale).toFloat(), ((textBox.y + textBox.height) * containerScale).toFloat(), textPaint!!)
            }
            canvas?.restore();
        }
    }

    /**
     * Scales the photo to cover the first image box, centers the overflowing axis, and records
     * that scale as minScale. It then calls updateCurrentImageBox, which does nothing while
     * photoBitmap is null.
     */
    protected  fun adjustPhoto() {
        if (photoBitmap != null) {
            photoMatrix?.reset();

            var imageScaleXY = imageBoxList!!.get(0).getHeight() / imageBoxList!!.get(0).getWidth();
            var bitMapSclaeXY = (photoBitmap!!.getHeight().toFloat() / photoBitmap!!.getWidth().toFloat());
            var scaleResult:Float = 1.toFloat();
            // A photo that is relatively taller than the box is fitted to the box width and
            // shifted up by half its overflow. Example: a 100x100 box and a 200x400 bitmap give a
            // ratio of 2 ≥ 1. The scale is 100·cs/200, the scaled height is 200, and the shift is
            // (100-200)/2 = -50 units times cs.
            if (bitMapSclaeXY >= imageScaleXY) {
                scaleResult = (imageBoxList!!.get(0).getWidth()*containerScale).toFloat() / photoBitmap!!.getWidth();
                photoMatrix?.setScale(scaleResult, scaleResult);
                //校正photoMatrix居中
                if (photoMatrix != null)
                    photoMatrix!!.postTranslate(0f, (((imageBoxList!!.get(0).getHeight() - imageBoxList!!.get(0).getWidth() * bitMapSclaeXY) / 2)*containerScale).toFloat());
            } else {
                scaleResult = (imageBoxList!!.get(0).getHeight()*containerScale).toFloat() / photoBitmap!!.getHeight();
                photoMatrix?.setScale(scaleResult, scaleResult);
                if (photoMatrix != null)
                    photoMatrix!!.postTranslate((((imageBoxList!!.get(0).getWidth() - imageBoxList!!.get(0).getHeight() / bitMapSclaeXY) / 2)*containerScale).toFloat(), 0f);
            }
            minScale = scaleResult;

        }//end if
        this.updateCurrentImageBox();
    }//end adjustPhoto

    /**
     * 记录图片原始的大小、位置和偏转，显示的界面是按照原始位置显示的*/
    protected fun initPhotoEditState() {
        var originalScale = imageBoxList!!.get(0).getImage().getWidth() / imageBoxList!!.get(0).getWidth();
        photoMatrix?.postScale(originalScale, originalScale);
        photoMatrix!!.postTranslate((imageBoxList!!.get(0).getImage().getX()*containerScale).toFloat(), (imageBoxList!!.get(0).getImage().getY()*containerScale).toFloat());
        if (photoBitmap != null) {
            var matrix = Matrix();
            matrix.postRotate(imageBoxList!!.get(0).getImage().getRotation());
            this.photoBitmap = Bitmap.createBitmap(photoBitmap!!, 0, 0, photoBitmap!!.getWidth(), photoBitmap!!.getHeight(), matrix, false);

        }
    }

    /**
     * Uses curPhotoWidth and curPhotoHeight from the last updateCurrentImageBox call, so that call
     * must follow any change to the matrix. Does nothing while photoBitmap is null.
     */
    protected  fun checkImageConstraints() {
        if (photoBitmap == null)
            return;
        val matrixValues = FloatArray(9);

        photoMatrix?.getValues(matrixValues);
        currentScale = matrixValues[0];
        photoMatrix?.getValues(matrixValues);
        currentScale = matrixValues[Matrix.MSCALE_X];
        curPhotoX = matrixValues[Matrix.MTRANS_X]; // translation dx
        curPhotoY = matrixValues[Matrix.MTRANS_Y]; // translation dy
        // Box size minus scaled photo size, in pixels. A negative value means the photo overflows
        // on that axis.
        val rangeLimitX = (imageBoxList!!.get(0).getWidth() * containerScale - curPhotoWidth);
        val rangeLimitY = (imageBoxList!!.get(0).getHeight()  * containerScale - curPhotoHeight);
        LogUtils.d(TAG," containerScale:{"+containerScale+"} current scale:{"+currentScale+"} containerWidth:{"+containerWidth+"} containerHeight:{"+containerHeight+"} "+
                "photoBitmapWidth:"+photoBitmap!!.getWidth()+" photoBitmapHeight:"+photoBitmap!!.getHeight())
        LogUtils.d(TAG,"rangeLimitX：{"+rangeLimitX+"} rangeLimitY:{"+rangeLimitY+"} curPhotoX:{"+curPhotoX+"} curPhotoY:{"+curPhotoY+"}")
        var xResult = 0;
        var yResult = 0;

        // An overflowing photo must keep its translation within [rangeLimit, 0]; outside that
        // range the target snaps to the nearer bound. Example: box 300 and photo 400 give a limit
        // of -100. curPhotoX 20 targets 0, and curPhotoX -130 targets -100.
        if (rangeLimitX <= 0) {
            if (curPhotoX > 0) {
                targetX = 0f;
                xResult = 1;
            } else if (curPhotoX < rangeLimitX) {
                targetX = rangeLimitX.toFloat();
                xResult = 1;
            }

        } else {
            // A photo narrower than the box is centered at half the spare space.
            targetX = (rangeLimitX / 2).toFloat();
            xResult = 1;
        }

        // Y uses < 0 rather than <= 0. At exactly 0 both branches give a target of 0.
        if (rangeLimitY < 0) {
            if (curPhotoY > 0) {
                targetY = 0f;
                yResult = 1;
            } else if (curPhotoY < rangeLimitY) {
                targetY = rangeLimitY.toFloat();
                yResult = 1;
            }
        } else {
            targetY = (rangeLimitY / 2).toFloat();
            yResult = 1;
        }

        // An axis that needs no correction keeps its current translation. Any pending run is
        // removed first, so only one animation is queued, starting 100ms later.
        if (xResult == 1 || yResult == 1) {
            if (yResult != 1) {
                targetY = curPhotoY;
            }
            if (xResult != 1) {
                targetX = curPhotoX;
            }
            isAnimating = true;
            mHandler.removeCallbacks(mUpdateImagePositionTask);
            mHandler.postDelayed(mUpdateImagePositionTask, 100);
        }

    }
    /**
     * Each run moves the photo 30% of the remaining distance and runs again after 25ms. Once both
     * axes are within 5px, it jumps exactly to the target and stops. For example, 100px of
     * distance shrinks to about 4px after 9 steps, and then it snaps.
     */
    protected val mUpdateImagePositionTask = object : Runnable {

        override fun run() {
            // Compares against curPhotoX and curPhotoY as read in the previous run, or in
            // checkImageConstraints.
            if (Math.abs(targetX - curPhotoX) < 5 && Math.abs(targetY - curPhotoY) < 5) {
                isAnimating = false;
                mHandler.removeCallbacks(this);
                val values = FloatArray(9);
                photoMatrix?.getValues(values);
                currentScale = values[0];
                curPhotoX = values[2];
                curPhotoY = values[5];
                val rangeLimitX = targetX - curPhotoX;
                val rangeLimitY = targetY - curPhotoY;
                //最后一下的校正 不会太大
                photoMatrix?.postTranslate(rangeLimitX, rangeLimitY);
            } else {
                isAnimating = true;
                val matrixValues = FloatArray(9);
                photoMatrix?.getValues(matrixValues);
                currentScale = matrixValues[0];

                curPhotoX = matrixValues[Matrix.MTRANS_X];
                curPhotoY = matrixValues[Matrix.MTRANS_Y];

                val rangeLimitX = (targetX - curPhotoX);
                val rangeLimitY = (targetY - curPhotoY);
                //校正时要多次调用的部分 速度比较快 乘0.3
                photoMatrix?.postTranslate(rangeLimitX * 0.3f, rangeLimitY * 0.3f);

                mHandler.postDelayed(this, 25);
            }
            // Runs on every step, so the stored image values and the view follow the animation.
            updateCurrentImageBox();
            invalidate();
        }
    };

    /**
     * Divides the matrix translation and the scaled bitmap size by containerScale and stores them
     * in the image of the first box. For example, a translation of 250 with containerScale 2.5
     * stores x = 100. The size comes from MSCALE_X and MSCALE_Y, which equal the scale only while
     * the matrix has no rotation or skew; rotation is carried by the bitmap itself instead.
     */
    open fun updateCurrentImageBox() {
        // Update current ImageBox
        if (photoBitmap != null) {
            var matrixValues = FloatArray(9);
            photoMatrix?.getValues(matrixValues);
            curPhotoX = matrixValues[Matrix.MTRANS_X];
            curPhotoY = matrixValues[Matrix.MTRANS_Y];
            curPhotoWidth = matrixValues[Matrix.MSCALE_X] * photoBitmap!!.getWidth();
            curPhotoHeight = matrixValues[Matrix.MSCALE_Y] * photoBitmap!!.getHeight();
            imageBoxList!!.get(0).getImage().setX((curPhotoX / containerScale).toFloat());
            imageBoxList!!.get(0).getImage().setY((curPhotoY / containerScale).toFloat());
            imageBoxList!!.get(0).getImage().setWidth((curPhotoWidth / containerScale).toFloat());
            imageBoxList!!.get(0).getImage().setHeight((curPhotoHeight / containerScale).toFloat());
            imageBoxList!!.get(0).getImage().setRotation(imageBoxList!!.get(0).getImage().getRotation());
            LogUtils.d(TAG,"Update current ImageBox: "+"image.x:{"+imageBoxList!!.get(0).getImage().getX()+"}, image.y:{"+imageBoxList!!.get(0).getImage().getY()+"},"
                    +" image.width:{"+imageBoxList!!.get(0).getImage().getWidth()+"}, image.height:{"+imageBoxList!!.get(0).getImage().getHeight()+"}"
                    +" image.rotation:{"+imageBoxList!!.get(0).getImage().getRotation()+"} current scale:{"+currentScale+"}");
        }
    }

    /**
     * Box fields are compared without containerScale, so the arguments are template units. Each
     * hit area is as tall as the summed heights of all text boxes. Heights 20 and 30 give a height
     * of 50 for every box. Bounds are strict, and an empty list returns false.
     */
    protected  fun ifInTextBox(xIn: Double, yIn: Double):Boolean {
        var yRect:Int = 0;
        for (textBox in textBoxList!!){
            yRect = (yRect + textBox.height).toInt();
        }
        for (textBox in textBoxList!!){
            if (xIn > textBox.x && xIn < textBox.x + textBox.width
                    && yIn > textBox.y && yIn < textBox.y + yRect) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests only the first image box, in template units, with strict bounds, so points on an edge
     * count as outside.
     */
    protected fun ifInImageBox(xIn:Double, yIn:Double):Boolean {
        if (xIn > imageBoxList!!.get(0).getX() && xIn < imageBoxList!!.get(0).getX() + imageBoxList!!.get(0).getWidth()
                && yIn > imageBoxList!!.get(0).getY() && yIn < imageBoxList!!.get(0).getY() + imageBoxList!!.get(0).getHeight())
            return true;
        return false;
    }


    /**
     * Distance between the first two pointers. Needs an event with at least two pointers.
     */
    protected fun spacing(event:MotionEvent):Float {
        var x:Float = event.getX(0) - event.getX(1);
        var y:Float = event.getY(0) - event.getY(1);
        return Math.sqrt((x * x + y * y).toDouble()).toFloat();
    }
    /**
     * Writes the midpoint of the first two pointers into point instead of allocating a new one.
     */
    protected fun midPoint(point:PointF , event:MotionEvent) {
        var x = event.getX(0) + event.getX(1);
        var y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    /**
     * Recycles each bitmap the view holds and sets it to null. After detaching, drawing shows
     * placeholders or skips tags until new bitmaps are assigned.
     */
    override  protected fun onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tagBitmap != null) {
            if (!tagBitmap!!.isRecycled) {
                tagBitmap!!.recycle()
                System.gc();
            }
            tagBitmap = null
        }
        if (photoBitmap != null) {
            if (!photoBitmap!!.isRecycled) {
                photoBitmap!!.recycle()
                System.gc();
            }
            photoBitmap = null
        }
        if (backgroundBitmap != null) {
            if (!backgroundBitmap!!.isRecycled) {
                backgroundBitmap!!.recycle()
                System.gc();
            }
            backgroundBitmap = null
        }

    }
}
