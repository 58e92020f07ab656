/*
 * Checks, under Robolectric, that the provider behind the com.valtelin.apkprovider authority hands
 * out files under the app's filesDir through the app's own ContentResolver. Before each test a
 * fixed payload is written to updates/game.apk. The tests read that file back by stream and by
 * cursor, then try paths that leave filesDir, a file that is not an .apk and a file that does not
 * exist. A last test tries to write or change the APK and checks that the bytes on disk stay the
 * same.
 */
package com.valtelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the APK in filesDir reaches the installer through the app's own ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ApkProviderTest
{
    /**
     * Fixed payload for every test: streamed and on-disk bytes are compared with it, and its
     * length with the SIZE column.
     */
    private static final byte[] APK = { 'P', 'K', 3, 4, 42 };

    /**
     * Resolver of the Robolectric test application, so each call goes to the provider that
     * application registers for the authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private File filesDir;

    @Before
    public void writeApk() throws IOException
    {
        // Recreated before each test: mkdirs tolerates an existing directory, and Files.write
        // overwrites earlier content.
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        new File(filesDir, "updates").mkdirs();
        Files.write(new File(filesDir, "updates/game.apk").toPath(), APK);
    }

    private static Uri uri(String path)
    {
        // The path is concatenated as given, so test paths with .. segments reach the provider
        // unchanged.
        return Uri.parse("content://com.valtelin.apkprovider/" + path);
    }

    @Test
    public void servesApkUnderFilesDir() throws IOException
    {
        Uri apk = uri("updates/game.apk");
        try (InputStream in = resolver.openInputStream(apk))
        {
            assertArrayEquals(APK, in.readAllBytes());
        }
        // The metadata query must return one row with the last path segment as DISPLAY_NAME and
        // the payload length as SIZE.
        try (Cursor c = resolver.query(apk, null, null, null, null))
        {
            assertTrue(c.moveToFirst());
            assertEquals("game.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(APK.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("application/vnd.android.package-archive", resolver.getType(apk));
    }

    @Test
    public void refusesPathsOutsideFilesDirNotApkOrMissing() throws IOException
    {
        // The sibling directory's name is filesDir's own name plus 2, so a containment check has
        // to compare whole path components rather than string prefixes to refuse it.
        File sibling = new File(filesDir.getParentFile(), filesDir.getName() + "2/game.apk");
        sibling.getParentFile().mkdirs();
        Files.write(sibling.toPath(), APK);
        Files.write(new File(filesDir, "notes.txt").toPath(), APK);
        Files.write(new File(filesDir.getParentFile(), "outside.apk").toPath(), APK);

        // Four cases: escape to the parent, escape to the prefix-sharing sibling, a non-.apk file
        // inside filesDir, and an absent file; each must give a null cursor and
        // FileNotFoundException on open.
        for (String path : new String[] { "../outside.apk", "../" + filesDir.getName() + "2/game.apk", "notes.txt", "missing.apk" })
        {
            assertNull(path, resolver.query(uri(path), null, null, null, null));
            try
            {
                // Reaching fail means the open succeeded, so a case passes only when
                // openInputStream throws.
                resolver.openInputStream(uri(path)).close();
                fail(path);
            }
            catch (FileNotFoundException expected) {}
        }
    }

    @Test
    public void staysReadOnly() throws IOException
    {
        Uri apk = uri("updates/game.apk");
        // Opening with mode w may throw, or may return a descriptor that rejects the write; since
        // FileNotFoundException is an IOException, either outcome passes.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(apk, "w"))
        {
            new FileOutputStream(pfd.getFileDescriptor()).write(1);
            fail("wrote to the APK");
        }
        catch (IOException expected) {}

        // Each mutating call must report nothing done: a null URI from insert and zero rows from
        // update and delete.
        assertNull(resolver.insert(apk, new ContentValues()));
        assertEquals(0, resolver.update(apk, new ContentValues(), null, null));
        assertEquals(0, resolver.delete(apk, null, null));
        // Final check that none of the calls above changed the file on disk.
        assertArrayEquals(APK, Files.readAllBytes(new File(filesDir, "updates/game.apk").toPath()));
    }
}
