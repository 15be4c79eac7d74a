package com.quaronia.library.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import logging.Logger;

import callback.VisibilityAware;

/**
 * <pre>
 *     desc   : Fragment 基类
 * </pre>
 */
public abstract class AbsSupportFragment extends Fragment implements VisibilityAware {

    private static final String tag = "AbsSupportFragment";

    public boolean userVisible;
    public boolean stopped;
    public boolean viewDestroyed = true;
    /**
     * Starts true and changes only through setSupportVisible, never from the fragment's own
     * lifecycle.
     */
    public boolean supportVisible = true;
    /**
     * Bound to the main looper, so posted visibility callbacks run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean visibilityNotified = false;

    /**
     * 由子类实现，返回layout的id
     */
    public abstract int getLayoutId();

    /**
     * 获取 Fragment Tag
     */
    public abstract String getFragmentTag();

    public void onContentViewCreated(View view) {
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    /**
     * Indicates that Fragment is visible to the user and its created.
     */
    @Override
    public boolean isSupportVisible() {
        return supportVisible;
    }

    /**
     * Sets visibility for current fragment.
     */
    @Override
    public void setSupportVisible(boolean visible) {
        // No-op when the value is unchanged; no visibility callback is fired either way.
        if (supportVisible == visible)
            return;
        supportVisible = visible;
    }

    /**
     * 判断当前Fragment和其父级Fragment是否都是可见状态
     * supportVisible只能手动设置，不能从Fragment自身状态获取
     *
     * @return boolean 当前Fragment和其父Fragment是否都可见
     */
    public boolean isSupportVisibleInHierarchy() {
        // Walks from this fragment up through its parents. Ancestors that are not VisibilityAware
        // are skipped, and the walk stops at the first invisible one. With no aware ancestors the
        // result is just this fragment's flag.
        Fragment parentFragment = this;
        boolean isAllFragmentSupportVisible = true;
        while (parentFragment != null) {
            if (parentFragment instanceof VisibilityAware) {
                isAllFragmentSupportVisible = ((VisibilityAware) parentFragment).isSupportVisible();
                if (!isAllFragmentSupportVisible) {
                    break;
                }
            }
            parentFragment = parentFragment.getParentFragment();
        }
        return isAllFragmentSupportVisible;
    }

    /**
     * Override this method instead of {@link Fragment#setUserVisibleHint(boolean)}.
     * Called when fragment is visible for the user.
     */
    public void onSupportVisible() {
        Logger.info(tag, getFragmentTag() + " onVisible ");
    }

    /**
     * Override this method instead of {@link Fragment#setUserVisibleHint(boolean)}.
     * Called when fragment is not visible for the user.
     */
    public void onSupportInvisible() {
        Logger.info(tag, getFragmentTag() + " onInvisible ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        viewDestroyed = true;

        Logger.info(tag, String.format("%s onAttach", getFragmentTag()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(tag, String.format("%s onCreateView", getFragmentTag()));
        View view = inflater.inflate(getLayoutId(), container, false);
        // Stays true from view creation until the first onResume.
        stopped = true;
        viewDestroyed = false;
        onContentViewCreated(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(tag, String.format("%s onDestroy", getFragmentTag()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(tag, String.format("%s onDetach", getFragmentTag()));
    }

    /**
     * hide/show 一个Fragment时回调，以 {@link #onPause()}/{@link #onResume()} 处理
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show are routed through onPause and onResume, so stopped follows them. Those
        // calls also run the superclass lifecycle code.
        if (hidden) {
            onPause();
        } else {
            onResume();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(tag, String.format("%s onPause", getFragmentTag()));
        stopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        Logger.info(tag, String.format("%s onResume", getFragmentTag()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the stored hint back instead of using the argument.
        if (getUserVisibleHint()) {
            userVisible = true;
            // Visible is posted while invisible runs at once. So after a quick true-then-false the
            // posted visible is dropped, as the hint is no longer set when it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (userVisible) {
                        onSupportVisible();
                    }
                }
            });

        } else {
            userVisible = false;
            onSupportInvisible();
        }
    }
}
