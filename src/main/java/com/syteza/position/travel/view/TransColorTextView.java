/*
 * A TextView that paints its text through a three-colour gradient band, and slides the band across
 * the view as progress goes from 0 to 100. setTranslateData builds the gradient from the given
 * colours and the current text colour. onSizeChanged creates the matrix once a width is known, and
 * setProgress stores the progress and asks for a redraw. onDraw then shifts the gradient before
 * the normal text drawing. The effect appears only after both setTranslateData and a non-zero
 * measured width.
 */
package com.syteza.position.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransColorTextView extends TextView {

    private int mViewWidth = 0;
    private Paint mPaint;
    private float mTranslate = 0;
    private Matrix mGradientMatrix; //矩阵对象,用来控制Shader的平移
    private LinearGradient mLinearGradient; //线性渐变
    private int progress = 0;
    private boolean mAnimating = true;//控制动画运行状态
    private int mTranslateColor = 0;
    private int mTextColor = Color.WHITE;
    private boolean translateIn = true;
    private int mGradientColor = 0;
    private float mGradientWidth = 20;

    public TransColorTextView(Context context) {
        super(context);

    }

    public TransColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is captured once; later size changes leave mViewWidth and the sweep distance
        // unchanged.
        if (mViewWidth == 0 && getMeasuredWidth() > 0){
            mViewWidth = getMeasuredWidth()+10;//右边多留出 10 像素的长度
            if (mViewWidth > 0) {
                mGradientMatrix = new Matrix();
            }
        }
    }

    @Override
    public void setTextColor(int color) {

        super.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimating && mGradientMatrix != null && mLinearGradient != null) {
            // Out-of-range progress is clamped in place, so the stored field itself becomes 0 or
            // 100.
            if (progress > 100) {
                progress = 100;
            }
            if (progress < 0) {
                progress = 0;
            }

            // For example, a measured width of 190 gives mViewWidth 200. Progress 50 gives
            // 50*220/100 - 10 = 100, and progress 0 gives -10, so the band spans -20..0 and CLAMP
            // fills the text with the last stop colour. Progress 100 gives 210, so the band sits
            // past the right edge and the text shows the first stop colour.
            mTranslate = (progress * (mViewWidth + mGradientWidth) / 100) - (mGradientWidth / 2);
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            // mPaint is the TextView's own paint, so the shader takes effect in super.onDraw
            // below.
            mPaint.setShader(mLinearGradient);
        }
        super.onDraw(canvas);
    }

    public void setTranslateData(int startColor , int midColor , boolean translateIn){
        this.translateIn = translateIn;
        this.mTranslateColor = startColor;
        this.mGradientColor = midColor;
        // The text colour is read now, so text colour must be set before this call; a later
        // setTextColor does not rebuild the shader.
        mTextColor = getCurrentTextColor();
        updateShader();
    }

    /**
     * The gradient spans -mGradientWidth/2..+mGradientWidth/2 in local coordinates, so the
     * translation in onDraw positions its centre. CLAMP extends the end colours over the rest of
     * the text.
     */
    private void updateShader(){
        mPaint = getPaint();
        if (translateIn){
            //构造一个线性渐变：从平移颜色经过渐变颜色过渡到文字颜色
            mLinearGradient = new LinearGradient(-mGradientWidth/2, 0, mGradientWidth/2, 0, new int[] {
                mTranslateColor,mGradientColor,mTextColor}, new float[] {0, 0.5f, 1}, Shader.TileMode.CLAMP);
        }else {
            // The colour order is reversed, so text left of the band keeps the text colour and
            // text right of it shows the start colour.
            mLinearGradient = new LinearGradient(-mGradientWidth/2, 0, mGradientWidth/2, 0, new int[] {
                mTextColor,mGradientColor,mTranslateColor}, new float[] {0, 0.5f, 1}, Shader.TileMode.CLAMP);
        }
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
}
