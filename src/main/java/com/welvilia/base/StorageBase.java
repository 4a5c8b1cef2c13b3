/*
 * Keeps an in-memory index of the recordings of one category, given by the subclass's getCategory,
 * and ties it to database rows through DaoHelper, to per-file transfer states in TransferStatusMap
 * and to the cloud store. recordingsByName maps a bare file name to its Recording, keysByDevice
 * groups those names under keyOf, and recordings is the tracked list used for size accounting and
 * pruning. reloadFromDatabase rebuilds all three while keeping entries whose transfer state is 1,
 * 3 or 4. Saving, deleting and cleanup then adjust them one file at a time and post events on
 * EventBus. cloudStorage and unreadCounter are used without null checks, so they must hold
 * instances before the cloud, sorting and saving methods run.
 */
package com.welvilia.base;

import android.text.TextUtils;

import com.welvilia.login.DeviceNames;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Recording;
import com.welvilia.storage.CloudFileStore;
import com.welvilia.storage.TransferStatusMap;
import com.welvilia.storage.UnreadCounter;
import com.welvilia.storage.event.DeviceRemoved;
import com.welvilia.storage.model.CloudFile;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import analytics.Analytics;

import app.model.EventBus;
import app.model.ListLoadedEvent;
import events.RecordingSavedEvent;
import app.model.StorageChangedEvent;

import app.welvilia.util.AppLog;
import app.welvilia.util.FileHelper;
import app.welvilia.util.TaskRunner;

public abstract class StorageBase {

    /**
     * Compared against sizeLimit by pruneRecordings. trackRecording and deleteRecordingEntry
     * update it only when trackTotalSize is true.
     */
    protected long totalSize=0;//记录下录像总大小

    /**
     * Measured in the same units as Recording.getSize; pruning stops as soon as totalSize drops
     * below it.
     */
    protected int sizeLimit = 235929600;// 大小限制
    protected CloudFileStore cloudStorage=null;
    protected UnreadCounter unreadCounter = null;

    /**
     * recording names grouped by {@link #keyOf(Recording)}
     */
    protected Map<String, List<String>> keysByDevice =new ConcurrentHashMap<>();
    /**
     * Keyed by the bare file name without directory, which is also the name this class passes to
     * TransferStatusMap.
     */
    protected Map<String, Recording> recordingsByName =new ConcurrentHashMap<>();
    /**
     * tracked recordings of this category
     */
    protected List<Recording> recordings = Collections.synchronizedList(new ArrayList<>());

    /**
     * Gates the totalSize upkeep in trackRecording and deleteRecordingEntry, computeTotalSize on
     * reload, and whether pruneIfNeeded prunes at all.
     */
    private static final Boolean trackTotalSize=false;
    /**
     * Gives the group under which keysByDevice files a recording. It must return the same key for
     * a recording every time, because removal looks the group up again with it.
     */
    abstract public String keyOf(final Recording recording);

    abstract public String getDirectory();

    abstract public int getCategory();

    abstract public Recording createRecording(File file);

    /**
     * Drops only the group's name list; the entries in recordingsByName and recordings stay.
     */
    public void removeGroup(final String key) {
        keysByDevice.remove(key);
    }

    /**
     * A cloud delete drops the transfer state outright. For a local delete the state decides: -1,
     * 0 or 2 drop it, 3 becomes 1 so the entry stays listed, and 1 or 4 return with nothing
     * changed. With deleteLinks false the tracked entry and its database row are removed as well.
     * The name leaves the index only if the state then reads -1, and StorageChangedEvent is posted
     * whenever the state check is passed.
     */
    public void removeFromStorage(final String recordingName, final boolean isCloud, boolean deleteLinks) {
        if (!recordingsByName.containsKey(recordingName)){
            return;
        }
        if (isCloud){
            TransferStatusMap.removeStatus(recordingName, getCategory());
        }else {
            switch (TransferStatusMap.getStatus(recordingName, getCategory())){
                case -1:
                case 0:
                    TransferStatusMap.removeStatus(recordingName,getCategory());
                    break;
                case 1:
                    return;
                case 2:
                    TransferStatusMap.removeStatus(recordingName, getCategory());
                    break;
                case 3:
                    TransferStatusMap.setStatus(recordingName, 1, getCategory());
                    break;
                case 4:
                    return;
            }
        }

        Recording recording = recordingsByName.get(recordingName);
        // Pruning passes true here because it has already removed the tracked entry and the
        // database row itself.
        if (!deleteLinks) deleteRecordingEntry(recording);

        if (TransferStatusMap.getStatus(recordingName, getCategory()) == -1) {
            recordingsByName.remove(recordingName);
            String groupKey = keyOf(recording);

            List<String> stringKeys = keysByDevice.get(groupKey);
            if (stringKeys != null && stringKeys.size() > 0) {
                stringKeys.remove(recordingName);
            }
            // A missing list also counts as an empty group, so DeviceRemoved is posted even when
            // the name was never in a list.
            if (stringKeys == null || stringKeys.size() == 0) {
                keysByDevice.remove(groupKey);
                EventBus.post(new DeviceRemoved(groupKey, getCategory()));
            }
        }
        EventBus.post(new StorageChangedEvent(getCategory()));

    }

