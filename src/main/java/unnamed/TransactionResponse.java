package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the transaction history (nextToken -1 when none follows), with the pending
 * transactions and the transaction types the helpdesk supports; or, for a single lookup, one
 * transaction.
 */
public class TransactionResponse extends BaseResponse {
    private long nextToken = -1L;
    private ArrayList<Transaction> txnHistory = new ArrayList<>();
    private ArrayList<TransactionEntry> transactions = new ArrayList<>();
    private List<String> supportTransactionTypes;
    private Transaction transaction;

    public long getNextToken() {
        return nextToken;
    }

    public ArrayList<Transaction> getTxnHistory() {
        return txnHistory;
    }

    public ArrayList<TransactionEntry> getTransactions() {
        return transactions;
    }

    public List<String> getSupportTransactionTypes() {
        return supportTransactionTypes;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /** A transaction's pending state and payment extras. */
    public static class TransactionEntry {
        private String tid;
        private boolean pendingTransaction;
        private Extras extras;

        public String getTid() {
            return tid;
        }

        public boolean isPendingTransaction() {
            return pendingTransaction;
        }

        public Extras getExtras() {
            return extras;
        }
    }

    public static class Extras {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
