package com.valtelin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * ApkProvider - ContentProvider read-only para entregar um APK ao instalador
 * (MIME "application/vnd.android.package-archive") via Uri content://, sem
 * expor um File:// (o que causaria FileUriExposedException no Android 7+).
 *
 * Segurança - apenas arquivos *.apk existentes dentro de filesDir sao servidos;
 * nenhum outro caminho e' aceito (mitiga path traversal via "..").
 */
public class ApkProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return true;
    }

    /**
     * Resolve o caminho do Uri para o File real dentro de filesDir. SOMENTE
     * arquivos .apk existentes dentro de filesDir sao aceitos; qualquer outro
     * caminho retorna null.
     */
    private File resolve(Uri uri)
    {
        String path = uri.getPath();
        if (path == null) return null;

        File f = new File(getContext().getFilesDir(), path);

        // Canonicaliza para resolver segmentos como ../../ antes de validar.
        try
        {
            String canon = f.getCanonicalPath();

            // The trailing separator keeps a sibling folder whose name only begins with the
            // filesDir name from passing the prefix test. It also rejects a path that resolves to
            // filesDir itself.
            if (!canon.startsWith(getContext().getFilesDir().getCanonicalPath() + File.separator))
            {
                return null;
            }

            if (!canon.endsWith(".apk"))
            {
                return null;
            }

            // A valid path to a file that does not exist still returns null, so openFile throws
            // and query returns null.
            return f.exists() ? f : null;

        }
        catch (Exception e)
        {
            // Any error while canonicalizing counts as a rejected path, so callers only ever see a
            // File or null.
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        File f = resolve(uri);

        if (f == null)
        {
            throw new FileNotFoundException("Uri nao permitida: " + uri);
        }

        // The file is always opened read-only; the requested mode is ignored.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri)
    {
        // Every Uri gets the APK type, even one that resolve() would refuse.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort)
    {
        // Retorna DISPLAY_NAME + SIZE do arquivo resolvido.
        File f = resolve(uri);

        if (f == null) return null;

        String[] cols = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        MatrixCursor cursor = new MatrixCursor(cols, 1);

        // One row holding the file name and its length in bytes. The projection, selection and
        // sort arguments are ignored.
        cursor.addRow(new Object[] { f.getName(), f.length() });

        return cursor;
    }

    /**
     * Writes are not supported: insert yields null, and delete and update report zero rows.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
}
