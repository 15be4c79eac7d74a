/*
 * A custom view that draws a circular gauge: a filled outer disc, a smaller inner disc whose
 * colour depends on selection, a progress arc in the band between the two, a percentage label just
 * below the centre and an optional tip label above it. Sizes, colours and texts come from XML
 * attributes, and the built-in defaults are dp counts scaled by screen density. Measuring wraps
 * the outer disc plus padding unless the parent gives an exact size, and drawing centres
 * everything in the padded content area. setProgress and setMax store the new value and request a
 * redraw.
 */
package com.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import logging.Logger;

import app.resource.Styleable;

//圆形进度条
public class MyRoundProgress extends View {
    /**
     * The radii and text sizes start as dp counts and are overwritten with pixel values by the
     * constructor, e.g. radiusBig 39 at density 2.0 becomes 78 px.
     */
    public int radiusBig = 39;
    public int radiusSmall = 35;
    public int ringRadius;
    public int progressWidth;
    public int colorBig = 0xff2d313b;
    public int colorSmall = 0xff494949;
    public int colorSmallSelected = 0xff5e6370;
    public int colorProgress = 0xff0084ff;
    public int textColorProgress = 0xffdabb84;
    public int textColorTip = 0xffdabb84;
    public int textSizeProgress = 14;
    public int textSizeTip = 6;
    public String textTip = "";
    public int progress = 0;
    public int max = 100;

    /**
     * The paint is created on the first draw and then reused, so each drawing step sets every
     * paint property it relies on.
     */
    public Paint paint;
    public float density;

    public MyRoundProgress(Context context) {
        this(context, null);
    }

    public MyRoundProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRoundProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MyRoundProgress);
        // Each default is the field's dp value times density, cut down to whole pixels. An
        // attribute set in the layout replaces it with a value already in pixels.
        radiusBig = a.getDimensionPixelSize(Styleable.MyRoundProgress_radiusBig, (int) (radiusBig * density));
        radiusSmall = a.getDimensionPixelSize(Styleable.MyRoundProgress_radiusSmall, (int) (radiusSmall * density));
        progressWidth = a.getDimensionPixelSize(Styleable.MyRoundProgress_progressWidth, (int) (progressWidth * density));
        colorBig = a.getColor(Styleable.MyRoundProgress_colorBig, colorBig);
        colorSmall = a.getColor(Styleable.MyRoundProgress_colorSmall, colorSmall);
        colorSmallSelected = a.getColor(Styleable.MyRoundProgress_colorSmallSelected, colorSmallSelected);
        colorProgress = a.getColor(Styleable.MyRoundProgress_colorProgress, colorProgress);
        textColorProgress = a.getColor(Styleable.MyRoundProgress_textColorProgress, textColorProgress);
        textColorTip = a.getColor(Styleable.MyRoundProgress_textColorTip, textColorTip);
        textSizeProgress = a.getDimensionPixelSize(Styleable.MyRoundProgress_textSizeProgress, (int) (textSizeProgress * density));
        textSizeTip = a.getDimensionPixelSize(Styleable.MyRoundProgress_textSizeTip, (int) (textSizeTip * density));
        // Unlike the other fields this one has no fallback, so it is null when the attribute is
        // absent, and onDraw treats null as empty.
        textTip = a.getString(Styleable.MyRoundProgress_textTip);
        progress = a.getInt(Styleable.MyRoundProgress_progress, progress);
        max = a.getInt(Styleable.MyRoundProgress_max, max);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Example: radiusBig 78 px with 10 px of top and bottom padding asks for 176 px. Under AT_MOST
     * 150 it returns 150, and under UNSPECIFIED it returns 176.
     */
    public final int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            return specSize;
        }
        // Outer circle diameter plus padding
        int result = radiusBig * 2;
        result += getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by measureSpec
            result = Math.min(result, specSize);
        }
        Logger.log("MyRoundProgress", "measureHeight=" + result);
        return result;
    }

    /**
     * Same rule as measureHeight but on the horizontal axis, and here the result is logged in both
     * branches.
     */
    public final int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            Logger.log("MyRoundProgress", "measureWidth=" + specSize);
            return specSize;
        }
        // Outer circle diameter plus padding
        int result = radiusBig * 2;
        result += getPaddingLeft() + getPaddingRight();
        if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by measureSpec
            result = Math.min(result, specSize);
        }
        Logger.log("MyRoundProgress", "measureWidth=" + result);
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the content size inside the padding. Translating to its centre lets every circle
        // and text below be drawn around the origin.
        int w = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
        int h = getBottom() - getTop() - getPaddingBottom() - getPaddingTop();
        if (null == paint) {
            paint = new Paint();
        }
        canvas.save();
        canvas.translate(w / 2 + getPaddingLeft(), h / 2 + getPaddingTop());

        paint.setAntiAlias(true);//设置抗锯齿
        paint.setStyle(Paint.Style.FILL);//填充
        paint.setColor(colorBig);
        canvas.drawCircle(0, 0, radiusBig, paint);
        if (isSelected()) {
            paint.setColor(colorSmallSelected);
        } else {
            paint.setColor(colorSmall);
        }
        // The inner disc is drawn over the outer one, leaving a visible band as wide as radiusBig
        // minus radiusSmall.
        canvas.drawCircle(0, 0, radiusSmall, paint);

        paint.setStyle(Paint.Style.STROKE);//绘制圆弧环，画笔的填充样式
        // With radii 78 and 70 px the ring radius is 74 and the stroke is 4 px, so the arc covers
        // 72 to 76 px and stays inside the visible band.
        ringRadius = (radiusBig + radiusSmall) / 2;
        int strokeWidth = (radiusBig - radiusSmall) / 2;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colorProgress);
        // Canvas angles run clockwise from 3 o'clock, so starting at 270 minus the sweep makes the
        // arc end at 12 o'clock. Progress 25 of 100 gives a 90-degree sweep starting at 180, which
        // fills the upper-left quarter.
        float sweepAngle = progress * 360.0f / max;
        canvas.drawArc(new RectF(-ringRadius, -ringRadius, ringRadius, ringRadius), 270 - sweepAngle, sweepAngle, false, paint);

        String percentTip;
        int textHeight;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColorProgress);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSizeProgress);
        // The label is the progress value itself followed by a percent sign, without reference to
        // max.
        percentTip = String.format("%d%%", progress);
        Paint.FontMetrics fm = paint.getFontMetrics();
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // The baseline is at textHeight minus descent, about minus ascent, so the percentage, e.g.
        // "42%", sits just below the centre line.
        canvas.drawText(percentTip, -((int) paint.measureText(percentTip) / 2), textHeight - fm.descent, paint); //绘制百分比文字

        paint.setColor(textColorTip);
        paint.setTextSize(textSizeTip);
        // A null tip draws nothing, because measureText and drawText then get an empty string.
        percentTip = textTip == null ? "" : textTip;
        fm = paint.getFontMetrics();
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // This negative baseline, roughly the font's ascent, mirrors the percentage's baseline and
        // places the tip above the centre line.
        canvas.drawText(percentTip, -((int) paint.measureText(percentTip) / 2), -(textHeight - fm.descent), paint); //绘制描述文字

        canvas.restore();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Both setters only store the value and invalidate. The change appears on the next draw
     * without a new measure, since the view's size does not depend on either value.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
