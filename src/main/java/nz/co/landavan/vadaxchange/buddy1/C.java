/*
 * Holds string constants, each ACTION_ value being the ACTION prefix plus a dot and an upper-case
 * suffix, the dotted form Android uses for intent actions.
 */
package nz.co.landavan.vadaxchange.buddy1;

public class C {

    /**
     * The other constants repeat this prefix as literals rather than building on this field, so
     * changing it means changing each of them.
     */
    public static final String ACTION = "nz.co.landavan.vadaxchange.buddy";

    public static final String ACTION_HOME = "nz.co.landavan.vadaxchange.buddy.HOME";

    public static final String ACTION_LOGIN = "nz.co.landavan.vadaxchange.buddy.LOGIN";

    public static final String ACTION_LOGOUT = "nz.co.landavan.vadaxchange.buddy.LOGOUT";

    public static final String ACTION_EXTENSION = "nz.co.landavan.vadaxchange.buddy.EXTENSION";

    public static final String ACTION_DIALER = "nz.co.landavan.vadaxchange.buddy.DIALER";

    public static final String ACTION_CONTACT = "nz.co.landavan.vadaxchange.buddy.CONTACT";

    public static final String ACTION_SETTINGS = "nz.co.landavan.vadaxchange.buddy.SETTINGS";

    public static final String ACTION_ABOUT = "nz.co.landavan.vadaxchange.buddy.ABOUT";

    public static final String ACTION_PROFILE = "nz.co.landavan.vadaxchange.buddy.PROFILE";

    public static final String ACTION_TRANSFER_SCREEN = "nz.co.landavan.vadaxchange.buddy.TRANSFER_SCREEN";

}
