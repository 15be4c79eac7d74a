/*
 * Shows the privacy policy in a dialog as wide as the screen and four fifths of its height, with a
 * WebView that loads a fixed policy page. After the base class inflates the layout, onViewInflated
 * calls setupViews, which configures the WebView and wires the agree and disagree buttons. Either
 * button reports the choice to the registered AgreementListener and then dismisses the dialog. If
 * no listener was set before the click, the dialog just closes and the choice goes nowhere.
 */
package com.ui.fragment;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resource.Id;
import app.resource.Layout2;

/**
 * 隐私政策弹窗
 */
public class PrivacyPolicyDialogFragment extends BaseDialogFragment {

    /**
     * 隐私政策同意与否的回调接口
     */
    public interface AgreementListener {
        void onAgree();
        void onDisagree();
    }

    public AgreementListener listener;

    public boolean isFirstResume;

    public WebView webView;

    @Override
    public String getFragmentTag() {
        return "PrivacyPolicyDialogFragment";
    }

    @Override
    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getHeight() {
        // The multiplication runs before the integer division, so a 2000-pixel-tall screen gives
        // 2000*4/5 = 1600 pixels; dividing first would truncate 4/5 to 0.
        return getResources().getDisplayMetrics().heightPixels * 4 / 5;
    }

    @Override
    public int getLayoutId() {
        return Layout2.dialog_privacy_policy;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        setupViews(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        }
    }

    public void setupViews(View contentView) {
        isFirstResume = true;
        webView = contentView.findViewById(Id.webview_1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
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


        contentView.findViewById(Id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisagree();
                }
                // Allowing state loss lets the click close the dialog even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        contentView.findViewById(Id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * The host calls this before showing the dialog; only one listener is kept, so a later call
     * replaces the earlier one.
     */
    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

}
