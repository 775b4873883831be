/*
 * Asks the update servlet for version information and keeps the results in fields read through the
 * getters. checkUpdate opens a connection through NetTools and sends an empty object stream. It
 * then reads the latest version, required version, file size, file name and .dmg size, in the
 * order the server writes them. Finally it compares the versions with the running one and records
 * connectivity in ConnectionStatus.
 */
package com.quarovio.controllers;

import com.quarovio.model.ProxyConnection;
import com.quarovio.service.ConnectionStatus;
import com.quarovio.tools.NetTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class VersionCheckController {

    private final NetTools netTools = new NetTools();

    boolean updateAvailable = false;
    boolean updateRequired = false;
    private ProxyConnection proxy = new ProxyConnection();

    long fileSize;
    long fileSize_dmg;
    String fileName = "pipe-flow-calculators-premium"; //default file name for download

    public long getFileSize_dmg() {
        return fileSize_dmg;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void checkUpdate(int actualVersion, String system) throws IOException {
        HttpURLConnection con = null;
        try {
            con = netTools.getServletConnection("version");
            con.setConnectTimeout(1500);
            con.setReadTimeout(1500);

            // Only the object stream header is written; the request carries no other payload.
            try (OutputStream outstream = con.getOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(outstream)) {
                oos.flush();
            }

            int latestVersion;
            int requiredVersion;

            try (InputStream instr = con.getInputStream();
                    ObjectInputStream inputFromServlet = new ObjectInputStream(instr)) {
                // The filter admits only String for readObject. Callbacks without a class, such as
                // depth or array-length checks, are left UNDECIDED. A rejection surfaces as
                // InvalidClassException, which is an IOException.
                inputFromServlet.setObjectInputFilter(info -> {
                    Class<?> cls = info.serialClass();
                    if (cls == null) {
                        return ObjectInputFilter.Status.UNDECIDED;
                    }
                    return cls == String.class ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
                });
                latestVersion = inputFromServlet.readInt();
                requiredVersion = inputFromServlet.readInt();
                fileSize = inputFromServlet.readLong();
                try {
                    fileName = (String) inputFromServlet.readObject();
                } catch (ClassNotFoundException ex) {
                    throw new IOException("Cannot read update information", ex);
                }
                fileSize_dmg = inputFromServlet.readLong();

                // For .dmg the server appends a further int that replaces latestVersion, while
                // requiredVersion still comes from the shared field.
                if (".dmg".equalsIgnoreCase(system)) {
                    latestVersion = inputFromServlet.readInt();
                }

                updateRequired = ((actualVersion < requiredVersion));
                updateAvailable = (actualVersion < latestVersion);
                ConnectionStatus.setConnected(true);

            }

        } catch (IOException ex) {
            // Any IOException, including a rejected class or the wrapped ClassNotFoundException,
            // marks the connection down and is rethrown. Fields read before the failure, such as
            // fileSize, keep their new values, while the update flags keep their old ones.
            ConnectionStatus.setConnected(false);
            throw ex;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
