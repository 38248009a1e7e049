/*
 * Sends area lookups through the shared Volley queue: all provinces, provinces matching a filter,
 * and the children of a given parent area. Each method builds a request whose anonymous subclass
 * returns a TypeToken, tags it with the caller's tag so that cancelRequest from ApiBaseImpl can
 * drop it, and then enqueues it. Results reach the listener as a list of CityDTO.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;

public class ApiAddressImpl extends ApiBaseImpl implements ApiAddress{

	@Override
	public void getAllProvince(ResponseListener<List<CityDTO>> listener, Object tag) {
		// No parameters are sent here. The filtered overload differs: it uses MapGsonRequest and a
		// URL from URLUtilsV2 instead of URIUtils.
		CustomGsonRequest<List<CityDTO>> request = new CustomGsonRequest<List<CityDTO>>(URIUtils.AREA_GET_ALL_PROVINCE_URL, null, listener){
			@Override
			protected TypeToken<ResultBean<List<CityDTO>>> getTypeToken() {
				// The anonymous TypeToken subclass keeps the full generic type at runtime. Gson
				// needs this, because ResultBean<List<CityDTO>> would otherwise be erased.
				return new TypeToken<ResultBean<List<CityDTO>>>() {};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);	
	}

	@Override
	public void getAllProvince(String filter, ResponseListener<List<CityDTO>> listener, Object tag) {
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("filter", filter);
		MapGsonRequest<List<CityDTO>> request = new MapGsonRequest<List<CityDTO>>(URLUtilsV2.AREA_GET_ALL_PROVINCE, param, listener){
			@Override
			protected TypeToken<ResultBean<List<CityDTO>>> getTypeToken() {
				return new TypeToken<ResultBean<List<CityDTO>>>() {};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);		
	}

	@Override
	public void getChildCity(String father, ResponseListener<List<CityDTO>> listener, Object tag) {
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("father", father);
		CustomGsonRequest<List<CityDTO>> request = new CustomGsonRequest<List<CityDTO>>(URIUtils.AREA_GET_CHILD_URL, param, listener){
			@Override
			protected TypeToken<ResultBean<List<CityDTO>>> getTypeToken() {
				return new TypeToken<ResultBean<List<CityDTO>>>() {};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);		
	}

}
