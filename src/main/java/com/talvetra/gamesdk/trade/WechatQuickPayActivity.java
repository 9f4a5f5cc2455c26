/*
 * Runs a WeChat payment with no page of its own. It passes the intent's product id and trade
 * number to the presenter and asks it to fetch pay info. When that completes, it builds a
 * WechatPayHelper and lets the presenter pay unless the trade is already done. Activity results go
 * to the presenter. Any resume that follows a pause finishes the page.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.os.Bundle;

public class WechatQuickPayActivity extends BaseTradeActivity {

    private WechatQuickPayPresenter presenter;
    private WechatPayHelper wechatPayHelper;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always true on a newly created activity, so each creation builds its own presenter.
        if(presenter == null){
            presenter = new WechatQuickPayPresenter(this);
        }
        presenter.initTrade(getIntent().getStringExtra("key_product_id"), getIntent().getStringExtra("key_trade_no"));
        presenter.fetchPayInfo(new TradeCallback() {
            @Override
            public void onTradeDone() {
                // Built only after fetchPayInfo completes, because the product and payer come from
                // the presenter at that point.
                wechatPayHelper = new WechatPayHelper(presenter.getProduct(),presenter.getPayer(),WechatQuickPayActivity.this);
                presenter.payIfNotDone(wechatPayHelper);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handlePayResult(requestCode,resultCode,data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after creation sees paused as false, so only a return after leaving
        // the page, such as to another app, finishes it.
        if(paused){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base onDestroy has reset the dispatcher callback and cancelled the
        // tracked tasks.
        presenter.unregisterInstallReceiver();
    }
}
