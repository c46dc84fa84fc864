/*
 * Checks the SDK's encrypted sandbox files end to end. IESSDK is started, the licence check is
 * marked done for today, and the inode content provider is registered so the SDK sees the VPN
 * client online. Text written through IESFileOutputStream to /notes/day/a.txt must be stored on
 * disk with a 16-byte ASCII header and no plaintext. prepareCipherFile must return the original
 * bytes, and deleting that plain copy must leave the stored file. Finally saveAsSandbox writes the
 * stored bytes unchanged into a folder that does not exist yet.
 */
package com.dravaria.link.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravaria.link.IESSDK;
import com.dravaria.link.LinkTestState;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.stub.InodeProviderStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Text written through IESFileOutputStream is stored encrypted and reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SandboxFileTest {

    /**
     * Captured before init, so restore can remove the proxy properties and static start state the
     * SDK leaves behind.
     */
    private final LinkTestState state = LinkTestState.save();

    @After
    public void tearDown() throws Exception {
        state.restore();
    }

    @Test
    public void writeAndReadBack() throws Exception {
        IESSDK.init(RuntimeEnvironment.getApplication());
        // Today's licence check counts as done, so the online provider below starts no UDP check.
        ProxyConfigHelper.saveLicenseLastReqTime(System.currentTimeMillis());
        // The provider is registered after the licence time is saved, so going online sees today's
        // check as done.
        Robolectric.setupContentProvider(InodeProviderStandIn.class, InodeProviderStandIn.AUTHORITY);

        // The text mixes ASCII, two non-ASCII characters and digits, so multibyte UTF-8 has to
        // survive the encrypted round trip.
        byte[] text = "sandbox text \u6c99\u7bb1 123".getBytes(StandardCharsets.UTF_8);
        try (IESFileOutputStream out = new IESFileOutputStream(new IESFile("/notes/day", "a.txt"))) {
            out.write(text);
        }

        // fakeToRealMapping turns the sandbox folder and name into the real file path where the
        // stored bytes are kept.
        byte[] stored = Files.readAllBytes(new File(IESSandboxUtils.fakeToRealMapping("/notes/day", "a.txt")).toPath());
        // The first 16 bytes, read as ASCII, must be this header.
        assertEquals("iES_SandBox_eypt", new String(stored, 0, 16, StandardCharsets.US_ASCII));
        // ISO-8859-1 maps each byte to one character, so this is a plain search of the raw bytes
        // for the original words.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("sandbox text"));

        // The same file is reopened from a single full path, not a folder/name pair.
        IESFile again = new IESFile("/notes/day/a.txt");
        // prepareCipherFile yields a plaintext copy, which the finally block deletes even if the
        // comparison fails.
        File plain = again.prepareCipherFile();
        try {
            assertArrayEquals(text, Files.readAllBytes(plain.toPath()));
        } finally {
            again.deleteCipherFile();
        }
        // The sandboxed file itself must still exist after the plain copy is gone.
        assertTrue(again.exists());

        // the stored file saved as it is into a folder that holds nothing yet
        IESSandboxUtils.saveAsSandbox("/notes/copy/a.txt", stored);
        // Bytes saved as they are must come back byte-identical at the mapped real path under the
        // new folder.
        assertArrayEquals(stored, Files.readAllBytes(new File(IESSandboxUtils.fakeToRealMapping("/notes/copy", "a.txt")).toPath()));
    }
}
