/*
 * Pairs a device contact's name and number with the Person found for that number, if any; a
 * contact counts as registered only when that person has a positive account id.
 */
package com.evralin.shaihei.models;

import android.text.TextUtils;

public class PhoneContact {
    private String name;
    private String phoneNum;
    private Person personInJR; //判断该手机号的person是否已经注册了晒黑

    public PhoneContact(String phoneNum, String name){
        this.phoneNum = phoneNum;
        this.name = name;
    }

    /**
     * Replaces a null name with an empty string and keeps it, so later reads return the same
     * value.
     */
    public String getName() {
        if(name == null){
            name = "";
        }
        return name;
    }

    public String getPhoneNum() {
        if(phoneNum == null){
            phoneNum = "";
        }
        return phoneNum;
    }

    public Person getPersonInJR() {
        return personInJR;
    }

    public int getPersonAccountId() {
        return personInJR == null ? 0 : personInJR.getAccountId();
    }

    public void setPersonInJR(Person personInJR) {
        this.personInJR = personInJR;
    }

    public boolean isPhoneRegistered(){
        return personInJR != null && personInJR.getAccountId() > 0;
    }

    /**
     * Returns the registered person's avatar URL; otherwise it returns the first character of the
     * name, or an empty string when the name is null or empty.
     */
    public String getAvatar(){
        return isPhoneRegistered() ? personInJR.getAvatarUrl() : TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
    }
}
