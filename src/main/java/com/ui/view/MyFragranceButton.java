/*
 * A compound control that inflates a layout with a name label, a round progress ring and optional
 * title and current-value labels, then fills them from XML attributes. The layout id comes from
 * getLayoutId, so a subclass can swap the layout and keep the same view ids and wiring. After
 * construction, setName, setValue and setSelected update the child views, and selection is also
 * passed on to the ring and decides whether the current label is shown.
 */
package com.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.Id;
import app.resource.Layout2;
import app.resource.Styleable;

//我的香氛按钮
public class MyFragranceButton extends ConstraintLayout {
    public String name;
    public TextView nameView;
    public MyRoundProgress progress;
    public TextView currentText;
    public boolean selected;

    public MyFragranceButton(@NonNull Context context) {
        this(context, null);
    }

    public int getLayoutId() {
        return Layout2.view_my_fragrance_button;
    }

    public MyFragranceButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFragranceButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId runs here, inside the constructor, so an override executes before the
        // subclass's own fields are set and must not depend on them. Inflating with attachToRoot
        // true makes the layout's views children of this control.
        View root = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MyFragranceButton);
        String title = a.getString(Styleable.MyFragranceButton_title);
        String name = a.getString(Styleable.MyFragranceButton_name);
        boolean selected = a.getBoolean(Styleable.MyFragranceButton_selected, false);
        float value = a.getFloat(Styleable.MyFragranceButton_value, 0.0f);
        a.recycle();
        TextView titleView = (TextView) root.findViewById(Id.txt_title);
        nameView = (TextView) root.findViewById(Id.txt_name);
        progress = (MyRoundProgress) root.findViewById(Id.progress_1);
        currentText = (TextView) root.findViewById(Id.txt_current);
        // Only the title and current-value views are null-checked, so a layout may leave those
        // out. The setters use txt_name and progress_1 without a check, so those two ids must
        // exist in the layout.
        if (null != titleView) {
            titleView.setText(title);
        }
        setName(name);
        setValue(value);
        setSelected(selected);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    /**
     * The int cast drops any fraction before the value reaches the ring, e.g. 42.9 shows as 42.
     */
    public void setValue(float value) {
        progress.setProgress((int) value);
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps the framework's own selected state in step with the field. The
        // current-value label is set to GONE, so it takes no space in the layout while the button
        // is unselected.
        super.setSelected(selected);
        this.selected = selected;
        progress.setSelected(selected);
        if (null != currentText) {
            currentText.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
