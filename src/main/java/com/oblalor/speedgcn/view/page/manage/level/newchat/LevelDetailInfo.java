/*
 * Holds one JPageMember together with a boolean tick flag, exposed only through plain getters and
 * setters with no other logic.
 */
package com.oblalor.speedgcn.view.page.manage.level.newchat;

import com.oblalor.speedgcn.model.json.JPageMember;

public class LevelDetailInfo {
    private boolean isTick;
    private JPageMember pageMember;

    public boolean isTick() {
        return isTick;
    }

    public void setTick(boolean tick) {
        isTick = tick;
    }

    public JPageMember getPageMember() {
        return pageMember;
    }

    public void setPageMember(JPageMember pageMember) {
        this.pageMember = pageMember;
    }
}
