/*
 * Supplies only the shared order-list layout; its setup hooks are empty, so nothing is bound to
 * that layout or loaded into it.
 */
package com.milavo.smallbusiness.fragment;

import com.milavo.smallbusiness.R;

/**
 * 待补贴订单
 */
@Deprecated
public class OdWaitSubsidyFragment extends BaseFragment {

	@Override
	protected int createView() {
		return R.layout.fragment_order_listview;
	}

	@Override
	protected void initVar() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initController() {
	}

}
