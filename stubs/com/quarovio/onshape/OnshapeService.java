package com.quarovio.onshape;

import com.quarovio.tools.PFCLogger;

import java.io.IOException;

/**
 * Stand-in for the program's gateway to the Onshape CAD system (server-side code that updates
 * the orifice plate document and exports drawings through the Onshape API). That gateway is not
 * part of this build. This stand-in only logs the request and fails with an IOException, which
 * the callers in OrificePanel report as a failed generation.
 */
public class OnshapeService {

    public OnshapeService() {
    }

    public void updateOrificePlate(OrificePlateData data) throws IOException {
        PFCLogger.warning("Onshape service not available: orifice plate update skipped");
        throw new IOException("Onshape service is not available");
    }

    public void generateOrificePlateDrawingServer(OrificePlateData data, String fileType) throws IOException {
        PFCLogger.warning("Onshape service not available: " + fileType + " drawing not generated");
        throw new IOException("Onshape service is not available");
    }
}
