// Stand-in for the app store's billing service, which cannot be had here. It charges nothing and
// answers every purchase unpaid; only a test's own call to setPaid makes it answer paid.
package billing;

public final class Billing {

    private static boolean paid = false;

    private Billing() {
    }

    /** For tests only: what the next purchases answer. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Whether the purchase of the product was paid. */
    public static boolean purchase(String product) {
        return paid;
    }
}
