/*
 * Custom View that draws a circular progress indicator: a full ring in one colour with a
 * second-colour arc over it, sized by progress divided by max. The constructor reads colours, ring
 * width, max, text settings and style from XML attributes and converts the fixed radius, height
 * and centre offset from dp to pixels. onDraw combines these with the current view size to place
 * the circle on each redraw. setProgress and setMax share the instance lock with their getters,
 * and setProgress schedules the redraw through postInvalidate.
 */
package com.alvatix.laiyivens.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.alvatix.laiyivens.R;

public class RoundProgressBar extends View {
    private Paint paint;//画笔设置
    private int roundColor;//环的颜色
    private int roundProgressColor;
    private int textColor;//文字颜色
    private float textSize;//文字大小
    private float roundW;//圆环的宽度
    private int max;//最大进度
    private int progress;
    private boolean textIsDisplayable;
    private int style;

    private int mradius = 120;
    private int mheight = 90;
    private int centreOffset = 45; //圆心 Y 位置 距离 view 底边 的距离

    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All attribute reads must finish before recycle() at the end, because the TypedArray cannot
     * be used after it is recycled.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
        // Radius, height and offset are fixed in dp and do not come from attributes; at density 2
        // they become 240, 180 and 90 pixels.
        mradius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
        mheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());
        centreOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
        //获取自定义属性和默认值
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        // Defaults for text size and ring width are used as raw pixels, with no dp conversion.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundW = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        // 0 matches STROKE, so an outline arc is the default.
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 圆心的x坐标
         */
        int centre = getWidth() / 2;
        /**
         * 圆心的Y坐标
         */
        //求出 paddingbotton 值， 根据 圆高度
        int paddingbotton =(getHeight() - mheight) / 2;

        // This works out to (height + mheight) / 2 - centreOffset; at density 2 with a 400 px tall
        // view, padding is (400 - 180) / 2 = 110 and ycentre is 180 + 110 - 90 = 200, the vertical
        // middle.
        int ycentre = mheight + paddingbotton - centreOffset;

        /**
         * 半径
         */
        int radius = (int) (mradius - roundW / 2);

        /**
         * 画圆圈
         */
        paint.setColor(roundColor); // 设置圆环的颜色
        // The stroke is centred on the path, which is why the radius was reduced by half the ring
        // width: the ring's outer edge then lands at mradius.
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundW); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, ycentre, radius, paint); // 画出圆环
        Log.e("log", centre + "");
        Log.e("log", ycentre + "");

        paint.setStrokeWidth(0);
        int percent = (int) (((float) progress / max) * 100); // 进度百分比
        paint.measureText(percent + "%"); // 测量百分比文字宽度
        if (textIsDisplayable && percent != 0) {
        }

        /**
         * 画圆弧(进度条)
         */
        paint.setStrokeWidth(roundW); // 设置圆环的宽度
        // Stroke width and colour are set again here because the paint object is shared with the
        // ring drawn above.
        paint.setColor(roundProgressColor);// 设置进度的颜色
        /**
         * 用于定义的圆弧的形状和大小的界限
         */
        RectF oval = new RectF(centre - radius, ycentre - radius, centre* 1 + radius, ycentre + radius);

        /**
         * 设置进度是实心还是空心
         */
        switch (style) {
            case STROKE:{
                paint.setStyle(Paint.Style.STROKE);// 设置空心
                // Starts at 12 o'clock; the sweep uses integer division, so 33 of 100 sweeps 118
                // degrees, not 118.8. A max of 0 draws no arc.
                canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint);//最后一个参数false表示只画弧线，不连接圆心
                break;
            }
            case FILL:{
                // Unlike STROKE, this wedge starts at 3 o'clock, and it is skipped entirely when
                // progress is 0.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心
                if(progress !=0){
                    //参数true相当于画一个扇形，false相当于画一条弧， 角度0 是水平方向向右
                    canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, true, paint);// 根据进度画圆弧
                }

                break;
            }
        }
    }

    /**
     * Synchronized so reads see values written by setMax or setProgress from another thread.
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // A max of 0 is allowed; onDraw then draws no arc. The current progress is left as is and
        // no redraw is requested.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so setProgress(150) with max 100 stores 100. After
        // clamping, progress is always either below or equal to max, so exactly one of the two
        // branches below stores it and redraws.
        if (progress > max) {
            progress = max;
        }
        if (progress < max) {
            this.progress = progress;
            postInvalidate();
        }
        if(progress == max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * Colour, text and width setters request no redraw, so changes appear at the next invalidate.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getroundW() {
        return roundW;
    }

    public void setroundW(float roundW) {
        this.roundW = roundW;
    }

}
