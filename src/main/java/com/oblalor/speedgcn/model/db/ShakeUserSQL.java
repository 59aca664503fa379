/*
 * Maps the ShakeUser table through ActiveAndroid: each row holds a user's ids, external account
 * type and id, name, email, nickname, roles, position and status, together with an owner id and
 * addOnTime. Coordinates and addOnTime are kept as strings. The static helpers only read or delete
 * rows: they return all rows, the rows for one owner, or one row by user_id, or remove rows by
 * user_id.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ShakeUser")
public class ShakeUserSQL extends Model {
    
    /**
     * A numeric column, matched against a long value in getAllByOwnerID.
     */
    @Column(name = "OwnerId")
    public Long ownerId;

    @Column(name = "user_id")
    public Long userId;
    
    @Column(name = "externalType")
    public String externalType;
    
    @Column(name = "externalID")
    public String externalID;
    
    @Column(name = "username")
    public String username;
    
    @Column(name = "email")
    public String email;
    
    @Column(name = "usernickname")
    public String usernickname;
    
    @Column(name = "roles")
    public String roles;
    
    @Column(name = "latitude")
    public String latitude;
    
    @Column(name = "longitude")
    public String longitude;
    
    @Column(name = "status")
    public int status;
    
    @Column(name = "addOnTime")
    public String addOnTime;

    /**
     * Returns every row in the table, whatever its owner.
     */
    public static List<ShakeUserSQL> getAll() {
        return new Select().from(ShakeUserSQL.class).execute();
    }
    
    public static List<ShakeUserSQL> getAllByOwnerID(long ownerId) {
        return new Select().from(ShakeUserSQL.class).where("OwnerId = ?", ownerId).execute();
    }
    
    /**
     * No owner filter is applied, so if the same user_id is stored under several owners, only the
     * first match comes back, or null if none exists.
     */
    public static ShakeUserSQL getByUserID(Long userID) {
        return new Select().from(ShakeUserSQL.class).where("user_id = ?", userID).executeSingle();
    }
    
    public static ShakeUserSQL removeOutOfTimeUser(Long userID) {
        return new Delete().from(ShakeUserSQL.class).where("user_id = ?", userID).executeSingle();
    }
    
}
