/*
 * Runs a quick Alipay payment. On creation it sets up a trade from the "key_product_id" and
 * "key_trade_no" extras and asks for pay info. When that fetch calls back, it builds a
 * TradeAlipayHelper from the trade's product and payer and starts the payment with that helper.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.os.Bundle;

public class AliPayQuickTradeActivity extends BaseTradeActivity{
    private BaseTrade tradeController;
    private TradeAlipayHelper tradeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created only once per activity instance and always wraps this
        // activity.
        if (tradeController == null){
            tradeController = new QuickTrade(this);
        }
        tradeController.initTrade(getIntent().getStringExtra("key_product_id"), getIntent().getStringExtra("key_trade_no"));
        tradeController.fetchPayInfo(new TradeCallback() {
            @Override
            public void onTradeDone() {
                // The helper is created inside the callback, so the product and payer are read
                // only after the fetch completes.
                tradeHandler = new TradeAlipayHelper(tradeController.getProduct(), tradeController.getPayer(), AliPayQuickTradeActivity.this);
                tradeController.startPay(tradeHandler);
            }
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Adds nothing beyond BaseTrade's constructor.
     */
    class QuickTrade extends BaseTrade {
        public QuickTrade(Activity context) {
            super(context);
        }
    }
}
