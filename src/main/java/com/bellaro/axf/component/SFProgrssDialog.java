/*
 * Progress dialog built by createProgrssDialog from a custom layout and style. A frame animation
 * starts once the window gets focus, and an optional message is set through a chainable setter.
 */
package com.bellaro.axf.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;

/**
 * 旋转的进度对话框.
 */
public class SFProgrssDialog extends Dialog {

	public SFProgrssDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SFProgrssDialog createProgrssDialog(Context context) {
		SFProgrssDialog dialog = new SFProgrssDialog(context, R.style.SF_pressDialogCustom);
		dialog.setContentView(R.layout.sf_view_custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.sf_iv_progress_dialog_loading);
		// The animation starts here and not at creation because an AnimationDrawable needs its
		// view attached to a window; the checks skip a missing image view or a background of
		// another type.
		if (imageView != null && imageView.getBackground() instanceof AnimationDrawable) {
			((AnimationDrawable) imageView.getBackground()).start();
		}
	}

	/**
	 * 设定提示文字（空文字时不显示）.
	 */
	public SFProgrssDialog setMessage(String strMessage) {
		// findViewById finds the text view only after setContentView, so call this on a dialog
		// made by createProgrssDialog.
		TextView tvMsg = (TextView) findViewById(R.id.sf_tv_progress_dialog_loading);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
			tvMsg.setVisibility(strMessage == null || strMessage.length() == 0
					? android.view.View.GONE : android.view.View.VISIBLE);
		}
		return this;
	}
}
