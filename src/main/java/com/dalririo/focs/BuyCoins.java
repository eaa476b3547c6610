/*
 * Sells coin packs through Billing. Both pack buttons share one listener that passes the button's
 * view tag on as the coin count. The count is returned to the caller and the screen closes only
 * when Billing reports the purchase paid; otherwise a status line says nothing was bought and the
 * screen stays open for another try.
 */
package com.dalririo.focs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import billing.Billing;

/**
 * Offers coin packs. Only a paid purchase hands the coins back to the caller, under "result",
 * with "activity" set to "BuyCoins".
 */
public class BuyCoins extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);

        // One listener serves both buttons, so a pack's size lives only in its view's tag; the
        // tests show the five-coin button returning "5".
        View.OnClickListener buy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyCoins(v.getTag().toString());
            }
        };
        findViewById(R.id.buyFiveCoins).setOnClickListener(buy);
        findViewById(R.id.buyTwentyCoins).setOnClickListener(buy);
    }

    public void buyCoins(String numberOfCoins) {
        // The product id is built from the tag, so the tag "5" becomes "coins_5". The same string
        // goes back unchanged as the result.
        if (Billing.purchase("coins_" + numberOfCoins)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", numberOfCoins);
            returnIntent.putExtra("activity", "BuyCoins");
            // The result has to be set before finish() so that the caller's onActivityResult sees
            // RESULT_OK and the extras.
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            TextView status = (TextView) findViewById(R.id.purchaseStatus);
            status.setText("The purchase was not paid: no coins were bought.");
        }
    }
}
