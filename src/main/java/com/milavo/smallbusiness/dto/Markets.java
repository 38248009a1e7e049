/*
 * Groups market entries into two MarketInfo lists, one for opened and one for unopened markets.
 * Both lists start null, and the getters return the stored lists themselves.
 */
package com.milavo.smallbusiness.dto;

import java.util.List;

public class Markets {
	/**已开通的市场*/
	private List<MarketInfo> listOpenMarkets; 
	/**未开通的市场*/
	private List<MarketInfo> listNotOpenMarkets;
	public List<MarketInfo> getListNotOpenMarkets() {
		return listNotOpenMarkets;
	}
	public void setListNotOpenMarkets(List<MarketInfo> listNotOpenMarkets) {
		this.listNotOpenMarkets = listNotOpenMarkets;
	}
	public List<MarketInfo> getListOpenMarkets() {
		return listOpenMarkets;
	}
	public void setListOpenMarkets(List<MarketInfo> listOpenMarkets) {
		this.listOpenMarkets = listOpenMarkets;
	}

}
