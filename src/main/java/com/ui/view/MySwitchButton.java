/*
 * A compound control that inflates a switch layout with an icon and a name label and fills both
 * from XML attributes. The selected flag is kept in a field, which isSelected returns, and is
 * pushed to the icon view so the icon can show the on or off state.
 */
package com.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.Id;
import app.resource.Layout2;
import app.resource.Styleable;

//我的开关按钮
public class MySwitchButton extends ConstraintLayout {
    public String name;
    public ImageView icon;
    public TextView nameView;
    public boolean selected;

    public MySwitchButton(@NonNull Context context) {
        this(context, null);
    }

    public MySwitchButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySwitchButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(getContext()).inflate(Layout2.view_my_switch_button, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MySwitchButton);
        String name = a.getString(Styleable.MySwitchButton_name);
        boolean selected = a.getBoolean(Styleable.MySwitchButton_selected, false);
        // When the icon attribute is missing this is null, and the icon view is then left without
        // an image.
        Drawable iconDrawable = a.getDrawable(Styleable.MySwitchButton_icon);
        a.recycle();
        nameView = (TextView) root.findViewById(Id.txt_name);
        icon = (ImageView) root.findViewById(Id.icon_1);
        setName(name);
        icon.setImageDrawable(iconDrawable);
        // This must run after the icon lookup, because setSelected uses the icon field.
        setSelected(selected);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        // The icon gets the same selected state, so a state-list drawable on it can switch between
        // the on and off images.
        icon.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
