/*
 * Records one logged action (acting user, target, action type and time) as a row in the
 * ActiveAndroid table Log. An instance is built either from explicit values, with the user name
 * derived from user_id, or by parsing a JSON string. toMap flattens the instance into a key-value
 * map for the Firebase database and adds the BaseModel timestamps and a server-side timestamp
 * placeholder.
 */
package com.meldazo.lock.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.meldazo.lock.util.ByteUtil;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Log")
public class ActionLog extends BaseModel {

    @Column(name = "device_id", index = true)
    private String device_id;

    @Column(name = "log_id", index = true)
    private String log_id;

    @Column(name = "user_id")
    private int user_id;

    @Column(name = "user_name")
    private String user_name;

    @Column(name = "action_type")
    private int action_type;

    @Column(name = "action_time")
    private long action_time;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "target_id")
    private int target_id;

    public ActionLog() {

    }

    /**
     * Leaves avatar null, and created_at and modified_at take the construction time from
     * BaseModel.
     */
    public ActionLog(String deviceId, String logId, int user_id, int target_id, int actionType, long actionTime) {
        this.device_id = deviceId;
        this.log_id = logId;
        this.user_id = user_id;
        this.target_id = target_id;
        this.action_type = actionType;
        this.action_time = actionTime;
        // The user name is built rather than passed in: "User " plus ByteUtil.permuteBits(user_id)
        // formatted with %010d, which zero-pads to at least ten digits, followed by a newline. For
        // example, a result of 42 gives "User 0000000042" and then a newline.
        this.user_name = "User " + String.format("%010d\n", ByteUtil.permuteBits(user_id));
    }

    /**
     * Every key read here must be present with a usable type, or JSONObject throws JSONException,
     * and that includes avatar. target_id is never read and so stays 0, and created_at and
     * modified_at keep the construction time.
     */
    public ActionLog(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.device_id = object.getString("device_id");
        this.log_id = object.getString("log_id");
        this.user_id = object.getInt("user_id");
        this.user_name = object.getString("user_name");
        this.avatar = object.getString("avatar");
        this.action_type = object.getInt("action_type");
        this.action_time = object.getLong("action_time");
    }

    public long getAction_time() {
        return action_time;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getLog_id() {
        return log_id;
    }

    public int getTarget_id() {
        return target_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAction_time(long action_time) {
        this.action_time = action_time;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("device_id", device_id);
        result.put("log_id", log_id);
        result.put("user_id", user_id);
        result.put("user_name", user_name);
        result.put("avatar", avatar);
        result.put("action_type", action_type);
        result.put("action_time", action_time);
        result.put("created_at", getCreated_at());
        result.put("modified_at", getModified_at());
        // Placeholder that the database replaces with its own timestamp on write
        result.put("server_time", ServerValue.TIMESTAMP);
        return result;
    }
}
