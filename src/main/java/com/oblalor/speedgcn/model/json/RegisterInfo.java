/*
 * Transporter subclass whose result is a single ResultEntity rather than a list, holding the
 * user's ID, display name, role, avatar view count, creation date, location, page and login IDs.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class RegisterInfo extends Transporter {

    public ResultEntity result;

    public static class ResultEntity {
        public String               userID;
        public String               displayName;
        public String               role;
        public AvatarEntity         avatar;
        public String               createdDate;
        public double               latitude;
        public double               longitude;
        public String               goldenBellVideoLength;
        public JPages goldenBellUserPage;
        public String               lastLoginDate;
        /**
         * Has no initializer, so it is null until set; each entry pairs a loginType with a loginID
         * string.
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
