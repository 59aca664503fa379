/*
 * Transporter subclass holding a ResultEntity and a JUserProfile; its ResultEntity has the same
 * fields as the one in SocialLoginInfo but is a separate type.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class UserInfo extends Transporter {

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
		/**
		 * Kept as a plain string; nothing in this class parses it.
		 */
		public String               serverTimeZone;
		public boolean               isVerify;
		public List<LoginIDsEntity> loginIDs;
		/**
		 * A list of pages, separate from the single goldenBellUserPage; it stays null until set.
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
