/*
 * ActiveAndroid row that records, per person and scene, whether a mark has been shown.
 */
package com.evralin.shaihei.models.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Marksrecords")
public class InviteMark extends Model {
    @Column(name = "personId")
    private String personId;

    @Column(name = "sceneId")
    private int sceneId;

    /**
     * Stored as an int column. setMarkAsShown writes 1, and isShown() reads any non-zero value as
     * true.
     */
    @Column(name = "isShown")
    private int isShown;

    public int getSceneId() {
        return sceneId;
    }

    public String getPersonId() {
        return personId;
    }

    public boolean isShown() {
        return isShown == 0 ? false : true;
    }

    public void setMarkAsShown() {
        isShown = 1;
    }

    public void setSceneId(int sceneId){
        this.sceneId = sceneId;
    }

    public void setPersonId(String personId){
        this.personId = personId;
    }
}
