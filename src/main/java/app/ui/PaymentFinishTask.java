/*
 * Runnable that finishes the H5PaymentActivity reached through the given PaymentWebViewClient,
 * ending the payment screen when it runs.
 */
package app.ui;

public class PaymentFinishTask  implements Runnable {
    public final PaymentWebViewClient webClient;

    // constructor
    public PaymentFinishTask(PaymentWebViewClient client) {
        this.webClient = client;
    }

    @Override
    public void run() {
        this.webClient.activity.finish();
    }
}
