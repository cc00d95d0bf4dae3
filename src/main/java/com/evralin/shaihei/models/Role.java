/*
 * A role holds a nickname, sex, school and tags, can be bound to a real Person, and maps to server
 * JSON through Gson field names. When no state has been set explicitly, its state falls back to
 * Bound or UnBound depending on whether boundPerson is present. Tags are stored as one string
 * joined with "#". Reading them splits the string and removes duplicates, and for display they are
 * merged with the bound person's tags. create, deleteRole and unBoundRole send the request through
 * AutoParseWS, together with a result-type and a callback built around this role. create validates
 * nickname and school locally first.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Role implements Serializable {
    @SerializedName("scene_id")
    private int sceneId;
    private School school;
    private String sex;
    private RoleState state;
    private Person sender;

    private String tags;
    /**
     * This is the separator inside the tags string. As a regex passed to split, "#" matches
     * literally.
     */
    private static String TAG_SPLIT = "#";
    //用来标识最新invite的对象
    private int lastInvitedPersonId;

    private List<Feed> attachedFeeds;

    @SerializedName("nickname")
    private String nickname;

    private String avatar;
    @SerializedName("user")
    private Person boundPerson;
    @SerializedName("feed_count")
    private int feedCount;

    private int seduceNum;

    public int getSceneId() {
        return sceneId;
    }

    // 0:未绑定;1:已经发出邀请;2已绑定;3:发来邀请的那个boundeperson选择不绑定了;4:该role被删了
    public static enum RoleState {
        /**
         * Every state except Bound carries the invite action name.
         */
        UnBound(0, "邀请好友"), Binding(1, "邀请好友"), Bound(2, ""), CancelBound(3, "邀请好友"), DeleteReq(4, "邀请好友");
        private String actionName;
        private int statusValue;

        private RoleState(int statusValue, String name) {
            this.actionName = name;
            this.statusValue = statusValue;
        }

        public String getActionName() {
            return actionName;
        }

        /**
         * Searches the constants in order by statusValue. An unknown status such as 7 falls back
         * to UnBound.
         */
        public static RoleState getStateByStatus(int status) {
            for (RoleState roleState : RoleState.values()) {
                if (roleState.statusValue == status) {
                    return roleState;
                }
            }
            return RoleState.UnBound;
        }

    }

    public RoleState getState() {
        // An explicit state always wins. Otherwise the state follows binding, so an unbound role
        // with no state reads as UnBound.
        return this.state == null ? (this.isBound() ? RoleState.Bound : RoleState.UnBound) : this.state;
    }

    public boolean isBound() {
        return boundPerson != null;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getRoleAvatar() {
        // An unbound role returns the first character of its nickname instead of an avatar URL.
        // The nickname must therefore be non-empty, or substring throws.
        return !this.isBound() ? this.nickname.substring(0, 1) : this.boundPerson.getAvatarUrl();
    }

    public String getRoleNickname() {
        return nickname;
    }

    public String getBoundNicknameIfExist() {
        String actualNickname = nickname;
        if (isBound()) {
            // For example, nickname "A" bound to a person nicknamed "B" gives "A(B)".
            actualNickname += "(" + boundPerson.getNickname() + ")";
        }
        return actualNickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    public boolean sex() {
        // The inverse of isMale: it returns true for anything other than "M", including null, so
        // an unset sex reads as true.
        return !TextUtils.equals(sex, "M");
    }

    public String getSchoolName() {
        return school == null ? "" : school.getName();
    }

    public School getSchool() {
        return school;
    }

    public void synRoleAndBoundPerson() {
        if (isBound()) {
            boundPerson.setSchoolValue(this.school);
        }
    }

    public void setState(RoleState state) {
        this.state = state;
    }


    public void setStatus(int status) {
        this.state = RoleState.getStateByStatus(status);
    }

    public void setSex(boolean isFemale) {
        this.sex = isFemale ? "F" : "M";
    }

    public boolean isMale() {
        return TextUtils.equals("M", sex);
    }

    public void setSchool(School School) {
        this.school = School;
    }

    public void setTags(List<String> tags) {
        // A null list leaves tags unchanged, and an empty list sets it to "". For example,
        // ["a","b"] becomes "a#b".
        if (tags != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i));
                if (i != tags.size() - 1) {
                    sb.append(TAG_SPLIT);
                }
            }
            this.tags = sb.toString();
        }
    }

    public void setTags(String tag) {
        this.tags = tag;
    }

    /**
     * Before returning, this fills in the bound person's missing school and sex from the role, so
     * each call may change that Person.
     */
    public Person getBoundPerson() {
        if (boundPerson != null) {

            //绑定的人缺少学校或性别时，沿用角色的值
            if (boundPerson.getSchool() == null) {
                boundPerson.setSchoolValue(this.school);
            }
            if (TextUtils.isEmpty(boundPerson.getSexString())) {
                boundPerson.setSex(sex);
            }
        }
        return boundPerson;
    }

    public void setBoundPerson(Person person) {
        this.boundPerson = person;
    }

    public Person getSender() {
        return sender;
    }

    public void setSender(Person sender) {
        this.sender = sender;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int count) {
        feedCount = count;
    }

    public String getRoleTags() {
        return tags == null ? "" : tags;
    }

    public int getLastInvitedPersonId() {
        return lastInvitedPersonId;
    }

    public void setLastInvitedPersonId(int lastInvitedPersonId) {
        this.lastInvitedPersonId = lastInvitedPersonId;
    }

    //拆分标签字符串并去重
    public List<String> getTagList() {
        List<String> ownTagList = null;
        // Builds a new list on every call, so callers may change it freely. For example, "a#b#a"
        // yields a and b in HashSet order, not in stored order.
        if (TextUtils.isEmpty(tags)) {
            ownTagList = new ArrayList<String>(1);
        } else {
            String[] ownTags = tags.split(TAG_SPLIT);
            ownTagList = new ArrayList<String>();
            Set<String> statList = new HashSet<String>(ownTags.length);
            statList.addAll(Arrays.asList(ownTags));
            ownTagList.addAll(statList);
        }
        return ownTagList;
    }

    public List<String> getCompoundTagList() {
        // Returns the union of the role's own tags and the bound person's tags. If the bound
        // person has no tags, the role's own list is returned unchanged.
        List<String> roleTagList = getTagList();
        if (isBound()) {
            List<String> boundPersonTags = boundPerson.getTagList();
            Set<String> finalTagList = new HashSet<String>();
            if (boundPersonTags != null && boundPersonTags.size() > 0) {
                finalTagList.addAll(boundPersonTags);
                finalTagList.addAll(roleTagList);
                // roleTagList is the fresh list made by getTagList, so clearing and refilling it
                // changes no stored state.
                roleTagList.clear();
                roleTagList.addAll(finalTagList);
            }
        }
        return roleTagList;
    }


    public void setAttachedFeeds(List<Feed> feeds) {
        this.attachedFeeds = feeds;
    }


    public List<Feed> getAttachedFeeds() {
        return attachedFeeds == null ? new ArrayList<Feed>(1) : attachedFeeds;
    }

    private static int[] colors;

    public int getDefaultColor(Context context) {
        // The color table is loaded once and kept in a static field shared by every role.
        if (colors == null) {
            colors = context.getResources().getIntArray(R.array.avatar_color_list);
        }
        // For example, a hash of 25 with 7 colors gives 25 % 7 = index 4.
        int colorIndex = getNicknameHashCode() % colors.length;
        return colors[colorIndex];
    }

    private int getNicknameHashCode() {
        int hashCode = nickname.hashCode();
        return hashCode < 0 ? Math.abs(hashCode) : hashCode;
    }

    public int getSeduceNum() {
        return seduceNum;
    }

    public void setSeduceNum(int seduceNum) {
        this.seduceNum = seduceNum;
    }

    public void create(Context context, final OperationCallback<Role> callback) {
        JRError error = checkIfCreatable();
        if (error != null) {
            callback.onResultReceived(error, null);
            return;
        }
        AutoParseWS autoParseWS = new AutoParseWS(context);
        // The callbacks get the application context rather than the caller's context.
        Context appContext = context.getApplicationContext();
        // school is non-null here, because checkIfCreatable has already rejected a missing school.
        autoParseWS.createRole(sex, school.getId(), nickname, tags, new RoleCreateResultType(this), new RoleCreateCallback(this, callback, appContext));

    }

    public void deleteRole(Context context, final OperationCallback<Boolean> callback) {
        AutoParseWS autoParseWS = new AutoParseWS(context);
        Context appContext = context.getApplicationContext();
        // The delete callback receives both the application context and the original context.
        autoParseWS.deleteRole(getSceneId(), new RoleDeleteResultType(this), new RoleDeleteCallback(this, callback, appContext, context));
    }

    public void unBoundRole(Context context, long boundPersonAccountId, final OperationCallback<Boolean> callback) {
        AutoParseWS autoParseWS = new AutoParseWS(context);
        Context appContext = context.getApplicationContext();
        autoParseWS.unBound(boundPersonAccountId, new RoleUnbindResultType(this), new RoleUnbindCallback(this, callback, appContext));
    }

    //检验是否可以被创建
    private JRError checkIfCreatable() {
        // Checks run in order and only the first failure is returned: empty nickname, then
        // characters rejected by Person.isNicknameLegal, then missing school. Null means the role
        // can be created.
        JRError error = null;
        if (TextUtils.isEmpty(nickname)) {
            error = new JRError(-3, "modelDomain", R.string.set_role_nickname);
        } else if (!Person.isNicknameLegal(nickname)) {
            error = JRError.getLocalFailError(R.string.nickname_char_illegal);
        } else if (school == null) {
            error = new JRError(-3, "modelDomain", R.string.set_role_school);
        }
        return error;
    }


    public boolean isPresenterIsRole() {
        // True when the bound person is also the sender of this role. When the role is bound,
        // sender must be non-null.
        return isBound() && this.getBoundPerson().getAccountId() == this.getSender().getAccountId();
    }

    public Map<String, Object> getMapForJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nickname", getRoleNickname());
        map.put("avatarUrl", getRoleAvatar());
        map.put("school", getSchoolName());
        map.put("sex", isMale());
        // Uses the merged tags, so a bound role also shows its person's tags.
        map.put("tags", getCompoundTagList());
        map.put("isBound", isBound());
        if (isBound()) {
            map.put("registeNickname", getBoundPerson().getNickname());
        }
        // colorIndex uses a fixed modulus of 7 on the hash, not the color table used by
        // getDefaultColor.
        int realHashCode = nickname.hashCode();
        // For example, a hash of -10 gives -10 % 7 = -3, and abs then turns it into 3, so the
        // index stays within 0 to 6.
        int colorId = Math.abs(realHashCode % 7);
        map.put("colorIndex", colorId);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // Two roles count as equal only when their sceneId values match.
        if (o instanceof Role) {
            return ((Role) o).getSceneId() == getSceneId();
        }
        return false;
    }
}
