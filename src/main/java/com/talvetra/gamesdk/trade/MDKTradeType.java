/*
 * Maps each payment entry type to the int flag that MDKTrade switches on.
 */
package com.talvetra.gamesdk.trade;

public enum MDKTradeType {
    COMMTRADE(1),//普通支付入口
    WECHATQUICKTRADE(4),//微信极速支付
    ALIQUICKTRADE(5);//支付宝极速支付

    MDKTradeType(int type) {
        flag = type;
    }

    private int flag;

    public int getFlag() {
        return flag;
    }
}
