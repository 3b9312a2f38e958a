package unnamed;

/**
 * One wallet transaction: its id, type, amount, status and time, whether it is still pending
 * (with the payment order id) and whether the helpdesk takes tickets about it.
 */
public class Transaction {
    private long tid;
    private String transactionType;
    private double amount;
    private String status;
    private String createdAt;
    private String orderId;
    private boolean pendingStatus;
    private boolean supportAvailable;

    public long getTid() {
        return tid;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(boolean pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    public boolean isSupportAvailable() {
        return supportAvailable;
    }

    public void setSupportAvailable(boolean supportAvailable) {
        this.supportAvailable = supportAvailable;
    }
}