    /**
     * Does nothing for a recording that is not tracked, so its database row is kept in that case.
     * A tracked recording without a database id leaves only the list.
     */
    public void deleteRecordingEntry(Recording recording) {
        if (recording==null)
            return;
        if (recordings.contains(recording)){
            recordings.remove(recording);
            if (trackTotalSize)
                totalSize -= recording.getSize();
            if (recording.getId()!=null)
                DaoHelper.get().deleteRecording(recording.getId());
        }
    }

    /**
     * Indexes each recording under its bare file name through addRecording, which skips names
     * already present. It then posts one ListLoadedEvent for the whole batch, even when the list
     * is empty.
     */
    public synchronized void loadRecordings(final List<Recording> list) {
        for (Recording recording : list) {
            addRecording(new File(recording.getFilename()).getName(), recording);
        }
        EventBus.post(new ListLoadedEvent(getCategory(), 0));

    }

    /**
     * Repairs rows whose size is 0: a row whose file is gone is deleted, and otherwise the file
     * length is stored. Returns true if any row was touched, which tells reloadFromDatabase to
     * query again; the list passed in is left unchanged.
     */
    public boolean fillMissingSizes(List<Recording> list) {


        boolean changed = false;
        if (list == null || list.size() == 0) return false;

        int fixed=0;
        for (Recording recording : list) {
            if (recording.getSize() == 0) {
                final File file = new File(recording.getFilename());

                // cleanup
                if (!file.exists()){
                    DaoHelper.get().deleteRecording(recording.getId());
                }
                else {
                    recording.setSize(file.length());
                    DaoHelper.get().updateRecording(recording);

                }
                fixed++;
            }
        }
        if (fixed > 0) {
            changed = true;
        }
        return changed;
    }
    /**
     * Runs the database write on TaskRunner, so the method returns before the row is updated.
     */
    public void updateRecordingStatus(final String recordingName, final int recordingStatus, int uploadType){
        TaskRunner.start(new TaskRunner.TaskCallback() {
            @Override
            public void run() {
                DaoHelper.get().updateRecording(recordingName, recordingStatus, uploadType);
            }
        });
    }

    public void refreshAuthHeader(){
        cloudStorage.refreshAuthHeader();
    }


    /**
     * Refuses files by whole megabytes as FileHelper.sizeInMb reports them. A name containing
     * "Detection-" sent with pri 1 is refused from 30, and any file from 100. For example, a 45 MB
     * detection file is refused at pri 1 but queued with any other pri. An accepted file gets
     * state 2 before its upload is queued by name.
     */
    public boolean uploadFile(File source, int pri) {
        int sizeMb = FileHelper.sizeInMb(source);
        if (isDetectionFile(source) && pri == 1 && sizeMb >= 30) {
            Analytics.reportEventCode("RECORDING_TOO_LARGE", sizeMb);
            return false;
        }
        if (sizeMb >= 100) {
            Analytics.reportEventCode("RECORDING_TOO_LARGE", sizeMb);
            return false;
        }
        Analytics.reportEventCode("RECORDING_UPLOAD", sizeMb);
        TransferStatusMap.setStatus(source.getName(), 2, getCategory());
        cloudStorage.queueUpload(source.getName(), pri);

        return true;
    }

    public boolean uploadByName(String filename, int pri) {
        return uploadFile(new File(getDirectory(), filename), pri);
    }

