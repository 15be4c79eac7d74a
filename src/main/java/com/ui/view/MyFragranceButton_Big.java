/*
 * A larger variant of the fragrance button that keeps all of the parent's attribute reading and
 * wiring and changes only the inflated layout. That layout must carry the same view ids the parent
 * looks up.
 */
package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.Layout2;

public class MyFragranceButton_Big extends MyFragranceButton {
    public MyFragranceButton_Big(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public int getLayoutId() {
        return Layout2.view_my_fragrance_button_big;
    }

    public MyFragranceButton_Big(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFragranceButton_Big(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
