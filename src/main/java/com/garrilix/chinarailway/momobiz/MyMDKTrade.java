/*
 * Runs in-app purchases through the SDK and reports each purchase's outcome to native code as a
 * pair of trade number and finished flag. shared returns one lazily created instance, whose
 * lExternalTradeNo field marks a purchase in progress. buy only starts a payment while that field
 * is below 1, and doResult resets it to 0 after posting the result to the GL thread. The SDK
 * answers through tradeCallBack, which toasts a message and calls doResult with true on success,
 * or false on failure and cancel.
 */
package com.garrilix.chinarailway.momobiz;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeType;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.garrilix.chinarailway.JniMomo;
import com.garrilix.chinarailway.chinarailway;

public class MyMDKTrade
{
	private static MyMDKTrade sMTrade = null;
	private long lExternalTradeNo = 0;
	
	public static MyMDKTrade shared()
	{
		if (sMTrade == null)
		{
			sMTrade = new MyMDKTrade();
		}
		return sMTrade;
	}
	
	/**
	 * Always returns false; the real outcome arrives later through BuyProductResult. A call made
	 * while another trade is pending is ignored. moid becomes the external trade number, so a moid
	 * of 0 or below leaves the guard open and its result is never reported.
	 */
	public boolean buy(String procductID,long moid)
	{
		boolean bRes = false;
		
		if (lExternalTradeNo < 1)
		{
			lExternalTradeNo = moid;
			
			try {  
				MDKTrade.getInstance().gotoPay(procductID, "" + lExternalTradeNo, MDKTradeType.COMMTRADE, tradeCallBack, chinarailway.getContext());  				
            } catch (Exception e) {
            	// Only MDKException messages are toasted; every exception is printed.
            	if (e instanceof MDKException) {  
            		Toast.makeText(chinarailway.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();  
            	} 
            	e.printStackTrace(); 
            }
		}
		
		return bRes;
	}
	
	private void doResult(boolean isDidFinish)
	{
		// The >0 check makes a second callback for the same trade a no-op, because the number is
		// cleared after the first.
		if (lExternalTradeNo > 0)
		{
			// The number is copied into the Runnable before being reset, so the GL thread still
			// reports the right trade.
			chinarailway.getThis().runOnGLThread(new TradeResultRunable(lExternalTradeNo, isDidFinish));

			lExternalTradeNo = 0;
		}
	}
	
	TradeIntentCallBack tradeCallBack = new TradeIntentCallBack(){

	        @Override
	        public void doSuccess(int successCode, Intent data,Context context) {
	            
	            int tradeChannel = 0;
	            // With no Intent the channel stays 0 and the extend number is null; every channel
	            // takes the same default branch.
	            if(data != null){
	                tradeChannel = data.getIntExtra("trade_channel", -1);
	            }
	            switch (tradeChannel) {
	                default:
	                {
	                    String extendNumber = data != null ? data.getStringExtra("trade_extendnumber") : null;
	                    Toast.makeText(context.getApplicationContext(), "支付成功，交易流水号: " + extendNumber, Toast.LENGTH_LONG).show();
	                    doResult(true);
	                    break;
	                }
	            }
	        }

	        @Override
	        public void doFail(int errorCode, String errorMsg, Context context) {
	            // Error codes 4 and 7 get fixed texts; others show errorMsg, or a generic text
	            // when it is empty.
	            if (errorCode == 4) {
	                Toast.makeText(context.getApplicationContext(), "网页支付失败", Toast.LENGTH_LONG).show();
	            } else if (errorCode == 7) {
	                Toast.makeText(context.getApplicationContext(), "好友代付支付失败", Toast.LENGTH_SHORT).show();
	            }else{
	            	if (!StringUtils.isEmpty(errorMsg)) {
	            		Toast.makeText(context.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
	            	}else{
	            		Toast.makeText(context.getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
	            	}
	            }
	            doResult(false);
	        }

	        @Override
	        public void doCancel(Context context) {
	            Toast.makeText(context.getApplicationContext(), "用户主动放弃", Toast.LENGTH_SHORT).show();
	            doResult(false);
	        }
	    };
	    
	    /**
	     * Holds one trade's number and success flag, delivered to BuyProductResult on the GL
	     * thread.
	     */
	    private class TradeResultRunable implements Runnable
	    {
	    	private long mlet = 0;
	    	private boolean midf = false;
	    	
	    	public TradeResultRunable(long let, boolean idf)
	    	{
	    		mlet = let;
	    		midf = idf;
	    	}
	    	
			@Override
			public void run() {
				JniMomo.BuyProductResult(mlet, midf);
			}
	    }
	
}
