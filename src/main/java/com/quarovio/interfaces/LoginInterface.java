package com.quarovio.interfaces;

/**
 * The interface is used to react to the events that happen if the calculator is
 * started
 */
public interface LoginInterface {
    /**
     * User credentials are locked
     */
    public void handleLocked();

    /**
     * User credentials are saved but the temporary password is not validated
     * via email
     */
    public void handleNotActivated();

    /**
     * States that a connection is checked
     */
    public void connectionCheck();

    /**
     * If connection to webpage was not possible
     */
    public void badConnection();

    /**
     * If connection to webpage was not possible
     * 
     * @param message
     *            -the warning message about this issue
     */
    public void badConnection(String message);

    /**
     * States that the connection is good
     */
    public void goodConnection();

    /**
     * States that the maximum number of running logins is reached
     */
    public void maximumLogins();

    /**
     * States that handling of login is succeeded
     * 
     * @param hasExpired
     *            is true if the calculator may still be used for a limited
     *            period of time and the user wants to continue working with the
     *            calculator
     */
    public void handleLoginSuccess(boolean hasExpired);

    /**
     * States that handling of login failed. If that is true the calculator is
     * closed
     */
    public void handleLoginFailed();

    /**
     * The inserted password is correct
     */
    public void correctPassword();

    /**
     * The inserted user name is correct
     */
    public void correctUserName();

    /**
     * Inserted password is wrong
     */
    public void wrongPassword();

    /**
     * The inserted user name does not exist
     */
    public void wrongUserName();

    /**
     * The subscription has expired
     * 
     * @param created
     *            - the creation date of the subscription
     * @param ends
     *            - the end date of the subscription
     */
    public void handleExpiredSubscription(String created, String ends);

    /**
     * The subscription is valid
     * 
     * @param created
     *            - the creation date of the subscription
     * @param ends
     *            - the end date of the subscription
     */
    public void handleValidSubscription(String created, String ends);

    /**
     * Is called when the initial activity of logging in is completed and it is
     * possible to use the calculator
     */
    public void enableCalculation();

    /**
     * Is called when the periodic check of user credentials, i.e. login, is
     * started
     */
    public void periodicCheckStarted();

    /**
     * Is called when the periodic check of user credentials, i.e. login, is
     * stopped
     */
    public void periodicCheckStopped();

    /**
     * The typed email already exists in the data base
     */
    public void handleEmailExists();

    /**
     * The typed user name already exists in the data base
     */
    public void handleUserExists();

    /**
     * The registration of the user is succeeded
     */
    public void registrationSuccess();

    /**
     * The registration process is failed.
     */
    public void failedRegistration();

}
