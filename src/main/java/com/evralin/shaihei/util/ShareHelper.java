/*
 * Wraps the social SDK's share service and the analytics event call. Both share methods fetch the
 * same service by SHARE_SERVICE and set a text and an image from a URL. shareToAll then shows the
 * board of all platforms, while shareInvite posts straight to WeChat. logEvent sends a named event
 * with only the parameters given.
 */
package com.evralin.shaihei.util;

import android.app.Activity;
import android.content.Context;

import com.evralin.shaihei.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

/**
 * Shares feeds, scenes and invitations through the social SDK and logs share-related events.
 */
public class ShareHelper {

	/**
	 * Both share methods look up the service under this key, so they work on the same content
	 * settings.
	 */
	private static final String SHARE_SERVICE = "com.umeng.share";

	/**
	 * Supplies the values logged with list events: the category (getUrl), the source filter
	 * (getImageUrl) and the page (getShareTitle).
	 */
	public interface ShareInfo {
		String getShareTitle();

		String getImageUrl();

		String getUrl();
	}

	/**
	 * Logs event with the values that are not null: type (feed category), filter (source filter)
	 * and page ("index", "detail", "timeline", ...).
	 */
	public static void logEvent(Context context, String event, String type, String filter, String page) {
		// Null values are left out, so the event carries only the keys the caller supplied.
		HashMap<String, String> params = new HashMap<String, String>();
		if (type != null) params.put("type", type);
		if (filter != null) params.put("filter", filter);
		if (page != null) params.put("page", page);
		MobclickAgent.onEvent(context, event, params);
	}

	/**
	 * Opens the share board for a feed or a scene (type "feed" or "scene", id its id) of
	 * presenterNick recommending presenteeNick.
	 */
	public static void shareToAll(Activity activity, String url, String imgUrl, String presenterNick,
			String presenteeNick, String type, long id) {
		UMSocialService service = UMServiceFactory.getUMSocialService(SHARE_SERVICE);
		// Any type but "scene", null included, uses the feed title. The string is formatted with
		// presenterNick, then presenteeNick.
		int titleRes = "scene".equals(type) ? R.string.share_scene_title : R.string.share_feed_title;
		service.setShareContent(activity.getString(titleRes, presenterNick, presenteeNick) + " " + url);
		service.setShareMedia(new UMImage(activity, imgUrl));
		service.openShare(activity, false);
	}

	/**
	 * Sends the invitation link of a feed (id) with its cover image to WeChat; listener hears the
	 * outcome.
	 */
	public static void shareInvite(Activity activity, long id, String imgUrl, String phone,
			SocializeListeners.SnsPostListener listener) {
		UMSocialService service = UMServiceFactory.getUMSocialService(SHARE_SERVICE);
		// The invitation URL is the ApiConfig base plus "feeds/<id>/share/"; for example, id 42
		// ends in "feeds/42/share/".
		String url = ApiConfig.getApiUrlBuilder(false).append("feeds/").append(id).append("/share/").toString();
		service.setShareContent(activity.getString(R.string.share_invite_text) + " " + url);
		service.setShareMedia(new UMImage(activity, imgUrl));
		// postShare sends to this one platform without showing the board, and listener receives
		// the result.
		service.postShare(activity, SHARE_MEDIA.WEIXIN, listener);
	}
}
