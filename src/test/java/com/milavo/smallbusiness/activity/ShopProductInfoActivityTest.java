/*
 * Robolectric tests of the shop screen ShopProductInfoActivity, run against TestServer's in-memory
 * store. Each test logs a member in and may seed the store's carts or addresses while holding the
 * store's lock. It then opens a shop by business id through open(), which waits until the shop
 * name and the first page of goods have arrived. The tests drive product rows, the quantity dialog
 * and the footer buttons through row() and pick(), then check toasts, started intents and what the
 * store now holds. AllCommodityFragment.mOrderProductList is static and collects the picked goods,
 * so open() empties it before each screen is built.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.TestServer.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.fragment.AllCommodityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Member;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ShopProductInfoActivityTest {

	/**
	 * The activity under test, rebuilt by open() in every test; list is its goods ListView, whose
	 * adapter wraps the goods adapter together with extra header and footer rows.
	 */
	private ShopProductInfoActivity shop;
	private ListView list;


	/** 打开商铺，等商铺详情和第一页商品到了 */
	private void open(String businessId) {
		AllCommodityFragment.mOrderProductList.clear(); // 静态的，各商铺页与各测试共用
		// setup() takes the activity through create, start and resume, so the screen is live
		// before the wait below.
		shop = Robolectric.buildActivity(ShopProductInfoActivity.class,
				ShopProductInfoActivity.newIntent(RuntimeEnvironment.getApplication(), businessId, "")).setup().get();
		list = (ListView) shop.findViewById(R.id.lmlv);
		// The wait covers both the goods count and the shop name, so a test may read either right
		// away; the goods count alone would not show that the shop header has been filled.
		waitWithClock(() -> goods().getCount() > 0 && text(shop, R.id.tv_shop_name).length() > 0);
	}

	@SuppressWarnings("unchecked")
	private CommonAdapter<Product> goods() {
		// The list's adapter is a HeaderViewListAdapter because of the list's extra rows.
		// Unwrapping it gives positions that count goods only, so row(0) is the first good
		// whatever rows sit above it.
		return (CommonAdapter<Product>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private View row(int position) {
		// Builds a new row view for that good, with no view to recycle, so every call gives a
		// fresh view bound to the adapter's current data.
		return goods().getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 在第 position 个商品上选购 quantity，确定 */
	private void pick(int position, String quantity) {
		// Clicking the row's purchase label opens the quantity dialog, and the latest dialog is
		// taken to be that one, so no other dialog may open between these steps.
		row(position).findViewById(R.id.tv_purchased).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_purchased)).setText(quantity);
		// After confirming, the good and its quantity are in
		// AllCommodityFragment.mOrderProductList, as the dialog test checks.
		dialog.findViewById(R.id.bt_positive).performClick();
	}

	private static JsonObject cartItem(String productId, String businessId) {
		// A minimal cart entry for seeding: only the two ids, with quantity always 1.
		JsonObject item = new JsonObject();
		item.addProperty("productId", productId);
		item.addProperty("businessId", businessId);
		item.addProperty("quantity", 1);
		return item;
	}

	private static List<JsonObject> cart(Member member) {
		// Every test reads and writes the store's lists while holding the store's own monitor.
		synchronized (TestServer.store()) {
			return Store.of(TestServer.store().carts, member.memberId);
		}
	}

	@Test
	public void shopShowsItsNameGoodsPageByPageAndTheCartBadge() {
		Member member = TestServer.login();
		// Both entries belong to other shops, yet the footer badge counts the member's whole cart,
		// so opening shop 2006 still shows 2.
		cart(member).addAll(Arrays.asList(cartItem("3001", "2001"), cartItem("3005", "2002")));
		open("2006");
		assertEquals("京北粮油批发部", text(shop, R.id.tv_shop_name));
		assertEquals("主营：花生油、菜籽油", text(shop, R.id.tv_main_product));
		waitWithClock(() -> "2".equals(text(shop, R.id.tv_footer_sum)));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_footer_sum).getVisibility());
		assertEquals(10, goods().getCount());
		assertEquals("压榨花生油", ((TextView) row(0).findViewById(R.id.tv_product_name)).getText().toString());

		// Selecting the last row of the whole list, footers included, reaches the end and loads
		// the next page, which adds one good: 10 becomes 11.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitWithClock(() -> goods().getCount() == 11);
		assertEquals("稻米油", goods().getData().get(10).getProductName());
	}

	@Test
	public void quantityPickedInTheDialogGoesIntoTheCartAndTheBadge() {
		Member member = TestServer.login();
		open("2001");
		// With nothing in the cart, the badge is hidden.
		assertEquals(View.GONE, shop.findViewById(R.id.tv_footer_sum).getVisibility());
		pick(1, "3");
		// Good 1 costs 2.5 per unit, so 3 units give 3 × 2.5 = 7.5.
		assertEquals("合计：7.5", text(shop, R.id.tv_total));
		shop.findViewById(R.id.bt_add_shop_card).performClick();
		waitWithClock(() -> "1".equals(text(shop, R.id.tv_footer_sum)));
		assertEquals("添加成功，在购物车等您结算", ShadowToast.getTextOfLatestToast());
		List<JsonObject> cart = cart(member);
		// The cart gets the picked good with the dialog's quantity, not the 1 that seeded entries
		// carry.
		assertEquals("3002", cart.get(0).get("productId").getAsString());
		assertEquals(3, cart.get(0).get("quantity").getAsDouble(), 0);

		shop.findViewById(R.id.bt_add_shop_card).performClick(); // 同一商品再加：数量累加，仍是一条
		// The same list is polled again. Adding the same good a second time adds 3 more to its
		// single entry, 3 + 3 = 6.
		waitWithClock(() -> cart.get(0).get("quantity").getAsDouble() == 6);
		assertEquals(1, cart.size());
	}

	@Test
	public void buyNowAsksForAnAddressFirstThenOpensTheOrderWithTheShopsCommission() {
		Member member = TestServer.login();
		open("2001");
		pick(0, "10"); // 山东大白菜 0.8 元/斤，平台配送
		shop.findViewById(R.id.bt_place_order).performClick();
		// The member has no address yet, so buy now first starts AddAddressActivity for a result.
		waitWithClock(() -> shadowOf(shop).peekNextStartedActivityForResult() != null);
		Intent address = shadowOf(shop).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), address.getComponent().getClassName());

		AddressListDTO added = new AddressListDTO();
		added.setId("1");
		// Returning an address as that result makes the screen go straight on to
		// SubmitOrderActivity, with no second click.
		shadowOf(shop).receiveResult(address, Activity.RESULT_OK, new Intent().putExtra("defaultAddress", added));
		Intent order = shadowOf(shop).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("2001", order.getStringExtra("businessId"));
		assertEquals("老李蔬菜批发", order.getStringExtra("shopName"));
		assertEquals("0.08", order.getStringExtra("buyerMarketCommision")); // 8.00 元的 1%
		assertEquals("2.40", order.getStringExtra("prepayAmt")); // 30%
		// Shop 2001 offers three delivery modes, passed as three separate strings.
		assertEquals(Arrays.asList("0", "1", "2"), order.getStringArrayListExtra("distributeMode"));
		List<Product> orders = order.getParcelableArrayListExtra("orders");
		assertEquals("3001", orders.get(0).getProductId());
		assertEquals(10, orders.get(0).getQuantity(), 0);

		// A stored address marked prefer "1" lets the second buy now skip the address screen and
		// hand that address on, with hasDefaultAddress true.
		JsonObject preferred = new JsonObject();
		preferred.addProperty("id", "7");
		preferred.addProperty("prefer", "1");
		synchronized (TestServer.store()) {
			Store.of(TestServer.store().addresses, member.memberId).add(preferred);
		}
		shop.findViewById(R.id.bt_place_order).performClick();
		// This time SubmitOrderActivity is started directly, not for a result.
		waitWithClock(() -> shadowOf(shop).peekNextStartedActivity() != null);
		order = shadowOf(shop).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(order.getBooleanExtra("hasDefaultAddress", false));
		assertEquals("7", ((AddressListDTO) order.getParcelableExtra("defaultAddress")).getId());
	}

	@Test
	public void followThenUnfollowTheShop() {
		Member member = TestServer.login();
		open("2002");
		// The label's selected state shows whether the shop is followed, and each click toggles
		// it.
		TextView follow = (TextView) shop.findViewById(R.id.vt_focuse);
		assertFalse(follow.isSelected());
		follow.performClick();
		waitWithClock(follow::isSelected);
		assertTrue(followed(member).contains("2002"));

		follow.performClick();
		waitWithClock(() -> !follow.isSelected());
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(followed(member).contains("2002"));
	}

	/**
	 * Holds the same lock as cart() and gives the ids of the shops the member follows.
	 */
	private static java.util.Set<String> followed(Member member) {
		synchronized (TestServer.store()) {
			return Store.followed(TestServer.store().followedShops, member.memberId);
		}
	}

	@Test
	public void callTheShopDialsItsNumberAndIsCounted() {
		Member member = TestServer.login();
		open("2002");
		shop.findViewById(R.id.shop_call_phone).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent only fills in the number; nothing is called.
		assertEquals("tel:13912340002", dial.getDataString());
		// The call is also recorded in the store, and the recording may finish after the dial
		// intent has started, hence the wait.
		waitWithClock(() -> call(member) != null);
		assertEquals("DPXQ", call(member).get("source"));
		assertEquals("2002", call(member).get("businessId"));
	}

	/** 这个会员最近一次拨打电话的统计，没有则 null */
	static Map<String, String> call(Member member) {
		synchronized (TestServer.store()) {
			// Scans every recorded call and keeps the last one of this member, so with several
			// calls the latest recorded one wins; the result is null if the member made none.
			Map<String, String> last = null;
			for (Map<String, String> call : TestServer.store().calls) {
				if (member.memberId.equals(call.get("memberId"))) {
					last = call;
				}
			}
			return last;
		}
	}

	@Test
	public void goodOpensItsDetailPage() {
		TestServer.login();
		open("2002");
		// Good 0 of shop 2002 is product 3005. Clicking its info area opens a web page whose URL
		// carries the product id and the platform.
		row(0).findViewById(R.id.rl_product_info).performClick();
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(WebViewActivity2.class.getName(), detail.getComponent().getClassName());
		String url = detail.getStringExtra(OtherWebViewActivity.EXTRA_URL);
		assertTrue(url, url.startsWith(com.milavo.smallbusiness.util.URIUtils.PRODUCT_GET_PRODUCT_ID_URL));
		assertTrue(url, url.contains("productId=3005") && url.contains("platform=1"));
		assertEquals("商品详情", detail.getStringExtra(OtherWebViewActivity.EXTRA_TITLE));
	}

	@Test
	public void titleMenuOpensHomeAndSuggestions() {
		TestServer.login();
		open("2002");
		// Menu item 0 leads to MainActivity with the "recommend" extra set; item 1 leads to
		// ComplaintsSuggestionsActivity without it.
		String[] opens = {MainActivity.class.getName(), ComplaintsSuggestionsActivity.class.getName()};
		for (int item = 0; item < 2; item++) {
			shop.findViewById(R.id.img_right_back).performClick();
			waitWithClock(shadowOf(Looper.getMainLooper())::isIdle); // ButterKnife 的防连点在 post 之后才放开下一次点击
			// The menu is a popup window, so it is found through the application's latest popup
			// rather than through the activity's views.
			ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.title_list);
			menu.performItemClick(null, item, item);
			Intent next = shadowOf(shop).getNextStartedActivity();
			assertEquals(opens[item], next.getComponent().getClassName());
			assertEquals(item == 0 ? "recommend" : null, next.getStringExtra("recommend"));
		}
	}

	@Test
	public void quantityDialogKeepsTheQuantityBetweenOneUnitAndTheStock() {
		TestServer.login();
		open("2001");
		row(0).findViewById(R.id.tv_purchased).performClick(); // 山东大白菜：斤，库存 5000，只收整数
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText quantity = (EditText) dialog.findViewById(R.id.et_purchased);
		// The dialog opens at one unit, so the total starts at 1 × 0.8 = 0.8.
		assertEquals("合计：0.8", ((TextView) dialog.findViewById(R.id.tv_pay)).getText().toString()); // 打开时即为 1 斤
		// Reducing from 1 would reach 0, so it is refused with a toast and the quantity stays at
		// 1.
		dialog.findViewById(R.id.ib_reduce).performClick();
		assertEquals("请输入大于0的数量", ShadowToast.getTextOfLatestToast());
		assertEquals("1", quantity.getText().toString());
		// Typing more than the stock clamps the text to the stock of 5000 and shows a toast;
		// ib_add then cannot go past that limit.
		quantity.setText("6000");
		assertEquals("最多可购买5000.0斤", ShadowToast.getTextOfLatestToast());
		assertEquals("5000", quantity.getText().toString());
		dialog.findViewById(R.id.ib_add).performClick();
		assertEquals("5000", quantity.getText().toString());
		// Cancelling puts nothing into the shared order list.
		dialog.findViewById(R.id.bt_negative).performClick();
		assertTrue(AllCommodityFragment.mOrderProductList.isEmpty());

		pick(3, "0.5"); // 土豆（整车）：吨，可买小数
		assertEquals(0.5, AllCommodityFragment.mOrderProductList.get(0).getQuantity(), 0);
		// At 2100 per ton, 0.5 t gives 0.5 × 2100 = 1050.0.
		assertEquals("合计：1050.0", text(shop, R.id.tv_total));
	}

	@Test
	public void cartRefusesAnEmptyOrderAndUnpricedGoodsAndTheBadgeStopsAt99() {
		Member member = TestServer.login();
		// 100 cart entries are more than the badge shows, so it reads "99+".
		for (int i = 0; i < 100; i++) {
			cart(member).add(cartItem("3001", "2001"));
		}
		open("2002");
		waitWithClock(() -> "99+".equals(text(shop, R.id.tv_footer_sum)));
		shop.findViewById(R.id.bt_add_shop_card).performClick();
		// Nothing has been picked yet.
		assertEquals("请先添加商品", ShadowToast.getTextOfLatestToast());
		pick(2, "1"); // 精品脐橙礼盒：面议
		shop.findViewById(R.id.bt_add_shop_card).performClick();
		// A good priced on request counts as amount 0. Both add to cart and buy now refuse it, and
		// the store's cart stays at its 100 seeded entries.
		assertEquals("商品金额不能为0", ShadowToast.getTextOfLatestToast());
		shop.findViewById(R.id.bt_place_order).performClick();
		assertEquals("订单金额不能为0", ShadowToast.getTextOfLatestToast());
		assertEquals(100, cart(member).size());
	}
}
