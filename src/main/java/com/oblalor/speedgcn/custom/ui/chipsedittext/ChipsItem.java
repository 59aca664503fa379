package com.oblalor.speedgcn.custom.ui.chipsedittext;

/**
 * One entry (a chip) of a chips text field. The only caller, SendInvitationByEmailActivity, keeps
 * a list of these as a field and reads nothing from them yet, so the class has no members.
 */
public class ChipsItem {
}
