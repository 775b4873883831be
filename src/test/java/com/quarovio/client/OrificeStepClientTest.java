package com.quarovio.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarovio.AccountStandIn;
import com.quarovio.onshape.GeneratedFileResult;
import com.quarovio.onshape.OrificePlateData;
import com.quarovio.tools.NetTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generate and download of the plate's STEP file, against the stand-in server on this machine. */
class OrificeStepClientTest {

    @Test
    void generatedStepFileIsDownloadedWithThePlateDimensions(@TempDir Path dir) throws Exception {
        AccountStandIn.start(34, 34);
        try {
            OrificePlateData plate = new OrificePlateData();
            plate.setPlateOD(175);
            plate.setOrificeID(62.5);
            plate.setPlateThickness(6);
            plate.setHandleHoleID(8);
            plate.setHandleLength(200);
            plate.setHandleThickness(6);
            plate.setHandleWidth(25);
            plate.setName("PIPE FLOW CALCULATIONS");
            // the base the 3D model tab uses; -Dpfc.local=true points it at http://localhost:8080/
            OrificeStepClient client = new OrificeStepClient(NetTools.hostBase("https://www.service.example"));

            GeneratedFileResult result = client.generateStepFile(plate, "tester");
            assertTrue(result.isSuccess(), result.getMessage());
            File target = dir.resolve("plate.step").toFile();
            client.downloadStepFile(result.getFileName(), target);

            String step = Files.readString(target.toPath());
            assertTrue(step.startsWith("ISO-10303-21;") && step.endsWith("END-ISO-10303-21;\n"));
            assertTrue(step.contains("CIRCLE('plate OD',#") && step.contains(",87.500000)"));
            assertTrue(step.contains("CIRCLE('orifice bore',#") && step.contains(",31.250000)"));

            File other = dir.resolve("other.step").toFile();
            assertThrows(IOException.class, () -> client.downloadStepFile("no-such-file.step", other));
            assertFalse(other.exists());
        } finally {
            AccountStandIn.stop();
        }
    }
}
