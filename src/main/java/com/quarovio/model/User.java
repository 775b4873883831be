package com.quarovio.model;

/**
 * The user of this installation: account name, password, server id and the flags that the
 * LoginController sets while it signs in and checks the subscription. There is one shared
 * instance, obtained with getUser().
 */
public class User {

    private static final User user = new User();

    private int id;
    private String userName = "";
    /**
     * Never null, because the login code fills it with zeros after use.
     */
    private char[] password = new char[0];
    /**
     * Text of the remaining subscription time; never null, because callers search it for "-".
     */
    private String expiring = "";
    private boolean newUser;
    private boolean locked;
    private boolean connected;
    private boolean subscribed;
    private boolean logedin;
    private boolean earlyRenewal;
    private boolean enabled;
    private int loginAttempts;

    private User() {
    }

    public static User getUser() {
        return user;
    }

    /**
     * Calculation is enabled when the user is logged in, subscribed, not locked and connected.
     * The online sign-in sets only these flags; the offline and code sign-ins also set the
     * enabled flag, which does not decide anything by itself.
     *
     * @return true if calculations are allowed
     */
    public boolean enabled() {
        return logedin && subscribed && !locked && connected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public String getExpiring() {
        return expiring;
    }

    public void setExpiring(String expiring) {
        this.expiring = expiring;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setLogedin(boolean logedin) {
        this.logedin = logedin;
    }

    public boolean isEarlyRenewal() {
        return earlyRenewal;
    }

    public void setEarlyRenewal(boolean earlyRenewal) {
        this.earlyRenewal = earlyRenewal;
    }

    public int getLoginAttempts() {
        return loginAttempts;
    }

    public void setLoginAttempts(int loginAttempts) {
        this.loginAttempts = loginAttempts;
    }
}
