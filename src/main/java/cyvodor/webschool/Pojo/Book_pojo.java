/*
 * Holds one library book's six values as plain strings that a caller sets and reads back
 * unchanged. Nothing is parsed or checked, so each getter returns null until its setter has run.
 */
package cyvodor.webschool.Pojo;

/**
 * One library book offered for request: library id, title, author, ISBN, book number and due date.
 */
public class Book_pojo {
    /**
     * The fields are package-private, so other classes in this package can read or write them
     * without going through the accessors.
     */
    String id, author, isbn, duedate, bookname, booknmb;

    public String getAuthor() {
        return author;
    }

    public String getBookname() {
        return bookname;
    }

    public String getBooknmb() {
        return booknmb;
    }

    public String getDuedate() {
        return duedate;
    }

    public String getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public void setBooknmb(String booknmb) {
        this.booknmb = booknmb;
    }

    public void setDuedate(String duedate) {
        this.duedate = duedate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
