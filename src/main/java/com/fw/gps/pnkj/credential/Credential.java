/*
 * Plain holder for one saved login's name, password and type.
 */
package com.fw.gps.pnkj.credential;

public class Credential {
    public String loginName;
    public String password;
    public String type;
}
