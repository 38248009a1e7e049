/*
 * Callback for the unit picker: receives the selected unit and supplies its anchoring view.
 */
package com.milavo.smallbusiness.activity.selectimage;

import android.view.View;

import com.milavo.smallbusiness.dto.UserType;

/**
 * 报价单位选择的接口
 *
 */
public interface BuyersListener {

    void onSelectedUnit(UserType userType);

    View getParentView();

}
