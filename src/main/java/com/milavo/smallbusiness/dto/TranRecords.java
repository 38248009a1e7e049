package com.milavo.smallbusiness.dto;

import java.util.List;

public class TranRecords {
	private String date;
	private List<listTransPerDay> listTransPerDay;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<listTransPerDay> getListTransPerDay() {
		return listTransPerDay;
	}

	public void setListTransPerDay(List<listTransPerDay> listTransPerDay) {
		this.listTransPerDay = listTransPerDay;
	}

	/**
	 * A non-static inner class, so every instance keeps a reference to an enclosing TranRecords,
	 * and "new" needs one, as in records.new listTransPerDay().
	 */
	public class listTransPerDay {
		private String createTime;
		private int count;
		private String createuserid;
		private String memberid;
		private String orderNo;
		private int payId;
		private String payImage;
		private String payStatus;
		private String payTime;
		private String payType;
		private String paymentAcc;
		private String recipientAcc;
		private String remark;
		private String statementId;
		private String updatetime;
		private String updateuserid;
		private double discountAmount;
		private double orderAmount;
		private double payAmount;
		/**
		 * Kept as a String, unlike the double amounts above, so it is not parsed or summed here.
		 */
		private String tradeAmount;

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getCreateuserid() {
			return createuserid;
		}

		public void setCreateuserid(String createuserid) {
			this.createuserid = createuserid;
		}

		public String getMemberid() {
			return memberid;
		}

		public void setMemberid(String memberid) {
			this.memberid = memberid;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public int getPayId() {
			return payId;
		}

		public void setPayId(int payId) {
			this.payId = payId;
		}

		public String getPayImage() {
			return payImage;
		}

		public void setPayImage(String payImage) {
			this.payImage = payImage;
		}

		public String getPayStatus() {
			return payStatus;
		}

		public void setPayStatus(String payStatus) {
			this.payStatus = payStatus;
		}

		public String getPayTime() {
			return payTime;
		}

		public void setPayTime(String payTime) {
			this.payTime = payTime;
		}

		public String getPayType() {
			return payType;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public String getPaymentAcc() {
			return paymentAcc;
		}

		public void setPaymentAcc(String paymentAcc) {
			this.paymentAcc = paymentAcc;
		}

		public String getRecipientAcc() {
			return recipientAcc;
		}

		public void setRecipientAcc(String recipientAcc) {
			this.recipientAcc = recipientAcc;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getStatementId() {
			return statementId;
		}

		public void setStatementId(String statementId) {
			this.statementId = statementId;
		}

		public String getUpdateuserid() {
			return updateuserid;
		}

		public void setUpdateuserid(String updateuserid) {
			this.updateuserid = updateuserid;
		}

		public double getDiscountAmount() {
			return discountAmount;
		}

		public void setDiscountAmount(double discountAmount) {
			this.discountAmount = discountAmount;
		}

		public double getOrderAmount() {
			return orderAmount;
		}

		/**
		 * int overload of the double setter below; the value is widened, so 12 is stored as 12.0.
		 * Both overloads write the same field.
		 */
		public void setOrderAmount(int orderAmount) {
			this.orderAmount = orderAmount;
		}

		public double getPayAmount() {
			return payAmount;
		}

		/**
		 * int overload of the double setter below; the widened value goes into the same payAmount
		 * field.
		 */
		public void setPayAmount(int payAmount) {
			this.payAmount = payAmount;
		}
		
		
		public void setOrderAmount(double orderAmount) {
			this.orderAmount = orderAmount;
		}

		public void setPayAmount(double payAmount) {
			this.payAmount = payAmount;
		}

		public String getTradeAmount() {
			return tradeAmount;
		}

		public void setTradeAmount(String tradeAmount) {
			this.tradeAmount = tradeAmount;
		}



		public listTransPerDay() {
		}
		

		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}

		/**
		 * Sets every field except createTime and tradeAmount, which stay null. payAmount is taken
		 * as int and widened to double.
		 */
		public listTransPerDay(int count, String createuserid,
				String memberid, String orderNo, int payId, String payImage,
				String payStatus, String payTime, String payType,
				String paymentAcc, String recipientAcc, String remark,
				String statementId, String updatetime, String updateuserid,
				double discountAmount, double orderAmount, int payAmount) {
			
			this.count = count;
			this.createuserid = createuserid;
			this.memberid = memberid;
			this.orderNo = orderNo;
			this.payId = payId;
			this.payImage = payImage;
			this.payStatus = payStatus;
			this.payTime = payTime;
			this.payType = payType;
			this.paymentAcc = paymentAcc;
			this.recipientAcc = recipientAcc;
			this.remark = remark;
			this.statementId = statementId;
			this.updatetime = updatetime;
			this.updateuserid = updateuserid;
			this.discountAmount = discountAmount;
			this.orderAmount = orderAmount;
			this.payAmount = payAmount;
		}

	}
}
