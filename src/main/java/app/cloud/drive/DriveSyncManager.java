/*
 * Keeps local recordings in step with a remote cloud folder by building requests through CloudApi
 * and sending them with RequestSender. lookUpRootFolder finds or creates the root folder.
 * onRootFolderSet then stores its id, lists its files and restarts pending uploads. An upload
 * first opens a session, which is kept per filename in uploadSessions with "init" as a
 * placeholder, and then sends chunks; a 308 error resumes after the range the server reports. A
 * download writes each chunk and asks for the next offset until the local length matches the
 * remote size. Requests are tagged either for upload or default, so cancelUploads and disconnect
 * can cancel each group by tag.
 */
package app.cloud.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Recording;
import com.welvilia.storage.CloudApi;
import com.welvilia.storage.CloudFileStore;
import com.welvilia.storage.CloudRequests;
import com.welvilia.storage.RecordingStorageHost;
import com.welvilia.storage.RecordingStorageHostImpl;
import com.welvilia.storage.ResponseStatus;
import com.welvilia.storage.event.CloudMakeDirEvent;
import com.welvilia.storage.model.CloudFile;
import com.welvilia.storage.model.CloudFileList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.model.EventBus;
import app.network.ConnectivityUtils;
import app.network.RedirectStringRequest;
import app.network.RequestSender;
import app.upload.UploadChunkRequest;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

