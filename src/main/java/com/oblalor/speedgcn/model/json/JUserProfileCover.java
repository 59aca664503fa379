/*
 * Transporter subclass carrying a JUserProfile result, demo video string, verification steps,
 * score and info.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;

public class JUserProfileCover extends Transporter {
    public JUserProfile result;
    public String demoVideo;
    public ArrayList<JVerifyStep> verifyStep;
    public JMeScore meScore;
    public JMeInfo              meInfo;
}
