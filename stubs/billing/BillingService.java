package billing;

import android.util.Log;

/**
 * Stand-in for the billing service. It takes no payment and answers unpaid; only a test's own
 * call to answerPaid(true) makes it answer paid.
 */
public final class BillingService {
    public interface Callback {
        void onResult(boolean paid, int payCode);
    }

    private static boolean paid;

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static void pay(int payCode, Callback callback) {
        Log.i("BillingService", "pay " + payCode + (paid ? ": paid" : ": unpaid"));
        callback.onResult(paid, payCode);
    }
}
