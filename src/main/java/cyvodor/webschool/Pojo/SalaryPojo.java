/*
 * Mutable pair of two strings, payhead and amount, with plain accessors; amount is text, so any
 * parsing is left to callers.
 */
package cyvodor.webschool.Pojo;

public class SalaryPojo {

    String payhead,amount;

    public String getAmount() {
        return amount;
    }

    public String getPayhead() {
        return payhead;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPayhead(String payhead) {
        this.payhead = payhead;
    }

}
