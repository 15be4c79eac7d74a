/*
 * Shows the privacy policy on a full page, in a WebView under a title-bar spacer that is pushed
 * below the status bar. When the content view is created, setupWebView configures and loads the
 * page and a back-press handler is registered with the fragment switcher. onDestroyView
 * unregisters that same handler instance, so the field must stay unchanged between the two calls.
 * The handler takes the back key only while this fragment is visible and the WebView has an
 * earlier page, and then steps back one page. Otherwise the press is left to the switcher.
 */
package com.ui.fragment;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;

import navigation.BackPressHandler;
import app.resource.Id;
import app.resource.Layout2;
import app.util.UiUtils;

public class PrivacyPolicyFragment extends BaseSupportFragment {

    public boolean isPendingResume;

    public WebView webView;

    @Override
    public String getFragmentTag() {
        return "PrivacyPolicyFragment";
    }

    @Override
    public int getLayoutId() {
        return Layout2.fragment_privacy_policy;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        isPendingResume = true;

        // 初始化Widget
        setupWebView(contentView);
        // 注册返回键处理
        getFragmentSwitcher().addBackPressHandler(backPressHandler);
    }

    public void setupWebView(View contentView) {
        // 标题栏占位添加状态栏高度的上外边距
        View spaceTitleBar = contentView.findViewById(Id.space_title_bar);
        // The cast assumes the spacer sits in a ConstraintLayout; any other parent makes this
        // throw ClassCastException.
        ConstraintLayout.LayoutParams spaceTitleBarLayoutParams = (ConstraintLayout.LayoutParams)spaceTitleBar.getLayoutParams();
        // The float status-bar height is truncated to int, and setting the params back makes the
        // view lay out again with the new margin.
        spaceTitleBarLayoutParams.topMargin = (int) UiUtils.getStatusBarHeight(getContext());
        spaceTitleBar.setLayoutParams(spaceTitleBarLayoutParams);


        webView = contentView.findViewById(Id.webview_1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeping every link in this WebView builds the history that the back handler
                // walks through.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        final WebSettings webSetting = webView.getSettings();
        // 允许执行 JavaScript
        webSetting.setJavaScriptEnabled(true);
        // 使用 viewport 宽度
        webSetting.setUseWideViewPort(true);
        // 自适应屏幕
        webSetting.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSetting.setBuiltInZoomControls(true);
        // 隐藏缩放控件
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportZoom(true);

        final String policyUrl = "https://www.privacy-host.example/PrivacyPolicy/";
        webView.loadUrl(policyUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销返回键处理
        getFragmentSwitcher().removeBackPressHandler(backPressHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPendingResume) {
            isPendingResume = false;
        }
    }

    public BackPressHandler backPressHandler = new BackPressHandler() {
        @Override
        public boolean onBackPressed() {
            // When hidden, returning false lets the press reach other handlers instead of moving
            // this WebView's history.
            if (!isSupportVisibleInHierarchy()) {
                return false;
            }
            if (webView.canGoBack()) {
                webView.goBack(); // back to previous page which is in history stack
                return true;
            }
            return false;
        }
    };

}
