/*
 * Shows a two-option dialog using the dialog_image_source layout, whose left and right options can
 * get their own icon and label from resource ids. After onCreate inflates the layout, initView
 * wires both options to onClick. A click dismisses the dialog and then calls the positive listener
 * for the left option or the negative listener for the right one. Listeners may be set before or
 * after showing, since onClick reads the fields at click time.
 */
package com.milavo.smallbusiness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * 左右两个选项的选择对话框
 *
 */
public class ChoiceDialog extends SuperDialog implements View.OnClickListener {
	private ButtonListener mButtonListener;
	private NegativeButtonListener mNegativeButtonListener;

	/**
	 * Resource ids for the option icons and labels; 0 keeps what the layout already shows, which
	 * is what the context-only constructor leaves.
	 */
	private int mLeftImageId;

	private int mLeftStringId;
	private int mRightImageId;

	private int mRightStringId;

	public ChoiceDialog(Context context) {
		super(context);
	}

	public ChoiceDialog(Context context, int leftImageId, int leftStringId,
			int rightImageId, int rightStringId) {
		super(context);
		this.mLeftImageId = leftImageId;
		this.mLeftStringId = leftStringId;
		this.mRightImageId = rightImageId;
		this.mRightStringId = rightStringId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_source);
		initView();
	}

	private View mTakePhoto;
	private View mGallery;

	private void initView() {
		mTakePhoto = findViewById(R.id.ll_take_photo);
		mGallery = findViewById(R.id.ll_gallery);

		// Each option gets a selector background that is transparent normally and uses btn_pressed
		// for its other states.
		mTakePhoto.setBackgroundDrawable(AppUtils.newDrawableSelector(mContext,
				R.drawable.transparent, R.drawable.btn_pressed,
				R.drawable.btn_pressed, R.drawable.btn_pressed));

		mGallery.setBackgroundDrawable(AppUtils.newDrawableSelector(mContext,
				R.drawable.transparent, R.drawable.btn_pressed,
				R.drawable.btn_pressed, R.drawable.btn_pressed));

		mTakePhoto.setOnClickListener(this);
		mGallery.setOnClickListener(this);

		if (mLeftStringId != 0) {
			TextView tvLeft = (TextView) findViewById(R.id.tv_left);
			tvLeft.setText(mLeftStringId);
		}

		if (mRightStringId != 0) {
			TextView tvRight = (TextView) findViewById(R.id.tv_right);
			tvRight.setText(mRightStringId);
		}

		if (mLeftImageId != 0) {
			ImageView ivLeft = (ImageView) findViewById(R.id.iv_left);
			ivLeft.setImageResource(mLeftImageId);
		}

		if (mRightImageId != 0) {
			ImageView ivRight = (ImageView) findViewById(R.id.iv_right);
			ivRight.setImageResource(mRightImageId);
		}

	}

	/**
	 * A null listener is ignored, so the previously set one stays.
	 */
	public void setButtonListener(ButtonListener listener) {
		if (listener != null) {
			mButtonListener = listener;
		}
	}

	public void setNegativeButtonListener(NegativeButtonListener listener) {
		if (listener != null) {
			mNegativeButtonListener = listener;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_take_photo:
			dismiss();
			if (mButtonListener != null) {
				// The left option always passes null as data.
				mButtonListener.OnPositiveButtonClickListener(null);
			}
			break;
		case R.id.ll_gallery:
			dismiss();
			if (mNegativeButtonListener != null) {
				mNegativeButtonListener.OnNegativeButtonClickListener();
			}
			break;
		}

	}
}
