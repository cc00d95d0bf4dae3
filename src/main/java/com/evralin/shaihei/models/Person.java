/*
 * Holds a user's profile as Gson parses it from server JSON. When a nested "user" object is
 * present, it takes over most identity getters: phone, avatar, account id, person id, face age,
 * the subscription flag and any non-empty nickname. Local setters edit the outer fields, and
 * isAllowToRegister checks them before save uploads the profile through ImageRequest; on success,
 * the server's copy becomes the current account's person. toggleSubscription sends a follow or
 * unfollow, and its reply goes through handleSubscribeResult, which adjusts the current account's
 * following count and both levels of the flag. Static helpers look up a person by phone or id,
 * follow many users at once, and measure or validate nickname text.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ImageRequest;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Account.AccountState;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.xgvolleyex.WebCaller;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Person implements Serializable{
    @SerializedName(value="avatar")
    private String avatarUrl;
    @SerializedName(value="avatar_large")
    private String largeAvatar;
    @SerializedName(value="id")
    private int userId;
    @SerializedName(value="uniqueId")
    private String personId;
    @SerializedName(value="is_following")
    private boolean isSubscribed; //是否关注
    /**
     * Nested profile from the "user" JSON key. When it is non-null, the getters for phone, avatar,
     * account id, person id, face age and subscription read from it instead of this object's own
     * fields.
     */
    @SerializedName(value="user")
    private Person innerPerson;
    @SerializedName(value="following_count")
    private int subcriptionCount; //关注
    @SerializedName(value="follower_count")
    private int fanCount; //粉丝
    /**
     * Server status stored as an ordinal of AccountState; getAccountState maps it to the enum and
     * setAccountState writes it back.
     */
    @SerializedName(value="status")
    private int authenticateState;
    @SerializedName(value="face_age")
    private String faceAge;

    private String nickname;
    private String phone;
    private String tags;
    private School school;
    private String sex;
    private String constellation;
    private String slogan;
    private String[] nicknames;
    /**
     * Cached enum for authenticateState. It stays UnAuthenticated until getAccountState finds a
     * matching ordinal or setAccountState is called.
     */
    private AccountState accountState = AccountState.UnAuthenticated;

    public final static String MALE = "M";
    public final static String FEMALE = "F";

    private static Map<String, String> fieldNamesMap;

    public String getPhone(){
        return innerPerson != null ? innerPerson.getPhone() : phone;
    }

    /**
     * Falls back to this object's own nickname both when there is no nested person and when the
     * nested nickname is null or empty.
     */
    public String getNickname(){
        return innerPerson != null && !TextUtils.isEmpty(innerPerson.getNickname())
                ? innerPerson.getNickname()
                : nickname;
    }

    public String getAvatarUrl(){
        return innerPerson != null ? innerPerson.getAvatarUrl() : avatarUrl;
    }

    /**
     * Uses this object's own large avatar if set; otherwise it returns the regular avatar, which
     * may come from the nested person.
     */
    public String getLargeAvatar() {
        return TextUtils.isEmpty(largeAvatar) ? getAvatarUrl() : largeAvatar;
    }

    public String getSchoolName(){
        return school == null ? "" : school.getName();
    }

    public School getSchool(){
        return school;
    }

    public String getConstellation(){
        return constellation;
    }

    public String getSlogan(){
        return slogan;
    }

    /**
     * Scans the enum for the constant whose ordinal equals authenticateState; for example, status
     * 1 selects the second declared constant. If none matches, the previously cached state is
     * returned unchanged.
     */
    public AccountState getAccountState(){
        for (AccountState s : AccountState.values()){
            if(authenticateState == s.ordinal()){
                accountState = s;
                break;
            }
        }
        return accountState;
    }

    public boolean isSubscribed(){
        return innerPerson != null ? innerPerson.isSubscribed() : isSubscribed;
    }

    /**
     * Writes the flag at both levels, because isSubscribed() reads the nested person whenever it
     * exists and would otherwise miss the change.
     */
    public void setIsSubscribed(boolean isSub){
        this.isSubscribed = isSub;
        if(innerPerson != null){
            innerPerson.isSubscribed = isSub;
        }
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    /**
     * Returns true as soon as one char falls outside what isEmojiCharacter accepts, and false for
     * an empty string; source must not be null. Characters beyond the Basic Multilingual Plane are
     * stored as surrogate pairs whose halves lie in 0xD800–0xDFFF, so they make this return true.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, line feed, carriage return and the ranges 0x20–0xD7FF and
        // 0xE000–0xFFFD. It rejects other control codes below 0x20, surrogate halves, 0xFFFE and
        // 0xFFFF.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * Stores a local path or URI in the avatar field, replacing any server URL, so that
     * getAvatarFiles can resolve it to a file.
     */
    public void setLocalAvatar(String path){
        avatarUrl = path;
    }

    /**
     * Reads this object's own avatarUrl, not the nested person's, and parses it as a Uri. It
     * returns the file at that Uri's path only if the file exists, and null otherwise.
     */
    public File getAvatarFiles(){
        File r = null;
        if(!TextUtils.isEmpty(avatarUrl)){
            Uri uri = Uri.parse(avatarUrl);
            File file = new File(uri.getPath());
            if(file.exists()){
                r = file;
            }
        }
        return r;
    }

    public void setPersonId(String personId){
        this.personId = personId;
    }

    public void setConstellation(String constellation){
        this.constellation = constellation;
    }

    /**
     * Passing true stores FEMALE ("F") and false stores MALE ("M"). isMale compares against MALE,
     * so null or any other string set through setSex(String) counts as not male.
     */
    public void setSex(boolean female){
        if(female){
            sex = FEMALE;
        }else{
            sex = MALE;
        }
    }

    public void setSex(String sex){
        this.sex = sex;
    }

    public boolean isMale(){
        return TextUtils.equals(sex, MALE);
    }

    public String getSexString(){
        return sex;
    }

    public int getSubcriptionCount(){
        return this.subcriptionCount;
    }
    public int getFanCount(){
        return this.fanCount;
    }

    /**
     * Joins the labels with '#', so ["run", "swim"] becomes "run#swim"; null or empty input stores
     * an empty string. getTagList splits on '#' again, so a label that itself contains '#' comes
     * back as two labels.
     */
    public void setTags(List<String> labels){
        if(labels == null || labels.isEmpty()){
            tags = "";
            return;
        }
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0; i<labels.size(); i++){
            strBuilder.append(labels.get(i));
            if(i != labels.size() - 1){
                strBuilder.append("#");
            }
        }
        tags = strBuilder.toString();
    }

    public void setTags(String labels){
        tags = labels;
    }

    public String getTagString(){
        return tags == null ? "" : tags;
    }

    /**
     * Shows the stored tags with the enumeration comma 、 in place of '#', so "run#swim" becomes
     * "run、swim".
     */
    public String getReadableTagString() {
        return tags == null ? "" : tags.replace("#", "、");
    }

    /**
     * Splits the stored string on '#' into a new mutable list, and null or empty tags yield an
     * empty list. String.split drops trailing empty pieces, so "a#b#" gives [a, b].
     */
    public List<String> getTagList(){
        List<String> r;
        if(TextUtils.isEmpty(tags)){
            r = new ArrayList<>(1);
        }else{
            String[] splited = tags.split("#");
            r = new ArrayList<>();
            r.addAll(Arrays.asList(splited));
        }
        return r;
    }

    /**
     * Keeps the enum and its ordinal in step, so a later getAccountState returns this same state.
     */
    public void setAccountState(AccountState state){
        this.accountState = state;
        this.authenticateState = accountState.ordinal();
    }

    /**
     * Returns 0 when no school is set.
     */
    public long getSchoolId(){
        return school == null ? 0 : school.getId();
    }
    public int getAccountId() {
        return innerPerson != null ? innerPerson.getAccountId() : userId;
    }
    public void setUserId(int userId){
        this.userId = userId;
    }

    public String getPersonId(){
        return innerPerson != null ? innerPerson.getPersonId() : personId;
    }

    public String getFaceAge(){
        return innerPerson != null ? innerPerson.getFaceAge() : faceAge;
    }

    public void setFaceAge(String faceAge){
        this.faceAge = faceAge;
    }

    public void setSlogan(String slogan){
        this.slogan = slogan;
    }

    public String[] getNicknames(){
        return nicknames;
    }

    /**
     * An empty phoneOrId reports a local error without sending any request. Otherwise the callback
     * gets one of three results: the common network error with null, the server's error with null,
     * or a null error with the parsed person.
     */
    public static void getInfo(String phoneOrId, final Context context, final OperationCallback<Person> callback){
        if(TextUtils.isEmpty(phoneOrId)){
            callback.onResultReceived(JRError.getLocalFailError(R.string.search_content_empty), null);
            return;
        }
        TypeToken<ShaiHeiWebResult<Person>> tt = new TypeToken<ShaiHeiWebResult<Person>>(){};
        AutoParseWS autoParseWS = new AutoParseWS(context);
        autoParseWS.getInfoByIdOrPhone(phoneOrId, tt, new WebCaller.WebCallback() {
            @Override
            public void onWebCallFinish(boolean success, Object o) {
                if(!success){
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                }else{
                    ShaiHeiWebResult<Person> result = (ShaiHeiWebResult<Person>) o;
                    JRError error = result.getErrorDescript();
                    if(error != null){
                        callback.onResultReceived(error, null);
                    }else{
                        Person person = result.getData();
                        // The error descriptor is null on this branch, so the callback sees a
                        // success together with the person.
                        callback.onResultReceived(result.getErrorDescript(), person);
                    }
                }

            }
        });
    }

    /**
     * Returns without calling back when the account id is 0. It sends a cancel or a subscribe
     * depending on the current flag, and both replies go to handleSubscribeResult, which flips the
     * flag only after the server confirms.
     */
    public void toggleSubscription(final Context context, final OperationCallback callback){
        if(getAccountId() == 0){
            return;
        }
        AutoParseWS autoParseWS = new AutoParseWS(context);
        TypeToken<ShaiHeiWebResult> tt = new TypeToken<ShaiHeiWebResult>() {};
        // The anonymous callbacks keep only the application context, which handleSubscribeResult
        // passes on to the account count update.
        final Context applicationContext = context.getApplicationContext();
        if(isSubscribed()){
            autoParseWS.cancelSubscribe(getAccountId(), tt,
                    new WebCaller.WebCallback() {
                        @Override
                        public void onWebCallFinish(boolean success, Object o) {
                            handleSubscribeResult(applicationContext, success, o, callback);
                        }
                    });
        }else{
            autoParseWS.doSubscribe(getAccountId(), tt,
                    new WebCaller.WebCallback() {
                        @Override
                        public void onWebCallFinish(boolean success, Object o) {
                            handleSubscribeResult(applicationContext, success, o, callback);
                        }
                    });

        }
    }

    /**
     * On a reply without an error, this adjusts the current account's following count first and
     * only then flips the flag. The order matters: a person who was subscribed means the request
     * was a cancel, so the count goes down. The callback gets either the network error with null,
     * or the server error (null on success) with the raw reply.
     */
    final void handleSubscribeResult(Context context, boolean success, Object o, OperationCallback callback){
        if(!success){
            callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
        }else{
            ShaiHeiWebResult result = (ShaiHeiWebResult) o;
            if(result.getErrorDescript() == null){
                if(isSubscribed()) {
                    Account.currentAccount().decrementSubscriptionCount(context);
                } else {
                    Account.currentAccount().incrementSubscriptionCount(context);
                }
                setIsSubscribed(!isSubscribed());
            }
            callback.onResultReceived(result.getErrorDescript(), o);
        }
    }

    public void setSubcriptionCount(int count){
        this.subcriptionCount = count;

    }
    /**
     * Validates with isAllowToRegister first and reports its error without sending anything;
     * callback may be null. On success, the server's returned person replaces the current
     * account's person, conversations reload and a "userInfoUpdated" local broadcast is sent. The
     * callback is still given this local object, not the server copy.
     */
    public void save(final Context context, final OperationCallback<Person> callback){
        final Context applicationContext = context.getApplicationContext();
        JRError err = isAllowToRegister();
        if(err != null){
            if(callback != null) {
                callback.onResultReceived(err, null);
            }
            return;
        }
        ImageRequest imageRequest = new ImageRequest(context);
        TypeToken<ShaiHeiWebResult<Person>> responseTypeToken = new TypeToken<ShaiHeiWebResult<Person>>(){};
        imageRequest.updateUserInfo(this, responseTypeToken, new WebCaller.WebCallback() {
            @Override
            public void onWebCallFinish(boolean success, Object o) {
                if(!success){
                    if(callback != null){
                        callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), null);
                    }
                }else{
                    ShaiHeiWebResult<Person> result = (ShaiHeiWebResult<Person>) o;
                    if(result.getErrorDescript() == null){
                        Person person = (Person) result.getData();
                        Account.currentAccount().setPerson(person);
                        Conversations.getInstance().reloadItems(applicationContext, null);
                        BroadcastHelper.sendLocalBroadcast("userInfoUpdated", applicationContext);
                    }
                    if(callback != null){
                        callback.onResultReceived(result.getErrorDescript(), Person.this);
                    }
                }
            }
        });
    }

    /**
     * Changes the school and returns null only while the cached state is UnAuthenticated. In the
     * Authenticating or Authenticated state, it returns an error and keeps the old school. It
     * reads the accountState field, which getAccountState and setAccountState refresh;
     * setSchoolValue skips this check entirely.
     */
    public JRError setSchool(School school){
        if(accountState == AccountState.UnAuthenticated){
            this.school = school;
        }else{
            if(accountState == AccountState.Authenticating){
                return new JRError(-3, "modelDomain", R.string.during_authentication);
            }
            if(accountState == AccountState.Authenticated){
                return new JRError(-3, "modelDomain", R.string.already_authenticated);
            }
        }
        return null;
    }

    public void setSchoolValue(School s){
        this.school = s;
    }



    /**
     * Returns the error for the first failing check, in this order: avatar, nickname, its weighted
     * length, its characters, school. Null means every check passed. It reads this object's own
     * avatarUrl and nickname fields, not the nested person's.
     */
    public JRError isAllowToRegister(){
        if(TextUtils.isEmpty(avatarUrl)){
            return new JRError(-3, "modelDomain", R.string.set_avatar);
        }
        if(TextUtils.isEmpty(nickname)){
            return new JRError(-3, "modelDomain", R.string.set_nickname);
        }
        // A weighted length above 16 fails; for example, eight Chinese characters weigh 16 and
        // pass, while nine weigh 18 and fail.
        if(calculateLength(nickname) > 16){
            return JRError.getLocalFailError(R.string.nickname_char_illegal);
        }
        if(!isNicknameLegal(nickname)){
            return JRError.getLocalFailError(R.string.nickname_char_illegal);
        }
        if(school == null){
            return new JRError(-3, "modelDomain", R.string.set_school);
        }

        return null;
    }

    /**
     * Requires 1 to 16 characters, each an ASCII letter, an ASCII digit or a CJK ideograph in
     * U+4E00–U+9FA5. Spaces, punctuation and emoji fail, and the pattern is compiled on every
     * call.
     */
    public static boolean isNicknameLegal(String nickname){
        final String Legal_Chars = "^[A-Za-z0-9\\u4e00-\\u9fa5]{1,16}$";
        Pattern p = Pattern.compile(Legal_Chars);
        return p.matcher(nickname).matches();
    }

    /**
     * Counts chars 1–126 as 1 and every other char, including 0, 127 and CJK, as 2; for example,
     * "ab中" weighs 1 + 1 + 2 = 4. The sum is always a whole number, so the rounding leaves it
     * unchanged.
     */
    public static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 1;
            } else {
                len += 2;
            }
        }
        return Math.round(len);
    }

    /**
     * Sends ids to the server as given, and an empty value reports a local error with false. On
     * success, the current account's following count grows by the caller's subcriptionCount, which
     * is not derived from ids.
     */
    public static void subscribeUsers(String ids, final int subcriptionCount,
                                      final Context context, final OperationCallback<Boolean> callback){
        if(TextUtils.isEmpty(ids)){
            callback.onResultReceived(JRError.getLocalFailError(R.string.empty_follow_ids), false);
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        AutoParseWS autoParseWS = new AutoParseWS(context.getApplicationContext());
        TypeToken<ShaiHeiWebResult<Object>> tt = new TypeToken<ShaiHeiWebResult<Object>>(){};
        autoParseWS.followAllPerson(ids, tt,
                new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean success, Object o) {
                        if(!success){
                            callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), false);
                        }else{
                            ShaiHeiWebResult result = (ShaiHeiWebResult<Object>) o;
                            if(result.getErrorDescript() == null){
                                Account.currentAccount().addSubscriptionCount(applicationContext, subcriptionCount);
                                callback.onResultReceived(null, true);
                            }else{
                                callback.onResultReceived(result.getErrorDescript(), false);
                            }
                        }
                    }
                });

    }

    /**
     * Builds the profile map with sex as a boolean (true for male) and tags as a list. School must
     * be set, because its name is read directly.
     */
    public Map<String, Object> getMapForJson(){
        Map<String, Object> m = new HashMap<>();
        m.put("nickname", getNickname());
        m.put("avatarUrl", getAvatarUrl());
        m.put("school", school.getName());
        m.put("sex", isMale());
        m.put("tags", getTagList());
        return m;
    }
}
