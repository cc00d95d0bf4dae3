// Stand-in for the Easemob chat SDK: its local store. One SQLite file in the app's files dir keeps
// the chat accounts, the group members and every user's own copy of each message.
package com.easemob.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatStore {
    private static final String COLUMNS = "owner, conv, msg_id, chat_type, type, direct, status, from_user, "
            + "to_user, time, unread, listened, acked, local, body, attrs";

    private final SQLiteDatabase db;

    ChatStore(File file) {
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS account (user TEXT PRIMARY KEY, password TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS member (group_id TEXT, user TEXT, UNIQUE (group_id, user))");
        // local = 1: put here by importMessage for its owner alone (hints), never copied to others
        db.execSQL("CREATE TABLE IF NOT EXISTS msg (seq INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, conv TEXT, "
                + "msg_id TEXT, chat_type TEXT, type TEXT, direct TEXT, status TEXT, from_user TEXT, to_user TEXT, "
                + "time INTEGER, unread INTEGER, listened INTEGER, acked INTEGER, local INTEGER, body TEXT, "
                + "attrs TEXT, UNIQUE (owner, msg_id))");
    }

    synchronized void close() {
        db.close();
    }

    /** True when the password is the user's; a user met for the first time gets this password. */
    synchronized boolean checkAccount(String user, String password) {
        Cursor c = db.rawQuery("SELECT password FROM account WHERE user = ?", new String[]{user});
        try {
            if (c.moveToFirst()) {
                return password.equals(c.getString(0));
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("password", password);
        db.insert("account", null, values);
        return true;
    }

    synchronized List<String> members(String groupId) {
        List<String> users = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT user FROM member WHERE group_id = ?", new String[]{groupId});
        try {
            while (c.moveToNext()) {
                users.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return users;
    }

    /** Makes the user a member of the group; a new member gets the group's earlier messages, unread. */
    synchronized void join(String groupId, String user) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("user", user);
        if (db.insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            return;
        }
        db.execSQL("INSERT OR IGNORE INTO msg (" + COLUMNS + ") SELECT ?, conv, msg_id, chat_type, type, "
                + "CASE WHEN from_user = ? THEN 'SEND' ELSE 'RECEIVE' END, status, from_user, to_user, time, "
                + "CASE WHEN from_user = ? THEN 0 ELSE 1 END, 0, 0, 0, body, attrs FROM msg "
                + "WHERE conv = ? AND chat_type <> 'Chat' AND local = 0 AND status = 'SUCCESS' AND owner <> ? "
                + "ORDER BY seq", new Object[]{user, user, user, groupId, user});
    }

    /** Keeps the owner's copy of a message in the conversation conv (once per message id). */
    synchronized void save(String owner, String conv, EMMessage m, boolean unread, boolean local) {
        ContentValues v = new ContentValues();
        v.put("owner", owner);
        v.put("conv", conv);
        v.put("msg_id", m.getMsgId());
        v.put("chat_type", m.getChatType().name());
        v.put("type", m.getType().name());
        v.put("direct", m.direct.name());
        v.put("status", m.status.name());
        v.put("from_user", m.getFrom());
        v.put("to_user", m.getTo());
        v.put("time", m.getMsgTime());
        v.put("unread", unread ? 1 : 0);
        v.put("listened", m.listened ? 1 : 0);
        v.put("acked", m.isAcked ? 1 : 0);
        v.put("local", local ? 1 : 0);
        v.put("body", m.bodyJson());
        v.put("attrs", m.attributesJson());
        db.insertWithOnConflict("msg", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    synchronized void setStatus(String owner, String msgId, EMMessage.Status status) {
        ContentValues v = new ContentValues();
        v.put("status", status.name());
        db.update("msg", v, "owner = ? AND msg_id = ?", new String[]{owner, msgId});
    }

    /** Sets unread, listened or acked of the owner's copy. */
    synchronized void setFlag(String owner, String msgId, String column, boolean value) {
        ContentValues v = new ContentValues();
        v.put(column, value ? 1 : 0);
        db.update("msg", v, "owner = ? AND msg_id = ?", new String[]{owner, msgId});
    }

    synchronized void markAllRead(String owner, String conv) {
        ContentValues v = new ContentValues();
        v.put("unread", 0);
        db.update("msg", v, "owner = ? AND conv = ?", new String[]{owner, conv});
    }

    synchronized void deleteConversation(String owner, String conv) {
        db.delete("msg", "owner = ? AND conv = ?", new String[]{owner, conv});
    }

    /** Messages of a conversation (conv) or of all the owner's conversations (conv null). */
    synchronized int count(String owner, String conv, boolean unreadOnly) {
        String sql = "SELECT COUNT(*) FROM msg WHERE owner = ?" + (unreadOnly ? " AND unread = 1" : "");
        Cursor c = conv == null ? db.rawQuery(sql, new String[]{owner})
                : db.rawQuery(sql + " AND conv = ?", new String[]{owner, conv});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The owner's conversations with their chat type, the most recently used last. */
    synchronized Map<String, EMMessage.ChatType> conversations(String owner) {
        Map<String, EMMessage.ChatType> result = new LinkedHashMap<>();
        Cursor c = db.rawQuery("SELECT conv, chat_type FROM msg WHERE owner = ? GROUP BY conv ORDER BY MAX(seq)",
                new String[]{owner});
        try {
            while (c.moveToNext()) {
                result.put(c.getString(0), EMMessage.ChatType.valueOf(c.getString(1)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Up to n messages of the conversation that came before the message beforeMsgId (the latest n
     * when it is null), oldest first.
     */
    synchronized List<EMMessage> load(String owner, String conv, String beforeMsgId, int n) {
        Cursor c = beforeMsgId == null
                ? db.rawQuery("SELECT " + COLUMNS + " FROM msg WHERE owner = ? AND conv = ? ORDER BY seq DESC",
                new String[]{owner, conv})
                : db.rawQuery("SELECT " + COLUMNS + " FROM msg WHERE owner = ? AND conv = ? AND seq < "
                + "(SELECT seq FROM msg WHERE owner = ? AND msg_id = ?) ORDER BY seq DESC",
                new String[]{owner, conv, owner, beforeMsgId});
        List<EMMessage> result = new ArrayList<>();
        try {
            while (result.size() < n && c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            c.close();
        }
        Collections.reverse(result);
        return result;
    }

    synchronized EMMessage find(String owner, String msgId) {
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM msg WHERE owner = ? AND msg_id = ?",
                new String[]{owner, msgId});
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    private static EMMessage read(Cursor c) {
        EMMessage m = new EMMessage(EMMessage.Type.valueOf(c.getString(4)), EMMessage.Direct.valueOf(c.getString(5)));
        m.setMsgId(c.getString(2));
        m.setChatType(EMMessage.ChatType.valueOf(c.getString(3)));
        m.status = EMMessage.Status.valueOf(c.getString(6));
        m.setFrom(c.getString(7));
        m.setTo(c.getString(8));
        m.setMsgTime(c.getLong(9));
        m.listened = c.getInt(11) != 0;
        m.isAcked = c.getInt(12) != 0;
        m.progress = m.status == EMMessage.Status.SUCCESS ? 100 : 0;
        m.setBodyJson(c.getString(14));
        m.setAttributesJson(c.getString(15));
        return m;
    }
}
