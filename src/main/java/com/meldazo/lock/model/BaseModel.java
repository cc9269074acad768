/*
 * Shared base for the ActiveAndroid models. It adds created_at and modified_at columns, each set
 * to System.currentTimeMillis() when the object is constructed. It also adds a server_time field
 * without @Column, so ActiveAndroid does not store that field.
 */
package com.meldazo.lock.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class BaseModel extends Model {

    @Column(name = "created_at")
    private long created_at = System.currentTimeMillis();

    @Column(name = "modified_at")
    private long modified_at = System.currentTimeMillis();

    private long server_time;

    public BaseModel() {
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getModified_at() {
        return modified_at;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setModified_at(long modified_at) {
        this.modified_at = modified_at;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }
}
