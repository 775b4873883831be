package com.quarovio.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.quarovio.AccountStandIn;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update download as CalculatorStart starts it: the user picks the folder, the file comes. */
class PFC_DownloaderWindowTest {

    /**
     * Static, so all three downloads target the same folder and therefore the same file path.
     */
    @TempDir
    static Path dir;

    @AfterAll
    static void stop() throws Exception {
        AccountStandIn.stop();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void installIsOfferedOnlyWhenTheDownloadCame() throws Exception {
        UiStyle.init(UiStyle.UI_SMALL);
        AccountStandIn.start(35, 34);
        assertEquals("Install update", download(null));
        // 2L * 1024 * 1024 is 2,097,152 bytes, computed as a long to match the type that
        // Files.size returns.
        assertEquals(2L * 1024 * 1024, Files.size(dir.resolve("pipe-flow-calculators-premium.deb")));

        // the server goes away while the file comes
        System.setProperty("standin.fileSize", "4000000000");
        // The property is cleared in finally so that it does not reach later starts or other
        // tests.
        try {
            AccountStandIn.start(35, 34);
        } finally {
            System.clearProperty("standin.fileSize");
        }
        // Passing stop as whileLoading shuts the server down once more than 1 MiB of the file has
        // arrived, in the middle of the transfer.
        assertEquals("Download failed", download(AccountStandIn::stop));

        // Reset in finally so that later tests reach the server again.
        AccountStandIn.unreachable(true);
        try {
            assertEquals("Download failed", download(null));
        } finally {
            AccountStandIn.unreachable(false);
        }
    }

    /**
     * Starts the download into dir, runs whileLoading once the first megabyte has come, and returns
     * the text of its button once it has ended.
     */
    private static String download(Runnable whileLoading) throws Exception {
        // The folder itself is given as the selected file. find is called with null text, which
        // matches any JFileChooser.
        AWTEventListener user = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                JFileChooser chooser = find((JDialog) e.getSource(), JFileChooser.class, null);
                SwingUtilities.invokeLater(() -> {
                    chooser.setSelectedFile(dir.toFile());
                    chooser.approveSelection();
                });
            }
        };
        // The listener is removed as soon as the constructor returns, so it answers only a dialog
        // opened while the downloader is being built.
        Toolkit.getDefaultToolkit().addAWTEventListener(user, AWTEvent.WINDOW_EVENT_MASK);
        PFC_Downloader[] downloader = new PFC_Downloader[1];
        try {
            SwingUtilities.invokeAndWait(() -> downloader[0] = new PFC_Downloader(".deb", "pipe-flow-calculators-premium"));
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(user);
        }
        Path file = dir.resolve("pipe-flow-calculators-premium.deb");
        // Polls 300 times at 100 ms, about 30 seconds, before failing.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            // Runs whileLoading once, after the file exceeds 1,048,576 bytes, then clears it so
            // that it never runs twice.
            if (whileLoading != null && Files.exists(file) && Files.size(file) > 1024 * 1024) {
                whileLoading.run();
                whileLoading = null;
            }
            String[] shown = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                AbstractButton ended = find(downloader[0], AbstractButton.class, "Install update");
                AbstractButton failed = find(downloader[0], AbstractButton.class, "Download failed");
                if (ended != null || failed != null) {
                    // A finished download must show its install button enabled, and a failed one
                    // its button disabled.
                    assertTrue(ended != null ? ended.isEnabled() : !failed.isEnabled());
                    shown[0] = ended != null ? ended.getText() : failed.getText();
                    // Disposed here so that the next call starts with a new downloader window.
                    downloader[0].dispose();
                }
            });
            if (shown[0] != null) {
                return shown[0];
            }
        }
        // fail always throws. Returning its generic result only satisfies the compiler.
        return fail("the download did not end");
    }

    /**
     * With null text, any instance of the type matches. With non-null text the child is cast to
     * AbstractButton, so text is only usable for button types. A matching child is returned
     * without searching inside it.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
