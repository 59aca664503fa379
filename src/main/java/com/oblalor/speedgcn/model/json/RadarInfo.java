package com.oblalor.speedgcn.model.json;

import java.util.List;

/**
 * Transporter subclass whose list field is named result, singular, unlike results in
 * RadarBusinessInfo and RadarPeopleInfo; each ResultEntity carries user identity, location, login
 * IDs and a linked page.
 */
public class RadarInfo extends Transporter {

    public List<ResultEntity> result;

    public static class ResultEntity {
        public AvatarEntity         avatar;
        public JPages goldenBellUserPage;
        public String               goldenBellVideoLength;
        public String               lastLoginDate;
        public double               latitude;
        public double               longitude;
        /**
         * Each LoginIDsEntity pairs a loginID string with its loginType string.
         */
        public List<LoginIDsEntity> loginIDs;
        public String               role;
        public String               userID;
        public String               createdDate;
        public String               displayName;

        public static class AvatarEntity {
            private int videoViewCount;
        }

        public static class LoginIDsEntity {
            public String loginID;
            public String loginType;
        }
    }
}
