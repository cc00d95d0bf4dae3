package com.evralin.shaihei.models.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "Candidates")
/**
 * present  a group chat
 */
public class InvitaionCandidate extends Model implements Serializable{
    /**
     * Queries in ChatInvitation use these column names, not the field names, e.g. "groupId" for
     * HXgroupId. Renaming one means changing the queries too.
     */
    @Column(name = "groupId")
    String HXgroupId;
    @Column(name = "sceneId")
    int sceneId;
    @Column(name = "sendAmount")
    private int sendAmount;
    /**
     * the column for filtering the current person's records,
     * e.g. when two persons use one device by turn.
     */
    @Column(name = "personId")
    String personId;

    /**
     * Only changes memory; the caller saves the record.
     */
    void incrementSendAmount(){
        sendAmount ++;
    }

    public int getSendAmount(){
       return sendAmount;
    }

    public String getHXgroupId(){
       return HXgroupId;
    }

    public int getSceneId(){
       return sceneId;
    }

    public String getPersonId(){
       return personId;
    }
}
