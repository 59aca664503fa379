package com.oblalor.speedgcn.model.Profile;

/**
 * Item type of SelfProfileAdapter's rows. The adapter only inflates the row and reads nothing from
 * the item, so it holds no fields.
 */
public class SelfProfileInfo {

}
