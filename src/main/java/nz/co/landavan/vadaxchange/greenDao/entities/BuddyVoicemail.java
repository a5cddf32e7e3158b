/*
 * Holds one voicemail row as a greenDAO entity and rebuilds the stored voicemail table from the
 * server. initVoicemail fetches JSON objects from the Webman_v1 service and turns each into an
 * entity through createVoicemailFromJson. It then deletes every stored row and inserts the new
 * ones, optionally reporting progress to a LoginTask. Caller name and number are not read from the
 * JSON; getName and getDestination derive them lazily from the callerid string and cache both
 * together. delete, update and refresh only work after __setDaoSession has attached the entity to
 * a session.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.api.Webman_v1;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.LoginTask;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyVoicemailDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

import org.json.JSONException;
import org.json.JSONObject;

public class BuddyVoicemail {

    public BuddyVoicemail() {
    }

    public BuddyVoicemail(String id) {
        this.id = id;
    }

    public BuddyVoicemail(String id, String folder, String callerid, Date origtime, Long duration, String extension) {
        this.id = id;
        this.folder = folder;
        this.callerid = callerid;
        this.origtime = origtime;
        this.duration = duration;
        this.extension = extension;
    }

    private String id;
    private String folder;
    private String callerid;
    private java.util.Date origtime;
    private Long duration;
    private String extension;
    /**
     * name and destination are a cache filled from callerid by getName or getDestination; no
     * constructor sets them.
     */
    private String name;
    private String destination;
    private transient DaoSession daoSession;
    private transient BuddyVoicemailDao myDao;

    /**
     * A null session also clears myDao, so later delete, update or refresh calls throw
     * DaoException until a session is attached again.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBuddyVoicemailDao() : null;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getFolder() { return  folder; }
    public void setFolder(String folder) { this.folder = folder;}

    public String getCallerid() { return  callerid; }
    public void setCallerid(String callerid) { this.callerid = callerid;}

    public Date getOrigtime(){ return origtime; }
    public void setOrigtime(Date origtime){ this.origtime = origtime; }

    public Long getDuration() { return duration; }
    public void setDuration(Long duration) { this.duration = duration; }

    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Parses callerid on first use and fills name and destination in one pass; if parsing gives a
     * null name, the parse is repeated on every call.
     */
    public String getName() {
        if(name == null){
            String[] nameAndSource = obtainNameAndNumberFromCallerId(callerid);
            this.name = nameAndSource[0];
            this.destination = nameAndSource[1];
        }
        return name;
    }

    public String getDestination() {
        if (destination == null) {
            String[] nameAndSource = obtainNameAndNumberFromCallerId(callerid);
            this.name = nameAndSource[0];
            this.destination = nameAndSource[1];
        }
        return destination;
    }

    /**
     * Splits a caller id shaped like "Reception" <021555> at the quote-space-angle separator. temp
     * becomes ["Reception, 021555>], so the name drops the leading quote and the number drops the
     * trailing '>'. Any other shape leaves both entries null, and a null callerId returns two
     * nulls.
     */
    private String[] obtainNameAndNumberFromCallerId(String callerId) {
        String[] rtn = new String[2];
        if (callerId != null) {
            try {
                String[] temp = callerId.split("\" <");
                if (temp.length == 2) {
                    rtn[0] = temp[0].substring(1);
                    rtn[1] = temp[1].substring(0, temp[1].length() - 1);
                }
            } catch (IndexOutOfBoundsException e) {
                rtn[0] = "Unknown";
                rtn[1] = "Unknown";
            }
        }
        return rtn;
    }

    /**
     * Adds an entity to list only when the object has a non-null id; the other keys are optional
     * and stay null when absent or JSON null. A JSONException from a typed getter escapes before
     * list.add, so a partly read entry is never added.
     */
    public static void createVoicemailFromJson(JSONObject jsonObj, List<BuddyVoicemail> list, SimpleDateFormat SDF) throws JSONException {
        BuddyVoicemail vm = new BuddyVoicemail();
        if (!jsonObj.isNull("id")) {
            vm.setId(jsonObj.getString("id"));
            if (!jsonObj.isNull("origtime")) {
                String rawValue = jsonObj.getString("origtime");
                // A null SDF falls back to the pattern yyyy-MM-dd'T'HH:mm:ss. An unparseable value
                // is replaced by the current time rather than dropping the entry.
                SimpleDateFormat sdf = SDF;
                try {
                    if(sdf == null) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    }
                    vm.setOrigtime(sdf.parse(rawValue));
                } catch (ParseException e) {
                    vm.setOrigtime(new Date());
                }
            }
            if (!jsonObj.isNull("folder"))
                vm.setFolder(jsonObj.getString("folder"));

            if (!jsonObj.isNull("extension"))
                vm.setExtension(jsonObj.getString("extension"));

            if (!jsonObj.isNull("duration"))
                vm.setDuration(jsonObj.getLong("duration"));

            if (!jsonObj.isNull("callerid"))
                vm.setCallerid(jsonObj.getString("callerid"));

            list.add(vm);
        }
    }

    /**
     * Refreshes stored voicemail without progress reporting and with the default date pattern.
     */
    public static void initVoicemail() throws IService.ServiceException {
        initVoicemail(null, null);
    }

    /**
     * Nothing is deleted until the service call and parsing are done, so a ServiceException from
     * the fetch leaves the stored rows as they were.
     */
    public static void initVoicemail(LoginTask loginTask, SimpleDateFormat SDF) throws IService.ServiceException {
        try {
            List<JSONObject> jsonVoicemailList = Webman_v1.getService()._voicemail(false);
            List<BuddyVoicemail> list = new LinkedList<BuddyVoicemail>();
            for (JSONObject jObj : jsonVoicemailList) {
                // An object that fails to parse is skipped, and the rest are still stored.
                try {
                    createVoicemailFromJson(jObj, list, SDF);
                } catch (JSONException e) {
                }
            }
            // Progress counts one step for the fetch plus one per insert. With 3 voicemails
            // totalSteps is 4 and the reported counts run 0, 1, 2, 3, 4.
            int doneSteps = 0, totalSteps = 0;
            if (loginTask != null) {
                totalSteps = list.size() + 1;
                doneSteps = 0;
                loginTask.updateSubProgress(totalSteps, doneSteps);
                ++doneSteps;
                loginTask.updateSubProgress(totalSteps, doneSteps);
            }
            // deleteAll before inserting makes the table mirror the server list, so voicemails
            // removed on the server also disappear locally.
            BuddyVoicemailDao voicemailDao = App.getInstance().getDaoSession().getBuddyVoicemailDao();
            voicemailDao.deleteAll();

            for(BuddyVoicemail ch: list){
                voicemailDao.insert(ch);
                if (loginTask != null) {
                    ++doneSteps;
                    loginTask.updateSubProgress(totalSteps, doneSteps);
                }
            }
        } catch (IService.ServiceException e) {
            throw e;
        } finally {
            // Resets the sub-progress to (0, -1) whether the refresh succeeded or threw.
            if (loginTask != null)
                loginTask.updateSubProgress(0, -1);
        }
    }
}
