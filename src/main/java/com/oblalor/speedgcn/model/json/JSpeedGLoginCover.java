/*
 * Transporter subtype that carries login records for registration, login and update.
 */
package com.oblalor.speedgcn.model.json;

public class JSpeedGLoginCover extends Transporter {

    public JSpeedGLogin registerUser;
    public JSpeedGLogin userLogin;
    public JSpeedGLogin userUpdate;

}
