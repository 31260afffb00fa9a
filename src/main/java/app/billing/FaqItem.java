/*
 * Plain holder whose constructor stores both strings unchanged, with no null checks.
 */
package app.billing;

/**
 * One support question with its answer.
 */
public class FaqItem {

    public String title;
    public String description;

    public FaqItem(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
