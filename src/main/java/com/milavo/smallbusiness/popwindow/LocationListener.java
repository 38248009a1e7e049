package com.milavo.smallbusiness.popwindow;

import com.milavo.smallbusiness.dto.CityDTO;

/**
 * Callbacks for a location pick: either an error message, or the formatted address with province,
 * city and district.
 */
public interface LocationListener {

    /**
     * 定位错误
     * 
     * @param msg
     *            描述错误信息
     */
    void onGetLocationError(String msg);

    /**
     * @param addr
     *            格式化地址
     * @param province
     *            省
     * @param city
     *            市
     * @param district
     *            区
     */
    void onSelectedLocation(String addr, CityDTO province, CityDTO city, CityDTO district);
}
