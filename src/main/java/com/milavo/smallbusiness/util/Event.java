/*
 * Event types posted on the BusProvider bus; Otto delivers each one to subscribers of its type, so
 * each class here is a separate channel. LoginEvent and LogoutEvent carry no data, and
 * LoginManager posts them. The other events each wrap values that are set once in the constructor
 * and only read afterwards.
 */
package com.milavo.smallbusiness.util;

import com.milavo.smallbusiness.bean.Market;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.MarketInfo;

/**
 * 通过 BusProvider 发送的事件
 */
public class Event {

	/** 登录成功 */
	public static class LoginEvent {
	}

	/** 退出登录 */
	public static class LogoutEvent {
	}

	/** 收货地址新增或修改 */
	public static class ModifyAddress {
		private final AddressListDTO addressListDTO;

		public ModifyAddress(AddressListDTO addressListDTO) {
			this.addressListDTO = addressListDTO;
		}

		public AddressListDTO getAddressListDTO() {
			return addressListDTO;
		}
	}

	/** 搜索关键字或分类 */
	public static class SearchEvent {
		private final String keyword;
		/**
		 * Category ids travel as one string; the sender and subscribers must agree on its format.
		 */
		private final String cateIds;

		public SearchEvent(String keyword, String cateIds) {
			this.keyword = keyword;
			this.cateIds = cateIds;
		}

		public String getKeyword() {
			return keyword;
		}

		public String getCateIds() {
			return cateIds;
		}
	}

	/** 搜索页切换市场 */
	public static class SearchSwitchMarketEvent {
		private final Market market;

		public SearchSwitchMarketEvent(Market market) {
			this.market = market;
		}

		public Market getMarket() {
			return market;
		}
	}

	/** 切换当前市场 */
	public static class SwitchMarketEvent {
		private final MarketInfo market;

		public SwitchMarketEvent(MarketInfo market) {
			this.market = market;
		}

		public MarketInfo getMarket() {
			return market;
		}
	}
}
