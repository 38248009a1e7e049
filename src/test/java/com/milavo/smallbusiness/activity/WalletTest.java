/*
 * Exercises the wallet screens against TestServer's per-member WalletApi.Wallet. Each test seeds
 * that record directly (balance, cards, transPwd, orders) before opening an activity, then asserts
 * on both the views and the store. Screens built through start() are collected and destroyed after
 * each test. Navigation is followed by replaying the intent a screen started, or the result a
 * picker set, into the next activity. WalletActivity's grid is addressed by position: 0 opens
 * withdrawal, 2 the trade password and 3 the subsidies. Server work is asynchronous, so most
 * checks wait with TestServer.waitFor instead of asserting at once.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.BankInfo;
import com.milavo.smallbusiness.dto.SubsidiesInfo;
import com.milavo.smallbusiness.dto.Wallet;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Member;
import server.WalletApi;

/** The wallet: balance, bank cards, trade password, pay records, withdrawals, subsidies. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * A single card fixture: infoId c1 lets the delete test tell which card survived, and its last
	 * four digits, 7890, are what the withdrawal screens show.
	 */
	private static final String CARD = "{infoId:'c1', bankCardNo:'6217001234567890', depositBankName:'中国建设银行', cardType:'借记卡'}";

	/**
	 * Set by login(); order() and the SMS-code lookups read its memberId and account.
	 */
	private Member member;

	/** A new member, logged in with the phone kept as LoginActivity keeps it (UpdateTradePwdActivity reads it). */
	private WalletApi.Wallet login() {
		member = TestServer.login();
		SPreferenceUtils.getInstance().setUserCount(member.account);
		// The member's own wallet record in the store, so fields set on it are what the server
		// answers with.
		return TestServer.store().wallet(member.memberId);
	}

	/** The trade password as UpdateTradePwdActivity stores it and WithdrawalCardActivity sends it. */
	private static String hash(String pwd) {
		// Compared against store.transPwd, so the salt and the uppercase must match what the app
		// sends exactly.
		return MD5.encode(pwd + "SALT_PLACEHOLDER").toUpperCase(Locale.US);
	}

	private final List<ActivityController<?>> screens = new ArrayList<>();

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the activity through create, start and resume to visible, so views and
		// first requests exist on return.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** BankCardActivity stays on the bus until destroyed: a later test's new card would refresh it. */
	@After
	public void destroyScreens() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
	}

	private static String text(Activity screen, int id) {
		// Starts from the window's decor view, so any view in the window can be found by id.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view the list shows at a position (headers included). */
	private static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** What the list holds at a position (headers included), null past its end. */
	private static Object at(ListView list, int position) {
		// Returning null past the end lets waitFor simply keep polling while the list is still
		// short.
		return list.getCount() > position ? list.getItemAtPosition(position) : null;
	}

	private WalletActivity openWallet(String balance) {
		WalletActivity wallet = start(WalletActivity.class, null);
		// Waits for the balance with two decimals, e.g. 88.5 shown as "88.50", which appears only
		// once the wallet request has answered.
		TestServer.waitFor(() -> text(wallet, R.id.tv_money).equals(balance));
		return wallet;
	}

	private static Intent clickGrid(Activity screen, int position) {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// No item view is passed; the listener is still called with the position, and the intent
		// it started is returned for the caller to open.
		grid.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private JsonObject order(String orderNo, String hasSubPay) {
		// A fixed order belonging to the member: orderAmount 100 less discountAmount 10 gives
		// payAmount 90. hasSubPay decides whether it lands in the subsidised or the unsubsidised
		// list.
		JsonObject order = JsonParser.parseString("{businessId:'2001', shopName:'老李蔬菜批发', mobile:'13912340001',"
				+ " orderStatus:'3', orderAmount:100.0, payAmount:90.0, discountAmount:10.0, payType:'钱包余额',"
				+ " createTime:'2024-05-20 08:00:00', tradeTime:'2024-05-20 09:00:00', productDetails:[{productName:"
				+ "'山东大白菜', unitName:'斤', price:0.8, purQuantity:125, needToPayAmount:100, hasBuySub:'1'}]}").getAsJsonObject();
		order.addProperty("orderNo", orderNo);
		order.addProperty("memberId", member.memberId);
		order.addProperty("hasSubPay", hasSubPay);
		// Added under the store lock, as every other store access in these tests is.
		synchronized (TestServer.store()) {
			TestServer.store().orders.add(order);
		}
		return order;
	}

	@Test
	public void theWalletShowsTheBalance() {
		login().balance = 88.5;
		WalletActivity wallet = openWallet("88.50");
		// no subsidy yet: 提现, 银行卡, 设置支付密码 without 补贴
		assertEquals(3, ((GridView) wallet.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void addACardByItsNumberListItAndDeleteIt() {
		WalletApi.Wallet store = login();
		// Seeding one card first puts the added card at index 1 in the store and at list position
		// 1 below.
		store.cards.add(JsonParser.parseString(CARD).getAsJsonObject());
		AddBankCardActivity add = start(AddBankCardActivity.class, null);
		((EditText) add.findViewById(R.id.et_card_number)).setText("6222021234567890123");
		// The bank name arrives asynchronously after the number is typed, so the wait ends as soon
		// as any name shows.
		TestServer.waitFor(() -> text(add, R.id.tv_bank_name).length() > 0);
		assertEquals("中国工商银行", text(add, R.id.tv_bank_name));
		add.findViewById(R.id.btn_add).performClick();
		// The screen finishes itself once the card is saved.
		TestServer.waitFor(add::isFinishing);
		assertEquals("6222021234567890123", store.cards.get(1).get("bankCardNo").getAsString());

		BankCardActivity cards = start(BankCardActivity.class, null);
		ListView list = (ListView) cards.findViewById(R.id.lv_bankcard);
		TestServer.waitFor(() -> at(list, 1) instanceof BankInfo);
		View card = item(list, 1);
		// A 19-digit number is masked to four groups of stars followed by its last three digits.
		assertEquals("**** **** **** **** 123", text(card, R.id.tv_card_number));
		// deleting the first card refreshes with PtrFrameLayout's scroll animation, which never ends on a paused clock
		list.getOnItemLongClickListener().onItemLongClick(list, card, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// Waits on both the store and the list, so the refreshed list is checked too, not only the
		// deletion.
		TestServer.waitFor(() -> store.cards.size() == 1 && !(at(list, 1) instanceof BankInfo));
		assertEquals("c1", store.cards.get(0).get("infoId").getAsString());
	}

	@Test
	public void aCardNumberTooShortIsRefused() {
		WalletApi.Wallet store = login();
		AddBankCardActivity add = start(AddBankCardActivity.class, null);
		((EditText) add.findViewById(R.id.et_card_number)).setText("622202123456");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
		assertTrue(store.cards.isEmpty());
	}

	/** Sends for the SMS code, types it (or another) and the password twice, confirms. */
	private void setPassword(UpdateTradePwdActivity screen, String code, String pwd) {
		// The code is read back from the store once the SMS request is handled; a non-null code
		// argument replaces it so refusal can be tested.
		screen.findViewById(R.id.findpwd_bt_sendcode).performClick();
		TestServer.waitFor(() -> TestServer.store().smsCode(member.account) != null);
		((EditText) screen.findViewById(R.id.send_et_inputcode)).setText(code != null ? code : TestServer.store().smsCode(member.account));
		((EditText) screen.findViewById(R.id.input_pwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.tv_input_pwd)).setText(pwd);
		screen.findViewById(R.id.tv_sure).performClick();
	}

	@Test
	public void setTheTradePasswordWithAnSmsCodeThenChangeIt() {
		WalletApi.Wallet store = login();
		Intent set = clickGrid(openWallet("0.00"), 2);
		UpdateTradePwdActivity setting = start(UpdateTradePwdActivity.class, set);
		// The phone shown comes from SPreferenceUtils, set in login().
		assertEquals(member.account, text(setting, R.id.tv_phone));
		setPassword(setting, null, "123456");
		TestServer.waitFor(setting::isFinishing);
		// The store holds the salted, uppercased MD5 of what was typed, not the plain digits.
		assertEquals(hash("123456"), store.transPwd);

		// Once a password exists, the same grid cell opens SetPayPwdActivity instead, whose update
		// button leads to UpdateTradePwdActivity again.
		Intent page = clickGrid(openWallet("0.00"), 2);
		SetPayPwdActivity pwdPage = start(SetPayPwdActivity.class, page);
		pwdPage.findViewById(R.id.btn_update_pwd).performClick();
		UpdateTradePwdActivity changing = start(UpdateTradePwdActivity.class, shadowOf(pwdPage).getNextStartedActivity());
		setPassword(changing, null, "654321");
		TestServer.waitFor(changing::isFinishing);
		assertEquals(hash("654321"), store.transPwd);
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		WalletApi.Wallet store = login();
		// Opened straight from createSetIntent, so no wallet screen is involved.
		UpdateTradePwdActivity setting = start(UpdateTradePwdActivity.class, UpdateTradePwdActivity.createSetIntent(RuntimeEnvironment.getApplication(), null));
		setPassword(setting, "000000", "123456");
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(setting.isFinishing());
		// A refused code leaves the screen open and no password stored.
		assertNull(store.transPwd);
	}

	@Test
	public void theTransactionRecordsOfRecentDays() {
		WalletApi.Wallet store = login();
		store.balance = 100;
		synchronized (TestServer.store()) {
			// The payment of 30 on order T1 is what the records screen must list under today's
			// date.
			store.pay(order("T1", "0"), 30);
		}
		TransactionRecordsActivity records = start(TransactionRecordsActivity.class, null);
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.down_listvew);
		// The adapter is attached only once the records have loaded, so its presence is the signal
		// to read.
		TestServer.waitFor(() -> list.getExpandableListAdapter() != null);
		View day = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals(LocalDate.now().toString(), text(day, R.id.tv_group_date));
		View pay = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("T1", text(pay, R.id.tv_order_number));
		assertEquals("钱包余额", text(pay, R.id.tv_pay_way));
		// Amounts get two decimals and 元: 30 becomes "30.00元".
		assertEquals("30.00元", text(pay, R.id.tv_pay_amount));
	}

	/** WithdrawalCardActivity with the card picked from BankCardActivity's select mode. */
	private WithdrawalCardActivity withdrawalWithCard(Intent intent) {
		WithdrawalCardActivity withdrawal = start(WithdrawalCardActivity.class, intent);
		// The card is picked as a user would: the select intent opens BankCardActivity, and a
		// click on its first card sets its result. That result is then handed back to the
		// withdrawal screen.
		withdrawal.findViewById(R.id.ll_select_card).performClick();
		Intent select = shadowOf(withdrawal).getNextStartedActivity();
		BankCardActivity cards = start(BankCardActivity.class, select);
		ListView list = (ListView) cards.findViewById(R.id.lv_bankcard);
		TestServer.waitFor(() -> at(list, 0) instanceof BankInfo);
		list.performItemClick(item(list, 0), 0, 0);
		shadowOf(withdrawal).receiveResult(select, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
		return withdrawal;
	}

	private static void withdraw(WithdrawalCardActivity withdrawal, String amount, String pwd) {
		((EditText) withdrawal.findViewById(R.id.et_money)).setText(amount);
		// The withdraw click opens a password dialog whose positive button submits amount and
		// password together.
		withdrawal.findViewById(R.id.btn_withdraw).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_text)).setText(pwd);
		dialog.findViewById(R.id.bt_positive).performClick();
	}

	@Test
	public void withdrawToACardThenSeeTheWithdrawalRecord() {
		WalletApi.Wallet store = login();
		store.balance = 100;
		store.transPwd = hash("123456");
		store.cards.add(JsonParser.parseString(CARD).getAsJsonObject());
		WithdrawalCardActivity withdrawal = withdrawalWithCard(clickGrid(openWallet("100.00"), 0));
		// The card label joins the bank name with the last four digits.
		assertEquals("中国建设银行 尾号7890", text(withdrawal, R.id.tv_card));
		withdraw(withdrawal, "30", "123456");
		TestServer.waitFor(withdrawal::isFinishing);
		// 100 less the 30 withdrawn leaves 70.
		assertEquals(70, store.balance, 0.001);

		withdrawal.findViewById(R.id.right_btn).performClick();
		WithdrawalRecordActivity records = start(WithdrawalRecordActivity.class, shadowOf(withdrawal).getNextStartedActivity());
		ListView list = (ListView) records.findViewById(R.id.lv_tixian);
		// Withdrawal records are BankInfo items, and the card number is masked to its last four
		// digits.
		TestServer.waitFor(() -> at(list, 0) instanceof BankInfo);
		assertEquals("¥30.00", text(item(list, 0), R.id.show_money));
		assertEquals("**** **** **** 7890", text(item(list, 0), R.id.tv_bank_card));
	}

	@Test
	public void aWithdrawalAboveTheBalanceOrWithAWrongPasswordIsRefused() {
		WalletApi.Wallet store = login();
		store.balance = 50;
		store.transPwd = hash("123456");
		store.cards.add(JsonParser.parseString(CARD).getAsJsonObject());
		// The wallet extra carries the balance 50 directly, so WalletActivity is not opened for
		// this test.
		Intent intent = new Intent().putExtra(WalletActivity.KEY_EXTRA_WALLET, new Wallet(50, "1", "1", 0));
		WithdrawalCardActivity withdrawal = withdrawalWithCard(intent);
		((EditText) withdrawal.findViewById(R.id.et_money)).setText("50.01");
		withdrawal.findViewById(R.id.btn_withdraw).performClick();
		assertEquals("提现金额不能大于可提现余额", ShadowToast.getTextOfLatestToast());

		withdraw(withdrawal, "20", "111111");
		// A wrong password comes back as a server toast, leaving the balance at 50 and no cash
		// request recorded.
		TestServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, store.balance, 0.001);
		assertTrue(store.cashRequests.isEmpty());
	}

	@Test
	public void subsidisedAndUnsubsidisedOrdersThenOneOrdersDetailsAndCallTheSeller() {
		login();
		// S1 was paid with subsidy and S2 was not, so each list gets exactly one order after its
		// header.
		order("S1", "1");
		order("S2", "0");
		BlanceSubsidiesActivity subsidies = start(BlanceSubsidiesActivity.class, clickGrid(openWallet("0.00"), 3));
		ListView yes = (ListView) subsidies.findViewById(R.id.lv_yes);
		ListView no = (ListView) subsidies.findViewById(R.id.lv_nopay);
		// position 0 is the balance header
		TestServer.waitFor(() -> at(yes, 1) instanceof SubsidiesInfo && at(no, 1) instanceof SubsidiesInfo);
		// The subsidised list shows an amount, while the other list shows a reason.
		assertEquals("补贴金额:¥10.00", text(item(yes, 1), R.id.audit_status));
		View unsubsidised = item(no, 1);
		assertEquals("原因:该订单未使用补贴支付", text(unsubsidised, R.id.audit_status));

		unsubsidised.findViewById(R.id.tv_details).performClick();
		// The details button starts SubdidiesInfoActivity for S2, which is ready once the order
		// number shows.
		SubdidiesInfoActivity info = start(SubdidiesInfoActivity.class, shadowOf(subsidies).getNextStartedActivity());
		TestServer.waitFor(() -> text(info, R.id.order_number).equals("S2"));
		assertEquals("未补贴原因该订单未使用补贴支付", text(info, R.id.order_status));
		info.findViewById(R.id.ll_contact_seller).performClick();
		// Contacting the seller dials the order's mobile and also reports the call to the server
		// with source DDXQ, found in the store's call log.
		assertEquals("tel:13912340001", shadowOf(info).getNextStartedActivity().getDataString());
		TestServer.waitFor(() -> {
			synchronized (TestServer.store()) {
				for (Map<String, String> call : TestServer.store().calls) {
					if (member.memberId.equals(call.get("memberId")) && "DDXQ".equals(call.get("source"))) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
