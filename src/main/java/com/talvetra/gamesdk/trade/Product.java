/*
 * Holds one purchasable product's settings along with a separate price for each payment channel.
 * Payment helpers read the price for their channel in their constructor, and a fee of -1 marks
 * that channel as not offered. setFee and getCurrentFee map a Type constant to its own fee field
 * through matching switches, so a new channel needs a constant, a field and a case in both
 * methods.
 */
package com.talvetra.gamesdk.trade;

class Product  {

	String productName = "";
	String productDesc = "";
	String productId = "";
	String extendNumber="";
	String app_id ="";
	String morePayUrl ="";
	/**
	 * Unlike the other string fields, moreInfo starts as null, so readers must allow for null.
	 */
	String moreInfo=null;
	int default_channel = 0;
	int iep_switch=1;
	String phone="";
	String phoneMsg="";
	int redirect_comm_switch = 1;
	/**
	 * Payment helpers pass pay_bind_account == 2 as a boolean when building PaySuccessInfo.
	 */
	int pay_bind_account = 1;


	
	Product(String id){
		productId = id;
	}


	/**
	 * All fees start at -1; the helpers' isAvailable checks fee != -1.
	 */
	private double aliFee = -1;
	private double mmFee = -1;
	private double unipayFee = -1;
	private double cteFee = -1;
	private double mbaseFee = -1;
	private double igameFee = -1;
	private double unibraodFee = -1;
	private double uppFee = -1;
	private double h5Fee=-1;
	private double youyifuFee= -1;
	private  double uPayFee= -1;
	private double aidongmanFee = -1;
	private double uniwopayFee = -1;
	private double wechatPayFee = -1;
	private double wechatSharePayFee = -1;
	
	/**
	 * These values are the case labels in both switches, so they must stay distinct compile-time
	 * constants.
	 */
	static final int TypeAliPay = 1;
	 static final int TypeMMPay = 4;
	 static final int TypeUnipay = 8;
	static final int TypeCtePay = 22;
	 static final int TypeIgamePay = 50;
	 static final int TypeGameBasePay = 100;
	static final int TypeUniBroadbandPay = 296;
	static final int TypeUppPay = 598;
	static final int TypeH5Pay = 1298;
	static final int TypeYouYiFuPay = 4132;
	static final int TypeUPay = 8264;
	static final int TypeAidongmanPay = 16534;
	static final int TypeUniWoPay = 33170;
	static final int TypeWechatPay = 91012;
	static final int TypeWechatSharePay = 214888;
	
	double getCurrentFee(int type){
		// An unknown type falls to default and returns -1, the same value as an unset fee, so
		// callers cannot tell the two apart.
		double result = -1;
		switch (type) {
			case TypeAliPay:
				result = aliFee;
				break;
			
			case TypeMMPay:
				result = mmFee;
				break;
			
			case TypeGameBasePay:
				result = mbaseFee;
				break;
			 
			case TypeIgamePay:
				result = igameFee;
				break;
			case TypeUnipay:
				result = unipayFee;
				break;
			case TypeCtePay:
				result = cteFee;
				break;
			case TypeUniBroadbandPay:
				result = unibraodFee;
				break;
			case TypeUppPay:
				result = uppFee;
				break;
			case TypeH5Pay:
				result = h5Fee;
				break;
			case TypeYouYiFuPay:
				result = youyifuFee;
				break;
			case TypeUPay:
				result = uPayFee;
				break;
			case TypeAidongmanPay:
				result = aidongmanFee;
				break;
			case TypeUniWoPay:
				result = uniwopayFee;
				break;
			case TypeWechatPay:
				result = wechatPayFee;
				break;
			case TypeWechatSharePay:
				result = wechatSharePayFee;
				break;
			default:
				break;
		}
		return result;
	}
	
	void setFee(double fee ,int type){
		// An unknown type is silently ignored. Setting a fee of -1 makes that channel unavailable
		// again.
		switch (type) {
		case TypeAliPay:
			aliFee = fee;
			break;
		
		case TypeMMPay:
			mmFee = fee;
			break;
		
		case TypeGameBasePay:
			mbaseFee = fee;
			break;
		
		case TypeIgamePay:
			igameFee = fee;
			break;
		
		case TypeUnipay:
			unipayFee = fee;
			break;
		case TypeCtePay:
			cteFee = fee;
			break;
		case TypeUniBroadbandPay:
			unibraodFee = fee;
			break;
		case TypeUppPay:
			uppFee = fee;
			break;
		case TypeH5Pay:
			h5Fee = fee;
			break;
		case TypeYouYiFuPay:
			youyifuFee = fee;
			break;
		case TypeUPay:
			uPayFee = fee;
			break;
		case TypeAidongmanPay:
			aidongmanFee = fee;
			break;
		case TypeUniWoPay:
			uniwopayFee = fee;
			break;
		case TypeWechatPay:
			wechatPayFee = fee;
			break;
		case TypeWechatSharePay:
			wechatSharePayFee = fee;
			break;
		default:
			break;
		}
	}
}
