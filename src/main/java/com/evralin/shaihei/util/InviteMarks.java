/*
 * Tracks per-person invite marks in the ActiveAndroid database, keyed by scene id, with a flag for
 * whether each has been shown. ensureInviteMark adds a row for a scene only if none exists,
 * shouldShowInvite is true only for an existing unshown row, and markInviteShown flags the row,
 * saves it and sends a local broadcast. Every query filters by the current account's person id.
 */
package com.evralin.shaihei.util;

import android.content.Context;

import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.database.InviteMark;

import java.util.List;

public class InviteMarks {
	public static boolean hasPendingInvites(Context context) {
		List<InviteMark> inviteMarks = getPendingInvites(context);
		if (inviteMarks == null || inviteMarks.isEmpty()) return false;
		return true;
	}

	public static List<InviteMark> getPendingInvites(Context context) {
		List<InviteMark> inviteMarks = null;
		// Returns null, not an empty list, when no one is logged in; a failing query also leaves
		// null.
		if (!Account.isLogin()) return inviteMarks;
		String personId = Account.currentAccount().getPerson().getPersonId();
		try {
			com.activeandroid.query.Select delete = new com.activeandroid.query.Select();
			// isShown is compared with 0, so only marks not yet shown count as pending.
			inviteMarks = delete.from(InviteMark.class).where("personId = ? and isShown = ?", personId, 0).execute();
		} catch (Exception e) {}
		return inviteMarks;
	}

	public static void ensureInviteMark(int sceneId, Context context) {
		InviteMark mark = findInviteMark(sceneId);
		String personId = Account.currentAccount().getPerson().getPersonId();
		if (mark == null) {
			mark = new InviteMark();
			mark.setSceneId(sceneId);
			mark.setPersonId(personId);
			mark.save();
		}
	}

	private static InviteMark findInviteMark(int sceneId) {
		InviteMark retVal = null;
		String personId = Account.currentAccount().getPerson().getPersonId();
		List<InviteMark> inviteMarks = null;
		try {
			com.activeandroid.query.Select dUtils = new com.activeandroid.query.Select();
			inviteMarks = dUtils.from(InviteMark.class).where("personId = ? and sceneId = ?", personId, sceneId).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inviteMarks != null && inviteMarks.size() > 0) {
			// If several rows match the person and scene, the first one returned is used.
			retVal = inviteMarks.get(0);
		}
		return retVal;
	}

	public static void markInviteShown(int sceneId, Context context) {
		InviteMark inviteMark = findInviteMark(sceneId);
		if (inviteMark != null) {
			inviteMark.setMarkAsShown();
			inviteMark.save();
			// The broadcast is sent only when a mark was found and saved.
			BroadcastHelper.sendLocalBroadcast("inviteMarkDeleted", context);
		}
	}

	public static boolean shouldShowInvite(int sceneId, Context context) {
		InviteMark inviteMark = findInviteMark(sceneId);
		if (inviteMark != null && !inviteMark.isShown()) {return true;}
		return false;
	}
}
