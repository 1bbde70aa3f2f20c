/*
 * Builds a zip in memory with one page entry and one entry whose name climbs out with "..",
 * unpacks it through PasswordCenterDialog.unZip on the Robolectric application context, and checks
 * the returned folder, the page's UTF-8 text and that nothing landed beside the folder.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The password centre unpacks the pages it downloads into files/com; an entry that points
 * outside that folder is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordCenterDialogTest {

    @Test
    public void downloadedPagesUnpackIntoFilesComAndNoEntryEscapesIt() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pwdcenter/index.html"));
            out.write("<html>密碼中心</html>".getBytes(StandardCharsets.UTF_8));
            // The leading ".." would put escaped.txt in the parent of the com folder, which is
            // exactly where the later existence check looks.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        Context context = RuntimeEnvironment.getApplication();

        File dir = new PasswordCenterDialog().unZip(context, zip.toByteArray());

        // The folder returned must equal getFileStreamPath("com") itself, not a subfolder taken
        // from the zip's entry names.
        assertEquals(context.getFileStreamPath("com"), dir);
        File page = new File(dir, "pwdcenter/index.html");
        assertEquals("<html>密碼中心</html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
        // An empty byte array is no readable zip, and the assertion requires unZip to answer it
        // with null rather than a folder.
        assertTrue(new PasswordCenterDialog().unZip(context, new byte[0]) == null);
    }
}
