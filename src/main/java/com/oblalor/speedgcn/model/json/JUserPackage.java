/*
 * Describes a user's package: expiry and renewal dates, package type, per-kind limits with
 * matching totals, and flags for unlimited upload and expiry.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JUserPackage {
    public Date    expireDate;
    public Date    renewDate;

    public int     packageType;
    public int     uploadLimit;
    public int     notificationLimit;
    public int     createAppLimit;
    public boolean unlimitedUpload;
    public int     totalNotificationLimit;
    public int     totalCreateAppLimit;
    public int     totalUploadLimit;
    public boolean isExpire;
}
