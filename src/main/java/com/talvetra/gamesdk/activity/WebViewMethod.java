/*
 * Callbacks that WebViewInterface forwards its JavaScript calls to.
 */
package com.talvetra.gamesdk.activity;

interface WebViewMethod {

    void reload();

    void goToMomoClient(String json);

    void gotoBro(String jsonString);
}
