/*
 * Transporter subclass whose results list holds ResultEntity users with avatar view count,
 * location, login IDs and a linked page. The nested AvatarEntity and LoginIDsEntity are their own
 * types, separate from the same-named nested types in RadarInfo, RadarPeopleInfo and the other
 * info classes, so values cannot be assigned across them.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class RadarBusinessInfo extends Transporter {

    public List<ResultEntity> results;

    public static class ResultEntity {
        public AvatarEntity         avatar;
        public JPages goldenBellUserPage;
        public String               goldenBellVideoLength;
        public String               lastLoginDate;
        public double               latitude;
        public double               longitude;
        public List<LoginIDsEntity> loginIDs;
        public String               role;
        public String               userID;
        public String               createdDate;
        public String               displayName;

        public static class AvatarEntity {
            public int videoViewCount;
        }

        public static class LoginIDsEntity {
            public String loginID;
            public String loginType;
        }
    }
}
