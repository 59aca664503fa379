/*
 * Public group with a chat room id, a member list, a joined flag and an image.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;

public class JPublicGroup {

    public Long groupID;
    public String groupName;
    public String chatRoomID;
    public ArrayList<JUser> members;
    public boolean isJoined;
    public JMedia groupImg;

}
