/*
 * Downloads configuration parameters and then content files through a chain of HTTP requests,
 * storing each item beside a "<name>_Version" entry so that unchanged items are skipped on later
 * runs. init starts flow on a new thread. flow sends one request for the current state and index,
 * and the shared callback hands the reply to handleGetFileCallback, which saves data, advances
 * status, paramIndex or filesIndex and calls flow again. Status moves from GET_MARIA_PARAMS (one
 * request per Maria.Params key) to GET_MARIA_FILES (one listing per Maria.Files key), and each
 * listing that returns data enters GET_MARIA_FILE_LIST to fetch its outdated files one at a time.
 * The chain ends either with GET_FILES_COMPLETE and an ACTION_LOAD_SETTING notification, or with
 * notifyExit when a request yields no data.
 */
package com.drateto.loginflow;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MariaGetFiles
{
    /**
     * Results of getFileCode, which choose the branch in handleGetFileCallback; for parameters the
     * FC_HAS_DATA branch falls through into FC_NO_CHANGE.
     */
    private static final int FC_HAS_DATA = 1;
    private static final int FC_NO_CHANGE = 0;
    private static final int FC_NO_FILE = 2;
    Thread flowThread;
    /**
     * Listing rows parsed from the "data" array, each held as {file_version, file_name,
     * file_path}; set in GET_MARIA_FILES and walked by filesIndex in GET_MARIA_FILE_LIST.
     */
    private String[][] fileEntries;
    /**
     * Key and version of the request in flight; the callback reads mKey, and each send overwrites
     * it, so a new request must not start before the previous reply is handled.
     */
    private String mKey;
    private String mKeyVer;
    private String mUrl;
    /**
     * Index into Maria.Params while parameters are fetched, then reset to 0 and reused as the
     * index into Maria.Files.
     */
    private int paramIndex = 0;
    private int filesIndex = 0;
    private FlowSettings settings;
    /**
     * One of the FlowState constants; flow and handleGetFileCallback both branch on it, so it must
     * be set before the next flow call.
     */
    private int status;
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            flow();
        }
    };
    /**
     * Both outcomes go to handleGetFileCallback. An exception passes null data, which maps to
     * FC_NO_FILE and so ends the flow in every state.
     */
    private FlowAssist.HttpCallback mHttpCallback = new FlowAssist.HttpCallback()
    {
        @Override
        public void onHttpCallback(String action, byte[] data)
        {
            handleGetFileCallback(mKey, mKeyVer, data);
        }

        @Override
        public void onHttpException(String action, String message)
        {
            handleGetFileCallback(mKey, mKeyVer, null);
        }
    };

    /**
     * Removes the .zip files directly inside the given directory; subdirectories are not searched.
     */
    private void deleteZipFiles(File file)
    {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++)
            if (files[i].getName().endsWith(".zip"))
            {
                files[i].delete();
            }
    }

    /**
     * Each call does one of three things: it sends exactly one request, switches state and calls
     * itself, or finishes the chain. Work after a request resumes in handleGetFileCallback.
     */
    private void flow()
    {

        if (status == FlowState.GET_MARIA_PARAMS)
        {
            // A null version makes sendGetFileAndParams send the stored "_Version" value, or "0"
            // if none is stored; a reply with rc 304 or code "0" is then treated as unchanged.
            sendGetFileAndParams(Maria.Params[paramIndex], null);
        }
        else if (status == FlowState.GET_MARIA_FILES)
        {
            // Listings are always requested with version "0" rather than the stored one.
            sendGetFileAndParams(Maria.Files[paramIndex], "0");
        }
        else if (status == FlowState.GET_MARIA_FILE_LIST)
        {
            // Starts true, so an empty listing, or a resume past the last entry, counts as fully
            // updated. Each iteration overwrites it and the loop breaks at the first false, so it
            // is true afterwards only when every remaining entry matched.
            boolean isAllFilesUpdated = true;
            for (int i = filesIndex; i < fileEntries.length; i++)
            {
                String keyVersion = fileEntries[i][0];
                String downloadName = fileEntries[i][1];
                String path = fileEntries[i][2];
                String keyVersionFileName = downloadName + "_Version";
                // A file's version is kept under its download name plus "_Version"; a missing
                // entry means the file was never fully saved.
                byte[] keyVersionInfo = DBUtility.loadFile(settings.context, keyVersionFileName);
                if (keyVersionInfo != null)
                {
                    String readKeyVersion = DBUtility.readString(keyVersionInfo);
                    isAllFilesUpdated = keyVersion.equals(readKeyVersion);
                    // forceUpdate marks every entry with a stored version as outdated, so each one
                    // is downloaded again.
                    if (FlowManager.getInstance().forceUpdate)
                    {
                        isAllFilesUpdated = false;
                    }

                }
                else
                {
                    isAllFilesUpdated = false;
                }
                if (!isAllFilesUpdated)
                {
                    // Stored so the callback knows which entry the reply belongs to, and so the
                    // next flow call resumes after it.
                    filesIndex = i;
                    sendGetFile(downloadName, keyVersion, path);
                    break;
                }
            }//end for
            if (isAllFilesUpdated)
            {
                // Every entry of this listing is current, so move on to the next Maria.Files key,
                // or finish when this was the last one.
                paramIndex++;
                if (paramIndex >= Maria.Files.length)
                {
                    status = FlowState.GET_FILES_COMPLETE;
                    FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
                }
                else
                {
                    // Cleared so that the next listing starts at its first entry; the call below
                    // sends its request directly.
                    fileEntries = null;
                    filesIndex = 0;
                    status = FlowState.GET_MARIA_FILES;
                    flow();
                }
            }//end if(isAllFilesUpdated)
        }
    }

    /**
     * Classifies a reply. Null gives FC_NO_FILE; {"rc":"304"} or {"code":"0"} give FC_NO_CHANGE.
     * Anything else gives FC_HAS_DATA, including {"code":"1"}, a reply without "code", and text
     * that is not JSON, whose parse exception is caught.
     */
    private int getFileCode(byte[] gfBuf)
    {

        if (gfBuf != null)
        {
            try
            {

                String getFileString = DBUtility.readString(gfBuf);
                JSONObject JSONObj = new JSONObject(getFileString);
                if (JSONObj.has("rc") && JSONObj.getString("rc").equals("304"))
                {
                    return FC_NO_CHANGE;
                }
                String data = JSONObj.getString("code");
                if (data.equals("0"))
                {
                    return FC_NO_CHANGE;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return FC_HAS_DATA;
        }
        return FC_NO_FILE;
    }

    /**
     * Returns the version an earlier run stored for a key, or "0" when no version entry exists.
     */
    private String getFileVersion(String fileName)
    {

        final String keyVerFN = fileName + "_Version";
        byte[] keyVerBuf = DBUtility.loadFile(settings.context, keyVerFN);
        if (keyVerBuf != null)
        {
            return DBUtility.readString(keyVerBuf);
        }
        return "0";
    }

    /**
     * Reads "key_ver" from the reply; a missing field or an unparseable reply gives "0", and both
     * callers then save that value as the stored version.
     */
    private String getKeyVer(byte[] gfBuf)
    {

        String getFileString = DBUtility.readString(gfBuf);
        try
        {
            JSONObject JSONObj = new JSONObject(getFileString);
            String keyVersion = JSONObj.optString("key_ver", "0");
            return keyVersion;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0";
    }

    @SuppressWarnings("static-access")
    private void handleGetFileCallback(String key, String mKeyVer, byte[] gfBuf)
    {
        if (status == FlowState.GET_MARIA_PARAMS)
        {
            int fileCode = getFileCode(gfBuf);
            FlowAssist.Logger.debug("status==" + status + "==" + fileCode + "==" + key + "==" + DBUtility.readString(gfBuf));
            switch (fileCode)
            {
                // Stores the reply under its key and the reply's key_ver beside it, then falls
                // through so the index advances exactly as it does for an unchanged reply.
                case FC_HAS_DATA:
                    DBUtility.saveFile(settings.context, key, gfBuf);
                    String keyVersionFileName = key + "_Version";
                    String keyVer = getKeyVer(gfBuf);
                    byte[] keyVersion = DBUtility.readBytes(keyVer);
                    DBUtility.saveFile(settings.context, keyVersionFileName, keyVersion);
                    // falls through
                case FC_NO_CHANGE:
                    paramIndex++;
                    // After the last parameter (index 3 with three Params, for example), switch to
                    // listings starting from Maria.Files[0].
                    if (paramIndex >= Maria.Params.length)
                    {
                        paramIndex = 0;
                        status = FlowState.GET_MARIA_FILES;
                    }
                    flow();
                    break;
                case FC_NO_FILE:
                    FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", mKey));
                    break;
            }
        }
        else if (status == FlowState.GET_MARIA_FILES)
        {
            int fileCode = getFileCode(gfBuf);
            FlowAssist.Logger.debug("status==" + status + "==" + fileCode + "==" + key + "==" + DBUtility.readString(gfBuf));
            switch (fileCode)
            {
                // The listing for this key is unchanged, so none of its files are checked and the
                // next Files key is requested.
                case FC_NO_CHANGE:
                    paramIndex++;
                    if (paramIndex >= Maria.Files.length)
                    {
                        status = FlowState.GET_FILES_COMPLETE;
                        FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
                    }
                    else
                    {
                        flow();
                    }
                    break;
                // A changed listing is not stored whole; only its rows are kept in memory and its
                // key_ver is saved.
                case FC_HAS_DATA:
                    String getFileString = DBUtility.readString(gfBuf);

                    JSONArray dataArray;
                    try
                    {
                        JSONObject JSONObj = new JSONObject(getFileString);
                        dataArray = JSONObj.getJSONArray("data");
                        // Rows are rebuilt from scratch. Missing fields default to version "0" and
                        // to an empty name and path.
                        fileEntries = new String[dataArray.length()][3];
                        for (int j = 0; j < dataArray.length(); j++)
                        {
                            JSONObject data = dataArray.getJSONObject(j);
                            fileEntries[j][0] = data.optString("file_version", "0");
                            fileEntries[j][1] = data.optString("file_name", "");
                            fileEntries[j][2] = data.optString("file_path", "");
                        }
                        // Status changes only if parsing succeeds. If it fails, the version is
                        // not saved and the flow exits.
                        status = FlowState.GET_MARIA_FILE_LIST;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", mKey));
                        return;
                    }
                    // The listing version is saved only after its rows have parsed; the flow call
                    // below then fetches the files.
                    final String keyVerFN = key + "_Version";
                    String keyVer = getKeyVer(gfBuf);
                    byte[] keyVerBuf = DBUtility.readBytes(keyVer);
                    DBUtility.saveFile(settings.context, keyVerFN, keyVerBuf);
                    flow();
                    break;
                case FC_NO_FILE:
                    FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", mKey));
                    break;
            }
        }
        else if (status == FlowState.GET_MARIA_FILE_LIST)
        {
            // Any non-null body counts as the file's content; no JSON status is read for
            // downloads.
            int fileCode = (gfBuf != null) ? FC_HAS_DATA : FC_NO_FILE;
            FlowAssist.Logger.debug("status==" + status + "==" + fileCode + "==" + key);
            switch (fileCode)
            {
                case FC_HAS_DATA:
                    String keyVerFN = fileEntries[filesIndex][1] + "_Version";
                    String keyVersionString = fileEntries[filesIndex][0];
                    String fn = fileEntries[filesIndex][1];
                    boolean saved = true;
                    // Names ending in .zip are unpacked into the "web" directory instead of being
                    // saved whole; a failed unpack leaves saved false.
                    if (fn.endsWith(".zip"))
                    {
                        saved = unZip(settings.context, gfBuf);
                    }
                    else
                    {
                        DBUtility.saveFile(settings.context, fn, gfBuf);
                    }
                    // The version is written after the content, so an interrupted save or a
                    // package that failed to unpack is fetched again next time.
                    if (saved)
                    {
                        byte[] keyVersion = DBUtility.readBytes(keyVersionString);
                        DBUtility.saveFile(settings.context, keyVerFN, keyVersion);
                    }
                    // Advances whether or not the save worked, so one bad file does not stall the
                    // listing. The notification reports progress as filesIndex out of
                    // fileEntries.length.
                    filesIndex++;
                    FlowState FS = new FlowState(status);
                    FS.setFilesIndex(filesIndex);
                    FS.setFilesLen(fileEntries.length);
                    FlowManager.getInstance().notifyStatusChanged(FS);
                    flow();
                    break;
                case FC_NO_FILE:
                    FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", mKey));
                    break;
            }
        }
    }

    /**
     * Extracts each entry of the in-memory archive under the app's "web" directory and returns
     * false at the first exception; entries written before the failure stay on disk.
     */
    private boolean unZip(Context context, byte[] buffer)
    {
        try
        {
            File f = context.getFileStreamPath("web");
            ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
            ZipInputStream zip = new ZipInputStream(bis);
            ZipEntry ze = null;
            while ((ze = zip.getNextEntry()) != null)
            {
                String zn = ze.getName();
                // Entries whose name contains "../", or whose canonical path falls outside the
                // "web" directory, are skipped, so nothing is written outside it.
                if (zn.contains("../"))
                {
                    continue;
                }
                File newFile = new File(f, zn);
                String destinationPath = newFile.getCanonicalPath();
                String targetPath = f.getCanonicalPath();
                if (!destinationPath.startsWith(targetPath))
                {
                    continue;
                }
                // Directory entries only create the directory and have no content to copy.
                if (true == ze.isDirectory())
                {
                    File destinationFile = new File(f, zn);
                    if (!destinationFile.exists())
                    {
                        destinationFile.mkdirs();
                    }
                    continue;
                }
                // Parent directories are created here, so a file whose directory entry comes
                // later, or never appears, is still written.
                File unzipfile = new File(f.getAbsolutePath(), zn);
                File parentDir = unzipfile.getParentFile();
                if (parentDir != null && !parentDir.exists())
                {
                    parentDir.mkdirs();
                }
                FileOutputStream fout = new FileOutputStream(unzipfile);
                try
                {
                    // Copies the current entry in 1024-byte chunks; read returns -1 at the end of
                    // this entry, not at the end of the whole archive.
                    byte[] temp = new byte[1024];
                    int length = 0;
                    while ((length = zip.read(temp)) != -1)
                    {
                        fout.write(temp, 0, length);
                        fout.flush();
                    }
                }
                finally
                {
                    fout.close();
                }
            }
            zip.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Must run before any request. It loads settings, sets the first state and builds mUrl, which
     * sendGetFileAndParams extends for every parameter and listing request.
     */
    public void init()
    {
        settings = FlowManager.getInstance().getSettings();
        status = FlowState.GET_MARIA_PARAMS;
        mUrl = Maria.getAPIWithBasicParams(Maria.API_GetFileAndParams, settings).toString();
        // The "web" directory receives unpacked archives and is created here if it is absent.
        File assignCodeSharedFile = settings.context.getFileStreamPath("web");
        if (!assignCodeSharedFile.exists())
        {
            assignCodeSharedFile.mkdirs();
        }
        flowThread = null;
        flowThread = new Thread(runnable);
        flowThread.start();
    }

    /**
     * Requests a listed file; path is sent as the whole request, without mUrl or the key
     * parameters.
     */
    public void sendGetFile(String key, String keyVersion, String path)
    {
        mKey = key;
        mKeyVer = keyVersion;
        FlowManager.getInstance().getTelegramSender().sendHttpRequest(path, true, mHttpCallback);
    }

    /**
     * Builds mUrl plus key and key_ver; for example, key K with stored version 5 appends
     * "&key=K&key_ver=5".
     */
    public void sendGetFileAndParams(String key, String keyVersion)
    {
        mKey = key;
        if (keyVersion == null)
        {
            keyVersion = getFileVersion(key);
        }
        mKeyVer = keyVersion;
        StringBuilder builder = new StringBuilder(mUrl);
        builder.append("&key=").append(mKey);
        builder.append("&key_ver=").append(mKeyVer);
        FlowManager.getInstance().getTelegramSender().sendHttpRequest(builder.toString(), true, mHttpCallback);
    }
}
