/*
 * Shows a non-cancelable message dialog with an icon chosen by type, plus confirm and cancel
 * buttons, and reports the click to an optional listener. show posts all view work to the UI
 * thread. setCancel records a flag that applyCancel enforces both when the dialog is built and
 * right away if the dialog already exists, so the two calls can come in either order.
 */
package com.bellaro.axf.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.util.ViewContent;

/**
 * 确认/取消对话框，带提示、警告或错误图标（布局 inf_alert）.
 * 可以在任何线程上创建和显示：对话框在界面线程上建立.
 */
public class AlertDialogComponent {

	/**
	 * 对话框按钮的监听器.
	 */
	public interface InfButtonClickListener {
		void confirm();

		void cancel();
	}

	private final Activity activity;

	private final String message;

	private final int type;

	private final InfButtonClickListener listener;

	/**
	 * Null until the runnable posted by show runs; it is read and written only inside UI-thread
	 * runnables and click handlers.
	 */
	private Dialog dialog;

	/** 只显示【确定】按钮. */
	private boolean onlyConfirm = false;

	public AlertDialogComponent(Context context, String message, int type,
			InfButtonClickListener listener) {
		// The context must be an Activity; any other Context fails this cast.
		this.activity = (Activity) context;
		this.message = message;
		this.type = type;
		this.listener = listener;
	}

	/**
	 * 显示对话框.
	 */
	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A closing activity gets no dialog, and the listener is then never called.
				if (activity.isFinishing()) {
					return;
				}
				dialog = new Dialog(activity, R.style.SF_dialogCustom);
				dialog.setContentView(R.layout.inf_alert);
				// With cancel turned off, the back key and outside taps do not close the dialog,
				// so it ends only through the two buttons.
				dialog.setCancelable(false);
				ImageView mark = (ImageView) dialog.findViewById(R.id.inf_type_mark);
				if (type == ViewContent.INF_W) {
					mark.setImageResource(R.drawable.inf_w);
				} else if (type == ViewContent.INF_E) {
					mark.setImageResource(R.drawable.inf_e);
				} else {
					mark.setImageResource(R.drawable.inf_i);
				}
				((TextView) dialog.findViewById(R.id.inf_message)).setText(message);
				Button confirm = (Button) dialog.findViewById(R.id.confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the callback, so the callback can open
						// another dialog without this one still showing.
						dialog.dismiss();
						if (listener != null) {
							listener.confirm();
						}
					}
				});
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							listener.cancel();
						}
					}
				});
				applyCancel();
				dialog.show();
			}
		});
	}

	/**
	 * 只留【确定】按钮（在 show 之前或之后调用都可以）.
	 */
	public void setCancel() {
		// If this runs before show, dialog is still null and the posted applyCancel does nothing;
		// the flag then takes effect through the applyCancel call inside show.
		onlyConfirm = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyCancel();
			}
		});
	}

	private void applyCancel() {
		if (dialog != null && onlyConfirm) {
			dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
			dialog.findViewById(R.id.del).setVisibility(View.GONE);
		}
	}
}
