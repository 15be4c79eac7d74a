/*
 * Shows a title and a message, either of which can be set before or after the view exists.
 * setTitle and setMessage store the value. Once onContentViewCreated has bound the views, they
 * show it, or hide the view when the value is null. bindViews re-applies the stored values, so
 * text set early is not lost.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.resource.Id;
import app.resource.Layout2;

public class ErrorMessageFragment extends BaseSupportFragment {
    public TextView titleView;
    public TextView contentView;
    public String title;
    public String message;
    public String pendingText = "";
    public boolean resumed;

    @Override
    public String getFragmentTag() {
        return "ErrorMessageFragment";
    }

    @Override
    public int getLayoutId() {
        return Layout2.fragment_error_message;
    }

    @Override
    public void onContentViewCreated(View view) {
        super.onContentViewCreated(view);
        this.resumed = true;
        this.bindViews(view);
    }

    public void bindViews(View view) {
        this.titleView = view.findViewById(Id.txt_title);
        this.contentView = view.findViewById(Id.txt_content);
        // Applies values that were set before the view existed.
        this.setTitle(this.title);
        this.setMessage(this.message);
    }

    public void setMessage(String text) {
        this.pendingText = "";
        this.message = text;
        this.setContentText(this.message);
    }

    /**
     * Does nothing before bindViews. The stored message is applied later by bindViews.
     */
    private void setContentText(String text) {
        if (this.contentView != null) {
            // null hides the view with GONE, so it takes no space. An empty string keeps it
            // visible.
            if (text != null) {
                this.contentView.setVisibility(View.VISIBLE);
                this.contentView.setText(text);
            } else {
                this.contentView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (this.titleView != null) {
            // The same null rule as the message: null hides the title with GONE, and any other
            // string, even an empty one, shows it.
            if (title != null) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(this.title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }
        }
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
        if (this.resumed) {
            this.resumed = false;
        }
    }
}
