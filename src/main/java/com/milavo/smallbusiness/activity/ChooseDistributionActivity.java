/*
 * Shows the delivery modes passed in by the caller as radio buttons and returns the one chosen.
 * Each mode string is mapped to an entity through SelectTypeData, and unknown modes are skipped,
 * so list positions and radio child positions stay aligned. The last saved choice is checked
 * again, and the weight row appears only for platform delivery. On confirm, platform delivery is
 * refused unless way marks the same city, and it needs a positive weight. The entity and the
 * weight go back in the result intent.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.DistributionBean;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.popwindow.SelectTypeData;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一个商家的配送方式：自提(0)、平台配送(1)、商家配送(2)。
 * 可选的方式由调用方传入（distributeMode），平台配送只限同城（way 为 "1"）且要填写货物重量；
 * 返回 selectTypes（type 为配送方式的值）和 goodWeightNum（吨）。
 */
public class ChooseDistributionActivity extends BaseActivity implements View.OnClickListener {

	/** 平台配送 */
	private static final String MODE_PLATFORM = "1";

	private RadioGroup rg_distribute_mode;
	private View ll_weight;
	private EditText et_weight;

	private ArrayList<String> distributeMode;
	/** 收货地址与商家是否同城，"1"为同城 */
	private String way;
	/**
	 * Entities in the same order as the radio buttons, so index i here matches child i of
	 * rg_distribute_mode, which getCheckedMode relies on.
	 */
	private List<SelectTypeEntity> modes = new ArrayList<SelectTypeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_distribution);
	}

	@Override
	public void iniVar() {
		distributeMode = getIntent().getStringArrayListExtra("distributeMode");
		way = getIntent().getStringExtra("way");
	}

	@Override
	public void initView() {
		rg_distribute_mode = (RadioGroup) findViewById(R.id.rg_distribute_mode);
		ll_weight = findViewById(R.id.ll_weight);
		et_weight = (EditText) findViewById(R.id.et_weight);
		findViewById(R.id.bt_confirm).setOnClickListener(this);

		if (distributeMode != null) {
			for (String mode : distributeMode) {
				SelectTypeEntity entity = SelectTypeData.getDistributeMode(mode);
				if (entity == null) {
					continue;
				}
				// The type is set to the caller's mode string, which confirm and the weight toggle
				// compare against MODE_PLATFORM.
				entity.setType(mode);
				RadioButton radioButton = new RadioButton(mContext);
				radioButton.setText(entity.getContent());
				rg_distribute_mode.addView(radioButton);
				modes.add(entity);
			}
		}
		// Installed before the last choice is restored, so checking it below also shows or hides
		// the weight row.
		rg_distribute_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SelectTypeEntity entity = getCheckedMode();
				ll_weight.setVisibility(entity != null && MODE_PLATFORM.equals(entity.getType()) ? View.VISIBLE : View.GONE);
			}
		});

		// 上次选择的配送方式
		DistributionBean last = SPreferenceUtils.getInstance().getDistributeMode();
		if (last != null && last.getSelectTypes() != null) {
			for (int i = 0; i < modes.size(); i++) {
				// Matches on the entity index rather than the type. If several entries share that
				// index, the last one ends up checked.
				if (modes.get(i).getIndex() == last.getSelectTypes().getIndex()) {
					rg_distribute_mode.check(rg_distribute_mode.getChildAt(i).getId());
				}
			}
			// The weight is restored even when the restored mode is not platform delivery; the row
			// simply stays hidden.
			if (last.getGoodWeightNum() > 0) {
				et_weight.setText(String.valueOf(last.getGoodWeightNum()));
			}
		}
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.choose_distribution);
	}

	private SelectTypeEntity getCheckedMode() {
		View checked = rg_distribute_mode.findViewById(rg_distribute_mode.getCheckedRadioButtonId());
		// With nothing checked, the checked id is -1, findViewById finds no view, and the method
		// returns null.
		int index = checked == null ? -1 : rg_distribute_mode.indexOfChild(checked);
		return index < 0 ? null : modes.get(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.bt_confirm:
			confirm();
			break;
		}
	}

	private void confirm() {
		SelectTypeEntity entity = getCheckedMode();
		if (entity == null) {
			showToast("请选择配送方式");
			return;
		}
		// Stays 0 for every mode except platform delivery.
		double goodWeightNum = 0;
		if (MODE_PLATFORM.equals(entity.getType())) {
			if (!MODE_PLATFORM.equals(way)) {
				showToast(R.string.not_same_city);
				return;
			}
			String weight = et_weight.getText().toString().trim();
			try {
				// Empty or unparsable input becomes 0 and is rejected below. For example, "abc"
				// and "0" both show the weight hint, while "2.5" passes.
				goodWeightNum = TextUtils.isEmpty(weight) ? 0 : Double.parseDouble(weight);
			} catch (NumberFormatException e) {
				goodWeightNum = 0;
			}
			if (goodWeightNum <= 0) {
				showToast(R.string.hint_goods_weight);
				return;
			}
		}
		Intent data = new Intent();
		// The cast selects the Parcelable overload of putExtra, so the entity is sent as a parcel.
		data.putExtra("selectTypes", (Parcelable) entity);
		data.putExtra("goodWeightNum", goodWeightNum);
		setResult(RESULT_OK, data);
		finish();
	}
}
