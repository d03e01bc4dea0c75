/*
 * Shows one photo inside the first image box of a print design and lets the user pan, pinch-zoom,
 * turn it in quarter steps, and fit or fill it to the box. The photo is drawn through photoMatrix,
 * which maps decoded bitmap pixels to view pixels. The image object holds the same placement in
 * design units, and mScale converts between the two. Gestures change the matrix and the model
 * together; when a finger lifts, restorePosition corrects the model and initMatrix rebuilds the
 * matrix from it. The view must be laid out before reloadEditorViewWithPrintObject runs, because
 * the scale comes from the view width, and string events are posted on the default EventBus for
 * the hosting screen.
 */
package com.mellebex.xiaomi.Photoprint.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mellebex.xiaomi.BaseWidget.ImageBox;
import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Utils;

import de.greenrobot.event.EventBus;

public class PhotoprintEditorView extends View {
    private static final String TAG="PhotoprintEditorView";

    /**
     * Shared by the border and alert drawing; style, stroke width and colour are reset on each
     * use.
     */
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap photoBitmap;
    /**
     * Rebuilt from the model by initMatrix, and changed step by step by the scale and scroll
     * handlers between rebuilds.
     */
    private Matrix photoMatrix=new Matrix();

    private Photoprint.PrintObject printObject;
    private ImageBox imageBox;
    /**
     * Placement of the photo in design units; kept in step with photoMatrix by every method that
     * changes either.
     */
    private ImageBox.ImageObject image;
    /**
     * Set in onLayout in pixels; the base of mScale in initMatrix.
     */
    private float mWidth;
    private float mHeight;
    //图片显示 像素/毫米转换比值
    private float mScale=1.0f;

    /**
     * Spans of the previous and current scale events; their ratio is the scale step for one event.
     */
    float preDistance;
    float curDistance;



