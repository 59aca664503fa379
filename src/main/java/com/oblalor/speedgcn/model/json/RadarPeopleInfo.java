/*
 * Transporter subclass listing ResultEntity users under results, with the same fields as the
 * RadarBusinessInfo entries in a different order; the nested AvatarEntity carries only a video
 * view count.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class RadarPeopleInfo extends Transporter {

    public List<ResultEntity> results;

    public static class ResultEntity {
        public String               userID;
        public String               displayName;
        public String               role;
        public AvatarEntity         avatar;
        public String               createdDate;
        public double               latitude;
        public double               longitude;
        public String               goldenBellVideoLength;
        public String               lastLoginDate;
        public JPages goldenBellUserPage;
        /**
         * LoginIDsEntity pairs loginType with loginID, and is distinct from the LoginIDsEntity
         * types in the other radar classes.
         */
        public List<LoginIDsEntity> loginIDs;

        public static class AvatarEntity {
            public int videoViewCount;
        }

        public static class LoginIDsEntity {
            public String loginType;
            public String loginID;
        }
    }
}