    /**
     * Returns the group key only when this call created the group, and null otherwise, including
     * when the name was already indexed. A recording of size 0 is indexed but not tracked, because
     * trackRecording skips it.
     */
    public String addRecording(String name, Recording recording) {
        if (recordingsByName.containsKey(name)) return null;
        recordingsByName.put(name, recording);
        trackRecording(recording);
        String newGroup=null;
        String key = keyOf(recording);
        List<String> stringKeys = keysByDevice.get(key);
        if (stringKeys == null) {
            stringKeys = new ArrayList<>();
            keysByDevice.put(key, stringKeys);

            newGroup=key;
        }
        if (!stringKeys.contains(name))
            stringKeys.add(name);
        return newGroup;
    }

    private boolean isDetectionFile(File source) {
        if (source == null)
            return false;
        return !TextUtils.isEmpty(source.getName()) && source.getName().contains("Detection-");
    }


    /**
     * Each newly tracked recording calls pruneIfNeeded, so with trackTotalSize set, adding a
     * recording can delete older files.
     */
    public void trackRecording(Recording recording) {
        if (recording == null)
            return;

        if (recordings.contains(recording))
            return;
        if (recording.getSize()==0)
            return;

        recordings.add(recording);
        if (trackTotalSize) totalSize += recording.getSize();
        pruneIfNeeded();
    }

    /**
     * Rebuilds both indexes from the tracked list alone, so names whose recordings are not tracked
     * (for example those of size 0) drop out of the index.
     */
    public void reloadAll() {
        keysByDevice.clear();
        recordingsByName.clear();
        loadRecordings(recordings);
    }

    public void deleteFile(String name, boolean isCloud) {

        deleteRecordingFiles(name, isCloud, false);

    }

    /**
     * The local file is deleted unless its state is 1. When the state is 1 and the name is not
     * indexed, the method still goes on to the cloud and index steps; with any other state an
     * unindexed name returns at once. The cloud copy is removed only for a cloud delete with auto
     * upload on.
     */
    public void deleteRecordingFiles(String file, boolean isCloud, boolean pruning) {

            if (TransferStatusMap.getStatus(file, getCategory()) != 1) {

                if (recordingsByName.get(file) == null)
                    return;

                File srcFile = new File(recordingsByName.get(file).getFilename());
                //delete the file
                srcFile.delete();
            }

        if (isCloud &&AppPreferences.shouldAutoUpload()) {
            cloudStorage.deleteFromCloud(file);
        }
        removeFromStorage(file, isCloud, pruning);

        AppLog.analytics("Deleted file: %s, remote %b", file, isCloud);
    }

    public void downloadRecording(String filename ) {
        Analytics.logEvent("RECORDING_DOWNLOAD");

        cloudStorage.downloadFromCloud(filename);
    }

    public CloudFile getCloudFile(String filename) {
        return cloudStorage.getFile(filename);
    }

    /**
     * Keys with unread items come first, newest last-unread time first, followed by the rest in
     * natural string order. For example, keys b (unread), a and c give b, a, c.
     */
    public List<String> getSortedKeys() {
        Set<String> vsKeys = keysByDevice.keySet();
        List<String> list = new ArrayList<String>();
        List<String> unread = new ArrayList<String>();
        for (String id : vsKeys)
            if (unreadCounter.getUnreadCount(id)>0)
                unread.add(id);
            else
                list.add(id);

        Collections.sort(unread, new UnreadTimeComparator());
        Collections.sort(list);
        unread.addAll(list);
        return unread;
    }

