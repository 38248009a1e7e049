/*
 * Lets the user pick up to a given number of gallery images. queryImages loads every image path
 * from MediaStore, newest first, into a grid; taps toggle paths in mSelected, which convert reads
 * to tick checkboxes, and "complete" returns mSelected as the result.
 */
package com.milavo.smallbusiness.activity.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.BaseActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从图库选择图片：列出 MediaStore 中的图片，最多选择 max_select_count 张，
 * 点“完成”后以 "data"（图片文件路径的 ArrayList）返回
 */
public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_RESULT = "data";

	private int mMaxCount;
	/**
	 * Holds the picked paths in the order they were tapped; this same list is returned.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private CommonAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
	}

	@Override
	public void iniVar() {
		// Without the extra only one image can be picked.
		mMaxCount = getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT, 1);
	}

	@Override
	public void initView() {
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter = new CommonAdapter<String>(mContext, queryImages(), R.layout.item_image_select) {
			@Override
			public void convert(ViewHolder holder, String path) {
				// Local paths are wrapped in the file scheme so the image loader can read them.
				holder.setImageByUrl(R.id.id_item_image, FrescoHelper.Scheme.FILE.wrap(path));
				holder.setChecked(R.id.cb_select, mSelected.contains(path));
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mAdapter.getItem(position);
				// Tapping a picked image unpicks it; at the limit a new pick is refused with a
				// toast, e.g. with a maximum of 3 and 3 picked, a fourth tap only warns.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() >= mMaxCount) {
					ToastUtil.showShortToast(mContext, "最多选择" + mMaxCount + "张图片");
				} else {
					mSelected.add(path);
				}
				// Redraws the grid so every checkbox reflects mSelected again.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.select_image);
		actionBarView.setRightBtn(0, R.string.complete, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.right_btn) {
			// Back finishes without a result; complete passes the path list even when nothing is
			// picked.
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** 图库中的图片路径，新的在前 */
	private List<String> queryImages() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list; column 0 is the DATA column, the only one requested.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		return paths;
	}
}
