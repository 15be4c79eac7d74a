/*
 * A TextView that trims the blank space the font reserves above its first line and below its last
 * line. After the normal measure it compares the font metrics with the inked bounds of those
 * lines, pulls the text up by shifting the top padding and shortens the measured height. The
 * padding it sets is tracked against the padding that was given, so repeated measures do not stack
 * offsets, and a text change triggers one extra measure pass.
 */
package com.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class NoSpaceTextView extends TextView {
    public boolean remeasure = false;
    /**
     * The top padding as given, and the one fitToText last set in its place: a top padding other
     * than the latter was given since.
     */
    public int givenPaddingTop;
    /**
     * MIN_VALUE matches no real padding, so the first fit always records the current padding as
     * the given one.
     */
    public int trimmedPaddingTop = Integer.MIN_VALUE;

    public NoSpaceTextView(Context context) {
        super(context);
    }

    public NoSpaceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSpaceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Splits the text at the layout's line-end offsets, so each piece keeps any trailing space or
     * newline. It needs the layout that super.onMeasure has already built.
     */
    private String[] getLinesText() {
        int lineCount = getLineCount();
        String[] lines = new String[lineCount];
        String fullText = getText().toString();
        Layout layout = getLayout();
        int nextLineStartOffset = 0;
        for (int i = 0; i < lineCount; i++) {
            int lineEndOffset = layout.getLineEnd(i);
            lines[i] = fullText.substring(nextLineStartOffset, lineEndOffset);
            nextLineStartOffset = lineEndOffset;
        }
        return lines;
    }

    public final void fitToText(int widthMeasureSpec, int heightMeasureSpec) {
        String[] lines = getLinesText();
        Paint textPaint = getPaint();

        //计算文本实际高度
        Rect bounds = new Rect();
        String topLine = lines[0];
        textPaint.getTextBounds(topLine, 0, topLine.length(), bounds);

        //计算字体行高
        Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
        textPaint.getFontMetricsInt(fontMetricsInt);

        //reset TextView Padding to cut extra space above the first line
        int topBlankHeight = fontMetricsInt.top - bounds.top;
        // When the padding still equals the trimmed value, the given value is kept, so a second
        // measure again gives -2 and not -12.
        if (getPaddingTop() != trimmedPaddingTop) {
            givenPaddingTop = getPaddingTop();
        }
        trimmedPaddingTop = givenPaddingTop + topBlankHeight;
        setPadding(getPaddingLeft(), trimmedPaddingTop, getPaddingRight(), getPaddingBottom());

        //cut extral line spacing since TextView includes extra space under the last line
        String lastLine = lines[lines.length - 1];
        textPaint.getTextBounds(lastLine, 0, lastLine.length(), bounds);
        // Example: a font bottom of 12 and an ink bottom of 5 take 7 px off the measured height.
        int bottomLineSpacing = fontMetricsInt.bottom - bounds.bottom;
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - bottomLineSpacing);
        // The new padding only counts in a later measure, so after setText one more pass runs. The
        // flag is cleared first so that this nested measure does not recurse.
        if (remeasure) {
            remeasure = false;
            measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fitToText(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        remeasure = true;
    }
}
