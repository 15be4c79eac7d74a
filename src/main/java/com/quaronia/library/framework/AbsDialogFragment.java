/*
 * Base class for dialog fragments. Subclasses supply the layout, tag and width, and may override
 * hooks for height, background, title and dimming. onCreateView inflates the layout and styles the
 * dialog window. It then posts a task that sets outside-touch cancelling, the dismiss listener and
 * the window flags. onResume applies the window size each time. Public flags track the lifecycle,
 * and isDismissed makes the dismiss callback run at most once, whether it is reached from the
 * dialog's dismiss listener or from onDestroy.
 */
package com.quaronia.library.framework;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import logging.Logger;

import callback.DialogDismissCallback;

/**
 * <pre>
 *     desc   : DialogFragment 基类
 * </pre>
 */
public abstract class AbsDialogFragment extends DialogFragment {

    private static final String tag = "AbsDialogFragment";

    public FragmentManager fragmentManager;
    /**
     * True while no view exists: it is set on attach and on destroy-view, and cleared in
     * onCreateView.
     */
    public boolean viewDestroyed = true;
    public boolean isResumed = false;
    public boolean isPaused = true;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    public Handler handler = new Handler();
    /**
     * Guards the dismiss callback so it fires once, even when both the dismiss listener and
     * onDestroy run.
     */
    public boolean isDismissed = false;
    public boolean cancelableOnTouchOutside = true;
    public boolean mDimBackground = false;
    public boolean focusable = true;
    public DialogDismissCallback dismissCallback;
    public boolean shown = false;

    public boolean isShown() {
        return shown;
    }

    /**
     * 由子类实现，返回 layout id
     */
    public abstract int getLayoutId();

    /**
     * 获取 Fragment Tag
     */
    public abstract String getFragmentTag();

    /**
     * 获取布局呈现的宽度
     */
    public abstract int getWidth();

    /**
     * Called from onResume, so getDialog() and its window must exist by then. Width comes from the
     * subclass and height defaults to WRAP_CONTENT.
     */
    public void applyWindowSize() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = getWidth();
        lp.height = getHeight();

        getDialog().getWindow().setAttributes(lp);

    }

    /**
     * 获取布局呈现的高度
     */
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    public int getBackgroundResource() {
        // -1 means no resource, because onCreateView only applies a background resource when this
        // value is above zero.
        return -1;
    }

    /**
     * 给子类添加视图的回调机会 在Fragment添加视图到容器之前回调
     */
    public void onViewInflated(View view) {

    }

    public boolean isCancelableOnTouchOutside() {
        return cancelableOnTouchOutside;
    }

    public boolean isDimBackground() {
        return mDimBackground;
    }

    /**
     * 是否不显示 Title
     */
    public boolean hasNoTitle() {
        return true;
    }

    public boolean usesColorBackground() {
        return true;
    }

    /**
     * 是否使用自定义的drawable作为窗口的背景
     */
    public boolean usesResourceBackground() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewDestroyed = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel from a back press or an outside touch marks the fragment not resumed. It then
        // removes the fragment with dismissAllowingStateLoss, which commits even after state has
        // been saved.
        super.onCancel(dialog);
        isResumed = false;
        isPaused = true;
        Logger.info(tag, String.format("%s onCancel", getFragmentTag()));
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        fragmentManager = getFragmentManager();

        viewDestroyed = false;

        // Requested here, before the dialog's content is set, since a window feature can't be
        // requested after that.
        if (hasNoTitle()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        }
        if (usesColorBackground()) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        }
        // Runs after the color step, so if a subclass enables both, the resource drawable replaces
        // the color one.
        if (usesResourceBackground()) {
            if (getBackgroundResource() > 0)
                getDialog().getWindow().setBackgroundDrawableResource(getBackgroundResource());

        }
        onViewInflated(view);

        // Deferred to a later turn of the handler's looper. The dialog may already be gone by
        // then, hence the null check.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getDialog() == null)
                    return;
                if (isCancelableOnTouchOutside()) {
                    getDialog().setCanceledOnTouchOutside(true);
                } else {
                    getDialog().setCanceledOnTouchOutside(false);
                }

                getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Logger.info(tag, "onDismiss");
                        // Same once-only guard as in onDestroy, so the callback is not fired
                        // twice.
                        if (!isDismissed) {
                            isDismissed = true;
                            if (dismissCallback != null) {
                                dismissCallback.onDismiss();
                            }
                        }
                    }
                });
                final Window window = getDialog().getWindow();
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind
                // it.
                if (!isFocusable())
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                // By default mDimBackground is false, so the dim behind the dialog is cleared
                // unless setDimBackground(true) was called first.
                if (!isDimBackground())
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getView().invalidate();
            }

        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(tag, String.format("%s onDestroy", getFragmentTag()));
        // Covers a fragment that is destroyed without its dialog's dismiss listener having fired.
        if (!isDismissed) {
            isDismissed = true;
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(tag, String.format("%s onDestroyView", getFragmentTag()));
        viewDestroyed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(tag, String.format("%s onPause", getFragmentTag()));
        isResumed = false;
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(tag, String.format("%s onResume", getFragmentTag()));
        // Reapplied on every resume, so values from getWidth and getHeight take effect each time
        // the dialog comes back.
        applyWindowSize();
        isResumed = true;
        isPaused = false;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public void setDimBackground(boolean dimBackground) {
        mDimBackground = dimBackground;
    }

    public void setOnDismissCallback(DialogDismissCallback callback) {
        dismissCallback = callback;
    }

    public void showDialog(FragmentManager manager) {
        try {
            // shown is set before the call, and any exception thrown by show is only logged.
            shown = true;
            super.show(manager, getFragmentTag());
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }
    }
}
