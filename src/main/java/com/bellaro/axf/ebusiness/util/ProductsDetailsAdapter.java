package com.bellaro.axf.ebusiness.util;

import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.entity.ProductCommentItem;

/**
 * The reviews of a product (rows products_evaluate_item). Callers measure the first row with
 * getView(0, null, list) to size the list, so a row is inflated whenever none is handed in.
 */
public class ProductsDetailsAdapter extends BaseAdapter {

	private Activity activity;
	private List<ProductCommentItem> commentList;

	public ProductsDetailsAdapter(Activity activity, List<ProductCommentItem> commentList) {
		this.activity = activity;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.products_evaluate_item, null);
		}
		ProductCommentItem item = commentList.get(position);
		TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
		user_name.setText(item.getNickName());
		TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		time_tv.setText(item.getPostedDateTime());
		TextView user_tv = (TextView) convertView.findViewById(R.id.user_tv);
		user_tv.setText(item.getComment());
		return convertView;
	}
}
