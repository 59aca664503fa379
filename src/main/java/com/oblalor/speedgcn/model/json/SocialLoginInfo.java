/*
 * Transporter subclass carrying a user ResultEntity plus a JUserProfile. The entity repeats the
 * radar user fields and adds a server time zone, a verification flag, a list of pages and two
 * visibility flags.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class SocialLoginInfo extends Transporter {

    public ResultEntity result;
    public JUserProfile profile;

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
        public String               serverTimeZone;
        /**
         * This and the showEmail and showPhoneNumber flags are primitive booleans, so they read
         * false when unset and are never null.
         */
        public boolean               isVerify;
        public List<LoginIDsEntity> loginIDs;
        /**
         * A list of pages, unlike the single goldenBellUserPage above.
         */
        public List<JPages>         pages;

	    public boolean showEmail;
	    public boolean showPhoneNumber;

        public static class AvatarEntity {
            public int videoViewCount;
        }

        public static class LoginIDsEntity {
            public String loginType;
            public String loginID;
        }
    }
}
