/*
 * Draws a vertical picker for the integers minValue..maxValue, one row of unitHeight pixels per
 * value, with the selected row centred and optional fixed prefix and unit text beside it. All
 * movement lives in scrollOffset, which at rest is (value - minValue) * unitHeight. Drags change
 * it through scrollBy, while flings, snaps and taps drive it through two OverScrollers that
 * computeScroll reads on each redraw. A finished fling hands over to snapToItem, which rounds to a
 * whole row and sets value; with repeat, wrapOffset and wrapValue fold offsets and values back
 * into one cycle. measureTextMetrics must run before measuring, drawing or touch handling, since
 * unitHeight and totalWidth come from it.
 */
package com.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import app.resource.Styleable;
import logging.Logger;

public class Spin2 extends View {

    private static final String TAG = "Spin2";

    /**
     * Moves to TOUCH_SCROLL once a drag passes touchSlop, to FLING on release or tap, and back to
     * IDLE when onScrollerFinished sees the smooth scroller done.
     */
    public int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * flingScroller runs release flings and setValueSmooth; smoothScroller runs row snaps and tap
     * steps with a decelerating curve.
     */
    public final OverScroller flingScroller;
    public final OverScroller smoothScroller;

    public int minimumVelocity;
    public int maximumVelocity;
    public int touchSlop;

    public VelocityTracker velocityTracker;

    /**
     * touchDownY stays fixed from ACTION_DOWN for the slop test, while lastTouchY follows every
     * move so each drag step uses the delta since the previous event.
     */
    public float touchDownY;
    public float lastTouchY;

    public int valueTextSize;
    public int valueTextColor;
    public int sideTextSize;
    public int sideTextColor;
    public int prefixTextSize;
    public int prefixTextColor;
    public int unitTextSize;
    public int unitTextColor;

    public String textSizeName;
    public String prefix;
    public int prefixPadding, unitPadding;
    public String unit;
    public int spaceLeft, spaceRight;
    public int spaceTop, spaceBottom;
    public int contentWidth;
    public int contentHeight;
    public int sideTextHeight, valueTextHeight, prefixTextHeight, unitTextHeight;
    public int sideTextWidth, valueTextWidth, prefixWidth, unitWidth;
    public int totalWidth;// measure total width
    public int formatWidth, formatHeight;// format string width.
    public int sideDescent, valueDescent, prefixDescent, unitDescent;
    /**
     * Row height, set to formatHeight plus spaceTop and spaceBottom; it divides offsets into rows
     * throughout, so it must be non-zero before any draw or touch.
     */
    public int unitHeight;
    /**
     * Visible row count, used only for the height when the measure spec is not EXACTLY.
     */
    public int itemCount = 3;

    public Paint paint;
    public float density;
    public LinearGradient sideShader, selectedShader;
    public Drawable itemBackground;

    // first item offset.
    public int scrollOffset = 0;

    public int minValue;
    public int maxValue;
    public int value;

    /**
     * When true, rows cycle past maxValue back to minValue; when false, rows outside the range are
     * not drawn and snaps and taps stop at the ends.
     */
    public boolean repeat;
    public SpinFormat spinFormat = new DefaultSpinFormat();


    public Spin2(Context context) {
        this(context, null);
    }

    public Spin2(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.Spin2);

        itemBackground = arr.getDrawable(Styleable.Spin2_itemBackground);
        itemCount = arr.getInt(Styleable.Spin2_itemCount, itemCount);

        // Bounds are read as floats and truncated, so 9.7 becomes 9.
        maxValue = (int) arr.getFloat(Styleable.Spin2_maxValue, 10);
        minValue = (int) arr.getFloat(Styleable.Spin2_minValue, 0);

