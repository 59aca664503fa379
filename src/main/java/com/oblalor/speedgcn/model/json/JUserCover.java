/*
 * Transporter subclass offering several user lists and single users under different field names;
 * unset fields stay null.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JUserCover extends Transporter {
    public List<JUser>  users;
    public List<JUser>  eventUsers;
    public List<JUser>  results;

    public List<JUser>  buddylist;
    public JUser        user;
    public JUser        juser;
    public List<JUser>  userList;
    public JUser result;
}