import analytics.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DriveSyncManager  extends CloudFileStore {
    /**
     * Builds every request this class sends, using the repository's mime type.
     */
    CloudApi driveApi;
    public DriveSyncManager(RecordingStorageHost repository) {
        // repository is not declared in this class, so this assigns the field inherited from
        // CloudFileStore.
        this.repository = repository;
        this.driveApi = new CloudApi(repository.getMimeType());
    }

    /**
     * Returns true only for a 308 that was handed to resumeUploadAfter. On false,
     * PlainUploadListener also runs its parent's error handling.
     */
    private boolean handleUploadError(CloudRequests.CloudBaseRequest request, VolleyError error, String filename, int uploadtype) {
        // networkResponse is null when no HTTP response arrived, so that case takes the failure
        // branch too.
        NetworkResponse response = error.networkResponse;
        if(response == null || response.statusCode != 308) {
            // Every failure other than a 308, including one with no response, records transfer
            // status 2 and file state 0 for the file.
            repository.setTransferStatus(filename, 2, uploadtype);
            this.setFileState(filename, 0);
            return false;
        } else {
            // 308: the server kept part of the upload, continue after the reported range
            resumeUploadAfter(filename, response.headers.get("Range"), request, uploadtype);
            return true;
        }
    }

    private void resumeUploadAfter(String filename, String rangeHeader, CloudRequests.CloudBaseRequest request, int uploadtype) {
        if(rangeHeader == null) {
            return;
        }
        // For a header such as "bytes=0-524287", this gives ["bytes=0", "524287"].
        String[] ranges = rangeHeader.split("-");
        if(ranges.length < 2) {
            return;
        }
        // The range end is inclusive, so the next byte to send follows it: with an end of 524287,
        // the upload resumes at offset 524288.
        int currentOffset = Integer.parseInt(ranges[1]) + 1;
        resumeUpload(getUploadSession(filename), filename,currentOffset, request,uploadtype);

    }


    /**
     * Handler on the main looper, so retryRunnable runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Drive query that matches non-trashed folders named after the app tag.
     */
    public static final String FOLDER_QUERY = "name='"
            + WelviLiaApp.APP_TAG
            + "' and trashed=false and mimeType contains 'apps.folder'";


    /**
     * Filename to upload session id. "init" marks a session start that is still pending.
     * ConcurrentHashMap rejects null, so a null session id would throw in putUploadSession.
     */
    Map<String,String> uploadSessions = new ConcurrentHashMap<>();
    /**
     * Holds the bearer Authorization header, which refreshAuthHeader rewrites from the last stored
     * OAuth token.
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();

    /**
     * Posted by scheduleRetry and removed again in onRootFolderSet, so a root folder that is found
     * cancels any pending lookup retry.
     */
    Runnable retryRunnable= new Runnable() {
        @Override
        public void run() {
            lookUpRootFolder();
        }
    };


    /**
     * Cancels the tagged upload requests and drops all sessions, so the next upload of any file
     * opens a new session, then clears the repository's upload cache.
     */
    public void reset(){
        cancelUploads();
        if (uploadSessions != null)
            uploadSessions.clear();
        repository.clearUploadCache();
    }


    private void createRootFolder(){
        createFolder(repository.getCloudFolderParent(),repository.getCloudFolderName());
    }

    private void writeDownloadedChunk(CloudFile remoteFile, int offset, byte[] buff) {
        AppLog.analytics("Remote file %s downloaded, offset: %d, size: %d",remoteFile.getName(),offset,buff.length);
        try {
            // The name comes from the remote file, so the path is checked against the recordings
            // folder before anything is written.
            File file = new File(repository.getRecordingsDir(),remoteFile.getName());
            File recordingsDir = new File(String.valueOf(repository.getRecordingsDir()));
            // Appending the separator keeps a sibling folder whose name only begins with the
            // recordings folder's name, such as "recordings2", from passing the prefix check; a
            // name like "../x" resolves outside the folder and is skipped.
            if(!file.getCanonicalPath().startsWith(recordingsDir.getCanonicalPath() + File.separator)) {
                AppLog.info("Remote file %s ignored, outside of recordings folder", remoteFile.getName());
                return;
            }
            // Only the first chunk (offset 0) truncates an existing file; every later chunk is
            // appended.
            try (FileOutputStream fos = new FileOutputStream(file, offset > 0)) {
                fos.write(buff);
            }
            // A finished file gets state 3. Otherwise the next chunk is requested from the current
            // length: with a remote size of 1000 and 400 bytes on disk, downloadFile runs again
            // with offset 400.
            if(file.length()==remoteFile.getSize()){
                setFileState(remoteFile.getName(), 3);
            }else{
                downloadFile(remoteFile.getName(), (int)file.length());
            }
        } catch (Exception e) {
            // Any failure, including I/O, is only reported, and the file state is left as it was.
            ErrorReporter.report(e);
        }

    }

    /**
     * Returns the text before the first comma, e.g. "a,b" gives "a" and ",b" gives ""; null, empty
     * or comma-free input comes back unchanged.
     */
    public static String firstToken(String s) {
        if(!TextUtils.isEmpty(s) && s.contains(",")) {
            String[] arr = s.split(",");
            return arr[0];
        } else {
            return s;
        }
    }

    private String getUploadSession(String filename) {
        return uploadSessions.get(filename);
    }

    /**
     * Only uploadtype 1 gets the resumable listener. It forwards to errorListener only errors
     * that were not resumed. The plain listener never calls errorListener.
     */
    private CloudRequests.CloudBaseRequest createRequestListener(String filename, final int uploadtype, final Response.ErrorListener errorListener) {
        // Uploadtype 1 gets resumable handling with up to 5 retries set in
        // ResumableUploadListener; any other type gets the plain listener.
        return uploadtype== 1
                ? new ResumableUploadListener(filename){
            @Override
            public void onErrorResponse(VolleyError error) {
                // This call runs ResumableUploadListener's handling, which may already have
                // resumed a 308, so only other errors are passed on below.
                super.onErrorResponse(error);
                NetworkResponse response = error.networkResponse;
                if(response == null || response.statusCode != 308){
                    if (errorListener != null)
                        errorListener.onErrorResponse(error);
                }

            }
        }
                : new PlainUploadListener(filename);
    }

    private void updateRootFolder(String fileId) {
        // onRootFolderSet runs when either id is empty or the two differ, so a lookup that finds
        // the folder already stored does not list and restart uploads a second time.
        if(TextUtils.isEmpty(fileId) ||TextUtils.isEmpty(repository.getCloudFolderId())|| !fileId.equals(repository.getCloudFolderId())) {
            onRootFolderSet(fileId);
        }
    }

    private void scheduleRetry() {
        // Retries the lookup after 10 * 60 * 1000 = 600000 ms, that is ten minutes.
        mainHandler.postDelayed(retryRunnable,10 * 60 * 1000);
    }

    private void onRootFolderSet(String rootId) {
        AppLog.logWithTag("Cloud", "onRootFolderSet --->" + rootId);
        // The pending retry is dropped first, and the id is saved before
        // tryContinuePendingUploads, which does nothing while the stored folder id is empty.
        mainHandler.removeCallbacks(retryRunnable);
        repository.saveCloudFolderId(rootId);
        // true selects the full listing with a page size of 900.
        listFolder(rootId, true);
        tryContinuePendingUploads();
    }

    public void deleteFile(final CloudFile cloudFile, String targetFolderId, Response.Listener responseListener) {
        // A file that getFile could not find arrives here as null and sends no request.
        if(cloudFile == null) {
            return;
        }

        AppLog.info("delete file ---> " + cloudFile.getName() + " / "+targetFolderId + " / "+ cloudFile);
        // Without a caller listener, a successful delete removes the recording from the
        // repository.
        if(responseListener == null) {
            responseListener = new Response.Listener<String>() {
                public void onResponse(String response) {
                    AppLog.logWithTag("Cloud", "Remote file %s deleted", cloudFile.getName());
                    repository.onRecordingDeleted(cloudFile.getName());
                }
            };
        }
        Request request = driveApi.deleteFile(cloudFile.getName(),cloudFile.getId(), responseListener);
        // The default tag lets disconnect cancel this request.
        request.setTag("REQUEST_TAG_DEFAULT");
        RequestSender.sendAuthenticated(request,"deleteFile");


    }

    private void putUploadSession(String filename, String session) {
        uploadSessions.put(filename, session);
    }

    private void removeUploadSession(String filename) {
        uploadSessions.remove(filename);
    }

    /**
     * Sends one chunk of the local recording to the given upload session,
     * starting at the given offset.
     */
    private void uploadFile(final String session, final String filename, int offset, final Response.Listener<CloudFile> responseListener, CloudRequests.CloudBaseRequest errorListener, final int uploadtype) {

        // Records the success on this manager before the caller's listener sees the result.
        Response.Listener<CloudFile> wrappedResultListener = new Response.Listener<CloudFile>() {
            public void onResponse(CloudFile response) {
                onUploadSuccess(filename, response, uploadtype);

                if (responseListener != null) {
                    responseListener.onResponse(response);
                }

            }
        };

        String localPath = this.repository.getRecordingsDir()+"/"+filename;
        UploadChunkRequest uploadChunkRequest = driveApi.uploadChunk(session,localPath ,offset,wrappedResultListener, errorListener);
        // When no chunk request could be built, nothing is sent and no listener runs.
        if(uploadChunkRequest==null) return;

        uploadChunkRequest.setPriority(Request.Priority.LOW);
        uploadChunkRequest.setTag("REQUEST_TAG_UPLOAD");
        // The upload tag lets cancelUploads() and reset() cancel this request.
        RequestSender.sendAuthenticatedFlagged(uploadChunkRequest,true,"upload2");
    }

    private void resumeUpload(String session, String filename, int offset, CloudRequests.CloudBaseRequest errorListener, int uploadtype) {
        // Passes no caller listener, so a resumed upload only runs onUploadSuccess when it
        // completes.
        uploadFile(session,filename,offset,null,errorListener,uploadtype);
    }

    private void startUploadRequest(String targetPath, final String filename, Response.Listener<String> responseListener, final CloudRequests.CloudBaseRequest errorListener)
    {

        // The string this request delivers is what startUploadListener stores as the session id.
        RedirectStringRequest request = this.driveApi.startResumableUpload(targetPath, filename,responseListener, errorListener);
        request.setPriority(Request.Priority.LOW);
        request.setTag("REQUEST_TAG_UPLOAD");
        RequestSender.sendAuthenticatedFlagged(request,true,"upload1");
    }



    private void onUploadSuccess(String filename, CloudFile cloudInfo, int uploadtype) {
        // Dropping the session means a later upload of the same name opens a new session.
        removeUploadSession(filename);

        repository.setTransferStatus(filename, 3, uploadtype);
        // The file state is keyed by the remote name, while the transfer status and cloudFiles use
        // the local filename.
        this.setFileState(cloudInfo.getName(), 3);

        AppLog.logWithTag("Cloud", filename + " upload success !!!");
        Recording recording = repository.findRecording(filename);

        if(recording == null) {
            cloudFiles.put(filename, cloudInfo);
        } else {
            // The local recording's size replaces the remote size before the repository is told
            // the file was created; true is passed only for uploadtype 1.
            cloudInfo.setSize(recording.getSize());
            cloudFiles.put(filename, cloudInfo);
            repository.onRecordingCreated(cloudInfo, recording, uploadtype==1);
        }

    }

    public void listFiles(String query, Response.Listener<CloudFileList> onSuccessListener, CloudRequests.CloudBaseRequest onErrorListener) {
        listFilesAsync(query, onSuccessListener,onErrorListener,false);
    }


    public void listFilesAsync(String query, Response.Listener<CloudFileList> onSuccessListener, CloudRequests.CloudBaseRequest onErrorListener, boolean async) {
        // The query is appended as is, so callers pass it starting with "?".
        String LIST_ALL_FILES_URL = "https://www.googleapis.com/drive/v3/files";
        String url = LIST_ALL_FILES_URL + query;
        AppLog.info("listFiles url %s",url);

        Request request = driveApi.listFiles(url, onSuccessListener, onErrorListener);
        request.setTag("REQUEST_TAG_DEFAULT");
        // Only an async call uses the flagged send; listFiles always passes false.
        if(async){
            RequestSender.sendAuthenticatedFlagged(request,async,"listFiles");
        }else {
            RequestSender.sendAuthenticated(request, "listFiles");
        }
    }



    public void createFolder(String cloudFolder, String folderFilename) {

        Response.Listener<CloudFile> onSuccessListener = new Response.Listener<CloudFile>() {
            @Override
            public void onResponse(CloudFile response) {
                // A null response schedules another root lookup in ten minutes and posts event
                // code 2; a request error posts the same code but schedules no retry.
                if(response==null){
                    AppLog.logWithTag("Cloud","makeDir "+folderFilename+" response null !!!");
                    scheduleRetry();
                    EventBus.post(new CloudMakeDirEvent(2,cloudFolder, folderFilename));
                }else {
                    AppLog.logWithTag("Cloud", "makeDir " + folderFilename + " succeed !!!");
                    AppLog.analytics("Created folder %s", folderFilename);
                    // The new folder's id becomes the root folder id when it differs from the
                    // stored one.
                    updateRootFolder(response.getId());
                    EventBus.post(new CloudMakeDirEvent(1,cloudFolder, folderFilename));
                }
            }
        };
        CloudRequests.CreateFolderRequest onErrorListener = new CloudRequests.CreateFolderRequest() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                AppLog.logWithTag("Cloud", "makeDir "+folderFilename+" error !!!");
                EventBus.post(new CloudMakeDirEvent(2,cloudFolder, folderFilename));
            }
        };
        AppLog.logWithTag("Cloud", "makeDir " + folderFilename + " start !!!");

        Request request = this.driveApi.createFolder(cloudFolder, folderFilename, onSuccessListener, onErrorListener);
        request.setTag("REQUEST_TAG_DEFAULT");
        RequestSender.sendAuthenticated(request,"makeDir");

    }

    @Override
    public void connect(Context context) {
    }

    @Override
    public void disconnect(Context context) {
        // Cancels uploads and clears sessions first, then cancels the default-tag requests, then
        // clears both caches.
        reset();
        RequestSender.cancelRequests("REQUEST_TAG_DEFAULT");
        repository.clearCache();
        if(cloudFiles!=null) cloudFiles.clear();
    }

    public void resumePendingUploadsFromPrefs() {
        // The key holds a JSON map, and only its keys are used, as filenames.
        String itemsString = AppPreferences.getAppPrefs().getString("PREF_PENDING_UPLOAD"+repository.getDefaultFolderId(), null);
        if(TextUtils.isEmpty(itemsString)) {
            return;
        }
        // clear the stored pending uploads before retrying them
        AppPreferences.saveStringToAppPrefs("PREF_PENDING_UPLOAD"+repository.getDefaultFolderId(), "");
        Type typeToken = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> cache = new Gson().fromJson(itemsString, typeToken);
        for(String key : cache.keySet()) {
            // Every stored entry is queued as uploadtype 1, so it is subject to the Wi-Fi check in
            // queueUpload.
            queueUpload(key,1);
        }
    }

    public void tryContinuePendingUploads() {
        // Needs a network connection and a known root folder id; otherwise it does nothing.
        if(ConnectivityUtils.isNetworkConnected() && !TextUtils.isEmpty(repository.getCloudFolderId())) {
            List<Recording> recordings = DaoHelper.get().getRecordingsByTypeAndStatus(repository.getCategory(), 2);
            // Status-1 recordings are queued too, but only when no session is held in memory, e.g.
            // after a restart.
            if(uploadSessions.isEmpty()){
                List<Recording> all = DaoHelper.get().getRecordingsByTypeAndStatus(repository.getCategory(), 1);
                recordings.addAll(all);
            }
            if(recordings!=null && !recordings.isEmpty()) {
                AppLog.info("tryContinuePendingUploads size: " + recordings.size());
                for (Recording recording : recordings) {
                    AppLog.info("tryContinuePendingUploads file: " + recording.getFilename());
                    // Keeps only the part after the last "/": "/a/b/rec.mp4" gives "rec.mp4", and
                    // a name without a slash is kept whole.
                    final int pos = recording.getFilename().lastIndexOf("/");
                    String name=recording.getFilename().substring(pos+1);
                    queueUpload(name,recording.getUploadtype());
                }
                // Stored pending uploads are queued only when the database returned at least one
                // recording.
                resumePendingUploadsFromPrefs();
            }
        }
    }

    @Override
    public void deleteFromCloud(String filename) {
        deleteRemoteFile(filename, null);
    }


    public void startUpload(String filename, int uploadtype) {
        uploadToFolder(filename, uploadtype, null,null);
    }

    @Override
    public void downloadFromCloud(String filename) {
        downloadFile(filename,0);
    }

    /**
     * Uploads to the session already known for the file, or opens a new
     * upload session under the cloud root first.
     */
    public void uploadToFolder(final String filename, final int uploadtype, final Response.Listener<CloudFile> responseListener, final Response.ErrorListener onErrorListener) {
        // Marks the transfer status as 1 before any request is built.
        repository.setTransferStatus(filename, 1, uploadtype);
        String session = getUploadSession(filename);
        final CloudRequests.CloudBaseRequest errorListener = createRequestListener(filename, uploadtype, onErrorListener);

        // A file whose session is still the "init" placeholder also starts a new session.
        if (session==null || session.equals("init")){
            Response.Listener<String> startUploadListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    DriveSyncManager.this.putUploadSession(filename, response);
                    uploadFile(response, filename, 0, responseListener, errorListener, uploadtype);
                }
            };
            // The placeholder stays in place if no request is sent because the folder id is empty,
            // and is replaced by the real session id once the start request succeeds.
            putUploadSession(filename,"init");
            if (TextUtils.isEmpty(repository.getCloudFolderId())){
                Analytics.reportEvent("ERR_FOLDER_EMPTY");
            }else { // send start upload request
                startUploadRequest(repository.getCloudRootPath(), filename, startUploadListener, errorListener);
            }
        }else{
            // An existing session is uploaded from offset 0, without asking the server how much it
            // already holds.
            uploadFile(session, filename, 0, responseListener, errorListener, uploadtype);
        }

    }

    /**
     * Looks up the remote root folder and creates it when it does not exist.
     */
    @Override
    public void lookUpRootFolder(){
        String rootId = repository.getCloudFolderId();
        // A stored id starts listing and uploads right away, but the remote query still runs, and
        // updateRootFolder acts on its result only when the ids differ.
        if(!TextUtils.isEmpty(rootId)) {
            onRootFolderSet(rootId);
        }
        String url;

        try {
            // Matches are sorted newest first, so when several folders match, the first id taken
            // by firstToken comes from the top of that list.
            url = "?q=" + URLEncoder.encode(repository.getCloudFolderQuery(), "UTF-8")+"&orderBy=createdTime+desc";
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
            return;
        }

        Response.Listener<CloudFileList> onSuccessListener = new Response.Listener<CloudFileList>() {
            @Override
            public void onResponse(CloudFileList response) {
                // A null or empty result is treated as a missing folder and triggers creation.
                if (response==null || response.isEmpty()){
//                empty folder, try to create it
                    AppLog.logWithTag("Cloud", "check folder  " + repository.getCloudFolderName() + " not exist !!!");
                    createRootFolder();
                }else{
                    AppLog.logWithTag("Cloud", "check folder  " + repository.getCloudFolderName() + " ---> " + response.getFiles().size());
                    Analytics.reportEventParam(repository instanceof RecordingStorageHostImpl?"TRACKVIEW_FOLDER_NUM":"LOCATION_FOLDER_NUM",String.valueOf(response.getFiles().size()));
                    updateRootFolder(firstToken(response.getFileIds()));
                    Analytics.reportEvent("ERR_FOLDER_EMPTY");
                }
            }
        };

        CloudRequests.ListFilesRequest onErrorListener = new CloudRequests.ListFilesRequest() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                AppLog.logWithTag("Cloud", "check folder  " + repository.getCloudFolderName() + " --->  error !!!");
                // A failed lookup is retried in ten minutes.
                scheduleRetry();
            }
        };
        AppLog.logWithTag("Cloud", "check folder  " + repository.getCloudFolderName() + " start !!!");

        listFiles(url,onSuccessListener,onErrorListener);
    }

    @Override
    public void onSyncIdle() {
        super.onSyncIdle();
        // The quota is requested each time a sync goes idle.
        this.driveApi.getQuota();
    }

    @Override
    public void refreshFiles() {
        // Does nothing until an OAuth token is stored.
        if(TextUtils.isEmpty(AppPreferences.getLastOauthToken())){
            return;
        }

        refreshAuthHeader();
        lookUpRootFolder();
    }

    /**
     * Lists the recordings under the given remote folder.
     */
    @Override
    public void listFolder(String folderId, final boolean completedDir) {

        try {
            String trackViewQuery = this.repository.buildDriveQuery(folderId);
            // A full listing (completedDir true) asks for pages of 900 files, otherwise 100;
            // fields keeps the response to the listed file properties.
            String url = "?pageSize="+(completedDir? 900 : 100)+"&";
            url+="q=" + URLEncoder.encode(trackViewQuery,"UTF-8") + "&fields=kind,files(kind,id,name,mimeType,size,thumbnailLink,parents)&orderBy=createdTime+desc";

            Response.Listener<CloudFileList> onSuccessListener = new Response.Listener<CloudFileList>() {
                @Override
                public void onResponse(CloudFileList response) {
                    if (response==null)
                        return;
                    AppLog.logWithTag("Cloud", "Cloud recording found under folder %s, %d", folderId,  response.size());
                    // completedDir is passed on so updateFileStates knows whether this is a full
                    // listing.
                    updateFileStates(response.getFiles(), completedDir);
                    repository.postCloudSynced();
                    onSyncIdle();
                }
            };

            ResponseStatus responseStatus = new ResponseStatus(1,5);
            CloudRequests.ListFilesRequest onErrorListener = new CloudRequests.ListFilesRequest(responseStatus){
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            };
            // Sent flagged as async, unlike listFiles.
            listFilesAsync(url,onSuccessListener,onErrorListener,true);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void downloadFile( String filename, int offset) {
        // The remote file must already be known under this name in the cloud file list.
        CloudFile remoteFile = getFile(filename);

        Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                writeDownloadedChunk(remoteFile, offset, response);

            }
        };

        CloudRequests.DownloadRequest onErrorListener = new CloudRequests.DownloadRequest() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed chunk sets the file state to 1.
                DriveSyncManager.this.setFileState(remoteFile.getName(), 1);
            }
        };

        Request request = this.driveApi.downloadFile(remoteFile, offset, responseListener, onErrorListener);
        if(request==null){
            return;
        }
        // State 4 is set only once a request exists, so a request that could not be built leaves
        // the state unchanged.
        setFileState(remoteFile.getName(), 4);
        request.setTag("REQUEST_TAG_DEFAULT");
        RequestSender.sendAuthenticated(request,"downloadFile");
    }

    @Override
    public void refreshAuthHeader() {
        requestHeaders.put("Authorization", "Bearer " + AppPreferences.getLastOauthToken());
    }

    public class ResumableUploadListener extends CloudRequests.UploadFileRequest {
        public ResumableUploadListener(String filename) {
            super(filename);
            // ResponseStatus(1,5), the same values listFolder uses for its error listener.
            status = new ResponseStatus(1,5);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The parent's handling runs first, and a 308 is then resumed as uploadtype 1.
            super.onErrorResponse(error);
            // Reports failures as uploadtype 1.
            handleUploadError(this, error, filename, 1);
        }
    }

    public class PlainUploadListener extends CloudRequests.SimpleUploadRequest {

        public PlainUploadListener(String filename) {
            super(filename);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The parent's error handling is skipped when a 308 was resumed.
            if(!handleUploadError(this, error, filename, 0)) {
                super.onErrorResponse(error);
            }
        }

    }

    @Override
    public void queueUpload(String filename, final int uploadtype) {
        // ignore upload request during cellular mode ...
        if(!AppPreferences.isUploadUseMobileData() && uploadtype==1 && !ConnectivityUtils.isWifiConnected()){
            repository.setTransferStatus(filename, 2, uploadtype);
        }else{
            startUpload(filename,uploadtype);
        }
    }

    @Override
    public void cancelUploads() {
        // Only upload-tagged requests are cancelled; listings, downloads and deletes keep running.
        RequestSender.cancelRequests("REQUEST_TAG_UPLOAD");
    }


    public void deleteRemoteFile(String filename, String destinationDir) {
        deleteRemoteFileWithCallback(filename, destinationDir,null);
    }

    public void deleteRemoteFileWithCallback(String filename, String destinationDir, Response.Listener responseListener) {
        // An unknown name makes getFile yield null here, and deleteFile then returns without
        // sending anything.
        deleteFile(getFile(filename), destinationDir, responseListener);
    }


}
