/*
 * Gets the purchase manager from the application object and draws the status once on creation. A
 * buy click calls buy and redraws. The status is worked out again from isPurchased on every draw,
 * so the screen follows the manager rather than keeping a flag of its own.
 */
package com.melnerex.insectident.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.PurchaseManager;
import com.melnerex.insectident.R;

/**
 * The purchase screen: what the purchase unlocks, its price and a buy button that goes through the
 * store's billing service. A completed purchase unlocks the spots map for good.
 */
public class IAPActivity extends AppCompatActivity {

    private PurchaseManager purchaseManager;
    private TextView statusText;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle transfer) {
        super.onCreate(transfer);
        setContentView(R.layout.activity_iap);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.iap_title);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        purchaseManager = ((InsectIdent) getApplicationContext()).getPurchaseManager();
        statusText = findViewById(R.id.iap_status);
        buyButton = findViewById(R.id.iap_buy);
        buyButton.setOnClickListener(this::onBuy);
        showState(false);
    }

    private void onBuy(View v) {
        // buy's result is inverted into the failed flag, so a false return shows the not-completed
        // text unless the manager already reports the purchase.
        showState(!purchaseManager.buy(this));
    }

    /**
     * Bought wins over failed: with isPurchased true the text is unlocked whatever failed says.
     * The button is disabled then, so the item can't be bought twice.
     */
    private void showState(boolean failed) {
        boolean bought = purchaseManager.isPurchased();
        buyButton.setEnabled(!bought);
        statusText.setText(bought ? R.string.iap_unlocked : failed ? R.string.iap_not_completed : R.string.iap_locked);
    }
}
