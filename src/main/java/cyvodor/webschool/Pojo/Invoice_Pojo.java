/*
 * Mutable holder of an int amount and four strings, accessed through plain getters and setters
 * with no validation.
 */
package cyvodor.webschool.Pojo;

public class Invoice_Pojo {

    /**
     * amount is a primitive int, so it reads 0 rather than null when never set and accepts
     * negative values; the four strings start as null.
     */
    int amount;
    String date,invoice,modeofpay,url;

    public int getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getModeofpay() {
        return modeofpay;
    }

    public String getUrl() {
        return url;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setModeofpay(String modeofpay) {
        this.modeofpay = modeofpay;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
