package cyvodor.webschool.Pojo;

/**
 * One book the user holds: title, author, issue date and due date, all as sent by the server.
 */
public class Details_POJO {
    /**
     * Dates stay the server's text and no format is assumed here. A field that is never set reads
     * back as null.
     */
    String title, author, issue_date, due_date;

    public String getAuthor() {
        return author;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
