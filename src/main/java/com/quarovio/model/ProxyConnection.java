package com.quarovio.model;

/**
 * Proxy connection settings holder. The version check keeps one; the proxy values themselves
 * are read from the preferences by NetTools.
 */
public class ProxyConnection {

    public ProxyConnection() {
    }
}
