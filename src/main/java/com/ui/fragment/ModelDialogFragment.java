/*
 * Shows a dialog whose title is modelName, which must be set before the view is inflated because
 * initViews reads it only once. needsRefresh is set when the view is inflated and cleared again on
 * the first resume that follows.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.resource.Id;
import app.resource.Layout2;

public class ModelDialogFragment extends BaseDialogFragment {
	public String modelName;
	public TextView titleView;
    public boolean needsRefresh;

    @Override
	public String getFragmentTag() {
		return "ModelDialogFragment";
	}

	@Override
	public int getLayoutId() {
		return Layout2.dialog_model;
	}

	@Override
	public void onViewInflated(View rootView) {
		super.onViewInflated(rootView);
		initViews(rootView);
	}
	
	public void initViews(View rootView) {
        needsRefresh=true;
		titleView = (TextView) rootView.findViewById(Id.txt_title);
		titleView.setText(modelName);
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
        if(needsRefresh)
        {
            needsRefresh=false;
        }
	}
}
