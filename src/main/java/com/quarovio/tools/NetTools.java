/*
 * Handles the program's network access: it opens HTTP connections to the service, either its
 * public host or a server on this machine, tests internet and server reachability, opens pages in
 * the system browser and validates proxy address and port strings. Each connection method first
 * calls changePreferenceLocation and getProxyParameters, then reads the proxy settings from the
 * preference node and, when they ask for it, installs a proxy Authenticator before opening the
 * connection. PREFIX, the proxy fields and the observer list are static, so all instances share
 * them and the most recent constructor decides where relative addresses go. method and timeout are
 * per instance and keep whatever the last getServletConnection overload set.
 */
package com.quarovio.tools;

import com.quarovio.components.PFC_Frame;
import com.quarovio.interfaces.NetObserver;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.service.ConnectionStatus;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class NetTools implements PreferenceNodeClass {

    private static final String LOCALPREFIX_COM = "http://localhost:8080/";
    private static final String NETPREFIX_COM = "https://www.service.example/";
    /** The setting -Dpfc.local=true points the program at the server on this machine. */
    private static final boolean LOCAL = Boolean.getBoolean("pfc.local");
    /**
     * The preference node path comes from PFC_Frame's fully qualified class name, not from this
     * class.
     */
    Class node = PFC_Frame.class;
    private Preferences prefsNew;
    private PreferencesChanger prefsChanger;
    //Preferences names
    public static final String IS_PROXY = "is_proxy";
    public static final String PROXY = "proxy";
    public static final String PORT = "port";
    public static final String USE_AUTHENTICATOR = "use_proxy_auth";
    public static final String PROXY_USER = "proxy_user";
    public static final String PROXY_PASS = "proxy_pass";
    //default values
    public int timeout = 10000;
    /**
     * The two-argument overload resets this to POST and the three-argument one sets it freely;
     * either value persists for later one-argument calls.
     */
    private String method = "POST";
    /**
     * Written only by getProxyParameters; checkConnection and getServletConnection declare locals
     * of the same names, read from preferences, which hide these fields.
     */
    static boolean isProxy = false;
    static String proxyIP = "";
    static int proxyPort = 8080;
    /**
     * Set by setNetworking; openRelativeWebPage and getServletConnection prepend it to relative
     * addresses.
     */
    private static String PREFIX;
    //notification list
    private static List<NetObserver> netObserverList = new ArrayList<>();

    /**
     * true targets the public host, false the local one; unlike the no-argument constructor, this
     * one does not register with the preferences controller.
     */
    public NetTools(boolean bNetworking) {
        prefsNew = Preferences.userRoot().node(node.getName());
        prefsChanger = new PreferencesChanger(prefsNew);
        setNetworking(bNetworking);
    }

    public NetTools(){
        prefsNew = Preferences.userRoot().node(node.getName());
        prefsChanger = new PreferencesChanger(prefsNew);
        // The pfc.local setting selects the local server; PFC_Frame.preferencesController must
        // already be non-null, or the next line throws NullPointerException.
        setNetworking(!LOCAL);
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);
    } 

    /** Base of another host of the service: the public one, or the local server under the setting. */
    public static String hostBase(String publicBase) {
        // The public base passed in is ignored whenever pfc.local is true.
        return LOCAL ? LOCALPREFIX_COM : publicBase;
    }
    
    private void setNetworking(boolean bNetworking){
        if (bNetworking) {
            PREFIX = NETPREFIX_COM;
        } else {
            PREFIX = LOCALPREFIX_COM;
        }
    }
  

    //retrieves proxy parameters
    private void getProxyParameters(){
        try {

            // A JVM-wide system property, set before asking the default ProxySelector which
            // proxies apply to the public host.
            System.setProperty("java.net.useSystemProxies", "true");
            List proxies = ProxySelector.getDefault().select(new URI(NETPREFIX_COM));
            
            Iterator proxyIterator = proxies.iterator();
            // With several entries each one sends its own messages and the static fields end up
            // holding the last one.
            while (proxyIterator.hasNext()) {
                Proxy proxy = (Proxy) proxyIterator.next();
                // address() is null for a direct (no proxy) entry. The system proxy is only
                // reported; the stored proxy settings are the ones the user entered.
                InetSocketAddress addr = (InetSocketAddress) proxy.address();
                if (addr == null) {
                    isProxy = false;
                    notifyObservers("No Proxy");
                } else {
                    isProxy = true;
                    proxyIP = addr.getHostName();
                    proxyPort = addr.getPort();

                    notifyObservers("Proxy type : " + proxy.type());
                    notifyObservers("Proxy hostname : " + proxyIP);
                    notifyObservers("Proxy port : " + proxyPort);
                }
            }
        } catch (URISyntaxException e) {
            System.out.println("Exception: " + e.toString());
        }
        // Also reached after a URISyntaxException; it clears every observer, so an observer added
        // before a connection call hears only that call's proxy report.
        removeNetObservers();

    }
  
    /**
     * Passes each of the six proxy keys to prefsChanger; every connection method calls it before
     * reading those keys from prefsNew.
     */
    private void changePreferenceLocation() {
        //changes location of proxy preferences
        prefsChanger.changeBooleanPreferencesLocation(IS_PROXY);
        prefsChanger.changeStringPreferencesLocation(PROXY);
        prefsChanger.changeIntegerPreferencesLocation(PORT);
        prefsChanger.changeBooleanPreferencesLocation(USE_AUTHENTICATOR);
        prefsChanger.changeStringPreferencesLocation(PROXY_USER);
        prefsChanger.changeStringPreferencesLocation(PROXY_PASS);
    }
    
    private boolean checkConnection(String internetConnectionCheckVariable) {
        changePreferenceLocation();
        getProxyParameters();

        HttpURLConnection conn = null;

        // Missing keys mean no proxy and no authentication.
        final boolean isProxy = prefsNew.getBoolean(IS_PROXY, false);
        final String proxyIP = prefsNew.get(PROXY, "");
        final int port = prefsNew.getInt(PORT, 0);

        final boolean isProxyAuthenticator = prefsNew.getBoolean(USE_AUTHENTICATOR, false);
        final String proxyUser = prefsNew.get(PROXY_USER, "");
        final String proxyPass = prefsNew.get(PROXY_PASS, "");

        try {
            if (isProxy && isProxyAuthenticator) {
                // setDefault is JVM-wide, so the credentials are given only when the proxy asks.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        if (getRequestorType() != RequestorType.PROXY) {
                            return null;
                        }
                        return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
                    }
                });
            }

            URL urlCheck = new URL(internetConnectionCheckVariable);
            PFCLogger.info(internetConnectionCheckVariable);

            if (isProxy) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyIP, port));
                conn = (HttpURLConnection) urlCheck.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) urlCheck.openConnection();
            }

            // Fixed limits independent of the timeout field, so one check of an unresponsive host
            // can take up to about 10 s.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            final int responseCode = conn.getResponseCode();
            PFCLogger.info("Internet connection check: " + internetConnectionCheckVariable
                    + " returned HTTP " + responseCode);
            // Any HTTP answer counts, error statuses such as 404 included; getResponseCode gives
            // -1 only when the reply is not valid HTTP.
            return responseCode > 0;
        } catch (SocketTimeoutException ex) {
            // Caught before IOException, of which it is a subclass, so a timeout gets its own log
            // line.
            PFCLogger.warning("Internet connection check timed out: "
                    + internetConnectionCheckVariable + " | " + ex.toString());
            return false;
        } catch (IOException ex) {
            PFCLogger.warning("Internet connection check failed: "
                    + internetConnectionCheckVariable + " | " + ex.toString());
            return false;
        } finally {
            // Runs after each return above; conn is still null when the URL itself was malformed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean checkConnection() {
        boolean bConn = false;
        // Both hosts are always tried, because both calls run before the ||; the combined result
        // is stored in ConnectionStatus before it is returned.
        boolean bConn1 = checkConnection("http://www.google.com/");
        boolean bConn2 = checkConnection("http://www.yahoo.com/");

        bConn = bConn1 || bConn2;
        ConnectionStatus.setConnected(bConn);

        return bConn;
    }

    //---------------------------------------------------------------------------    
    //Prepare connection to Servlet    
    public HttpURLConnection getServletConnection(String URIAddress, int timeOut) throws IOException {
        HttpURLConnection con;
        // Overwrites the instance fields, so this timeout and POST persist for later one-argument
        // calls.
        this.timeout = timeOut;
        method = "POST";
        con = this.getServletConnection(URIAddress);
        return con;
    }

    //---------------------------------------------------------------------------    
    //Prepare connection to Servlet    
    public HttpURLConnection getServletConnection(String URIAddress, String method, int timeOut) throws IOException {
        HttpURLConnection con;
        this.timeout = timeOut;
        // Stored as given; the one-argument method compares it with POST ignoring case.
        this.method = method;
        con = this.getServletConnection(URIAddress);
        return con;
    }

    //---------------------------------------------------------------------------    
    //Prepare connection to Servlet    
    public HttpURLConnection getServletConnection(String URIAddress) throws IOException {
        HttpURLConnection con;

        changePreferenceLocation();
        getProxyParameters();

        final boolean isProxy = prefsNew.getBoolean(IS_PROXY, false);
        final String proxyIP = prefsNew.get(PROXY, "");
        // Without a stored port the proxy defaults to 80 here, whereas checkConnection defaults to
        // 0.
        final int port = prefsNew.getInt(PORT, 80);
        final boolean isProxyAuthenticator = prefsNew.getBoolean(USE_AUTHENTICATOR, false);
        final String proxyUser = prefsNew.get(PROXY_USER, "");
        final String proxyPass = prefsNew.get(PROXY_PASS, "");

        // When either flag is off nothing is installed here, and an Authenticator set by an
        // earlier call stays in effect.
        if (isProxy && isProxyAuthenticator) {//if proxy authentication required   
            //Authenticate
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (getRequestorType() != RequestorType.PROXY) {
                        return null;
                    }
                    return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
                }
            });
        } //end of if proxy authentication required 

        //URL to access
        URL urlServlet = new URL(PREFIX + URIAddress);
        // The address is plain concatenation onto a base ending in '/', so a URIAddress starting
        // with '/' gives a double slash.
        PFCLogger.info("Servlet notified: " + urlServlet.getPath());

        if (isProxy) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIP, port));
            con = (HttpURLConnection) urlServlet.openConnection(proxy);
        } else {
            con = (HttpURLConnection) urlServlet.openConnection();
        }

        //setting servlet connection 
        con.setDoInput(true);
        // Only POST opens the output stream; other methods send no body and ask for JSON instead
        // of declaring a serialized Java object.
        con.setDoOutput("POST".equalsIgnoreCase(method));
        con.setUseCaches(false);
        con.setRequestMethod(method);
        if ("POST".equalsIgnoreCase(method)) {
            con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        } else // other methods
        {
            con.setRequestProperty("Accept", "application/json");
        }
        con.setConnectTimeout(timeout); //time out for connection
        con.setReadTimeout(timeout); //time out for reading response from server

        // openConnection does not contact the server, so the request happens only when the caller
        // writes the body or reads the response.
        return con;
    } //end of getServletConnection method   

    //---------------------------------------------------------------------------
    public static void openRelativeWebPage(String address) {
        // Uses the static PREFIX, so the base is whichever one the most recent constructor chose.
        final String fullPath = PREFIX + address;
        openWebPage(fullPath);
    } //end of openRelativeWebPage method

    //---------------------------------------------------------------------------    
    public void openAbsoluteWebPage(String address) {
        openWebPage(address);
    } //end of openAbsoluteWebPage method

    //---------------------------------------------------------------------------    
    public static void openAbsoluteWebPage(URL address) {
        openWebPage(address.toString());
    } //end of openAbsoluteWebPage method

    //---------------------------------------------------------------------------    
    private static void openWebPage(final String fullURI) {
        // browse runs on a SwingWorker background thread, so the caller returns without waiting
        // for the browser; browse failures are logged, not thrown.
        SwingWorker sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                //Open page in the system browser
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(new URI(fullURI));
                    } catch (IOException | URISyntaxException ex) {
                        PFCLogger.error("Open web page problem: " + fullURI, ex);
                    }
                } else {
                    notifyObservers("Desktop is not supported");
                    JOptionPane.showMessageDialog(null, "Can't open web browser", "Problem", JOptionPane.ERROR_MESSAGE);
                    PFCLogger.info("Can't open web browser");
                }
                return null;
            }
        };
        sw.execute();
    } //end of openWebPage() method    

    //---------------------------------------------------------------------------    
    public String makeItSafe(String unsafeString) {
        // Removes every single quote and nothing else, e.g. "it's" -> "its".
        unsafeString = unsafeString.replace("'", "");

        return unsafeString;
    }//end of makeItSafe method

    //---------------------------------------------------------------------------    
    public char[] makeItSafe(char[] input) {
        // Returns a new array; the input array is left as it was.
        String unsafeString = new String(input);
        unsafeString = makeItSafe(unsafeString);
        return unsafeString.toCharArray();
    } //end of makeItSafe method for char array

    //---------------------------------------------------------------------------    
    public boolean isIPAddress(String address) {
        final Pattern rxPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        boolean result = rxPattern.matcher(address).matches();

        if (result) {
            String[] addrArray = address.split("\\.");
            int value;
            for (int i = 0; i < addrArray.length; i++) {
                value = Integer.parseInt(addrArray[i]);
                if (value < 0 || value > 255) {
                    return false;
                }
            }
        }
        return result;
    } //end of isIPAddress method

    //---------------------------------------------------------------------------    
    public boolean isPort(String port) {
        // Accepts 0 through 65535.
        final Pattern rxPattern = Pattern.compile("\\d{1,5}");
        // The regex runs first, so parseInt only sees one to five digits and cannot overflow;
        // "65536" and "123456" are both rejected.
        boolean result = rxPattern.matcher(port).matches() && Integer.parseInt(port) <= 65535;

        return result;
    } //end of isPort method

    
    
    //----Implements notification of observers-----------    
    public void addObserver(NetObserver observer) {
        // The list is static, so an observer added through any instance hears messages from all of
        // them until the next proxy report clears it.
        netObserverList.add(observer);
    } //end of addObserver() method

    //---------------------------------------------------------------------------    
    public void removeObserver(NetObserver observer){
        netObserverList.remove(observer);
    }
    
    private void removeNetObservers() {
        // removeAll with the list itself as argument empties it.
        netObserverList.removeAll(netObserverList);
    } //end of removeNetObservers() method 

    //---------------------------------------------------------------------------    
    private static void notifyObservers(String message) {
        // Calls each observer on the calling thread, which is a SwingWorker thread when reached
        // from openWebPage.
        for (NetObserver o : netObserverList) {
            o.netStatusChanged(message);
        }
    } //end of notifyObservers() method

    //---------------------------------------------------------------------------
    //----PreferenceNodeClass interface method 
    @Override
    public void deletePreferences() {
        try {
            // clear removes every key of this node, the proxy settings included; a failure is
            // printed, not thrown.
            prefsNew.clear();
        } catch (BackingStoreException ex) {
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }
    }

    //---------------------------------------------------------------------------
    public boolean checkServerConnection() {
        HttpURLConnection con = null;
        // The check's GET and 3 s limit are kept from later one-argument calls.
        final String previousMethod = method;
        final int previousTimeout = timeout;
        try {
            con = getServletConnection("connection-check", "GET", 3000);
            // The server counts as connected only on HTTP 200 with a first line of exactly PFC_OK;
            // any other status or body, or an IOException, marks it not connected.
            final int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                ConnectionStatus.setServerConnected(false);
                PFCLogger.info("PFC server connection check failed. HTTP status: " + responseCode);
                return false;
            }

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                // readLine gives null for an empty body, which never equals PFC_OK, so that case
                // counts as not connected.
                final String response = reader.readLine();
                final boolean connected = "PFC_OK".equals(response);
                ConnectionStatus.setServerConnected(connected);
                PFCLogger.info("PFC server connection check: "
                        + (connected ? "OK" : "Invalid response"));
                return connected;
            }
        } catch (IOException ex) {
            ConnectionStatus.setServerConnected(false);
            PFCLogger.info("PFC server connection check failed: "
                    + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            return false;
        } finally {
            // Runs on every outcome after the return value is computed: it records the check time
            // through TimeTools, restores method and timeout, and disconnects.
            ConnectionStatus.setLastCheck(new TimeTools().getTimeOnly());
            method = previousMethod;
            timeout = previousTimeout;
            if (con != null) {
                con.disconnect();
            }
        }
    } //end of checkServerConnection method
} //end of NetTools class
