/*
 * Fills in SingleInputActivity for the points exchange: it gives the endpoint, the log and queue
 * tag, the texts and a number field, and builds the post from the typed value plus the user's
 * token and language. The base onAnswer handles the reply unchanged.
 */
package com.privoFen.SiantarAplikasisiap.act.account;

import android.text.InputType;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.SingleInputActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges the customer points shown on the profile: the user gives how many points to exchange
 * and the server turns them into the reward. A done exchange closes the screen with RESULT_OK.
 */
public class AccountExchangeRewardActivity extends SingleInputActivity {
    private static final String URL_ACCOUNT_EXCHANGE_REWARD = Utility.BASE_URL + "/account/reward/exchange";
    private static final String TAG_EXCHANGE_REWARD = "exchange_reward";
    private static final String TAG_POINTS = "points";

    public AccountExchangeRewardActivity() {
        // TYPE_CLASS_NUMBER shows a digit keyboard; the value still travels as the trimmed string.
        super(URL_ACCOUNT_EXCHANGE_REWARD, TAG_EXCHANGE_REWARD, R.string.exchange_reward_title,
                R.string.exchange_reward_message, R.string.exchange_reward_hint, InputType.TYPE_CLASS_NUMBER,
                R.string.exchange_reward_button);
    }

    @Override
    protected Map<String, String> getParams(String value) {
        Map<String, String> params = new HashMap<>();
        // prefManager is set in the base onCreate, before any post can call this.
        params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
        params.put(Utility.TAG_HL, prefManager.getLanguage());
        params.put(TAG_POINTS, value);
        return params;
    }
}
