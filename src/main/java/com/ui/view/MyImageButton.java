/*
 * A compound control that inflates a layout with an icon and a name label and fills both from XML
 * attributes. Selection is stored in a field and mirrored onto the icon view, and isSelected
 * reports that field.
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

//我的图片按钮
public class MyImageButton extends ConstraintLayout {
    public String name;
    public TextView nameView;
    public ImageView icon;
    public boolean selected;

    public MyImageButton(@NonNull Context context) {
        this(context, null);
    }

    public MyImageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(getContext()).inflate(Layout2.view_my_image_button, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MyImageButton);
        String name = a.getString(Styleable.MyImageButton_name);
        boolean selected = a.getBoolean(Styleable.MyImageButton_selected, false);
        // getDrawable gives null when the icon attribute is absent, and setImageDrawable(null)
        // then leaves the icon empty.
        Drawable iconDrawable = a.getDrawable(Styleable.MyImageButton_icon);
        a.recycle();

        nameView = (TextView) root.findViewById(Id.txt_name);
        icon = (ImageView) root.findViewById(Id.icon_1);
        setName(name);
        icon.setImageDrawable(iconDrawable);
        // This call comes last because setSelected uses the icon field, which is assigned only a
        // few lines above.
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
        // Passing the state to the icon lets a state-list drawable on it switch images when the
        // selection changes.
        icon.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
