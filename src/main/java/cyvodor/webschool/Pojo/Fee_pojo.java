/*
 * Carries one fee item as a mutable bean: strings for what is shown, floats for what is summed and
 * three flags for selection and state. No field is derived from another. Setting status does not
 * change paid, and setting amt does not change amount, so a caller that wants them to agree must
 * set both.
 */
package cyvodor.webschool.Pojo;

/**
 * One fee item. amount and date are display strings; amt, fine and discount are the numbers the
 * totals add up. status is "1" for paid, "0" for unpaid.
 */
public class Fee_pojo {
    String title, amount, date, paymentmandatory, status, pay;
    /**
     * Floats start at 0, so an item whose fine or discount is never set adds nothing to a sum.
     */
    float amt, fine, discount;
    /**
     * All three flags start false and only hold what a caller sets; checked and paid are
     * independent, so one item can be both.
     */
    boolean checked, paid, expired;

    public float getAmt() {
        return amt;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public float getDiscount() {
        return discount;
    }

    public float getFine() {
        return fine;
    }

    public String getPay() {
        return pay;
    }

    public String getPaymentmandatory() {
        return paymentmandatory;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setAmt(float amt) {
        this.amt = amt;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setFine(float fine) {
        this.fine = fine;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setPaymentmandatory(String paymentmandatory) {
        this.paymentmandatory = paymentmandatory;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
