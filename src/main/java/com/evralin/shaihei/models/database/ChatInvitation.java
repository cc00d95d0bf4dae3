package com.evralin.shaihei.models.database;

import com.activeandroid.query.Select;
import com.evralin.shaihei.models.Account;

import java.util.List;

/**
 * use for chat invitation:
 * counts messages sent to chat groups to decide when to show an invitation.
 */
public class ChatInvitation {
    /**
     * An invitation is due only when a group's send count equals one of these gates exactly.
     * Counts in between, or above 15, never trigger it.
     */
    static final int FIRST_SHOW_GATE = 2;
    static final int SECOND_SHOW_GATE = 15;
    private static ChatInvitation instance;

    public static ChatInvitation getInstance() {
        if (instance == null)
            instance = new ChatInvitation();
        return instance;
    }

    /**
     * add send message amount for current person when happened from scene.
     *
     * @param HXgroupId    receiver group id
     * @param fromSenceId who trigger this action
     */
    public void addSendRecord(String HXgroupId, int fromSenceId) {
        // Needs a logged-in account. The person and scene are stored only when the record is first
        // created.
        String personId = Account.currentAccount().getPerson().getPersonId();
        InvitaionCandidate candidate = getCandidateByGroupId(HXgroupId);
        if (candidate == null) {
            candidate = new InvitaionCandidate(); //save first send happened
            candidate.HXgroupId = HXgroupId;
            candidate.sceneId = fromSenceId;
            candidate.personId = personId;
        }
        // An existing record keeps its original scene, even when a later send comes from another
        // scene.
        candidate.incrementSendAmount();
        candidate.save();
    }

    /**
     * delete all records of the current person for a special sceneId
     *
     * @param senses scene id of the records to delete
     */
    public void deleteRecordByRole(int senses) {
        // Scene 0, or a logged-out state, deletes nothing.
        if (!Account.isLogin() || senses == 0)
            return;

        String personId = Account.currentAccount().getPerson().getPersonId();

        List<InvitaionCandidate> candidates = new Select().from(InvitaionCandidate.class)
                .where("sceneId = ? and personId = ? ", senses, personId)
                .execute();

        if (candidates != null && !candidates.isEmpty()) {
            for (InvitaionCandidate e : candidates) {
                e.delete();
            }
        }
    }

    /**
     * determine whether show invitation page when send message to a group.
     *
     * @param HXgroupId receiver group id
     * @param sceneId   scene of the group's records
     */
    public boolean isEnoughToShow(String HXgroupId, int sceneId) {
        InvitaionCandidate candidate = getCandidateByGroupId(HXgroupId);
        if (candidate != null) {
            // At 2 sends the page shows only if this is the person's only group in the scene with
            // at least 2 sends. For example, a second group reaching 2 finds two records and gets
            // false. At 15 sends it always shows.
            if (candidate.getSendAmount() == FIRST_SHOW_GATE) {
                List<InvitaionCandidate> candidates = getCandidateBySceneId(sceneId);
                return candidates == null|| candidates.size() <= 1;
            } else if (candidate.getSendAmount() == SECOND_SHOW_GATE) {
                return true;
            }
        }
        return false;
    }

    private InvitaionCandidate getCandidateByGroupId(String HXgroupId) {
        return new Select().from(InvitaionCandidate.class).where("groupId = ?", HXgroupId).executeSingle();
    }

    /**
     * Counts the current person's records in the scene with at least FIRST_SHOW_GATE sends. The
     * group being checked is included.
     */
    private List<InvitaionCandidate> getCandidateBySceneId(int sceneId) {
        String personId = Account.currentAccount().getPerson().getPersonId();
        return new Select().from(InvitaionCandidate.class).
                where("sceneId = ?"
                        + " and personId = ?"
                        + " and sendAmount>=?", sceneId, personId, FIRST_SHOW_GATE)
                .execute();
    }

    /**
     * Returns the current person's records, most sends first.
     */
    public static List<InvitaionCandidate> getAll() {
        String personId = Account.currentAccount().getPerson().getPersonId();
        return new Select().from(InvitaionCandidate.class).
                where("personId = ?", personId)
                .orderBy("sendAmount DESC")
                .execute();
    }
}