    // newest unread first
    private class UnreadTimeComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            long lhsTime = unreadCounter.getLastUnreadTime(lhs);
            long diff = unreadCounter.getLastUnreadTime(rhs) - lhsTime;
            return Long.signum(diff);
        }
    }

    public Recording getRecording(String name) {
        return recordingsByName.get(name);
    }

    public int getRecordingCount(String directory) {
        // Returns 0 for a null or unknown group instead of failing.
        return (directory==null||!keysByDevice.containsKey(directory))? 0 :keysByDevice.get(directory).size();
    }

    /**
     * Sorts the group's live list in place, newest date first, and returns that same list. Callers
     * therefore see later additions, and any change made through the list alters the index.
     */
    public synchronized List<String> getSortedRecordings(String directory) {
        if (StringUtils.isEmpty(directory))
            return null;
        List<String> list = keysByDevice.get(directory);
        if (list== null) return null;
        Collections.sort(list, new DateComparator());
        return list;
    }

    private class DateComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            Recording r1 = getRecording(lhs);
            Recording r2 = getRecording(rhs);
            // Missing recordings or dates compare as equal, and because Collections.sort is stable
            // they keep their relative order.
            if (r1 == null || r2 == null)
                return 0;

            if (r1.getDate()==null||r2.getDate()==null)
                return 0;
            return r2.getDate().compareTo(r1.getDate());
        }
    }

    /**
     * After normalizeQueued, each database recording with no state gets 0, and state 1 becomes 3;
     * writing 4 over 4 leaves that state unchanged. Indexed entries in state 1, 3 or 4 are placed
     * ahead of the database list, so when a name appears in both, the kept entry wins, because
     * addRecording ignores later duplicates.
     */
    public void refreshRecordings(List<Recording> fromDB)  {
        TransferStatusMap.normalizeQueued(getCategory());
        for (Recording r: fromDB){
            String name = new File(r.getFilename()).getName();
            int status = TransferStatusMap.getStatus(name, getCategory());

            switch (status){
                case -1:
                    TransferStatusMap.setStatus(name, 0, getCategory());
                    break;
                case 1:
                    TransferStatusMap.setStatus(name, 3, getCategory());
                    break;
                case 4:
                    TransferStatusMap.setStatus(name, 4, getCategory());
                    break;
            }
        }

        // keep recordings that are still in transfer
        List<Recording> toReload = new ArrayList<>();
        if (recordingsByName!=null && recordingsByName.size() > 0){
            for (Map.Entry<String, Recording> entry : recordingsByName.entrySet()) {
                if (TransferStatusMap.getStatus(entry.getKey(), getCategory()) == 1 ||
                        TransferStatusMap.getStatus(entry.getKey(), getCategory()) == 4
                        || TransferStatusMap.getStatus(entry.getKey(), getCategory()) == 3
                        ){
                    toReload.add(entry.getValue());
                }
            }
        }
        toReload.addAll(fromDB);
        recordingsByName.clear();
        keysByDevice.clear();
        loadRecordings(toReload);
    }

    /**
     * Sizes are repaired before the list is tracked. Clearing the tracked list first means
     * recordings that exist only in memory are tracked again only through addRecording during
     * refreshRecordings.
     */
    public void reloadFromDatabase() {
        recordings.clear();
        List<Recording> fromDB = DaoHelper.get().getRecordingsByType(getCategory());
        if (fillMissingSizes(fromDB))
            fromDB = DaoHelper.get().getRecordingsByType(getCategory());
        recordings.addAll(fromDB);
        if (trackTotalSize)
            computeTotalSize();
        refreshRecordings(fromDB);
        pruneIfNeeded();

    }

    /**
     * Adds every tracked size onto the current totalSize; only the empty case sets it to 0.
     */
    public void computeTotalSize() {
        if (recordings == null ||recordings.size()== 0) {
            totalSize = 0;
        } else {
            for (Recording recording : recordings) {
                totalSize += recording.getSize();
            }
        }
        AppLog.analytics("init total -->" + totalSize);
    }

    /**
     * Mirrors removeFromStorage by transfer state: -1, 0 and 2 leave everything as it is, 1 and 4
     * drop the state and the name entry, and 3 becomes 0 and keeps the entry.
     */
    public void cleanupRecording(String filename) {
        if (!recordingsByName.containsKey(filename))
            return;

        Recording recording = recordingsByName.get(filename);


        switch (TransferStatusMap.getStatus(filename, getCategory())){
            case -1:
            case 0:
                return;
            case 1:
                TransferStatusMap.removeStatus(filename, getCategory());
                recordingsByName.remove(filename);
                break;
            case 2:
                return;
            case 3:
                TransferStatusMap.setStatus(filename, 0, getCategory());
                break;
            case 4:
                TransferStatusMap.removeStatus(filename, getCategory());
                recordingsByName.remove(filename);
                break;
        }

        int status = TransferStatusMap.getStatus(filename, getCategory());
        String directory = keyOf(recording);
        List<String> stringKeys = keysByDevice.get(directory);
        // The name leaves its group only when the state now reads -1, but an empty or missing
        // group is removed and announced either way.
        if (stringKeys != null && stringKeys.size() > 0 && status == -1) {
            stringKeys.remove(filename);
        }

        if (stringKeys == null || stringKeys.size() == 0) {
            keysByDevice.remove(directory);
            EventBus.post(new DeviceRemoved(directory, getCategory()));
        }

        EventBus.post(new StorageChangedEvent(getCategory()));

    }


    /**
     * Forgets every transfer state of the category first, so refreshRecordings keeps no
     * in-transfer entries from before.
     */
    public void reloadStorage() {
        TransferStatusMap.clearStatuses(getCategory());
        reloadFromDatabase();
    }

    /**
     * The row is inserted first so that the recording carries its id when indexed, and nothing is
     * indexed if the insert returns null. A missing file stops the method after indexing, before
     * any state, upload, unread count or event.
     */
    public void saveNewRecording(File file) {
        Recording recording = createRecording(file);

        if (recording == null)
            return ;

        Long id = DaoHelper.get().insertRecording(recording);

        if (id == null) {
            return ;
        }

        recording.setId(id);

        String group = addRecording(file.getName(), recording);

        if (!file.exists()){
            AppLog.warn("file is not exist !!!");
            return ;
        }

        TransferStatusMap.setStatus(file.getName(), 0, getCategory());

        if (AppPreferences.shouldAutoUpload()) {
            uploadFile(file, 1);
        }
        unreadCounter.incrementUnread(keyOf(recording));


        postRecordingSaved(id, group);

    }

    public void postRecordingSaved(final long dbid, final String group) {
        EventBus.post(new RecordingSavedEvent(dbid, group, getCategory()));
    }

    public void pruneIfNeeded() {
        if (trackTotalSize)
            pruneRecordings(0);

    }

    /**
     * Walks the tracked list and deletes files until totalSize falls below sizeLimit, choosing
     * recordings by pruneKey: 0 takes status 0 or 3, 1 takes other usernames, 2 takes other
     * nicknames, 3 takes status 2 and 4 takes status 1. A pass that ends still over the limit
     * recurses with the next key and stops after key 4, so at most five passes run.
     */
    public void pruneRecordings(int pruneKey) {
        if (totalSize < sizeLimit)
            return;

        AppLog.analytics("prune recording. total size : %d", totalSize);

        int count = 0;
        Iterator<Recording> iter = recordings.iterator();
        while (iter.hasNext()){
            Recording recording = iter.next();
            if (recording == null){
                // Null entries are dropped and not counted.
                iter.remove();
                continue;
            }
            // each prune key selects another group of recordings
            boolean remove = false;
            switch (pruneKey){
                case 0:
                    if (recording.getStatus() == 0 || recording.getStatus() == 3)
                        remove = true;
                    break;
                case 1:
                    if (!recording.getUsername().equals(AppPreferences.getLastUsername()))
                        remove = true;
                    break;
                case 2:
                    if (!recording.getNickname().equals(DeviceNames.getStoredNickname()))
                        remove = true;
                    break;
                case 3:
                    if (recording.getStatus() == 2)
                        remove = true;
                    break;
                case 4:
                    if (recording.getStatus() == 1)
                        remove = true;
                    break;
            }

            if (!remove)
                continue;

            File file = new File(recording.getFilename());
            iter.remove();
            // Passing pruning as true tells removeFromStorage not to delete the entry and row a
            // second time. In states 1 or 4 the index keeps the name.
            deleteRecordingFiles(file.getName(), false, true);
            recordings.remove(recording);

            totalSize -= recording.getSize();
            DaoHelper.get().deleteRecording(recording.getId());
            AppLog.analytics("prune %s total --> %d  pruneKey --> %d", file.getName(), totalSize, pruneKey);
            count++;
            if (totalSize < sizeLimit) {
                AppLog.analytics("prune %d recording. pruneKey : %d", count, pruneKey);
                return;
            }
        }
        AppLog.analytics("prune %d recording. pruneKey : %d", count, pruneKey);


        if (pruneKey >= 4){
                return;
            }

        pruneRecordings(pruneKey + 1);
    }

    /**
     * Without a stored sync token it starts with the root folder lookup; with a token it lists the
     * folder from that token and passes always through.
     */
    public void syncCloud(boolean always) {

        if (TextUtils.isEmpty(cloudStorage.getRepository().getSyncToken())) {
            cloudStorage.lookUpRootFolder();
        } else
            cloudStorage.listFolder(cloudStorage.getRepository().getSyncToken(), always);
    }

}
