/*
 * Declares an empty public class with no fields or methods.
 */
package nz.co.landavan.vadaxchange.buddy1.CallHistory;

public class CallHistory {
}
