/*
 * Shows an error screen. It reads the optional "title" and "content" strings from the launching
 * intent's extras and places an ErrorMessageFragment carrying them into the Id.content container.
 */
package com.quaronia.xiangfeng;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bramenex.BaseSupportActivity;
import com.ui.fragment.ErrorMessageFragment;

import app.resource.Id;
import app.resource.Layout2;

public class ErrorMessageActivity extends BaseSupportActivity {

    @Override
    public int getWindowId() {
        return 1002;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout2.activity_base);

        // Both stay null when the intent or its extras are missing, and are passed to the fragment
        // as they are.
        String title = null;
        String message = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                title = bundle.getString("title");
                message = bundle.getString("content");
            }
        }

        ErrorMessageFragment errorMessageFragment = new ErrorMessageFragment();
        errorMessageFragment.setTitle(title);
        errorMessageFragment.setMessage(message);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(Id.content, errorMessageFragment);
        // commitAllowingStateLoss lets the commit go through even if the activity's state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();

    }
}