        valueTextSize = arr.getDimensionPixelSize(Styleable.Spin2_textSize, (int) (density * 20));
        valueTextColor = arr.getColor(Styleable.Spin2_textColor, 0xffffcc00);
        sideTextSize = arr.getDimensionPixelSize(Styleable.Spin2_textSizeSide, (int) (density * 24));
        sideTextColor = arr.getColor(Styleable.Spin2_textColorSide, 0xff000000);
        // Holds the raw string of the same attribute that valueTextSize reads as a dimension.
        textSizeName = arr.getString(Styleable.Spin2_textSize);
        prefixTextSize = arr.getDimensionPixelSize(Styleable.Spin2_textSizePrefix, (int) (density * 20));
        prefixTextColor = arr.getColor(Styleable.Spin2_textColorPrefix, 0xff000000);
        prefix = arr.getString(Styleable.Spin2_textPrefix);
        prefixPadding = arr.getDimensionPixelSize(Styleable.Spin2_paddingPrefix, 0);
        unitTextSize = arr.getDimensionPixelSize(Styleable.Spin2_textSizeUnit, (int) (density * 20));
        unitTextColor = arr.getColor(Styleable.Spin2_textColorUnit, 0xff000000);
        unit = arr.getString(Styleable.Spin2_textUnit);
        unitPadding = arr.getDimensionPixelSize(Styleable.Spin2_paddingUnit, 0);
        spaceLeft = arr.getDimensionPixelSize(Styleable.Spin2_spaceLeft, 0);
        spaceRight = arr.getDimensionPixelSize(Styleable.Spin2_spaceRight, 0);
        spaceTop = arr.getDimensionPixelSize(Styleable.Spin2_spaceTop, 0);
        spaceBottom = arr.getDimensionPixelSize(Styleable.Spin2_spaceBottom, 0);
        repeat = arr.getBoolean(Styleable.Spin2_repeat, true);
        // Starting at minValue matches the initial scrollOffset of 0.
        value = minValue;
        // Without this a plain View may skip onDraw.
        setWillNotDraw(false);

        flingScroller = new OverScroller(getContext());
        smoothScroller = new OverScroller(getContext(), new DecelerateInterpolator(2.5f));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        // Releases are capped at one eighth of the system fling speed.
        maximumVelocity = configuration.getScaledMaximumFlingVelocity() / 8;
        
