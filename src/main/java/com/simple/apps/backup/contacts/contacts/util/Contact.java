package com.simple.apps.backup.contacts.contacts.util;

import java.util.ArrayList;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One row of the contacts screens: an account, a group or a contact, depending on which fields
 * SimpleContactUtil fills. Lombok generates the accessors, equals, hashCode and toString; parent
 * and children are left out of the last three because a group and its children point at each
 * other.
 */
@Data
public class Contact {

    private String accountType;
    private String accountName;

    private String groupId;
    private String groupTitle;
    private String groupSummaryCount;

    private String contactId;
    private String name;
    private String number;
    private String numberType;
    private String nickname;
    private String nicknameType;
    private String email;
    private String emailType;
    private String addr;
    private String addrType;
    private String addrPobox;
    private String addrStreet;
    private String addrCity;
    private String addrRegion;
    private String addrPostCode;
    private String addrCountry;
    private String date;
    private String dateType;
    private String note;
    private String messenger;
    private String messengerType;
    private String company;
    private String companyType;
    private String companyTitle;
    private String companyData;
    private String homepage;
    private String homepageType;

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    public Contact parent;

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    public ArrayList<Contact> children;

    public boolean checked;

    public boolean getChecked() {
        return checked;
    }
}
