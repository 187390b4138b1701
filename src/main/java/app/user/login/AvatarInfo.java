/*
 * Turns one platform-specific avatar string into a base URL plus small, middle and large picture
 * URLs, stored in the inherited PersonInfo fields. For WX the string is a URL that is stripped of
 * a known size suffix and given the suffixes 46/96/132. For QQ a URL ending in 30, 50 or 100 is
 * rebuilt with those three sizes; any other string is read as JSON holding the three URLs.
 */
package app.user.login;

import app.log.AppLogger;
import app.util.SafeJSONObject;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;

public class AvatarInfo extends PersonInfo {
    public String avatarUrl = "";

    private void setWxAvatar(String url) {
        // Example: .../abc/0 becomes the base .../abc, then .../abc/46, .../abc/96 and
        // .../abc/132; a URL with none of these suffixes is used whole as the base.
        if (url.endsWith("/0")
                || url.endsWith("/46")
                || url.endsWith("/96")
                || url.endsWith("/132")
                || url.endsWith("/64")) {
            url = url.substring(0, url.lastIndexOf("/"));
        }

        this.avatarUrl = url;
        this.pictureSmall = url + "/46";
        this.pictureMiddle = url + "/96";
        this.pictureLarge = url + "/132";
    }

    private void setQqAvatar(String avatarStr, String url) {
        if (url.endsWith("/30") || url.endsWith("/50") || url.endsWith("/100")) {
            String realUrl = url.substring(0, url.lastIndexOf("/"));

            this.avatarUrl = realUrl;
            this.pictureSmall = realUrl + "/30";
            this.pictureMiddle = realUrl + "/50";
            this.pictureLarge = realUrl + "/100";
        } else {
            // This branch leaves avatarUrl unchanged; only the three picture fields are read, from
            // the keys small_url, middle_url and big_url.
            try {
                SafeJSONObject obj = new SafeJSONObject(avatarStr);
                this.pictureSmall = obj.getString("small_url");
                this.pictureMiddle = obj.getString("middle_url");
                this.pictureLarge = obj.getString("big_url");
            } catch (JSONException e) {
                AppLogger.debug("YSDK_USER_PERSON","bad avatar json string");
            }

        }
    }

    public void setAvatar(ePlatform platform, String avatarStr) {
        if (ePlatform.WX == platform) {
            setWxAvatar(avatarStr);
        } else if (ePlatform.QQ == platform) {
            // The same string serves as both URL and JSON source; setQqAvatar picks between them
            // by its suffix.
            setQqAvatar(avatarStr, avatarStr);
        } else {
            AppLogger.debug("YSDK_USER_PERSON","bad platform:" + platform.platformStr());
        }
    }

    public String toString() {
        String ret = "";
        ret += "pictureURL: " + this.avatarUrl + "\n";
        return super.toString() + ret;
    }
}
