/*
 * Plain holder whose constructor stores the four strings as given, with no parsing, so formatting
 * the date or amounts is left to the reader.
 */
package app.billing;

/**
 * One bill row as the server sends it: title, createDate, price and remindCredit, all as text.
 */
public class BillItem {

    public String title;
    public String date;
    public String price;
    public String credit;

    public BillItem(String title, String date, String price, String credit) {
        this.title = title;
        this.date = date;
        this.price = price;
        this.credit = credit;
    }
}