    /**
     * The photo is drawn first, so the border and alert icon sit on top. Both photoBitmap and
     * imageBox must already be set by reloadEditorViewWithPrintObject.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawImageBoxsOnCanvas(canvas);

        drawSelectBorder(canvas);
        drawQualityAlert(canvas);

    }

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    /**
     * Both detectors are built once; their listeners are inner classes that read and change this
     * view's state.
     */
    public PhotoprintEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector=new ScaleGestureDetector(context,new ScaleGestureListener());
        dragDetector=new GestureDetector(context,new SimpleOnGestureListener());
    }

    /**
     * Pixel size of the view, read later by initMatrix to derive mScale.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth=right-left;
        mHeight=bottom-top;
    }

    /**
     * Frees the decoded photo; a later reload decodes a new one.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(photoBitmap!=null&&!photoBitmap.isRecycled()){
            photoBitmap.recycle();
        }

    }

    /**
     * Only the first image box of the design is used, so an empty box list makes get(0) throw. The
     * steps run in order: decode the bitmap, build the matrix from it, then redraw.
     */
    public void reloadEditorViewWithPrintObject(Photoprint.PrintObject printObject){
        this.printObject=printObject;
        imageBox=printObject.getDesignData().getImageBoxList().get(0);
        image=printObject.getDesignData().getImageBoxList().get(0).getImage();
        LogUtils.d(TAG,"image rotation: "+image.getRotation());

        initBitmap();
        initMatrix();
        invalidate();
    }

    /**
     * The old bitmap is recycled before replacing it to release its pixel memory. Whatever size
     * comes back, initMatrix scales by photoBitmap's own width.
     */
    public void initBitmap(){
        if(photoBitmap!=null&&!photoBitmap.isRecycled()){
            photoBitmap.recycle();
        }
        photoBitmap= Utils.decodeFile(image.getFileName(),800,800);
    }

    public void initMatrix(){
        // Pixels per design unit: a 600 px wide view showing a design 150 units wide gives mScale
        // 4.
        mScale=mWidth/printObject.getDesignData().getWidth();
        photoMatrix.reset();

        // Makes the bitmap's width equal the image width on screen: image width 100, mScale 4,
        // bitmap 800 px gives s = 0.5; height follows the bitmap's aspect.
        float s=image.getWidth()*mScale/photoBitmap.getWidth();
        photoMatrix.postScale(s,s);

        // Translating after scaling keeps the offset in screen pixels rather than scaled ones.
        float x = image.getX() * mScale;
        float y = image.getY() * mScale;
        photoMatrix.postTranslate(x, y);

        // Rotation turns about the image's centre in view pixels and is applied last, so the
        // placed image turns in place; x 10, width 100, mScale 4 gives pivotX 240.
        float pivotX = (image.getX() + image.getWidth()/2) * mScale;
        float pivotY = (image.getY() + image.getHeight()/2) * mScale;
        photoMatrix.postRotate(image.getRotation(), pivotX, pivotY);
    }


    private void drawImageBoxsOnCanvas(Canvas canvas) {
        // The white fill clears the previous frame before the photo is drawn.
        canvas.drawColor(Color.WHITE);
        // 画上图片
        canvas.drawBitmap(this.photoBitmap, photoMatrix, null);
    }

    private void drawSelectBorder(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        // Half a design unit converted to pixels.
        float boxStroke=(float)(0.5*mScale);
        paint.setStrokeWidth(boxStroke);
        canvas.save();
        // Canvas.rotate without a pivot turns about the view origin (0,0).
        canvas.rotate(this.imageBox.getRotation());
        float left=imageBox.getX()*mScale;
        float right=(imageBox.getX()+imageBox.getWidth())*mScale;
        float top=imageBox.getY()*mScale;
        float bottom=(imageBox.getY()+imageBox.getHeight())*mScale;
        RectF oRectF=new RectF(left,top,right,bottom);
        paint.setColor(getResources().getColor(
                R.color.editviewischecked));
        // The outer rectangle in the highlight colour and the inner one, inset by one stroke
        // width, in white give a two-tone frame.
        canvas.drawRect(oRectF, this.paint);
        RectF iRectF=new RectF(left+boxStroke,top+boxStroke,right-boxStroke,bottom-boxStroke);
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(iRectF, this.paint);
        canvas.restore();
    }

    private void drawQualityAlert(Canvas canvas){
        // Compares the photo's source size, converted from pixels to millimetres, with the size it
        // will be printed at.
        float originWidth=image.getOriginWidth();
        float originHeight=image.getOriginHeight();
        float rotation=image.getRotation();
        // After a quarter turn the printed width spans the source height, so the two are swapped.
        if(rotation==90||rotation==270){
            float a=originWidth;
            originWidth=originHeight;
            originHeight=a;
        }
        float ppWidth=Utils.pxTomm((int) originWidth);
        float ppHeight=Utils.pxTomm((int) originHeight);
        float psWidth=image.getWidth();
        float psHeight=image.getHeight();

        // An alert shows when the source covers less than 90% of the print size on either side:
        // source 90 mm against a print width of 110 mm gives 0.82. Because this runs in onDraw, an
        // event is posted on every redraw.
        if(ppWidth/psWidth<0.9||ppHeight/psHeight<0.9){
            float bmX=imageBox.getX()*mScale;
            float bmY=20+imageBox.getY()*mScale;
            // The icon is decoded and scaled to 30 × 30 px on each draw that shows it.
            Bitmap qualityAlertBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ic_prompt);
            Bitmap scaleQualityAlertBitmap=Bitmap.createScaledBitmap(
                    qualityAlertBitmap,30,30,false);
            canvas.drawBitmap(scaleQualityAlertBitmap,bmX+20,bmY,paint);
            canvas.save();
            EventBus.getDefault().post("showQualityAlert");
        }else {
            EventBus.getDefault().post("hideQualityAlert");
        }
    }

    /**
     * Snaps to the next quarter: 0 to under 90 gives 90, 90 to under 180 gives 180, 180 to under
     * 270 gives 270, and anything else, such as 270 or a negative value, gives 0. fillImageBox
     * then re-covers the box in the new orientation.
     */
    public void rotateImage(){
        float imageRotation=0;
        if(image.getRotation()>=0&&image.getRotation()<90f){
            imageRotation=90;
        }else if (image.getRotation()>=90f&&image.getRotation()<180f){
            imageRotation=180;
        }else if (image.getRotation()>=180&&image.getRotation()<270f){
            imageRotation=270;
        }
        image.setRotation(imageRotation);

        initMatrix();
        fillImageBox();
    }

    /**
     * Scales the photo to cover the whole box with its aspect kept, then centres it. Box 100 × 150
     * (ratio 0.67) and bitmap 800 × 600 (ratio 1.33) give width 800 × 150 / 600 = 200, height 150,
     * x = −50, y = 0.
     */
    public void fillImageBox(){
        float imageBoxWidth=imageBox.getWidth();
        float imageBoxHeight=imageBox.getHeight();
        float frameRatio=imageBoxWidth/imageBoxHeight;
        float newWidth=imageBoxWidth;
        float newHeight=imageBoxHeight;
        if(image.getRotation()%180==0){
            float bitmapWidth=photoBitmap.getWidth();
            float bitmapHeight=photoBitmap.getHeight();
            float imageRatio=bitmapWidth/bitmapHeight;
            if(imageRatio>frameRatio){
                newWidth=bitmapWidth*(imageBoxHeight/bitmapHeight);
            }else {
                newHeight=bitmapHeight*(imageBoxWidth/bitmapWidth);
            }
        }else {
            // 旋转后图片的宽对应框的高，图片的高对应框的宽
            float bitmapHeight=photoBitmap.getHeight();
            float bitmapWidth=photoBitmap.getWidth();
            float imageRatio=bitmapHeight/bitmapWidth;
            // When quarter-turned, the bitmap's on-screen aspect is height/width, and the model's
            // width is the side that lies along the box height.
            if(imageRatio>frameRatio){
                newHeight=bitmapHeight*(imageBoxHeight/bitmapWidth);
                newWidth=imageBoxHeight;
            }else {
                newWidth=bitmapWidth*(imageBox.getWidth()/bitmapHeight);
                newHeight=imageBoxWidth;
            }
        }
        // Centring offsets go negative on any side where the image is larger than the box.
        float newX=(imageBoxWidth-newWidth)/2;
        float newY=(imageBoxHeight-newHeight)/2;
        image.setX(newX);
        image.setY(newY);
        // Stored one design unit larger than the computed size on each side.
        image.setWidth(newWidth+1);
        image.setHeight(newHeight+1);
        initMatrix();
        requestLayout();
        invalidate();
        EventBus.getDefault().post("photoprintFillImageBox");
    }

    /**
     * Scales the photo to fit wholly inside the box with its aspect kept, then centres it. Box 100
     * × 150 and bitmap 800 × 600 give height 600 × 100 / 800 = 75, width 100, x = 0, y = 37.5.
     */
    public void fixImageBox(){
        float imageBoxWidth=imageBox.getWidth();
        float imageBoxHeight=imageBox.getHeight();
        float frameRatio=imageBoxWidth/imageBoxHeight;
        float newWidth=imageBoxWidth;
        float newHeight=imageBoxHeight;
        if(image.getRotation()%180==0){
            float bitmapWidth=photoBitmap.getWidth();
            float bitmapHeight=photoBitmap.getHeight();
            float imageRatio=bitmapWidth/bitmapHeight;
            if(imageRatio>frameRatio){
                newHeight=bitmapHeight*(imageBoxWidth/bitmapWidth);
            }else {
                newWidth=bitmapWidth*(imageBoxHeight/bitmapHeight);
            }
        }else {
            // 旋转后图片的宽对应框的高，图片的高对应框的宽
            float bitmapHeight=photoBitmap.getHeight();
            float bitmapWidth=photoBitmap.getWidth();
            float imageRatio=bitmapHeight/bitmapWidth;
            if(imageRatio>frameRatio){
                newWidth=bitmapWidth*(imageBox.getWidth()/bitmapHeight);
                newHeight=imageBoxWidth;
            }else {
                newHeight=bitmapHeight*(imageBoxHeight/bitmapWidth);
                newWidth=imageBoxHeight;
            }
        }
        float newX=(imageBoxWidth-newWidth)/2;
        float newY=(imageBoxHeight-newHeight)/2;
        image.setX(newX);
        image.setY(newY);
        image.setWidth(newWidth+1);
        image.setHeight(newHeight+1);
        initMatrix();
        requestLayout();
        invalidate();
        EventBus.getDefault().post("photoprintFixImageBox");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a drag and a pinch can run in the same gesture.
        dragDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // When the gesture ends, the model is corrected and the matrix is rebuilt from it,
        // discarding any difference between the matrix and the model that built up during the
        // gesture. Returning true keeps the rest of the gesture coming to this view.
        switch (event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                restorePosition();
                initMatrix();
                invalidate();
                break;
        }
        return true;
    }

    public void restorePosition(){
        // Unrotated: if the image is more than one unit smaller than the box on either side, it is
        // refitted. Otherwise x is clamped to between boxWidth − imageWidth and 0: box 100, image
        // 200, x −120 ends 20 short of the right edge, so x becomes −100. Rotated images are only
        // refitted, not clamped.
        if(image.getRotation()%180==0){
            if(image.getWidth()-imageBox.getWidth()<-1||image.getHeight()-imageBox.getHeight()<-1){
                fixImageBox();
            }else {
                float newX=image.getX();
                newX=newX>0?0:newX;
                newX=image.getWidth()+newX<imageBox.getWidth()?imageBox.getWidth()-image.getWidth():newX;
                image.setX(newX);
                float newY=image.getY();
                newY=newY>0?0:newY;
                newY=image.getHeight()+newY<imageBox.getHeight()?imageBox.getHeight()-image.getHeight():newY;
                image.setY(newY);
            }
        }else {
            if(image.getHeight()-imageBox.getWidth()<-1||image.getWidth()-imageBox.getHeight()<-1){
                fixImageBox();
            }
        }
    }

    /**
     * 图片缩放以特定点为基准点缩放
     *
     * @param scale 缩放大小
     * @param wPoint x
     * @param hPoint y
     */
    public void doScaleOnStartPoint(float scale, float wPoint, float hPoint) {
        // The model size grows by the same step that is applied to the matrix.
        float newWidth=image.getWidth()*scale;
        float newHeight=image.getHeight()*scale;

        image.setWidth(newWidth);
        image.setHeight(newHeight);

        // Scales about the gesture focus in view pixels, so the point under the fingers stays put.
        photoMatrix.postScale(scale, scale, wPoint, hPoint);

        float[] values=new float[9];
        photoMatrix.getValues(values);
        float w=photoBitmap.getWidth();
        float h=photoBitmap.getHeight();
        // Maps the bitmap corners (0,0) and (w,h) through the matrix to find the on-screen
        // diagonal.
        float x1= values[0]*0+values[1]*0+ values[2];
        float y1= values[3]*0+values[4]*0+ values[5];
        float x2= values[0]*w+values[1]*h+ values[2];
        float y2= values[3]*w+values[4]*h+ values[5];

        // On-screen diagonal length over bitmap diagonal length is the total bitmap-to-screen
        // scale, whatever the rotation.
        float distance1= Utils.getDistance(0,0,w,h);
        float distance2= Utils.getDistance(x1,y1,x2,y2);

        float rotate=0;
        if(x2!=x1){
            float k1=(h-0)/(w-0);
            float k2=(y2-y1)/(x2-x1);
            rotate= (float) Math.toDegrees(Math.atan(Math.abs(k2-k1)  / (1 + k1*k2)));
        }


        float s=distance2/distance1;
        // The top-left comes from the mapped centre, which rotation about the centre does not
        // move.
        float[] margin=getCurRealPendantMargin(photoBitmap,photoMatrix,s);
        float x=margin[0];
        float y=margin[1];

        image.setX(x);
        image.setY(y);
    }

    /**
     * Maps the bitmap centre through the matrix, subtracts half the scaled bitmap size to get the
     * unrotated top-left in pixels, then divides by mScale. Centre (300,200), bitmap 800 × 600,
     * scale 0.5 give (100,50) px, which at mScale 4 is (25,12.5).
     */
    public float[] getCurRealPendantMargin(Bitmap bitmap, Matrix matrix, float scale){
        float marginX;
        float marginY;
        float[] values=new float[9];
        float[] margin=new float[2];
        matrix.getValues(values);
        float pendantRealX=values[0]*bitmap.getWidth()/2+ values[1]*bitmap.getHeight()/2+values[2];
        float pendantRealY=values[3]*bitmap.getWidth()/2+ values[4]*bitmap.getHeight()/2+values[5];

        float errorX=bitmap.getWidth()*scale/2;
        float errorY=bitmap.getHeight()*scale/2;

        marginX=pendantRealX-errorX;
        marginY=pendantRealY-errorY;
        margin[0]=marginX;
        margin[1]=marginY;
        margin[0]=margin[0]/mScale;
        margin[1]=margin[1]/mScale;
        return margin;
    }

    /**
     * x and y are view pixels. Unrotated: the image moves only while it covers the box within one
     * unit. Each axis is checked on its own, so the image can slide along one edge while held at
     * the other.
     */
    public void translatePhoto(float x,float y){

        if(image.getRotation()%180==0){
            if(image.getWidth()-imageBox.getWidth()>-1&&image.getHeight()-imageBox.getHeight()>-1){
                float newX=image.getX()+x/mScale;
                float newY=image.getY()+y/mScale;
                if (newX<=0&&image.getWidth()+newX-imageBox.getWidth()>=-1){

                    photoMatrix.postTranslate(x,0);
                    image.setX(newX);
                }
                if (newY<=0&&image.getHeight()+newY-imageBox.getHeight()>=1){

                    photoMatrix.postTranslate(0,y);
                    image.setY(newY);
                }
            }
        }else {
            // Rotated: the matrix translation, where bitmap pixel (0,0) lands on screen, is
            // converted to design units and bounded separately for 90° and for the other quarter
            // turns.
            if(image.getWidth()-imageBox.getHeight()>-1&&image.getHeight()-imageBox.getWidth()>-1){
                float[] values=new float[9];
                photoMatrix.getValues(values);
                float newX=(values[2]+x)/mScale;
                float newY=(values[5]+y)/mScale;

                if (image.getRotation()==90){
                    if (newX>imageBox.getWidth()&&newX<image.getHeight()){
                        photoMatrix.postTranslate(x,0);
                        image.setX(image.getX()+x/mScale);
                    }
                    if (newY<0&&newY>imageBox.getHeight()-image.getWidth()){
                        photoMatrix.postTranslate(0,y);
                        image.setY(image.getY()+y/mScale);
                    }
                }else {
                    if (newX<0&&newX>imageBox.getWidth()-image.getHeight()){
                        photoMatrix.postTranslate(x,0);
                        image.setX(image.getX()+x/mScale);
                    }
                    if (newY>imageBox.getHeight()&&newY<image.getWidth()){
                        photoMatrix.postTranslate(0,y);
                        image.setY(image.getY()+y/mScale);
                    }
                }
            }
        }

    }

    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The starting spans give the first onScale a base for its step ratio.
            preDistance=detector.getPreviousSpan();
            curDistance=detector.getCurrentSpan();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            curDistance=detector.getCurrentSpan();
            float wPoint=detector.getFocusX();
            float hPoint=detector.getFocusY();
            // Step ratio for this event only: spans 200 then 220 give 1.1.
            float s1 = curDistance/preDistance;
            doScaleOnStartPoint(s1,wPoint,hPoint);

            // Stored so that the next step is measured from this span, not from the gesture start.
            preDistance=curDistance;
            invalidate();
            LogUtils.d(TAG,"缩放中: "+s1);
            // Returning false leaves the detector treating the event as unhandled; the step above
            // uses preDistance kept here, not the detector's previous span.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogUtils.d(TAG,"缩放结束");
        }
    }

    public class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Reports whether the touch started inside the image box.
            return isSelectPhoto((int) e.getX(), (int) e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are old position minus new, so they are negated to give the
            // direction the finger moved.
            translatePhoto(-distanceX,-distanceY);
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Builds the box corners in view pixels from the box bounds, without applying the box
         * rotation.
         */
        private boolean isSelectPhoto(int x, int y) {
            Point p = new Point(x, y);
            Point a = new Point();
            a.x = (int) (imageBox.getX()*mScale);
            a.y = (int) (imageBox.getY()*mScale);
            Point b = new Point();
            b.x = (int) (imageBox.getX()*mScale);
            b.y = (int) ((imageBox.getY() + imageBox.getHeight())*mScale);
            Point c = new Point();
            c.x = (int) ((imageBox.getX() + imageBox.getWidth())*mScale);
            c.y = (int) (imageBox.getY()*mScale);
            Point d = new Point();
            d.x = (int) ((imageBox.getX() + imageBox.getWidth())*mScale);
            d.y = (int) ((imageBox.getY() + imageBox.getHeight())*mScale);

            // a, b, d, c are top-left, bottom-left, bottom-right and top-right, so the corners go
            // around the rectangle in order.
            if (isContain(a, b, d, c, p)) {
                invalidate();
                return true;
            }
            return false;
        }

        private boolean isContain(Point a, Point b, Point c, Point d, Point p) {
            // The point lies inside when the cross products against the left and right edges have
            // opposite signs, and likewise for the top and bottom edges; a zero result, meaning
            // the point is on an edge, counts as inside.
            return Multiply(p, a, b) * Multiply(p, d, c) <= 0 && Multiply(p, d, a) * Multiply(p, c, b) <= 0;

        }

        /**
         * Cross product of (p1 − p0) and (p2 − p0); its sign tells which side of the line from p0
         * to p2 the point p1 lies on.
         */
        private double Multiply(Point p1, Point p2, Point p0) {
            return ((p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y));
        }
    }

}
