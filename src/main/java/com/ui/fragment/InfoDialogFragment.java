/*
 * Shows a modal info dialog with an optional title, content, OK and Cancel buttons, and a seconds
 * countdown that dismisses it at zero. Each setter stores its value in a field and also applies it
 * to the view if that exists. bindViews runs once the layout is inflated and replays the stored
 * values, so the setters work before or after the view is created. The countdown runs through
 * messageHandler: scheduleTick posts a tick for the next whole second, and the tick handler rounds
 * remainingMillis down, reschedules, and at zero posts a dismiss message. Button clicks, the
 * dismiss message and view destruction each cancel the pending messages.
 */
package com.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.resource.Id;

import app.resource.Layout2;

import text.StringUtils;

public class InfoDialogFragment extends BaseDialogFragment {


    public DialogActionListener listener;
    public TextView titleView;
    public TextView contentView;
    public TextView timeoutView;
    public View cancelButton;
    public View okButton;

    public String pendingText = "";
    public String titleText;
    public String contentText;
    public boolean showOkButton = false;
    public boolean showCancelButton = false;
    public boolean timeoutEnabled = false;
    /**
     * Message codes for messageHandler. As final ints with constant initialisers they can serve as
     * switch case labels.
     */
    public final int dismissMessage = 1;
    public final int timeoutMessage = 2;

    /**
     * Countdown time left in milliseconds. The shown seconds round to nearest, so 3500 shows 4.
     */
    public int remainingMillis;

    public boolean viewCreated;


    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    public interface DialogActionListener {
        void onOk();

        void onCancel();
    }

    public void setOkButtonVisible(boolean visible) {
        this.showOkButton = visible;
        if (okButton != null) {
            okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCancelButtonVisible(boolean visible) {
        this.showCancelButton = visible;
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTimeoutEnabled(boolean enabled) {
        this.timeoutEnabled = enabled;
        if (timeoutView != null) {
            timeoutView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        // scheduleTick removes any queued tick before posting, so repeated calls do not stack two
        // countdowns.
        scheduleTick();
        updateTimeoutText();
    }

    public void setTitleText(String title) {
        this.titleText = title;
        if (titleView != null) {
            if (!StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears pendingText and stores content so that bindViews can restore it.
     */
    public void setContent(String content) {
        pendingText = "";
        this.contentText = content;
        showContent(content);

    }

    /**
     * Changes only the view, not contentText, so text shown this way is replaced by contentText
     * when bindViews runs again. Null or empty content hides the view.
     */
    public final void showContent(String content) {
        if (contentView != null) {
            if (!StringUtils.isEmpty(content)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "InfoDialogFragment";
    }

    @Override
    public int getLayoutId() {
        return Layout2.dialog_info;
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        viewCreated = true;
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTimers();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated) {
            viewCreated = false;
        }

    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks or dismissals still queued after the view is gone are dropped.
            if (isViewDestroyed()) {
                return;
            }
            switch (msg.what) {
                case dismissMessage:
                    dismissAllowingStateLoss();
                    cancelTimers();
                    break;

                case timeoutMessage:
                    // The countdown has reached its next whole second, which scheduleTick waited
                    // for; at zero the dialog is dismissed.
                    remainingMillis = (remainingMillis - 1) / 1000 * 1000;
                    // Subtracting one makes an exact second step down a full second: 3000 becomes
                    // 2000 and 3500 becomes 3000, so the next scheduleTick waits 1000 ms.
                    scheduleTick();
                    updateTimeoutText();
                    // Example: from 1000 the tick yields 999 / 1000 * 1000 = 0, scheduleTick posts
                    // nothing, the text shows 0, and the dismiss follows.
                    if (remainingMillis <= 0) {
                        messageHandler.sendEmptyMessage(dismissMessage);
                    }
                    break;
            }
        }
    };

    /**
     * The casts expect these ids to be TextViews in dialog_info, and btn_ok and btn_cancel must be
     * found, or setOnClickListener throws.
     */
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(Id.txt_title);
        contentView = (TextView) view.findViewById(Id.txt_content);
        timeoutView = (TextView) view.findViewById(Id.txt_timeout);

        okButton = view.findViewById(Id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }

                // Removing queued messages after dismissing keeps a pending tick or dismiss from
                // running.
                dismissAllowingStateLoss();
                cancelTimers();

            }
        });
        cancelButton = view.findViewById(Id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }

                dismissAllowingStateLoss();
                cancelTimers();

            }
        });
        // Replays values stored by setters called before inflation, and starts the countdown if it
        // is enabled.
        setTitleText(titleText);
        setContent(contentText);
        setOkButtonVisible(showOkButton);
        setCancelButtonVisible(showCancelButton);
        setTimeoutEnabled(timeoutEnabled);
    }

    public void scheduleTick() {
        if (timeoutEnabled) {
            messageHandler.removeMessages(timeoutMessage);
            // Wait until the remaining time reaches the next whole second.
            int delay = remainingMillis % 1000;
            // A whole second waits a full second: 3500 waits 500 ms, while 3000 waits 1000 ms. At
            // zero or below nothing is posted, so no dismiss comes from here.
            if (delay == 0) {
                delay = 1000;
            }
            if (remainingMillis > 0) {
                messageHandler.sendEmptyMessageDelayed(timeoutMessage, delay);
            }
        }
    }

    public void updateTimeoutText() {
        if (timeoutEnabled && timeoutView != null) {
            // Adding 500 rounds to the nearest second: 2499 shows 2 and 2500 shows 3.
            timeoutView.setText(String.valueOf((remainingMillis + 500) / 1000));
        }
    }

    /**
     * After this, no tick fires unless scheduleTick is called again.
     */
    public void cancelTimers() {
        messageHandler.removeMessages(dismissMessage);
        messageHandler.removeMessages(timeoutMessage);
    }

}
