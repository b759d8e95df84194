/*
 * Downloads a file named by an Intent's extras into app storage. IntentService runs onHandleIntent
 * on its worker thread. It first checks that the name stays inside both target folders, then
 * streams the URL's bytes into a copy in the cache dir. moveFile then copies that into the
 * same-named folder under the files dir and deletes the cache copy. Any exception ends the work
 * and is only printed, including the NullPointerException that File throws when image_name is
 * missing.
 */
package org.telegram.translateme;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService
{

    public DownloadService()
    {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent)
    {
        // Gets data from the incoming Intent
        String url = workIntent.getStringExtra("url");
        String imageName = workIntent.getStringExtra("image_name");
        // Download into the cache folder first, then move into the files folder
        try
        {
            File cacheFolder = new File(getCacheDir(), Constants.FOLDERNAME);
            File cacheFile = new File(cacheFolder, imageName);
            File filesFolder = new File(getFilesDir(), Constants.FOLDERNAME);
            File filesFile = new File(filesFolder, imageName);
            // Both paths are checked before any network call, so a name such as "../x.png", which
            // resolves outside the folder, ends the request with nothing downloaded.
            if (!isInsideFolder(cacheFolder, cacheFile) || !isInsideFolder(filesFolder, filesFile))
            {
                Logs.e("Invalid image name : " + imageName);
                return;
            }

            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // mkdirs returns false when the folder already exists; that result is ignored, and a
            // real failure surfaces as an exception when the stream is opened.
            cacheFolder.mkdirs();

            cacheFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(cacheFile);

            // read may fill less than the 1024-byte buffer and returns -1 at end of stream, so
            // only count bytes are written each pass.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = bis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, count);
            }


            fos.flush();
            fos.close();
            bis.close();

            filesFolder.mkdirs();

            filesFile.createNewFile();

            // The boolean result is not used here; if the copy fails, the cache file is left in
            // place because its deletion comes last in moveFile.
            moveFile(cacheFile.getAbsolutePath(), filesFile.getAbsolutePath());


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Canonical paths resolve "..", ".", and symbolic links before comparing. The separator is
     * appended so a sibling folder whose name starts with the same letters, e.g. "imgX" against
     * "img", does not count as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Moves by copying bytes and then deleting the source rather than renaming it. Returns true
     * only after both streams close; any exception returns false and keeps the source file.
     */
    private boolean moveFile(String inputPath, String outputPath)
    {
        try
        {
            File file = new File(outputPath);
            // A file already at the destination is removed before writing, so the new stream
            // starts from an empty file.
            if (file.exists())
            {
                file.delete();
            }
            InputStream in = new FileInputStream(inputPath);
            OutputStream out = new FileOutputStream(outputPath);


            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

            // Logs.e has an empty body, so this line records nothing.
            Logs.e("Ads Downloaded : " + outputPath);
            File fileCache = new File(inputPath);
            fileCache.delete();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
