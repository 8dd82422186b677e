/*
 * Read-only address record with getters only; being Serializable, it can be put whole into an
 * Intent or Bundle.
 */
package com.zenvenor.finddoctor.bean;

import java.io.Serializable;

/**
 * 地址：联系人、联系电话和详细地址
 */
public class AddressBean implements Serializable {

    private String id;
    private String name;
    private String mobile;
    private String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
