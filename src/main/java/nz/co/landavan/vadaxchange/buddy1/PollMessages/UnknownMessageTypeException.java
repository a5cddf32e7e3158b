/*
 * Checked exception that PollMessage.build throws when a type string matches no TYPE.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

public class UnknownMessageTypeException extends Exception {
    public UnknownMessageTypeException(String s) {
        super(s);
    }
}