        arr.recycle();
        // Runs last because widths and row height depend on the prefix, unit, paddings and spaces
        // read above.
        measureTextMetrics();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
    }

    /**
     * Keeps an enclosing scroll container from taking over the rest of the gesture once a drag has
     * begun.
     */
    public final void requestParentDisallowIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public final void syncOffsetToValue() {
        // Example: minValue 5, value 8, unitHeight 40 gives offset 120.
        scrollOffset = (value - minValue) * unitHeight;
    }

    public int getValue() {
        return value;
    }
    
    public int getValueRange() {
        // Inclusive count, so min 0 and max 10 give 11 values.
        return maxValue - minValue + 1;
    }

    /**
     * @return true if a snap animation was started
     */
    public final boolean snapToItem() {
        // Rounds scrollOffset to a whole row and animates there over 200 ms. With repeat and
        // unitHeight 40, offset 130 has remain 10 and targets 120, while offset 150 has remain 30,
        // which becomes -10 and targets 160. Java's % keeps the sign, so offset -10 gives remain
        // -10 and targets 0. Without repeat, an offset at or past the last row, or below 0, is
        // pulled back to that end with no rounding forward.
        boolean needBackward = false, snap = false;
        int offset = scrollOffset;
        int remain = offset % unitHeight;
        if (!repeat) {
            int firstTop = 0;
            int lastTop = (getValueRange() - 1) * unitHeight;
            if (offset >= lastTop) {
                remain = offset - lastTop;
                needBackward = true;
            } else if (offset < firstTop) {
                remain = offset - firstTop;
                needBackward = true;
            }
        }
        if (remain != 0) {
            snap = true;
            if (!needBackward && remain > unitHeight / 2) {
                remain -= unitHeight;
            }
            offset = offset - remain;
            smoothScroller.startScroll(0, scrollOffset, 0, -remain, 200);
            invalidate();
        }
        else {
            smoothScroller.forceFinished(true);
            // The redraw lets computeScroll find both scrollers done and return to idle.
            invalidate();
        }
        // value is set at once from the target row, before the animation ends; offset is a
        // multiple of unitHeight here, so the division is exact.
        value = wrapValue(offset / unitHeight + minValue);
        Logger.log(TAG, "onScrollStateChange SCROLL_STATE_IDLE 1");
        return snap;
    }

    /**
     * Only stores the state; a repeated state is ignored.
     */
    public final void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
    }

    @Override
    public void computeScroll() {
        // Runs during each redraw after invalidate; the fling scroller takes priority and the
        // smooth scroller is used only once the fling is done.
        OverScroller scroller = flingScroller;
        if (scroller.isFinished()) {
            scroller = smoothScroller;
            if (scroller.isFinished()) {
                // With both scrollers idle, reporting the smooth one lets a pending FLING state
                // drop to IDLE.
                onScrollerFinished(scroller);
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentScrollerY = scroller.getCurrY();

        // Adding the difference leaves scrollOffset equal to the scroller's current Y.
        scrollBy(0, currentScrollerY - scrollOffset);
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }
    }

    /**
     * A finished fling is followed by a snap to the nearest row. A finished smooth scroll returns
     * FLING to IDLE but leaves TOUCH_SCROLL alone, so a drag in progress keeps its state.
     */
    public final void onScrollerFinished(OverScroller scroller) {
        if (scroller == this.flingScroller) {
            snapToItem();
            scrollOffset = wrapOffset(scrollOffset);
        } else {
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE
                    && scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                Logger.log(TAG, "onScrollStateChange SCROLL_STATE_IDLE 2");
                scrollOffset = wrapOffset(scrollOffset);
            }
        }
    }

    public final void flingScroll(int velocityY) {
        OverScroller scroller = this.flingScroller;
        int startY = scrollOffset;

        int maxY = (getValueRange() - 1) * unitHeight;
        int minY = 0;
        int overscrollDistance = unitHeight;

        // Velocity is negated, so a finger moving down, with positive velocityY, lowers the offset
        // toward smaller values. The fling is bounded to the first and last rows, with up to two
        // rows of overscroll.
        scroller.fling(0, startY, 0, -velocityY, 0, 0, minY, maxY, 0, overscrollDistance * 2);
        invalidate();
    }

    public int wrapOffset(int offset) {
        // With 11 values at unitHeight 40, range is 440: offset 900 becomes 460 and then 20, and
        // -30 becomes 410. Each loop runs at most 100 times, and without repeat the offset is
        // returned unchanged.
        int range = (maxValue - minValue + 1) * unitHeight;
        if (repeat) {
            int count = 100;
            while (offset >= range && count-- > 0) {
                offset = offset - range;
            }
            count = 100;
            while (offset < 0 && count-- > 0) {
                offset = offset + range;
            }
        }
        return offset;
    }

    public int wrapValue(int value) {
        // Folds regardless of repeat: with min 0 and max 10, 12 becomes 1 and -1 becomes 10, each
        // loop capped at 100 passes.
        int count = 100;
        while (value < minValue && count-- > 0) {
            value = value + (maxValue - minValue + 1);
        }
        count = 100;
        while (value > maxValue && count-- > 0) {
            value = value - (maxValue - minValue + 1);
        }
        return value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        contentWidth = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
        contentHeight = getBottom() - getTop() - getPaddingBottom() - getPaddingTop();
        
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setTextSize(sideTextSize);
        paint.setColor(sideTextColor);

        canvas.save();
        // The origin moves to the vertical centre of the content, so row 0, the one at the current
        // offset, is centred on y 0.
        canvas.translate(getPaddingLeft(), getPaddingTop() + contentHeight / 2);

        if (itemBackground != null) {
            canvas.save();
            // The background spans one row centred on the middle line, marking the selection slot.
            canvas.translate(0, -unitHeight / 2);
            itemBackground.setBounds(0, 0, totalWidth, unitHeight);
            itemBackground.draw(canvas);
            canvas.restore();
        }

        int offset = wrapOffset(scrollOffset);
        int valueRange = maxValue - minValue + 1;
        // defaultValue is the row index at the centre, and remainOffset is how many pixels the
        // scroll has moved past it.
        int defaultValue = offset / unitHeight;
        int remainOffset = offset % unitHeight;
        // first and last bound the rows to draw around the centre. Example: contentHeight 120,
        // unitHeight 40 and remainOffset 0 give unitNum 79 and first -1, then 119 and last 2.
        int unitNum = contentHeight / 2 - unitHeight / 2 - remainOffset + unitHeight - 1;
        int first = -unitNum / unitHeight;
        unitNum = contentHeight / 2 + unitHeight / 2 + remainOffset + unitHeight - 1;
        int last = unitNum / unitHeight;

        int width, textHeight, textSize, descent, textColor;
        int value, round;
        if (sideShader == null) {
            // Each gradient runs from full colour at the centre line to transparent one content
            // height below, and repeats, so text fades toward both top and bottom edges. It is
            // built once, from the size at the first draw.
            sideShader = new LinearGradient(0, 0, 0, getHeight() - getPaddingTop() - getPaddingBottom(),
                    new int[]{sideTextColor, 0x00000000, sideTextColor}, null, Shader.TileMode.REPEAT);
        }
        if (selectedShader == null) {
            selectedShader = new LinearGradient(0, 0, 0, getHeight() - getPaddingTop() - getPaddingBottom(),
                    new int[]{valueTextColor, 0x00000000, valueTextColor}, null, Shader.TileMode.REPEAT);
        }
        for (int i = first; i <= last; i++) {
            // This local shadows the field, so the check below compares it with this.value.
            value = i + defaultValue + minValue;
            if (!repeat && (value < minValue || value > maxValue)) {
                continue;
            }
            textHeight = this.sideTextHeight;
            textSize = sideTextSize;
            textColor = sideTextColor;
            descent = this.sideDescent;
            // Side text and selected text share one column as wide as the wider of the two, so
            // both centre on the same axis.
            width = Math.max(sideTextWidth, valueTextWidth);
            paint.setShader(sideShader);
            // Adjust the value, make it in range [minValue, maxValue]
            round = 100;
            while (value < minValue && round-- > 0) {
                value += valueRange;
            }
            round = 100;
            while (value > maxValue && round-- > 0) {
                value -= valueRange;
            }

            if (this.value == value) {
                textHeight = valueTextHeight;
                textSize = valueTextSize;
                textColor = valueTextColor;
                descent = valueDescent;
                paint.setShader(selectedShader);
            }
            paint.setColor(textColor);
            // Centres text of textHeight on row i; subtracting remainOffset when drawing shifts
            // every row by the partial scroll.
            int textBaseline = this.unitHeight * i + textHeight / 2 - descent;
            paint.setTextSize(textSize);
            String text = spinFormat.format(value);
            int textWidth = (int) paint.measureText(text);
            // Centres the text in its column and moves it right past the prefix and its padding
            // when a prefix was measured.
            int textX = spaceLeft + (width - textWidth) / 2;
            if (prefixWidth != 0) {
                textX += prefixWidth + prefixPadding;
            }
            canvas.drawText(text, textX, textBaseline - remainOffset, paint);
        }

        // draw prefix
        if (this.prefix != null) {
            paint.setColor(prefixTextColor);
            paint.setShader(null);
            // The prefix sits on the centre row with no shader and does not scroll.
            int textBaseline = this.prefixTextHeight / 2 - this.prefixDescent;
            String text = this.prefix;
            paint.setTextSize(prefixTextSize);

            int textX = spaceLeft;
            canvas.drawText(text, textX, textBaseline, paint);
        }

        // draw unit
        if (this.unit != null) {
            paint.setColor(unitTextColor);
            paint.setShader(null);
            width = Math.max(sideTextWidth, valueTextWidth);
            int textBaseline = this.unitTextHeight / 2 - this.unitDescent;
            String text = this.unit;
            paint.setTextSize(unitTextSize);
            // The unit follows the value column and unitPadding, after the prefix when one is
            // present.
            int textX = spaceLeft + width + unitPadding;
            if (prefixWidth != 0) {
                textX += prefixWidth + prefixPadding;
            }
            canvas.drawText(text, textX, textBaseline, paint);
        }

        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // When the bounds change, the offset is reset to the current value's row and any partial
        // scroll is dropped.
        if (changed) {
            syncOffsetToValue();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
    
    public final int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY returns the spec size. Otherwise padding plus itemCount rows is used, e.g.
        // unitHeight 40 and 3 rows give 120, capped under AT_MOST, so a 100 limit yields 100.
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            return result;
        } else {
            result = getPaddingTop() + getPaddingBottom() + unitHeight * itemCount;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        Logger.log(TAG, "measureHeight=" + result);
        return result;
    }

    public void measureTextMetrics() {
        // One sample string, from formatAt(minValue, maxValue), sizes the value column in both the
        // side and the selected text size.
        String maxStr = spinFormat.formatAt(minValue, maxValue);
        Paint paint = new Paint();
        Paint.FontMetrics fontMetrics;
        paint.setTextSize(sideTextSize);
        fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height, rounded up.
        this.sideTextHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        this.sideDescent = (int) fontMetrics.descent;
        this.sideTextWidth = (int)paint.measureText(maxStr);
        paint.setTextSize(valueTextSize);
        fontMetrics = paint.getFontMetrics();
        this.valueTextHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        this.valueDescent = (int) fontMetrics.descent;
        this.valueTextWidth = (int)paint.measureText(maxStr);
        String text = this.prefix != null ? this.prefix : "";
        paint.setTextSize(prefixTextSize);
        fontMetrics = paint.getFontMetrics();
        this.prefixTextHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        this.prefixDescent = (int) fontMetrics.descent;
        // prefixWidth is set only for a non-null prefix; left at 0, it makes later prefixWidth !=
        // 0 checks skip the prefix spacing.
        if (this.prefix != null) this.prefixWidth = (int)paint.measureText(text);
        text = this.unit != null ? this.unit : "";
        paint.setTextSize(unitTextSize);
        fontMetrics = paint.getFontMetrics();
        this.unitTextHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        this.unitDescent = (int) fontMetrics.descent;
        if (this.unit != null) this.unitWidth = (int)paint.measureText(text);
        
        // Example: a column of 60, a prefix of 20 with padding 4 and no unit give formatWidth 84.
        this.formatWidth = Math.max(sideTextWidth, valueTextWidth);
        this.formatHeight = valueTextHeight;
        if (this.prefixWidth != 0) {
            this.formatWidth += prefixWidth + prefixPadding;
            this.formatHeight = Math.max(this.formatHeight, prefixTextHeight);
        }
        if (this.unitWidth != 0) {
            this.formatWidth += unitWidth + unitPadding;
            this.formatHeight = Math.max(this.formatHeight, unitTextHeight);
        }
        Logger.log(TAG, "mFormatWidth=" + formatWidth);
        Logger.log(TAG, "mFormatHeight=" + formatHeight);
        
        totalWidth = this.formatWidth + spaceLeft + spaceRight;
        this.unitHeight = this.formatHeight + spaceTop + spaceBottom;
        Logger.log(TAG, "mUnitHeight=" + unitHeight);
    }

    public final int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            Logger.log(TAG, "measureWidth=" + result);
            return result;
        } else {
            // Like measureHeight but with totalWidth: EXACTLY keeps the spec, and AT_MOST caps
            // padding plus totalWidth.
            result = getPaddingLeft() + getPaddingRight() + totalWidth;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        Logger.log(TAG, "measureWidth=" + result);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing; an enabled one returns true for every event.
        if (!this.isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDownY = event.getY();
            lastTouchY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // A finger moving up by 10 px raises the offset by 10, bringing larger values to
                // the centre.
                scrollBy(0, (int) (lastTouchY - y));
                invalidate();
            } else if ((int) Math.abs(touchDownY - y) > touchSlop) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                // The finger takes over from a running fling or snap.
                flingScroller.forceFinished(true);
                smoothScroller.forceFinished(true);
                requestParentDisallowIntercept();
            }
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag snaps to the nearest row, as a slow release does.
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                snapToItem();
            }
            invalidate();
            // The tracker is returned on cancel and on release, and obtained again on the next
            // event.
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        case MotionEvent.ACTION_UP:
            // A release with no drag and no running fling counts as a tap that steps toward the
            // tapped row.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && flingScroller.isFinished()) {
                Logger.log(TAG, "is click=");

                float x = event.getX();
                y = event.getY();
                int diff = 0;
                int stepY = 0;
                if (x >= getPaddingLeft() && x <= getRight() - getPaddingRight() &&
                        y >= getPaddingTop() && y <= getBottom() - getPaddingBottom()) {
                    // Distance from the centre line. With unitHeight 40, a tap 70 px below gives
                    // diff (70 - 20 + 39) / 40 = 2 and stepY 80; taps within 20 px give diff 0 and
                    // do nothing.
                    stepY = (int)(y - (getPaddingTop() + (contentHeight / 2)));
                    if (stepY > unitHeight / 2) {
                        diff = (stepY - unitHeight / 2 + unitHeight - 1) / unitHeight;
                        stepY = diff * unitHeight;
                    }
                    else if (stepY < -unitHeight / 2) {
                        diff = -(-stepY - unitHeight / 2 + unitHeight - 1) / unitHeight;
                        stepY = diff * unitHeight;
                    }
                    // Without repeat, a tap past the first or last row stops at that row.
                    if (!repeat) {
                        diff = Math.max(minValue - value, Math.min(maxValue - value, diff));
                        stepY = diff * unitHeight;
                    }
                    if (diff != 0) {
                        Logger.log(TAG, "diff=" + diff);
                        if (!smoothScroller.isFinished()) {
                            // A running snap is stopped where it is, so the step starts from the
                            // current position.
                            smoothScroller.abortAnimation();
                            scrollOffset = smoothScroller.getCurrY();
                        }
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        smoothScroller.startScroll(0, scrollOffset, 0, stepY, 800);
                        invalidate();
                        // value changes at once, ahead of the 800 ms animation.
                        value = value + diff;
                        value = wrapValue(value);
                    }
                }
            } else {
                // Velocity in pixels per second, capped at maximumVelocity.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                Logger.log(TAG, "initialVelocity=" + initialVelocity);
                Logger.log(TAG, "mMinimumFlingVelocity=" + minimumVelocity);

                // Faster releases fling; slower ones snap straight to the nearest row.
                if (Math.abs(initialVelocity) > minimumVelocity) {
                    flingScroll(initialVelocity);
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                } else {
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    snapToItem();
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Only scrollOffset moves; the View's own scroll position stays unchanged, onDraw reads
        // scrollOffset, and callers invalidate themselves.
        scrollOffset += y;
    }

    public void setMax(int value) {
        // Offsets still count from the unchanged minValue, so only a value above the new maximum
        // needs to move.
        this.maxValue = value;
        if (this.value > value) {
            setValue(value);
        }
        invalidate();
    }

    public void setMin(int value) {
        this.minValue = value;
        if (this.value < value) {
            setValue(value);
        }
        // Offsets count from minValue, so the same value now sits at another offset.
        syncOffsetToValue();
        invalidate();
    }

    public void setOnSpinFormat(SpinFormat format) {
        this.spinFormat = format;
        measureTextMetrics();
    }

    public void setValue(int value) {
        // Ignores values outside the range or equal to the current one, and jumps without
        // animation.
        if (value >= minValue && value <= maxValue && this.value != value) {
            this.value = value;
            syncOffsetToValue();
            invalidate();
        }
    }

    public void setValueSmooth(int value) {
        Logger.log(TAG, String.format("setValueSmooth value=%d", value));
        // Sets value at once, then animates the offset toward its row.
        if (value >= minValue && value <= maxValue && this.value != value) {
            this.value = value;
            int offset = unitHeight * (value - minValue);
            // adjust the value to ensure the scroll the shortest distance to the destination.
            int offsetDiff = scrollOffset - offset;
            int offsetRange = (maxValue - minValue + 1) * unitHeight;
            // With repeat, takes the shorter way round. Example: 11 values at unitHeight 40 give
            // offsetRange 440; going from offset 400 to target 0, offsetDiff 400 becomes -40, a
            // 40 px forward step that wrapOffset maps back to 0.
            if (repeat && offsetDiff > offsetRange / 2) {
                offsetDiff -= offsetRange;
            }
            else if (repeat && offsetDiff < -offsetRange / 2) {
                offsetDiff += offsetRange;
            }
            Logger.log(TAG, String.format("setValueSmooth mCurrentScrollOffset=%d", scrollOffset));
            // Stopping the snap keeps it from running once the fling scroller, which computeScroll
            // prefers, finishes.
            smoothScroller.abortAnimation();
            // Runs on flingScroller with the library's default duration, so its end goes through
            // snapToItem and wrapOffset.
            flingScroller.startScroll(0, scrollOffset, 0, -offsetDiff);
            invalidate();
        }
    }

    /**
     * Values held in scrollState.
     */
    static public interface OnScrollListener {
        public static final int SCROLL_STATE_IDLE = 0;
        public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
        public static final int SCROLL_STATE_FLING = 2;
    }

    /**
     * format gives the text for a row; formatAt is called by measureTextMetrics with (minValue,
     * maxValue) to get the sample used for sizing.
     */
    static public interface SpinFormat {

        public String format(int value);

        public String formatAt(int position, int value);

    }

    public class DefaultSpinFormat implements SpinFormat {
        @Override
        public String format(int value) {
            // Value 0 gives "Out A" and 2 gives "Out C".
            return String.format("Out %c", value + 'A');
        }

        @Override
        public String formatAt(int position, int value) {
            // The position argument is ignored.
            return format(value);
        }
    }

    public void setOnSpinChangeListener(OnSpinChangeListener l) {
    }

    static public interface OnSpinChangeListener {
    }
}
