package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.List;

public interface ApiAddress extends ApiBase {

	/**
	 * Sends no parameters, while the filter overload sends filter to a different URL.
	 */
	void getAllProvince(ResponseListener<List<CityDTO>> listener, Object tag);
	
	/**
	 * 获取全部省份
	 * @param filter
	 * @param listener
	 * @param tag
	 */
	void getAllProvince(String filter,ResponseListener<List<CityDTO>> listener, Object tag);

	/**
	 * 	获取子地址.
	 * @param listener
	 * @param tag
	 */
	void getChildCity(String father,ResponseListener<List<CityDTO>> listener, Object tag);

}
