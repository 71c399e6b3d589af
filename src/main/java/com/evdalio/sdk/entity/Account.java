/*
 * greenDAO entity for an account remembered on the device. The annotations make greenDAO generate
 * the table and its DAO from these fields. Rows are built through the all-arguments constructor or
 * through the setters.
 */
package com.evdalio.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * An account saved on this device (table ACCOUNT, see AccountDao): one row per user name.
 * timesTamp is the time of its last login in milliseconds.
 */
@Entity
public class Account {
    /**
     * A Long rather than a long, so a null id lets greenDAO assign the key on insert.
     */
    @Id
    private Long id;
    /**
     * Inserting a second row with the same name breaks the unique constraint, so saving a known
     * user again has to go through that user's existing row.
     */
    @Unique
    private String userName;
    private String password;
    private int status;
    private Long timesTamp;
    private int game_id;

    public Account(Long id, String userName, String password, int status, Long timesTamp, int game_id) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.status = status;
        this.timesTamp = timesTamp;
        this.game_id = game_id;
    }

    public Account() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getTimesTamp() {
        return this.timesTamp;
    }

    public void setTimesTamp(Long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public int getGame_id() {
        return this.game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }
}
