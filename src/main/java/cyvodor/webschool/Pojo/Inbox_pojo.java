/*
 * Mutable holder of six string fields, written through setters and read through getters that store
 * and return each reference unchanged.
 */
package cyvodor.webschool.Pojo;

public class Inbox_pojo{

    /**
     * Every field, including email_time and emailid, is an unparsed string that stays null until
     * its setter runs; nothing checks that from_userid and to_userid differ or are non-empty.
     */
    String from_userid,to_userid,email_subject,email_content,email_time,emailid;

    public String getEmail_content() {
        return email_content;
    }

    public String getEmail_subject() {
        return email_subject;
    }

    public String getEmail_time() {
        return email_time;
    }

    public String getEmailid() {
        return emailid;
    }

    public String getFrom_userid() {
        return from_userid;
    }

    public String getTo_userid() {
        return to_userid;
    }

    public void setEmail_content(String email_content) {
        this.email_content = email_content;
    }

    public void setEmail_subject(String email_subject) {
        this.email_subject = email_subject;
    }

    public void setEmail_time(String email_time) {
        this.email_time = email_time;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public void setFrom_userid(String from_userid) {
        this.from_userid = from_userid;
    }

    public void setTo_userid(String to_userid) {
        this.to_userid = to_userid;
    }
}
